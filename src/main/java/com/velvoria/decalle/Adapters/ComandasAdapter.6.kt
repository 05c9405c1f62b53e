package com.velvoria.decalle.Adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.database.FirebaseDatabase
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.NotificacionCliente
import com.velvoria.decalle.R

class ComandasAdapter(
    private val context: Context,
    private val rolUsuario: String,
    private val alertasActivas: MutableMap<String, AlertDialog>,
    private val alertasActivasBarra: MutableMap<String, AlertDialog>,
    private val alertasMeseroActivas: HashMap<String, AlertDialog>,
    private val estadosCocinaPrevios: MutableMap<String, String>,
    private val estadosBarraPrevios: MutableMap<String, String>,
) : RecyclerView.Adapter<ComandasAdapter.ComandaViewHolder>() {

    private var mediaPlayerGlobal: MediaPlayer? = null
    private var mediaPlayerMesero: MediaPlayer? = null
    private lateinit var negocioActual: String

    private var alertaMesero = false

    private fun mostrarAlertaEstadoComanda(
        comanda: Comanda,
        comandaId: String,
        meseroId: String
    ) {
        // One dialog per comanda. The same map also holds client alerts keyed by alertaId, so an
        // alertaId equal to a comandaId blocks the other.
        if (alertasMeseroActivas.containsKey(comandaId)) {
            Log.d("AlertaMesero", "Ya hay un diálogo activo para comanda $comandaId")
            return
        }

        if (!comanda.alertaMesero) {
            Log.d("AlertaMesero", "alertaMesero es false, no se muestra alerta")
            return
        }

        Log.d("AlertaMesero", "Mostrando alerta para comanda $comandaId")

        // One looping player serves every waiter dialog. It is created only once and stopped only
        // when alertasMeseroActivas becomes empty.
        if (mediaPlayerMesero == null) {
            mediaPlayerMesero = android.media.MediaPlayer.create(context, R.raw.alert_sound).apply {
                isLooping = true
                start()
            }
            alertaMesero = true
        }

        mostrarDialogoMesero(comanda, comandaId, meseroId)
    }


    internal fun mostrarDialogoCocina(comanda: Comanda, comandaId: String, rutMesero: String, nombreMesero: String) {
        // A dialog needs a live Activity window. Showing one from a non-Activity context or a
        // finishing Activity would fail, so the call is skipped instead.
        val activityCocina = context as? Activity
        if (activityCocina == null || activityCocina.isFinishing || activityCocina.isDestroyed) return

        val inflater = LayoutInflater.from(activityCocina)
        val dialogView = inflater.inflate(R.layout.dialog_alerta_comanda, null)

        val tvDetalle = dialogView.findViewById<TextView>(R.id.tvDetalle)
        val tvArea = dialogView.findViewById<TextView>(R.id.tvArea)
        val btnAtender = dialogView.findViewById<Button>(R.id.btnAtender)

        tvArea.text = "Cocina"
        tvDetalle.text = "Comanda #${comanda.numero}\nMesa: ${comanda.mesa ?: "N/A"}\n${comanda.rolUsuario ?: "Caja"}: $nombreMesero"

        // Not cancelable, so only btnAtender closes it. The entry in alertasActivas is removed
        // only through detenerAlerta.
        val dialogCocina = AlertDialog.Builder(activityCocina)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogCocina.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        btnAtender.setOnClickListener {
            detenerAlerta(comandaId)
            marcarAlertaAtendida(comandaId, rutMesero)
            if (dialogCocina.isShowing) dialogCocina.dismiss()  // Seguridad adicional
        }

        dialogCocina.show()
        // Stored after show() and with no dismiss listener, so a later call for the same comandaId
        // overwrites the reference without a duplicate check.
        alertasActivas[comandaId] = dialogCocina
    }

    internal fun mostrarDialogoBarra(comanda: Comanda, comandaId: String, rutMesero: String, nombreMesero: String) {
        val activityBarra = context as? Activity
        if (activityBarra == null || activityBarra.isFinishing || activityBarra.isDestroyed) return

        val inflater = LayoutInflater.from(activityBarra)
        val dialogView = inflater.inflate(R.layout.dialog_alerta_comanda, null)

        val tvDetalle = dialogView.findViewById<TextView>(R.id.tvDetalle)
        val tvArea = dialogView.findViewById<TextView>(R.id.tvArea)
        val btnAtender = dialogView.findViewById<Button>(R.id.btnAtender)

        tvArea.text = "Barra"
        tvDetalle.text = "Comanda #${comanda.numero}\nMesa: ${comanda.mesa ?: "N/A"}\n${comanda.rolUsuario ?: "Caja"}: $nombreMesero"

        val dialogBarra = AlertDialog.Builder(activityBarra)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogBarra.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        btnAtender.setOnClickListener {
            detenerAlertaBarra(comandaId)
            marcarAlertaAtendidaBarra(comandaId, rutMesero)
            if (dialogBarra.isShowing) dialogBarra.dismiss()
        }

        dialogBarra.show()
        alertasActivasBarra[comandaId] = dialogBarra
    }

    private fun mostrarDialogoMesero(
        comanda: Comanda,
        comandaId: String,
        meseroId: String
    ) {
        val activityMesero = context as? Activity
        if (activityMesero == null || activityMesero.isFinishing || activityMesero.isDestroyed) return

        val inflater = LayoutInflater.from(activityMesero)
        val dialogView = inflater.inflate(R.layout.dialog_alerta_comanda, null)

        val lottieAnim = dialogView.findViewById<LottieAnimationView>(R.id.lottieAnim)
        val tvTitulo = dialogView.findViewById<TextView>(R.id.tvTitulo)
        val tvDetalle = dialogView.findViewById<TextView>(R.id.tvDetalle)
        val tvArea = dialogView.findViewById<TextView>(R.id.tvArea)
        val btnAtender = dialogView.findViewById<Button>(R.id.btnAtender)

        // 🎯 Detectar qué área cambió y cuál es su estado actual
        val (areaModificada, estadoActual) = detectarAreaPorCambio(comanda, comandaId)

        // Configurar UI según estado
        when {
            estadoActual == "preparando" -> {
                lottieAnim.setAnimation(R.raw.preparando)
                tvTitulo.text = if (areaModificada == "Cocina")
                    "🍳 Cocina: Comanda en Preparación"
                else
                    "🍸 Barra: Comanda en Preparación"

                tvDetalle.text = """
            Comanda #${comanda.numero}
            Mesa: ${comanda.mesa ?: "N/A"}
            Estado: En Preparación
            El área de $areaModificada está trabajando en tu pedido
        """.trimIndent()
            }

            // In the "Sistema" case estadoActual is comanda.estado as stored, not lowercased, so
            // it only reaches these branches if it is already lowercase.
            estadoActual == "listo" -> {
                lottieAnim.setAnimation(R.raw.animationcheck)
                tvTitulo.text = if (areaModificada == "Cocina")
                    "✅ Cocina: Comanda Lista"
                else
                    "✅ Barra: Comanda Lista"

                tvDetalle.text = """
            Comanda #${comanda.numero}
            Mesa: ${comanda.mesa ?: "N/A"}
            Estado: Listo para Servir
            ¡Tu pedido de $areaModificada está listo para entregar!
        """.trimIndent()
            }

            else -> {
                lottieAnim.setAnimation(R.raw.pendiente)
                tvTitulo.text = "📋 $areaModificada: Actualización de Comanda"
                tvDetalle.text = """
            Comanda #${comanda.numero}
            Mesa: ${comanda.mesa ?: "N/A"}
            Estado: $estadoActual
        """.trimIndent()
            }
        }

        tvArea.text = "Área: $areaModificada"
        lottieAnim.playAnimation()
        lottieAnim.loop(true)

        val dialogMesero = AlertDialog.Builder(activityMesero)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogMesero.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        btnAtender.setOnClickListener {
            // Marcar como atendida la alerta del mesero
            marcarAlertaMeseroAtendida(comandaId, meseroId)
            // Called after marcarAlertaMeseroAtendida. It removes this dialog from the map and may
            // release the shared waiter sound.
            detenerAlertaMesero(comandaId)

            // También marcar la alerta original del área
            if (areaModificada == "Cocina") {
                marcarAlertaAtendida(comandaId, meseroId)
            } else if (areaModificada == "Barra") {
                marcarAlertaAtendidaBarra(comandaId, meseroId)
            }

            if (dialogMesero.isShowing) dialogMesero.dismiss()
        }

        dialogMesero.show()
        alertasMeseroActivas[comandaId] = dialogMesero
    }

    private fun mostrarDialogoMeseroCliente(
        alerta: NotificacionCliente,
        alertaId: String,
        meseroId: String
    ) {

        val activityCliente = context as? Activity
        if (activityCliente == null || activityCliente.isFinishing || activityCliente.isDestroyed) return

        if (alertasMeseroActivas.containsKey(alertaId)) {
            Log.d("ALERTA_CLIENTE", "Ya existe diálogo: $alertaId")
            return
        }

        val inflater = LayoutInflater.from(activityCliente)
        val dialogView = inflater.inflate(R.layout.dialog_alerta_comanda, null)

        val lottieAnim = dialogView.findViewById<LottieAnimationView>(R.id.lottieAnim)
        val tvTitulo = dialogView.findViewById<TextView>(R.id.tvTitulo)
        val tvDetalle = dialogView.findViewById<TextView>(R.id.tvDetalle)
        val tvArea = dialogView.findViewById<TextView>(R.id.tvArea)
        val btnAtender = dialogView.findViewById<Button>(R.id.btnAtender)

        lottieAnim.setAnimation(R.raw.animationcheck)
        lottieAnim.playAnimation()
        lottieAnim.loop(true)

        tvTitulo.text = "🔔 Cliente Solicita Asistencia"

        tvDetalle.text = "Mesa: ${alerta.mesa ?: "N/A"}\n\n${alerta.mensaje ?: "Cliente necesita asistencia"}"

        tvArea.text = "Llamado desde QR / Web"

        val dialogCliente = AlertDialog.Builder(activityCliente)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogCliente.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        // Guardar referencia
        alertasMeseroActivas[alertaId] = dialogCliente

        btnAtender.setOnClickListener {

            val updates = hashMapOf<String, Any>(
                "activa" to false,
                "meseroAtendio" to meseroId,
                "horaAtencion" to System.currentTimeMillis()
            )

            // negocioActual is lateinit, so this throws if it has not been assigned before the
            // button is tapped. The write is not awaited, and the dialog closes whether or not it
            // succeeds.
            FirebaseDatabase.getInstance().getReference("negocios")
                .child(negocioActual)
                .child("notificaciones")
                .child(alertaId)
                .updateChildren(updates)

            detenerAlertaCliente(alertaId)

            if (dialogCliente.isShowing) dialogCliente.dismiss()
        }

        // Ensures the entry is removed however the dialog closes. Removing it a second time in
        // detenerAlertaCliente does nothing.
        dialogCliente.setOnDismissListener {
            alertasMeseroActivas.remove(alertaId)
        }

        dialogCliente.show()
        Log.d("ALERTA_CLIENTE", "✅ Dialog mostrado: $alertaId")
    }

    /**
     * Reads the previous states before overwriting them, so each call consumes the change it
     * reports. A second call for the same update finds nothing changed and returns "Sistema".
     * Example: stored cocina "pendiente" and new estadoCocina "Listo" give ("Cocina", "listo"). If
     * both areas changed, Cocina wins and the Barra change is still stored, so it is never
     * reported.
     */
    private fun detectarAreaPorCambio(comanda: Comanda, comandaId: String): Pair<String, String> {
        val estadoCocinaPrevio = estadosCocinaPrevios[comandaId] ?: "pendiente"
        val estadoBarraPrevio = estadosBarraPrevios[comandaId] ?: "pendiente"

        // Lowercased so the "preparando" and "listo" checks in mostrarDialogoMesero match
        // regardless of case. A missing state counts as "pendiente", the same default used for an
        // id never seen.
        val estadoCocinaNuevo = comanda.estadoCocina?.lowercase() ?: "pendiente"
        val estadoBarraNuevo = comanda.estadoBarra?.lowercase() ?: "pendiente"

        // Actualizar estados previos
        estadosCocinaPrevios[comandaId] = estadoCocinaNuevo
        estadosBarraPrevios[comandaId] = estadoBarraNuevo

        Log.d("CambioEstado", "Cocina: $estadoCocinaPrevio → $estadoCocinaNuevo | Barra: $estadoBarraPrevio → $estadoBarraNuevo")

        return when {
            // Cocina cambió
            estadoCocinaPrevio != estadoCocinaNuevo -> Pair("Cocina", estadoCocinaNuevo)
            // Barra cambió
            estadoBarraPrevio != estadoBarraNuevo -> Pair("Barra", estadoBarraNuevo)
            // Ninguno cambió (alerta genérica)
            else -> Pair("Sistema", comanda.estado ?: "pendiente")
        }
    }

    private fun detenerAlerta(comandaId: String) {
        // Dismisses and removes together. An unknown id is a no-op apart from the emptiness check.
        alertasActivas[comandaId]?.dismiss()
        alertasActivas.remove(comandaId)

        // mediaPlayerGlobal is shared with detenerAlertaBarra, so the sound stops as soon as
        // either kitchen or bar has no dialogs left, even if the other still does.
        if (alertasActivas.isEmpty()) {
            mediaPlayerGlobal?.stop()
            mediaPlayerGlobal?.release()
            mediaPlayerGlobal = null
        }
    }

    private fun detenerAlertaBarra(comandaId: String) {
        alertasActivasBarra[comandaId]?.dismiss()
        alertasActivasBarra.remove(comandaId)

        // The same shared player as in detenerAlerta, stopped when only the bar map is empty.
        if (alertasActivasBarra.isEmpty()) {
            mediaPlayerGlobal?.stop()
            mediaPlayerGlobal?.release()
            mediaPlayerGlobal = null
        }
    }

    private fun detenerAlertaMesero(comandaId: String) {
        alertasMeseroActivas[comandaId]?.dismiss()
        alertasMeseroActivas.remove(comandaId)

        if (alertasMeseroActivas.isEmpty()) {
            mediaPlayerMesero?.stop()
            mediaPlayerMesero?.release()
            mediaPlayerMesero = null
            alertaMesero = false
        }
    }

    /**
     * Same teardown as detenerAlertaMesero. Client and comanda alerts share the map and the
     * player, so the sound continues while any of either kind is open.
     */
    private fun detenerAlertaCliente(alertaId: String) {
        alertasMeseroActivas[alertaId]?.dismiss()
        alertasMeseroActivas.remove(alertaId)

        if (alertasMeseroActivas.isEmpty()) {
            mediaPlayerMesero?.stop()
            mediaPlayerMesero?.release()
            mediaPlayerMesero = null
            alertaMesero = false
        }
    }

}
