/*
 * Checks the credentials typed into an admin dialog against one database snapshot that holds
 * rutFormateado and clave fields. On a match, it stores modoAdminActivo in the activity's prefs,
 * asks the activity to show the admin buttons and closes the dialog. On a mismatch, it only shows
 * a toast and leaves the dialog open for another try.
 */
package com.velvoria.decalle.Login

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class AdminValidationListener(
    private val rutIngresado: String,
    private val claveIngresada: String,
    private val activity: LoginActivity,
    private val dialog: androidx.appcompat.app.AlertDialog
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val rutAdmin = snapshot.child("rutFormateado").getValue(String::class.java) ?: ""
        val claveAdmin = snapshot.child("clave").getValue(String::class.java) ?: ""

        // Both values are compared as exact, case-sensitive strings.
        if (rutIngresado == rutAdmin && claveIngresada == claveAdmin) {
            // Activar modo admin en prefs
            activity.prefs.edit().putBoolean("modoAdminActivo", true).apply()

            // Refrescar botones
            activity.mostrarBotonesAdmin(true)

            Toast.makeText(activity, "Modo administrador activado", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        } else {
            Toast.makeText(activity, "Credenciales incorrectas", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A read error leaves the prefs unchanged and the dialog open.
     */
    override fun onCancelled(error: DatabaseError) {
        Toast.makeText(activity, "Error al validar administrador", Toast.LENGTH_SHORT).show()
    }
}
