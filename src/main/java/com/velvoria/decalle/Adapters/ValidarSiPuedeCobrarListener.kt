/*
 * Reads a single boolean that says whether the cash register is closed. onPermitido runs only when
 * the register is not closed. When it is closed, a long toast explains why payment is refused.
 */
package com.velvoria.decalle.Adapters

import android.content.Context
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ValidarSiPuedeCobrarListener(
    private val context: Context,
    private val onPermitido: () -> Unit
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing value counts as open, so payment is allowed.
        val estaCerrada = snapshot.getValue(Boolean::class.java) ?: false
        if (estaCerrada) {
            Toast.makeText(
                context,
                "No puedes aceptar pagos porque tu caja ya está cerrada",
                Toast.LENGTH_LONG
            ).show()
        } else {
            onPermitido()
        }
    }

    override fun onCancelled(error: DatabaseError) {
        // On a read error only a toast is shown and onPermitido is not called, so the payment does
        // not go ahead.
        Toast.makeText(context, "Error al validar estado de caja", Toast.LENGTH_SHORT).show()
    }
}
