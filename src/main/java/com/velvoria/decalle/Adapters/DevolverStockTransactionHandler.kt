/*
 * Keeps one product's stock in step with a returned quantity by adding that quantity back in a
 * database transaction, as one step of a batch of such returns. Every handler in a batch shares
 * one counter object and one total, and the last transaction to finish calls the callback once for
 * the whole batch. A failure is remembered in a shared weak set keyed by that counter, so the
 * callback gets false if any transaction in the batch did not commit.
 */
package com.velvoria.decalle.Adapters

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import java.util.Collections
import java.util.WeakHashMap
import com.velvoria.decalle.Modelos.Producto
import kotlin.jvm.internal.Ref

class DevolverStockTransactionHandler(
    private val cantidadADevolver: Int,
    private val producto: Producto,
    private val operacionesExitosas: Ref.IntRef,
    private val totalOperaciones: Int,
    private val callback: (Boolean) -> Unit
) : Transaction.Handler {
    /**
     * The transaction may run more than once if the stored value changes meanwhile, so the new
     * stock comes only from currentData. A missing value counts as 0, so returning 2 units to an
     * absent node stores 2, and returning 2 to a stock of 5 stores 7.
     */
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val stockActual = currentData.getValue(Int::class.java) ?: 0
        val nuevoStock = stockActual + cantidadADevolver
        currentData.value = nuevoStock
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
        if (error == null && committed) {
            Log.d("ComandasAdapter", "Stock devuelto correctamente para ${producto.id} (+$cantidadADevolver)")
        } else {
            Log.e("ComandasAdapter", "Error al devolver stock de ${producto.id}: ${error?.message}")
            // The shared counter marks this batch as failed; the mark lasts until the final
            // completion reads it.
            lotesConFallo.add(operacionesExitosas)
        }
        // The counter goes up on failures as well as commits, so it counts finished transactions
        // and reaches totalOperaciones once all have reported.
        operacionesExitosas.element++
        if (operacionesExitosas.element == totalOperaciones) {
            // remove returns true only if some transaction in this batch failed, so the callback
            // gets true only when all committed, and the batch's entry is cleared.
            callback(!lotesConFallo.remove(operacionesExitosas))
        }
    }

    private companion object {
        // Batches, keyed by their shared counter, in which at least one transaction did not commit.
        val lotesConFallo: MutableSet<Ref.IntRef> =
            Collections.newSetFromMap(WeakHashMap<Ref.IntRef, Boolean>())
    }
}
