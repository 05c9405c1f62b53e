package com.velvoria.decalle.Fragments

class RestarStockHandler2(
    private val cantidadDescontar: Int,
    private val callback: (Boolean) -> Unit
) : com.google.firebase.database.Transaction.Handler {

    override fun doTransaction(currentData: com.google.firebase.database.MutableData):
            com.google.firebase.database.Transaction.Result {

        val stockActual = currentData.getValue(Int::class.java)

        // A null value is passed through so the transaction can rerun with the server value.
        // The subtraction commits only if the result stays at 0 or above,
        // e.g. 4 minus 4 leaves 0.
        return if (stockActual == null) {
            // No hay dato local aún, se reintenta con el valor del servidor
            com.google.firebase.database.Transaction.success(currentData)
        } else if (stockActual >= cantidadDescontar) {
            // Suficiente stock, restar
            currentData.value = stockActual - cantidadDescontar
            com.google.firebase.database.Transaction.success(currentData)
        } else {
            // No hay suficiente stock, abortar
            com.google.firebase.database.Transaction.abort()
        }
    }

    override fun onComplete(
        error: com.google.firebase.database.DatabaseError?,
        committed: Boolean,
        snapshot: com.google.firebase.database.DataSnapshot?
    ) {
        // False covers a shortage, a missing node and a database error alike: aborts are never
        // committed, and a missing node commits with no value.
        val operacionExitosa = committed && error == null && snapshot?.value != null
        callback(operacionExitosa)
    }
}
