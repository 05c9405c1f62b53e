/*
 * Checks a typed password against the clave child of the admin snapshot it receives. On a match it
 * passes nombre and rol to the activity, defaulting to "Administrador" and "Admin". On a mismatch
 * or a cancelled read it only shows a toast.
 */
package com.velvoria.decalle.Login

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class AdminLoginListener(
    private val password: String,
    private val activity: LoginActivity
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val claveAdmin = snapshot.child("clave").getValue(String::class.java) ?: ""

        // Plain string comparison of the typed password with the stored clave.
        if (password == claveAdmin) {
            val nombre = snapshot.child("nombre").getValue(String::class.java) ?: "Administrador"
            val rolUsuario = snapshot.child("rol").getValue(String::class.java) ?: "Admin"
            activity.completarLoginAdmin(nombre, rolUsuario)
        } else {
            Toast.makeText(activity, "Credenciales incorrectas", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Toast.makeText(activity, "Error al validar administrador", Toast.LENGTH_SHORT).show()
    }
}
