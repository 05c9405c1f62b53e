/*
 * Adds a returned quantity back onto a stock node inside a Firebase Realtime Database transaction.
 * On completion it only logs an error if there is one, and the commit result is not passed on.
 */
package com.velvoria.decalle.Fragments

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class DevolverStockTransaction(
    private val cantidadDevolver: Int
) : Transaction.Handler {

    override fun doTransaction(currentData: MutableData): Transaction.Result {
        // A missing value counts as 0, so returning 3 units to an empty node commits 3.
        val currentValue = currentData.getValue(Int::class.java) ?: 0
        currentData.value = currentValue + cantidadDevolver
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
        if (error != null) {
            Log.e("Stock", "Error devolviendo stock: ${error.message}")
        }
    }
}
