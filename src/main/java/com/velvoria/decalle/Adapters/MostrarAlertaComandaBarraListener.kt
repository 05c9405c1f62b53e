/*
 * Once the user record arrives, stores its role on the comanda and asks the adapter to open the
 * bar dialog, passing the record's name. A missing name becomes "Desconocido" and a missing role
 * becomes "Caja".
 */
package com.velvoria.decalle.Adapters

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.Comanda

class MostrarAlertaComandaBarraListener(
    private val comanda: Comanda,
    private val adapter: ComandasAdapter,
    private val comandaId: String,
    private val rutMesero: String
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val nombre = snapshot.child("nombre").getValue(String::class.java) ?: "Desconocido"
        val rol = snapshot.child("rol").getValue(String::class.java) ?: "Caja"
        comanda.rolUsuario = rol
        adapter.mostrarDialogoBarra(comanda, comandaId, rutMesero, nombre)
    }

    override fun onCancelled(error: DatabaseError) {
        // If the read is cancelled, the dialog still opens with "Desconocido", and rolUsuario is
        // not changed.
        adapter.mostrarDialogoBarra(comanda, comandaId, rutMesero, "Desconocido")
    }
}
