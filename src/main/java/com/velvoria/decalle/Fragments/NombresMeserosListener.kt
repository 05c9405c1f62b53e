/*
 * Loads user display names and roles from a users snapshot into a caller-supplied map, then hands
 * that map to onComplete.
 */
package com.velvoria.decalle.Fragments

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.UsuarioInfo

class NombresMeserosListener(
    private val usuariosMap: MutableMap<String, UsuarioInfo>,
    private val onComplete: (Map<String, UsuarioInfo>) -> Unit
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        for (userSnap in snapshot.children) {
            val id = userSnap.key ?: continue
            // A missing nombre falls back to the user key, and a missing rol falls back to "Caja".
            val nombre = userSnap.child("nombre").getValue(String::class.java) ?: id
            val rol = userSnap.child("rol").getValue(String::class.java) ?: "Caja"
            usuariosMap[id] = UsuarioInfo(nombre, rol)
        }
        onComplete(usuariosMap)
    }

    /**
     * On cancellation the callback gets an empty map, not the shared usuariosMap.
     */
    override fun onCancelled(error: DatabaseError) = onComplete(emptyMap())

}
