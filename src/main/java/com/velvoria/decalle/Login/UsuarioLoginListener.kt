/*
 * Handles the read of one user's node during login. It rejects a missing node or a wrong clave
 * with a toast. Otherwise it reads the profile fields with defaults, and either asks the activity
 * to resolve an already active session or finishes login directly.
 */
package com.velvoria.decalle.Login

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class UsuarioLoginListener(
    private val clave: String,
    private val activity: LoginActivity,
    private val rutParaFirebase: String,
    private val rut: String
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // A RUT with no node under usuarios means no such user.
        if (!snapshot.exists()) {
            Toast.makeText(activity, "Usuario no encontrado", Toast.LENGTH_SHORT).show()
            return
        }
        val claveAlmacenada = snapshot.child("clave").getValue(String::class.java) ?: ""
        // Plain string comparison of the typed clave with the stored one.
        if (clave != claveAlmacenada) {
            Toast.makeText(activity, "Contraseña incorrecta", Toast.LENGTH_SHORT).show()
            return
        }

        val nombre = snapshot.child("nombre").getValue(String::class.java) ?: "Usuario"
        val rolUsuario = snapshot.child("rol").getValue(String::class.java) ?: "Mesero"
        // Missing flags read as false and a missing rol as "Mesero", so a sparse record logs in as
        // a non-admin waiter.
        val esAdmin = snapshot.child("esAdmin").getValue(Boolean::class.java) ?: false
        val activo = snapshot.child("activo").getValue(Boolean::class.java) ?: false
        val fcmTokenActual = snapshot.child("fcmToken").getValue(String::class.java) ?: ""

        // activo stays true until logout or cerrarSesionAnterior, so it marks a session open elsewhere
        if (activo) {
            // The stored fcmToken is passed along so the activity can deal with the other open
            // session.
            activity.mostrarDialogSesionActiva(rutParaFirebase, rut, nombre, esAdmin, rolUsuario, fcmTokenActual)
        } else {
            activity.completarLogin(rutParaFirebase, rut, nombre, esAdmin, rolUsuario)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Toast.makeText(activity, "Error de conexión: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
