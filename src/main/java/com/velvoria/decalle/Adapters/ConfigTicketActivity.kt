/*
 * Lets a business edit the settings printed on its 58 mm ticket: the header texts, the closing
 * message, a QR URL and a logo. On start, it reads the business key from the session preferences
 * and fills the form through Ticket58mm.obtenerTicketConfig. A newly picked logo is kept only as a
 * local URI until Save is pressed. On Save, the logo is flattened onto white and uploaded to
 * Storage, and its download URL goes into the config. The whole config is then written to the
 * Realtime Database. A shared overlay shows progress and locks the buttons during each step.
 */
package com.velvoria.decalle.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.Ticket58mm

import java.io.ByteArrayOutputStream

/**
 * The state moves in one direction: the pick result fills logoUri, a finished upload fills
 * logoUrlGuardado, and guardarConfiguracion reads both to decide whether to upload before writing.
 */
class ConfigTicketActivity : AppCompatActivity() {

    private lateinit var etTitulo: EditText
    private lateinit var etDireccion: EditText
    private lateinit var etTelefono: EditText
    private lateinit var etRut: EditText
    private lateinit var etMensajeFinal: EditText
    private lateinit var etQrUrl: EditText
    private lateinit var ivLogo: ImageView
    private lateinit var btnSubirLogo: Button
    private lateinit var btnGuardar: Button
    private lateinit var btnEliminarLogo: Button

    /**
     * This is the image chosen in the picker and not yet uploaded. A non-null value makes Save go
     * through subirLogoYGuardar.
     */
    private var logoUri: Uri? = null
    /**
     * The business key names both the database node and the Storage folder, so it must be set
     * before cargarDatos or any save runs.
     */
    private lateinit var negocioActual: String
    /**
     * This holds the logo URL currently stored for the business. It is filled by cargarDatos and
     * after an upload, and the delete dialog clears it.
     */
    private var logoUrlGuardado: String? = null

