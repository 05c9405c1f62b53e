/*
 * Gates login on the business state. It reads the negocioCerrado flag once and stops every role
 * except Admin and caja when the business is closed. Otherwise it chains to CajaStatusListener on
 * usuarios/<rutSanitized>/cajaCerrada, passing the business state along so the next step can
 * reopen the business.
 */
package com.velvoria.decalle.Login

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class NegocioStatusListener(
    private val rolUsuario: String,
    private val activity: LoginActivity,
    private val rutSanitized: String,
    private val rutRaw: String,
    private val esAdmin: Boolean
) : ValueEventListener {

    override fun onDataChange(snapshotNegocio: DataSnapshot) {
        // A missing value counts as open.
        val negocioCerrado = snapshotNegocio.getValue(Boolean::class.java) ?: false

        // The role checks ignore case, so values such as ADMIN or Caja also pass.
        if (negocioCerrado && !rolUsuario.equals("Admin", ignoreCase = true) && !rolUsuario.equals("caja", ignoreCase = true)) {
            Toast.makeText(activity, "El negocio se encuentra cerrado", Toast.LENGTH_LONG).show()
            return
        }

        // Verificar si la caja del usuario está cerrada
        activity.dbRef.child("usuarios").child(rutSanitized).child("cajaCerrada")
                .addListenerForSingleValueEvent(CajaStatusListener(activity, negocioCerrado, rolUsuario, rutRaw, esAdmin, rutSanitized))

    }

    override fun onCancelled(error: DatabaseError) {
        Toast.makeText(activity, "Error al verificar estado del negocio: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
