/*
 * Works out an order's overall estado from its kitchen and bar states. When that result differs
 * from the stored estado, it writes estado and alertaMesero back to ref together and then tells
 * the adapter, passing comanda.id.
 */
package com.velvoria.decalle.Adapters

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.Comanda

class VerificarEstadoGeneralListener(
    private val ref: DatabaseReference,
    private val adapter: ComandasAdapter,
    private val comanda: Comanda
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val estadoCocina = snapshot.child("estadoCocina").getValue(String::class.java)
        val estadoBarra = snapshot.child("estadoBarra").getValue(String::class.java)
        val tieneCocina = snapshot.child("tieneCocina").getValue(Boolean::class.java) ?: false
        val tieneBarra = snapshot.child("tieneBarra").getValue(Boolean::class.java) ?: false

        // When only one section is present, its state is used. When both are present, the result
        // is set only if they match; for example, cocina "listo" with barra "preparando" gives
        // null. With no section, or when a used state is missing, the result is null and nothing
        // is written.
        val nuevoEstadoGeneral: String? = when {
            tieneCocina && !tieneBarra -> estadoCocina
            tieneBarra && !tieneCocina -> estadoBarra
            tieneCocina && tieneBarra -> if (estadoCocina == estadoBarra) estadoCocina else null
            else -> null
        }

        // Nothing is written and the adapter is not told when the stored estado already matches
        // the new one.
        if (nuevoEstadoGeneral != null && nuevoEstadoGeneral != snapshot.child("estado").getValue(String::class.java)) {
            // The waiter alert is true only for "listo" or "preparando"; any other state clears
            // it.
            val alerta = nuevoEstadoGeneral == "listo" || nuevoEstadoGeneral == "preparando"
            val updates = hashMapOf<String, Any>(
                "estado" to nuevoEstadoGeneral,
                "alertaMesero" to alerta
            )
            ref.updateChildren(updates)
            Log.d("EstadoGeneral", "Estado general actualizado a: $nuevoEstadoGeneral")
            // The adapter is notified right after the update is issued, without waiting for the
            // write to finish.
            adapter.onEstadoCambiado(comanda.id, nuevoEstadoGeneral)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("EstadoGeneral", "Error al verificar estados: ${error.message}")
    }
}
