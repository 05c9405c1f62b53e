/*
 * Decides whether a logging-in user can go on or must first open a new cash register, using the
 * business state passed in from the previous check. It reads the user's cajaCerrada flag once. If
 * the register is closed, a dialog that cannot be dismissed offers to reopen it, and accepting
 * writes the register fields, and the business flag when needed, in one multi-path update before
 * login continues. If the register is already open, login continues at once, and the business is
 * reopened when the role is caja. Both paths end by saving the FCM token and then requesting
 * notification permission.
 */
package com.velvoria.decalle.Login

import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.R
import android.widget.TextView

class CajaStatusListener(
    private val activity: LoginActivity,
    private val negocioCerrado: Boolean,
    private val rolUsuario: String,
    private val rutRaw: String,
    private val esAdmin: Boolean,
    private val rutSanitized: String
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // Firebase: true = cerrada, false = abierta
        val cajaCerrada = snapshot.getValue(Boolean::class.java) ?: false

        if (cajaCerrada) {
            val titulo = "Abrir nueva caja"
            val spanned = "Tu caja anterior ya fue cerrada.\n\n¿Deseas abrir una nueva caja para este turno?"

            // Cancelling only shows a toast, so login stops there and the activity is never told
            // to continue.
            val dialog = CustomDialog(
                context = activity,
                title = titulo,
                message = spanned,
                onAccept = {
                    // Marcar caja como abierta y, si corresponde, reabrir negocio
                    abrirNuevaCaja(
                        rutSanitized = rutSanitized,
                        negocioCerrado = negocioCerrado,
                        activity = activity,
                        rutRaw = rutRaw,
                        esAdmin = esAdmin,
                        rolUsuario = rolUsuario
                    )
                },
                onCancel = {
                    Toast.makeText(activity, "Debes abrir una caja para continuar", Toast.LENGTH_SHORT).show()
                }
            )

            // Mostrar los botones
            dialog.setOnShowListener {
                dialog.findViewById<TextView>(R.id.dialogMessage)?.apply { visibility = View.VISIBLE }

                val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                btnAccept?.text = if (negocioCerrado) "Abrir negocio" else "Abrir caja"

                val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
                btnCancel?.apply {
                    text = "Cancelar"
                    visibility = View.VISIBLE
                }
            }

                // When the business is closed, the message is replaced with a warning that opening
                // the register also reopens the business, and the accept button says Abrir
                // negocio.
                if (negocioCerrado) {
                    dialog.setOnShowListener {
                        dialog.findViewById<TextView>(R.id.dialogMessage)?.apply {
                            visibility = View.VISIBLE
                            text = "El negocio está cerrado. Al abrir tu caja, también se reabrirá el negocio.\n\n¿Deseas continuar?"
                        }
                        dialog.findViewById<MaterialButton>(R.id.btnAccept)?.text = "Abrir negocio"
                        dialog.findViewById<MaterialButton>(R.id.btnCancel)?.apply {
                            text = "Cancelar"
                            visibility = View.VISIBLE
                        }
                    }
                } else {
                    // Otherwise the original message stays and the accept button reads Abrir caja.
                    dialog.setOnShowListener {
                        dialog.findViewById<TextView>(R.id.dialogMessage)?.apply { visibility = View.VISIBLE }
                        dialog.findViewById<MaterialButton>(R.id.btnAccept)?.text = "Abrir caja"
                        dialog.findViewById<MaterialButton>(R.id.btnCancel)?.apply {
                            text = "Cancelar"
                            visibility = View.VISIBLE
                        }
                    }
                }



                // Back presses and outside taps cannot dismiss the dialog, so the user has to pick
                // one of its buttons.
                dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()



        } else {
            // Caja ya abierta → continuar
            if (negocioCerrado && rolUsuario.equals("caja", ignoreCase = true)) {
                // In this branch only the caja role reopens a closed business, and an admin goes
                // on with it still closed. The write is not awaited: login continues at once, and
                // only success is logged.
                activity.dbRef.child("negocioCerrado").setValue(false)
                    .addOnSuccessListener {
                        Log.d("LOGIN", "✅ Negocio reabierto automáticamente por caja")
                    }
            }
            // The token is saved before the permission request, which is the same order used in
            // reabrirNegocioConfirmado.
            activity.guardarFcmTokenYContinuar(rutRaw, esAdmin, rolUsuario)
            activity.solicitarPermisoNotificaciones()
        }
    }


    /**
     * On a read error the user sees a toast and login goes no further.
     */
    override fun onCancelled(error: DatabaseError) {
        Toast.makeText(activity, "Error al verificar estado de caja: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Writes cajaCerrada=false and the opening time under usuarios/<rutSanitized>, and
     * negocioCerrado=false at the root if the business was closed. All of these go in one
     * updateChildren call, so they are applied together. Unlike the open-register branch, any role
     * that reaches this dialog reopens the business here. Login continues only after the write
     * succeeds.
     */
    private fun abrirNuevaCaja(
        rutSanitized: String,
        negocioCerrado: Boolean,
        activity: LoginActivity,
        rutRaw: String,
        esAdmin: Boolean,
        rolUsuario: String
    ) {
        // horaAperturaCaja comes from the device clock in epoch milliseconds, not from server
        // time.
        val updates = hashMapOf<String, Any>(
            "usuarios/$rutSanitized/cajaCerrada" to false,
            "usuarios/$rutSanitized/horaAperturaCaja" to System.currentTimeMillis()
        )

        if (negocioCerrado) {
            updates["negocioCerrado"] = false
        }

        activity.dbRef.updateChildren(updates)
            .addOnSuccessListener {
                reabrirNegocioConfirmado(negocioCerrado, activity, rutRaw, esAdmin, rolUsuario)
            }
            .addOnFailureListener { e ->
                Toast.makeText(activity, "No se pudo abrir la nueva caja: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Runs only after the database write has succeeded. The toast wording depends on whether the
     * business was also reopened, and then login continues.
     */
    private fun reabrirNegocioConfirmado(
        negocioCerrado: Boolean,
        activity: LoginActivity,
        rutRaw: String,
        esAdmin: Boolean,
        rolUsuario: String
    ) {
        val msg = if (negocioCerrado) "Negocio reabierto y caja abierta correctamente" else "Nueva caja abierta correctamente"
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()

        activity.guardarFcmTokenYContinuar(rutRaw, esAdmin, rolUsuario)
        activity.solicitarPermisoNotificaciones()
    }





}
