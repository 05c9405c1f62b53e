/*
 * Lets the user edit the settings of the business whose id is kept in the "session" preferences:
 * phone number, profile and cover images, and opening and closing times for each weekday, all
 * stored under negocios/<id>/configuracion in Realtime Database. onCreate reads the id, builds the
 * views and one row per day, and then starts independent reads that fill the fields as each one
 * arrives. Picking an image only records a local Uri. On save, any picked images are uploaded to
 * Storage one after the other, their download URLs replace the stored ones, and a single
 * updateChildren call writes everything. After that write succeeds, the old image files queued
 * during upload are deleted and the activity finishes.
 */
package com.velvoria.decalle

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class ConfiguracionLocalActivity : AppCompatActivity() {

    private lateinit var imgPerfil: CircleImageView
    private lateinit var imgPortada: ImageView
    private lateinit var etTelefono: TextInputEditText
    private lateinit var containerHorarios: LinearLayout
    private lateinit var tvNombreLocal: TextView

    private lateinit var dbRef: DatabaseReference
    private lateinit var prefs: SharedPreferences
    private lateinit var progressDialog: ProgressDialog
    /**
     * Set once in onCreate from preferences. It is used both for the database path and for the
     * Storage folder.
     */
    private lateinit var negocioActual: String

    /**
     * A non-null value means the user picked a new image that has not been uploaded yet.
     * guardarConfiguracion uses this to decide which uploads to run.
     */
    private var uriPerfil: Uri? = null
    private var uriPortada: Uri? = null
    /**
     * The URL currently known for each image, either read from the database or returned by the
     * last upload. It is written back on save only when it is non-null.
     */
    private var urlPerfilGuardada: String? = null
    private var urlPortadaGuardada: String? = null

    /**
     * nombresDias and diasSemana are parallel lists indexed 0..6 starting on Monday. nombresDias
     * labels the rows, and diasSemana holds the database keys. Their order must match
     * horariosApertura, horariosCierre and txtHorario.
     */
    private val nombresDias = listOf("Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo")
    private val diasSemana = listOf("lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo")
    /**
     * Filled in construirHorarios in the same index order as the days, so index i is the summary
     * TextView for day i.
     */
    private val txtHorario = mutableListOf<TextView>()
    private val urlsPorBorrar = mutableListOf<String>()

    /**
     * Defaults used until the database or the picker overwrites them in place. For example, index
     * 5 (Sábado) starts as "10:00 - 22:00".
     */
    private val horariosApertura = arrayOf("09:00", "09:00", "09:00", "09:00", "09:00", "10:00", "10:00")
    private val horariosCierre = arrayOf("18:00", "18:00", "18:00", "18:00", "18:00", "22:00", "20:00")

    // Launcher para galería
    private val perfilLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && result.data?.data != null) {
            uriPerfil = result.data!!.data
            Glide.with(this).load(uriPerfil).into(imgPerfil)
        }
    }

    private val portadaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && result.data?.data != null) {
            uriPortada = result.data!!.data
            Glide.with(this).load(uriPortada).into(imgPortada)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuracion_local)

        // --- INICIALIZACIÓN DE SESIÓN ---
        prefs = getSharedPreferences("session", Context.MODE_PRIVATE)
        // A null value means no business is selected in the session.
        val negocioID = prefs.getString("negocioActual", null)

        // Returning before dbRef and the views are initialized means no code later in the activity
        // touches those lateinit fields.
        if (negocioID == null) {
            Toast.makeText(this, "Error: No hay negocio seleccionado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        negocioActual = negocioID
        dbRef = FirebaseDatabase.getInstance()
            .reference.child("negocios").child(negocioActual)

        // Not cancellable, so the user cannot dismiss it while uploads or the write are running.
        progressDialog = ProgressDialog(this).apply {
            setCancelable(false)
        }

        // initViews must run first because the load callbacks write into the views and into
        // txtHorario.
        initViews()
        cargarDatosDesdeFirebase()

        // Cargar el nombre del local para mostrarlo en el TextView
        dbRef.child("nombre").get().addOnSuccessListener { snapshot ->
            val nombreNegocio = snapshot.getValue(String::class.java)
            tvNombreLocal.text = nombreNegocio ?: "Mi Negocio"
        }
    }

    private fun initViews() {
        imgPerfil = findViewById(R.id.img_perfil)
        imgPortada = findViewById(R.id.img_portada)
        etTelefono = findViewById(R.id.et_telefono)
        containerHorarios = findViewById(R.id.container_horarios)
        tvNombreLocal = findViewById(R.id.tv_nombre_local)

        val btnCambiarPerfil = findViewById<MaterialButton>(R.id.btn_cambiar_perfil)
        val btnCambiarPortada = findViewById<MaterialButton>(R.id.btn_cambiar_portada)
        val btnGuardar = findViewById<MaterialButton>(R.id.btn_guardar)

        // Each button passes its own launcher, so the result updates the matching image field.
        btnCambiarPerfil.setOnClickListener { abrirGaleria(perfilLauncher) }
        btnCambiarPortada.setOnClickListener { abrirGaleria(portadaLauncher) }
        btnGuardar.setOnClickListener { guardarConfiguracion() }

        construirHorarios()
    }

    private fun abrirGaleria(launcher: androidx.activity.result.ActivityResultLauncher<Intent>) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        launcher.launch(intent)
    }

    private fun construirHorarios() {
        for (i in nombresDias.indices) {
            val dia = nombresDias[i]
            // Inflated with attachToRoot false so the row can be configured before addView
            // attaches it.
            val item = LayoutInflater.from(this).inflate(R.layout.item_horario_dia, containerHorarios, false)
            val txtDia = item.findViewById<TextView>(R.id.dia_nombre)
            val txtHorarioItem = item.findViewById<TextView>(R.id.horario_texto)
            val btnAbre = item.findViewById<MaterialButton>(R.id.btn_hora_abre)
            val btnCierra = item.findViewById<MaterialButton>(R.id.btn_hora_cierra)

            txtDia.text = dia
            txtHorario.add(txtHorarioItem)

            // The loop variable i is captured per iteration, so each row's buttons edit only that
            // day's entries.
            btnAbre.setOnClickListener { mostrarTimePicker(true, i) }
            btnCierra.setOnClickListener { mostrarTimePicker(false, i) }
            containerHorarios.addView(item)
        }
        // Runs after every row exists, so the default times are shown before any database values
        // arrive.
        for (i in nombresDias.indices) actualizarTextoHorario(i)
    }

    private fun mostrarTimePicker(esApertura: Boolean, indexDia: Int) {
        // Expects "HH:mm". For example, "09:30" gives hour 9 and minute 30 to prefill the picker.
        val horaActual = if (esApertura) horariosApertura[indexDia].split(":") else horariosCierre[indexDia].split(":")
        val hora = horaActual[0].toInt()
        val minuto = horaActual[1].toInt()

        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setHour(hora).setMinute(minuto)
            .setTitleText(if (esApertura) "Hora de apertura" else "Hora de cierre")
            .build()

        picker.addOnPositiveButtonClickListener {
            // Runs only on the positive button, so cancelling leaves the arrays unchanged. Values
            // are zero-padded, so hour 7 and minute 5 become "07:05".
            val nuevaHora = String.format(Locale.getDefault(), "%02d:%02d", picker.hour, picker.minute)
            if (esApertura) horariosApertura[indexDia] = nuevaHora else horariosCierre[indexDia] = nuevaHora
            actualizarTextoHorario(indexDia)
        }
        picker.show(supportFragmentManager, "timepicker")
    }

    private fun actualizarTextoHorario(index: Int) {
        if (index < txtHorario.size) {
            val abre = horariosApertura[index]
            val cierra = horariosCierre[index]
            txtHorario[index].text = "$abre - $cierra"
        }
    }

    /**
     * Four reads run independently and can finish in any order. Each one overrides the current
     * value only when the stored value is non-empty.
     */
    private fun cargarDatosDesdeFirebase() {
        dbRef.child("configuracion").child("telefono").get().addOnSuccessListener { snapshot ->
            val telefonoGuardado = snapshot.getValue(String::class.java)
            if (!telefonoGuardado.isNullOrEmpty()) {
                // The number is stored with the "+56" prefix. The prefix is removed for editing
                // here and added back in guardarConfiguracion.
                etTelefono.setText(telefonoGuardado.replace("+56", ""))
            }
        }

        // A missing day or field keeps the current value. For example, if only lunes/apertura =
        // "08:00" is stored, Monday shows "08:00 - 18:00".
        dbRef.child("configuracion").child("horarios").get().addOnSuccessListener { snapshot ->
            for (i in diasSemana.indices) {
                val diaKey = diasSemana[i]
                val datosDia = snapshot.child(diaKey)
                val abre = datosDia.child("apertura").getValue(String::class.java)
                val cierra = datosDia.child("cierre").getValue(String::class.java)
                if (!abre.isNullOrEmpty()) horariosApertura[i] = abre
                if (!cierra.isNullOrEmpty()) horariosCierre[i] = cierra
                actualizarTextoHorario(i)
            }
        }

        dbRef.child("configuracion").child("fotoPerfilUrl").get().addOnSuccessListener { snapshot ->
            val url = snapshot.getValue(String::class.java)
            if (!url.isNullOrEmpty()) {
                // Remembered so that a save without a new pick rewrites the same URL, and so that
                // a later upload can queue this URL for deletion.
                urlPerfilGuardada = url
                Glide.with(this).load(url).into(imgPerfil)
            }
        }

        dbRef.child("configuracion").child("fotoPortadaUrl").get().addOnSuccessListener { snapshot ->
            val url = snapshot.getValue(String::class.java)
            if (!url.isNullOrEmpty()) {
                urlPortadaGuardada = url
                Glide.with(this).load(url).into(imgPortada)
            }
        }
    }

    private fun guardarConfiguracion() {
        val telefono = etTelefono.text.toString().trim()
        // An empty field is saved as an empty string rather than removing the key. "912345678"
        // becomes "+56912345678".
        val telefonoFinal = if (telefono.isNotEmpty()) "+56$telefono" else ""

        // The cover upload starts inside the profile upload's callback, so guardarEnFirebase runs
        // once, after both URLs are known. The return stops the code below from starting a second
        // save.
        if (uriPerfil != null) {
            progressDialog.setMessage("Subiendo foto de perfil...")
            progressDialog.show()
            subirImagenStorage(uriPerfil!!, "perfil") { url ->
                urlPerfilGuardada = url
                if (uriPortada != null) {
                    progressDialog.setMessage("Subiendo foto de portada...")
                    subirImagenStorage(uriPortada!!, "portada") { urlPortada ->
                        urlPortadaGuardada = urlPortada
                        guardarEnFirebase(telefonoFinal)
                    }
                } else guardarEnFirebase(telefonoFinal)
            }
            return
        }

        if (uriPortada != null) {
            progressDialog.setMessage("Subiendo foto de portada...")
            progressDialog.show()
            subirImagenStorage(uriPortada!!, "portada") { url ->
                urlPortadaGuardada = url
                guardarEnFirebase(telefonoFinal)
            }
            return
        }

        // With no new images the dialog is never shown, and guardarEnFirebase writes immediately.
        guardarEnFirebase(telefonoFinal)
    }

    private fun subirImagenStorage(uri: Uri, tipo: String, onSuccess: (String) -> Unit) {
        val databaseUrl = "gs://YOUR_PROJECT_ID.firebasestorage.app"
        // A timestamped object name makes each upload a new file instead of overwriting the
        // previous one.
        val storageRef = FirebaseStorage.getInstance(databaseUrl).reference
            .child("negocios").child(negocioActual).child("configuracion")
            .child("${tipo}_${System.currentTimeMillis()}.jpg")

        // The previous file for this image type is queued and deleted only after the database
        // write succeeds, and the result of the delete is not awaited. The catch covers
        // getReferenceFromUrl throwing on a URL that is not a Storage URL.
        val urlPerfilAntigua = urlPerfilGuardada
        val urlPortadaAntigua = urlPortadaGuardada
        // Only the URL matching tipo is queued, and it is queued before the upload starts.
        if (tipo == "perfil" && !urlPerfilAntigua.isNullOrEmpty()) {
            urlsPorBorrar.add(urlPerfilAntigua)
        } else if (tipo == "portada" && !urlPortadaAntigua.isNullOrEmpty()) {
            urlsPorBorrar.add(urlPortadaAntigua)
        }

        // The download URL is requested only after putFile succeeds. If either step fails,
        // onSuccess is not called, so nothing is written and the activity stays open with the
        // user's edits.
        storageRef.putFile(uri).addOnSuccessListener {
            storageRef.downloadUrl.addOnSuccessListener { downloadUri -> onSuccess(downloadUri.toString()) }
                .addOnFailureListener { e ->
                    progressDialog.dismiss()
                    Toast.makeText(this, "Error al subir $tipo: ${e.message}", Toast.LENGTH_SHORT).show()
                }
        }.addOnFailureListener { e ->
            progressDialog.dismiss()
            Toast.makeText(this, "Error al subir $tipo: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Keys are slash paths relative to configuracion, so updateChildren replaces only those leaves
     * and leaves other children of configuracion as they are. whatsapp always gets the same value
     * as telefono.
     */
    private fun guardarEnFirebase(telefonoConPrefijo: String) {
        progressDialog.setMessage("Guardando configuración...")
        val ref = dbRef.child("configuracion")
        val updates = hashMapOf<String, Any>()
        updates["telefono"] = telefonoConPrefijo
        updates["whatsapp"] = telefonoConPrefijo

        // The image keys are included only when a URL is known, so an absent image never
        // overwrites a stored URL with null.
        urlPerfilGuardada?.let { updates["fotoPerfilUrl"] = it }
        urlPortadaGuardada?.let { updates["fotoPortadaUrl"] = it }
        for (i in diasSemana.indices) {
            updates["horarios/${diasSemana[i]}/apertura"] = horariosApertura[i]
            updates["horarios/${diasSemana[i]}/cierre"] = horariosCierre[i]
        }

        ref.updateChildren(updates).addOnSuccessListener {
            urlsPorBorrar.forEach { url ->
                try { FirebaseStorage.getInstance().getReferenceFromUrl(url).delete() } catch (e: Exception) {}
            }
            // Cleared so the queued URLs are not deleted again. finish then closes the screen only
            // after a successful write.
            urlsPorBorrar.clear()
            progressDialog.dismiss()
            Toast.makeText(this, "Configuración guardada correctamente", Toast.LENGTH_SHORT).show()
            finish()
        }.addOnFailureListener { e ->
            progressDialog.dismiss()
            Toast.makeText(this, "Error al guardar: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
