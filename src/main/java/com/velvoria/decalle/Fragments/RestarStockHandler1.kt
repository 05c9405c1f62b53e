package com.velvoria.decalle.Fragments

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class RestarStockHandler1(
    private val cantidadDescontar: Int,
    private val callback: (Boolean) -> Unit
) : Transaction.Handler {

    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val currentStock = currentData.getValue(Int::class.java)

        // Missing stock is passed through so the transaction can rerun with the server value.
        // Stock never goes negative: 5 minus 5 leaves 0, 3 minus 5 aborts.
        return if (currentStock == null) {
            Transaction.success(currentData)
        } else if (currentStock >= cantidadDescontar) {
            // 🔥 Solo restamos si hay stock suficiente
            currentData.value = currentStock - cantidadDescontar
            Transaction.success(currentData)
        } else {
            // 🔴 No hay stock suficiente
            Transaction.abort()
        }
    }

    override fun onComplete(
        error: DatabaseError?,
        committed: Boolean,
        snapshot: DataSnapshot?
    ) {
        // Aborted transactions arrive uncommitted, and a missing node commits with no value, so
        // the callback gets false for both.
        val exito = committed && error == null && snapshot?.value != null
        callback(exito)
    }
}
