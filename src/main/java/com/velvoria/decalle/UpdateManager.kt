/*
 * Checks whether a newer app version exists, using the "appUpdate" node in Firebase Realtime
 * Database. Non-forced checks are throttled by UpdatePrefs. check() reads the node once and
 * compares its versionCode with the installed one. When an update is due and has not been skipped,
 * it shows a dialog whose update button opens UpdateActivity. forceCheck bypasses the throttle and
 * the skip list and also turns on toast feedback. onResult receives true only when the dialog is
 * shown.
 */
package com.velvoria.decalle

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.utils.UpdatePrefs

class UpdateManager(private val activity: Activity) {

    /**
     * Every exit path, including the throttled one and onCancelled, calls onResult once. Calls
     * made before Firebase answers may be left pending.
     */
    fun check(forceCheck: Boolean = false, onResult: ((Boolean) -> Unit)? = null) {
        Log.d("UpdateManager", "🔍 check() iniciado")

        if (!forceCheck && !UpdatePrefs.canCheck(activity)) {
            Log.d("UpdateManager", "⏰ UpdatePrefs bloqueó la revisión")
            onResult?.invoke(false)
            return
        }

        val ref = FirebaseDatabase.getInstance().getReference("appUpdate")
        // This reads the node a single time. No listener stays attached, so later changes to the
        // node are not seen.
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The check time is saved as soon as any data arrives, even when the node is
                // missing or the app is already up to date. The next non-forced check is therefore
                // throttled whatever the outcome.
                UpdatePrefs.saveCheck(activity)
                if (!snapshot.exists()) {
                    Log.e("UpdateManager", "❌ El nodo appUpdate no existe")
                    if (forceCheck) Toast.makeText(activity, "No se pudo verificar la actualización", Toast.LENGTH_SHORT).show()
                    onResult?.invoke(false)
                    return
                }

                // run is inline, so this return leaves onDataChange itself. A missing or
                // non-integer versionCode ends the check with false.
                val nuevaVersion = snapshot.child("versionCode").getValue(Int::class.java) ?: run {
                    if (forceCheck) Toast.makeText(activity, "No se pudo verificar la actualización", Toast.LENGTH_SHORT).show()
                    onResult?.invoke(false)
                    return
                }
                // When forceFromVersion is missing, the default of 1 means only installed
                // versionCode 1 or lower is forced.
                val forceFrom = snapshot.child("forceFromVersion").getValue(Int::class.java) ?: 1

                val versionActual = try {
                    activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                } catch (e: Exception) {
                    Log.e("UpdateManager", "❌ Error obteniendo versión: ${e.message}")
                    onResult?.invoke(false)
                    return
                }

                Log.d("UpdateManager", "📱 Versión actual: $versionActual, Nueva: $nuevaVersion")
                // Equal versions count as up to date. For example, installed 12 and remote 12 show
                // no dialog, while remote 13 continues.
                if (nuevaVersion <= versionActual) {
                    Log.d("UpdateManager", "✅ La app ya está actualizada")
                    if (forceCheck) Toast.makeText(activity, "La aplicación ya está actualizada", Toast.LENGTH_SHORT).show()
                    onResult?.invoke(false)
                    return
                }

                // String templates turn a missing child into the literal text "null", so these
                // values are never Kotlin null.
                val url = "${snapshot.child("url").value}"
                val versionName = "${snapshot.child("versionName").value}"
                val mensaje = "${snapshot.child("mensaje").value}"
                // Example: with forceFromVersion 5, installed version 5 is forced and installed
                // version 6 is optional.
                val esForzada = versionActual <= forceFrom

                // Skipped versions are matched by versionName, not versionCode. A forced check
                // shows the dialog even for a skipped name.
                if (UpdatePrefs.isVersionSkipped(activity, versionName) && !forceCheck) {
                    Log.d("UpdateManager", "🚫 Versión $versionName ignorada por el usuario")
                    onResult?.invoke(false)
                    return
                }

                mostrarDialogoLottie(url, versionName, mensaje, esForzada)
                onResult?.invoke(true)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("UpdateManager", "🔥 Error de Firebase: ${error.message}")
                if (forceCheck) Toast.makeText(activity, "Error al verificar actualización", Toast.LENGTH_SHORT).show()
                onResult?.invoke(false)
            }
        })
    }

    /**
     * When the update is forced, the dialog cannot be cancelled, so Back or a touch outside does
     * not close it. The only action left is updating.
     */
    private fun mostrarDialogoLottie(url: String, versionName: String, mensaje: String, isForce: Boolean) {
        val view = activity.layoutInflater.inflate(R.layout.dialog_update, null)
        val lottieUpdate = view.findViewById<LottieAnimationView>(R.id.lottieUpdate)
        val txtVersion = view.findViewById<TextView>(R.id.txtVersion)
        val txtMensaje = view.findViewById<TextView>(R.id.txtMensaje)
        val btnActualizar = view.findViewById<Button>(R.id.btnActualizar)
        val btnDespues = view.findViewById<Button>(R.id.btnDespues)
        val btnIgnorar = view.findViewById<Button>(R.id.btnIgnorar)

        // The animation loops until one of the dismiss buttons cancels it.
        lottieUpdate.setAnimation(R.raw.carga_database)
        lottieUpdate.playAnimation()
        lottieUpdate.loop(true)

        txtVersion.text = "Versión $versionName"
        txtMensaje.text = mensaje

        val builder = AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(!isForce)

        val dialog = builder.create()
        dialog.show()
        dialog.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        // isForce is passed on, so UpdateActivity can also treat the update as mandatory.
        btnActualizar.setOnClickListener {
            dialog.dismiss()
            lanzarUpdateActivity(url, versionName, mensaje, isForce)
        }

        // The "later" button appears only for optional updates. It stores a reminder time through
        // UpdatePrefs, which is what lets canCheck throttle later checks.
        if (!isForce) {
            btnDespues.visibility = Button.VISIBLE
            btnIgnorar.visibility = Button.GONE
            btnDespues.setOnClickListener {
                dialog.dismiss()
                lottieUpdate.cancelAnimation()
                UpdatePrefs.saveRemindLater(activity)
            }
            btnIgnorar.setOnClickListener {
                dialog.dismiss()
                lottieUpdate.cancelAnimation()
                UpdatePrefs.skipVersion(activity, versionName)
            }
        } else {
            btnDespues.visibility = Button.GONE
            btnIgnorar.visibility = Button.GONE
        }

        dialog.show()
    }

    /**
     * These extra keys must match the keys UpdateActivity reads.
     */
    private fun lanzarUpdateActivity(url: String, versionName: String, mensaje: String, isForce: Boolean) {
        val intent = Intent(activity, UpdateActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("version", versionName)
        intent.putExtra("msg", mensaje)
        intent.putExtra("force", isForce)
        activity.startActivity(intent)
    }
}
