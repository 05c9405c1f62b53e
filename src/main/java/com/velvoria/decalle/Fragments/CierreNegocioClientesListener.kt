/*
 * Finishes closing the business after the paid orders have been collected. It reads the web-client
 * orders once and adds each paid one to the shared deletion map. It then applies every deletion in
 * one update under the fragment's orders reference, and after that marks the business and the
 * current cashier's till as closed. Only when both writes succeed does it zero the fragment's
 * totals, refresh them and log out; any failure stops the chain with a toast.
 */
package com.velvoria.decalle.Fragments

import android.content.Context
import android.widget.Toast

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.Modelos.Comanda

class CierreNegocioClientesListener(
    private val eliminacion: MutableMap<String, Any?>,
    private val fragment: TotalesComandasFragment,
    private val negocioRef: DatabaseReference,
    private val context: Context
) : ValueEventListener {

    override fun onDataChange(cliSnap: DataSnapshot) {
        for (c in cliSnap.children) {
            val cmd = c.getValue(Comanda::class.java) ?: continue
            if (cmd.estado == "pagado") {
                // Keys are paths relative to comandasRef, and a null value in updateChildren
                // removes that path.
                eliminacion["cliente/${c.key}"] = null
            }
        }

        fragment.comandasRef.updateChildren(eliminacion)
            .addOnSuccessListener {
                // Nested in the success callback, so the business is not flagged closed if the
                // deletions fail.
                negocioRef.updateChildren(
                    hashMapOf(
                        "negocioCerrado" to true,
                        "usuarios/${fragment.rutCajeroActual}/cajaCerrada" to true
                    )
                )
                    .addOnSuccessListener {
                        Toast.makeText(context, "✅ Negocio cerrado correctamente.", Toast.LENGTH_SHORT).show()
                        fragment.totalGeneral = 0.0
                        fragment.totalEfectivo = 0.0
                        fragment.totalDebito = 0.0
                        fragment.totalTransferencia = 0.0

                        // The totals are reset either way, but the refresh is skipped when the
                        // fragment is no longer attached.
                        if (fragment.isAdded) fragment.actualizarTotales()

                        (fragment.activity as? MainActivity)?.logout()
                    }
                    .addOnFailureListener { e ->
                        Toast.makeText(context, "Error al cerrar negocio: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            }
            .addOnFailureListener { e ->
                Toast.makeText(context, "Error al eliminar comandas: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * A failed read ends the close before anything has been deleted or flagged.
     */
    override fun onCancelled(err: DatabaseError) {
        Toast.makeText(context, "Error al leer clientes web: ${err.message}", Toast.LENGTH_SHORT).show()
    }
}
