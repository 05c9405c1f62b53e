/*
 * Starts the business close by reading the orders tree, which is grouped by rut and then by order
 * number. It puts each paid order's path into the shared deletion map. The same map is then passed
 * to CierreNegocioClientesListener for a read of the web-client orders, and that listener performs
 * the writes.
 */
package com.velvoria.decalle.Fragments

import android.content.Context
import android.widget.Toast

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.Comanda

class CierreNegocioComandasListener(
    private val eliminacion: MutableMap<String, Any?>,
    private val fragment: TotalesComandasFragment,
    private val negocioRef: DatabaseReference,
    private val context: Context
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        for (rutSnap in snapshot.children) {
            val rut = rutSnap.key ?: continue
            for (numSnap in rutSnap.children) {
                val comanda = numSnap.getValue(Comanda::class.java) ?: continue
                val num = numSnap.key ?: continue
                if (comanda.estado == "pagado") {
                    // For example, paid order 12 under rut 1234 becomes key "1234/12" with a null
                    // value, which deletes it once the map is applied.
                    eliminacion["$rut/$num"] = null
                }
            }
        }

        fragment.clientesRef.addListenerForSingleValueEvent(
            CierreNegocioClientesListener(eliminacion, fragment, negocioRef, context)
        )
    }

    /**
     * No deletion has happened yet, so this failure leaves the data untouched.
     */
    override fun onCancelled(err: DatabaseError) {
        Toast.makeText(context, "Error al leer comandas: ${err.message}", Toast.LENGTH_SHORT).show()
    }
}