    // Vistas de progreso
    private lateinit var progressOverlay: View
    private lateinit var lottieAnimation: LottieAnimationView
    private lateinit var tvProgress: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_ticket)

        val prefs = getSharedPreferences("session", Context.MODE_PRIVATE)
        negocioActual = prefs.getString("negocioActual", "") ?: ""

        etTitulo = findViewById(R.id.etTitulo)
        etDireccion = findViewById(R.id.etDireccion)
        etTelefono = findViewById(R.id.etTelefono)
        etRut = findViewById(R.id.etRut)
        etMensajeFinal = findViewById(R.id.etMensajeFinal)
        etQrUrl = findViewById(R.id.etQrUrl)
        ivLogo = findViewById(R.id.ivLogo)
        btnSubirLogo = findViewById(R.id.btnSubirLogo)
        btnGuardar = findViewById(R.id.btnGuardar)
        btnEliminarLogo = findViewById(R.id.btnEliminarLogo)

        // Inicializar vistas de progreso
        progressOverlay = findViewById(R.id.progressOverlay)
        lottieAnimation = findViewById(R.id.lottieAnimation)
        tvProgress = findViewById(R.id.tvProgress)

        cargarDatos()

        btnSubirLogo.setOnClickListener {
            val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // Request code 1001 must match the check in onActivityResult, or the picked image is
            // ignored.
            startActivityForResult(pickIntent, 1001)
        }

        // ✅ Listener para eliminar logo con confirmación
        btnEliminarLogo.setOnClickListener {
            // Accepting only resets the preview and both logo fields; no Storage file is removed
            // here. The next save then writes logoUrl as "" through the ?: fallback in
            // guardarConfiguracion.
            val confirmDialog = CustomDialog(
                context = this,
                title = "Eliminar logo",
                message = "¿Estás seguro de eliminar el logo?",
                onAccept = {
                    // Limpiar vista y variables
                    ivLogo.setImageResource(R.drawable.imagen_chat)
                    logoUri = null
                    logoUrlGuardado = null
                    btnEliminarLogo.visibility = View.GONE
                },
                onCancel = {
                    // No hacer nada
                }
            )

            // Personalizar botones después de crear el diálogo pero antes de mostrarlo
            confirmDialog.setOnShowListener {
                // The dialog's buttons exist only once its layout is shown, so the labels are
                // changed in the show listener. The ?. calls skip any id that is absent.
                val btnAccept = confirmDialog.findViewById<MaterialButton>(R.id.btnAccept)
                val btnCancel = confirmDialog.findViewById<MaterialButton>(R.id.btnCancel)
                btnAccept?.text = "Sí"
                btnCancel?.text = "No"
            }

            confirmDialog.show()
        }

        btnGuardar.setOnClickListener {
            guardarConfiguracion()
        }
    }

    /**
     * When the callback's config is null, the form stays as the layout defines it and
     * logoUrlGuardado stays null.
     */
    private fun cargarDatos() {
        Ticket58mm.obtenerTicketConfig(negocioActual) { config ->
            config?.let {
                etTitulo.setText(it.titulo)
                etDireccion.setText(it.direccion)
                etTelefono.setText(it.telefono)
                etRut.setText(it.rut)
                etMensajeFinal.setText(it.mensajeFinal)
                etQrUrl.setText(it.qrUrl)
                logoUrlGuardado = it.logoUrl

                // Cargar el logo existente si hay uno
                if (!it.logoUrl.isNullOrEmpty()) {
                    cargarLogoDesdeUrl(it.logoUrl)
                } else {
                    // Si no hay logo, mostrar el placeholder por defecto
                    ivLogo.setImageResource(R.drawable.imagen_chat)
                }
            }
        }
    }

    /**
     * Glide loads asynchronously, so into() returns before the image arrives and the overlay is
     * hidden at once. The placeholder covers the wait, and the error drawable shows if the load
     * fails.
     */
    private fun cargarLogoDesdeUrl(logoUrl: String) {
        mostrarProgreso("Cargando logo...")

        Glide.with(this)
            .load(logoUrl)
            .placeholder(R.drawable.imagen_chat)
            .error(R.drawable.imagen_chat_falla)
            .into(ivLogo)

        ocultarProgreso()
        // The delete button is revealed as soon as a URL exists, even if the image later fails to
        // load.
        btnEliminarLogo.visibility = View.VISIBLE
    }

    private fun guardarConfiguracion() {
        // The logo field starts as the previously stored URL. It is replaced only after a
        // successful upload in subirLogoYGuardar.
        val config = Ticket58mm.TicketConfig(
            titulo = etTitulo.text.toString(),
            direccion = etDireccion.text.toString(),
            telefono = etTelefono.text.toString(),
            rut = etRut.text.toString(),
            mensajeFinal = etMensajeFinal.text.toString(),
            qrUrl = etQrUrl.text.toString(),
            logoUrl = logoUrlGuardado ?: ""
        )

        // Si hay un logo nuevo seleccionado, subirlo primero
        if (logoUri != null) {
            mostrarProgreso("Subiendo logo...")
            subirLogoYGuardar(config)
        } else {
            // Si no hay logo nuevo, guardar directamente
            guardarEnFirebase(config)
        }
    }

    private fun subirLogoYGuardar(config: Ticket58mm.TicketConfig) {
        // Every upload goes to one fixed path per business, so a new logo overwrites the old file
        // at that path.
        val storage = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET")
        val storageRef = storage.reference.child("logos_tickets/$negocioActual/logo.png")

        // Eliminar logo anterior si existe
        if (!config.logoUrl.isNullOrEmpty()) {
            try {
                // getReferenceFromUrl throws for a URL it cannot parse as a Storage location, and
                // the catch swallows that. The delete() task is not awaited, so its outcome never
                // affects the save.
                val oldRef = FirebaseStorage.getInstance().getReferenceFromUrl(config.logoUrl)
                // The upload overwrites the same path, so that file is not deleted.
                if (oldRef != storageRef) oldRef.delete()
            } catch (_: Exception) { /* Ignorar errores de eliminación */ }
        }

        // Procesar imagen con fondo blanco
        val dataPaint = try {
            val inputBitmap = MediaStore.Images.Media.getBitmap(contentResolver, logoUri)
            // Drawing onto an opaque white canvas replaces any transparent pixels with white.
            val outputPaintBitmap = Bitmap.createBitmap(inputBitmap.width, inputBitmap.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(outputPaintBitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(inputBitmap, 0f, 0f, null)

            val baos = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 100 has no effect on the output.
            outputPaintBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            baos.toByteArray()
        } catch (e: Exception) {
            // On either failure, the overlay is hidden and the method returns before any upload or
            // database write.
            ocultarProgreso()
            Toast.makeText(this, "Error al procesar imagen: ${e.message}", Toast.LENGTH_SHORT).show()
            return
        } catch (e: OutOfMemoryError) {
            ocultarProgreso()
            Toast.makeText(this, "Error al procesar imagen: imagen demasiado grande", Toast.LENGTH_SHORT).show()
            return
        }

        // This only updates the label. The overlay was already shown by guardarConfiguracion.
        actualizarProgreso("Procesando imagen...", 25)

        // Subir imagen
        val uploadTask = storageRef.putBytes(dataPaint)

        // The percentage is bytes sent over total bytes. For example, 512 of 2048 bytes gives
        // (100.0 * 512 / 2048) = 25.
        uploadTask.addOnProgressListener { snapshot ->
            val progress = (100.0 * snapshot.bytesTransferred / snapshot.totalByteCount).toInt()
            actualizarProgreso("Subiendo logo...", progress)
        }.addOnSuccessListener {
            actualizarProgreso("Obteniendo URL...", 90)
            // The download URL is fetched only after the bytes are stored. The save is then
            // chained inside this callback, so the database write runs only after both steps
            // succeed.
            storageRef.downloadUrl.addOnSuccessListener { uri ->
                val newConfig = config.copy(logoUrl = uri.toString())
                // Keeping the new URL here lets a later save write the same logoUrl.
                logoUrlGuardado = uri.toString() // Actualizar URL guardada
                actualizarProgreso("Guardando configuración...", 100)
                guardarEnFirebase(newConfig)
            }.addOnFailureListener { e ->
                ocultarProgreso()
                Toast.makeText(this, "Error al obtener URL del logo: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }.addOnFailureListener { e ->
            ocultarProgreso()
            Toast.makeText(this, "Error al subir logo: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun guardarEnFirebase(config: Ticket58mm.TicketConfig) {
        // setValue replaces the whole negocios/<negocio>/configTicket node, so every field is
        // written each time, including empty ones.
        val ref = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("configTicket")

        ref.setValue(config)
            .addOnSuccessListener {
                // Every success and failure path calls ocultarProgreso, which re-enables the
                // buttons that mostrarProgreso locked.
                ocultarProgreso()

                // Usar CustomDialog para mostrar éxito
                val successDialog = CustomDialog(
                    context = this,
                    title = "Configuración Guardada",
                    message = "Configuración de ticket guardada exitosamente.",
                    onAccept = {
                        finish() // ✅ Cerrar solo cuando se acepta el diálogo
                    }
                )

                // Dejar solo el botón "Volver"
                successDialog.setOnShowListener {
                    val btnAccept = successDialog.findViewById<MaterialButton>(R.id.btnAccept)
                    val btnCancel = successDialog.findViewById<MaterialButton>(R.id.btnCancel)
                    btnAccept?.text = "Volver"
                    btnCancel?.visibility = View.GONE // Ocultar el botón cancelar
                }

                // Hacer que el diálogo no se pueda cerrar tocando fuera o con back
                successDialog.setCancelable(false)
                successDialog.setCanceledOnTouchOutside(false)

                successDialog.show()
            }
            .addOnFailureListener { e ->
                ocultarProgreso()
                // When the write fails, the activity stays open with the form untouched, so the
                // user can retry.
                Toast.makeText(this, "Error al guardar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    // Métodos helper para el progreso
    private fun mostrarProgreso(mensaje: String) {
        // Showing the overlay and disabling all three buttons keeps the user from starting a
        // second pick, delete or save while an operation is running.
        progressOverlay.visibility = View.VISIBLE
        lottieAnimation.visibility = View.VISIBLE
        tvProgress.visibility = View.VISIBLE
        lottieAnimation.playAnimation()
        tvProgress.text = mensaje
        btnGuardar.isEnabled = false
        btnSubirLogo.isEnabled = false
        btnEliminarLogo.isEnabled = false
    }

    private fun actualizarProgreso(mensaje: String, progreso: Int) {
        // For example, ("Subiendo logo...", 40) becomes "Subiendo logo... (40%)".
        tvProgress.text = "$mensaje ($progreso%)"
    }

    private fun ocultarProgreso() {
        progressOverlay.visibility = View.GONE
        lottieAnimation.visibility = View.GONE
        tvProgress.visibility = View.GONE
        // Pausing stops the animation while it is hidden, and playAnimation in mostrarProgreso
        // resumes it.
        lottieAnimation.pauseAnimation()
        btnGuardar.isEnabled = true
        btnSubirLogo.isEnabled = true
        btnEliminarLogo.isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a different request code leaves the current logo state unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            // Nothing is uploaded at this point. If the intent carries no URI, logoUri stays null
            // and Save writes without uploading.
            logoUri = data.data
            ivLogo.setImageURI(logoUri)
            btnEliminarLogo.visibility = View.VISIBLE // Mostrar botón de eliminar
        }
    }
}
