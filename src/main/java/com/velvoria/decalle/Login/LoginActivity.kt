/*
 * Runs the login screen for one business, whose key is read from the "session" preferences; every
 * Firebase read and write goes under negocios/<key> through dbRef, so prefs and dbRef must be set
 * before anything else runs. When a saved session exists, onCreate goes straight to MainActivity.
 * Otherwise staff enter a RUT, or "admin", and a password. The checks are handed to listener
 * classes, which receive this activity. A finished login writes the session to prefs, stores an
 * FCM token and session id under usuarios/<rut>, subscribes to a topic named after the role, and
 * opens MainActivity. The modoAdminActivo preference decides whether the admin buttons for users,
 * tickets and settings are shown.
 */
package com.velvoria.decalle.Login

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.velvoria.decalle.Adapters.ConfigTicketActivity
import com.velvoria.decalle.ConfiguracionLocalActivity
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.QRUtils

class LoginActivity : AppCompatActivity() {

    /**
     * Request code for the POST_NOTIFICATIONS prompt; onRequestPermissionsResult reacts only to
     * results that carry this code.
     */
    private val NOTIFICATION_PERMISSION_CODE = 1001
    private lateinit var btnQrCode: ImageButton
    /**
     * Backed by the "session" preferences file. Keys read or written here are negocioActual,
     * esAdmin, rolUsuario, rutMesero, rutFormateado, nombreUsuario, modoAdminActivo and sessionId.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Stays "" until the codigoNegocio read succeeds. If the read fails it stays empty, and the QR
     * button shows a toast instead of a dialog. If the node is simply missing, it holds the
     * fallback text, and the QR encodes that text.
     */
    private var codigoNegocioActual = ""
    private lateinit var tvCodigoNegocio: TextView
    private lateinit var tvLocal: TextView
    /**
     * Business key taken from prefs in onCreate. It is the child of "negocios" under which dbRef
     * points, and it is copied back into prefs and intent extras at every login.
     */
    private lateinit var negocioActual: String
    lateinit var dbRef: DatabaseReference
    private lateinit var etUsuario: EditText
    private lateinit var imgLogo: LottieAnimationView
    private lateinit var etPassword: EditText
    /**
     * True once the logo animation has been played forward. The password watcher uses it so the
     * animation runs only when the field changes between empty and non-empty, not on every
     * keystroke.
     */
    private var ojosCerrados = false
    private var btnModoAdmin: Button? = null
    private var btnConfigTicket: Button? = null
    private var btnCerrarSesionAdmin: Button? = null
    private var btnUsuarioNormal: Button? = null
    /**
     * Assigned in onCreate. Its visibility is switched again by mostrarBotonesAdmin, which looks
     * the same view up by id.
     */
    private lateinit var btnEntrarAdminNuevo: Button
    private var imagenActual = R.drawable.img_login2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Opened first because the business key, the saved session and the admin-mode flag are all
        // read from it below.
        prefs = getSharedPreferences("session", MODE_PRIVATE)
        tvCodigoNegocio = findViewById(R.id.tvCodigoNegocio)
        tvLocal = findViewById(R.id.tvLocal)  // ← ENLAZAR VISTA LOCAL
        btnQrCode = findViewById(R.id.btnQrCode)
        // The QR dialog needs codigoNegocioActual, which is filled asynchronously, so a tap before
        // the read completes, or after it fails, only shows a toast.
        btnQrCode.setOnClickListener {
            if (codigoNegocioActual.isNotEmpty()) {
                mostrarQRDialog(codigoNegocioActual)
            } else {
                Toast.makeText(this, "Código no disponible", Toast.LENGTH_SHORT).show()
            }
        }
        // With no stored business key the user is sent to SuperAdminActivity. Because run is
        // inline, the return leaves onCreate itself, so no database reference or view wiring
        // happens.
        negocioActual = prefs.getString("negocioActual", null) ?: run {
            startActivity(Intent(this, SuperAdminActivity::class.java))
            finish(); return
        }
        // Root reference for this business; usuarios, configuracion, membresia, nombre and
        // negocioCerrado are all children of it.
        dbRef = FirebaseDatabase.getInstance().getReference("negocios").child(negocioActual)
        // ── CARGAR CÓDIGO DE NEGOCIO ──
        dbRef.child("codigoNegocio").get()
            .addOnSuccessListener { snap ->
                val codigo = snap.getValue(String::class.java) ?: "MP-XXXXXXX"
                // Only the success path stores the code for the QR button. The failure path below
                // changes just the label.
                codigoNegocioActual = codigo
                tvCodigoNegocio.text = "Código negocio: $codigo"
            }
            .addOnFailureListener { e ->
                tvCodigoNegocio.text = "Código negocio: MP-XXXXXXX"
                Toast.makeText(this, "Error al obtener código: ${e.message}", Toast.LENGTH_SHORT).show()
            }

        // ── CARGAR NOMBRE DEL NEGOCIO (LOCAL) ──
        dbRef.child("nombre").get()
            .addOnSuccessListener { snap ->
                val nombre = snap.getValue(String::class.java) ?: "Sin nombre"
                // A missing nombre node shows "Sin nombre", the same text as a failed read.
                tvLocal.text = nombre
            }
            .addOnFailureListener {
                tvLocal.text = "Sin nombre"
            }
        // Registered before the saved-session check so Back already closes the app while the
        // Firebase reads are pending.
        setupBackPressedHandler()

        // A saved session skips the form entirely. The return also means etUsuario, etPassword,
        // imgLogo and btnEntrarAdminNuevo stay uninitialized on this path, so nothing that touches
        // them may run afterwards.
        if (isUserLoggedIn()) {
            val esAdmin = prefs.getBoolean("esAdmin", false)
            // Falls back to "Mesero" when the role was never saved.
            val rolUsuario = prefs.getString("rolUsuario", "Mesero") ?: "Mesero"
            navigateToMain(esAdmin, rolUsuario)
            return
        }

        etUsuario = findViewById(R.id.etUsuario)
        etPassword = findViewById(R.id.etPassword)
        imgLogo = findViewById(R.id.imgLogo)
        // Holds the logo on its first frame until the password field gets text.
        imgLogo.progress = 0f
        imgLogo.pauseAnimation()

        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Typing the first character plays the animation forward, and clearing the field
                // plays it back. Example: "" → "a" calls cerrarOjos, "a" → "ab" does nothing, "ab"
                // → "" calls abrirOjos.
                if (s != null && s.isNotEmpty() && !ojosCerrados) {
                    cerrarOjos()
                } else if (s.isNullOrEmpty() && ojosCerrados) {
                    abrirOjos()
                }
            }
        })

        // Looked up as locals for the click wiring below; mostrarBotonesAdmin finds the same views
        // again by id when it changes their visibility.
        val btnModoAdmin = findViewById<Button>(R.id.btnModoAdmin)
        val btnConfigTicket = findViewById<Button>(R.id.btnConfigTicket)
        val btnCerrarSesionAdmin = findViewById<Button>(R.id.btnCerrarSesionAdmin)
        val btnUsuarioNormal = findViewById<Button>(R.id.btnUsuarioNormal)
        val btnEliminarUsuario = findViewById<Button>(R.id.btnUsuarioEliminar)
        // Opens ConfiguracionLocalActivity without touching the session.
        findViewById<Button>(R.id.btnWeb).setOnClickListener {
                val intent = Intent(this, ConfiguracionLocalActivity::class.java)
                startActivity(intent)
        }

        btnEntrarAdminNuevo = findViewById(R.id.btnEntrarAdminNuevo)
        // Writes a complete admin session into prefs and jumps to MainActivity. The button is only
        // visible while admin mode is on, as mostrarBotonesAdmin controls it.
        btnEntrarAdminNuevo.setOnClickListener {

            // ── 1. Obtener el negocio activo ──
            val negocioActual = prefs.getString("negocioActual", null)
                ?: "negocio_default"

            // ── 2. Guardar sesión admin ──
            prefs.edit().apply {
                // These keys satisfy isUserLoggedIn, so the next launch of this activity goes
                // straight to MainActivity.
                putBoolean("esAdmin", true)
                putString("rolUsuario", "Admin")
                putString("rutMesero", "admin")
                putString("nombreUsuario", "Administrador")
                putString("negocioActual", negocioActual)
                // Admin mode stays on, so the admin buttons show again if the login screen
                // returns.
                putBoolean("modoAdminActivo", true)
                apply()
            }
            // refrescar código al entrar como admin
            dbRef.child("codigoNegocio").get()
                .addOnSuccessListener { snap ->
                    val codigo = snap.getValue(String::class.java) ?: "MP-XXXXXXX"
                    tvCodigoNegocio.text = "Código negocio: $codigo"
                }
                .addOnFailureListener {
                    tvCodigoNegocio.text = "Código negocio: MP-XXXXXXX"
                }
            // ── 3. Ir directo al sistema ──
            val intent = Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP with NEW_TASK, followed by finish, keeps the login screen off the back
                // stack.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            finish()
        }

        // Admin mode is persisted, so the admin buttons survive a restart of this screen until
        // they are closed with btnCerrarSesionAdmin or btnConfigTicket.
        val modoAdminActivo = prefs.getBoolean("modoAdminActivo", false)
        mostrarBotonesAdmin(modoAdminActivo)

        // Decides between the credential dialog and first-time admin setup, based on the stored
        // admin configuration.
        btnModoAdmin.setOnClickListener { verificarAccesoAdmin() }
        btnConfigTicket.setOnClickListener {
            val intent = Intent(this, ConfigTicketActivity::class.java)
            startActivity(intent)
            // Leaving for the ticket settings also ends admin mode, so returning shows the normal
            // login buttons.
            prefs.edit().putBoolean("modoAdminActivo", false).apply()
            mostrarBotonesAdmin(false)
        }
        btnCerrarSesionAdmin.setOnClickListener {
            prefs.edit().putBoolean("modoAdminActivo", false).apply()
            mostrarBotonesAdmin(false)
        }

        etUsuario.addTextChangedListener(object : TextWatcher {
            // Set while the watcher rewrites the field, because setText fires afterTextChanged
            // again; without it the formatter would recurse.
            private var isUpdating = false
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (isUpdating) return
                isUpdating = true
                val original = s.toString()
                // Rebuilds the RUT layout on each change: dots and dashes are stripped, at most 9
                // characters are kept, and the last one becomes dv. Example: "123456789" gives
                // body "12345678", reversed "87654321", chunks 876/543/21, joined and reversed
                // "12.345.678", result "12.345.678-9".
                val limpio = original.replace(".", "").replace("-", "")
                // Input made only of dots or dashes empties the field. The nested setText call
                // returns early because isUpdating is still true.
                if (limpio.isEmpty()) {
                    etUsuario.setText("")
                    isUpdating = false
                    return
                }
                val limpioTrunc = if (limpio.length > 9) limpio.substring(0, 9) else limpio
                // With one character there is no body, so the field shows that character alone,
                // without a dash.
                val cuerpo = if (limpioTrunc.length > 1) limpioTrunc.substring(0, limpioTrunc.length - 1) else ""
                val dv = limpioTrunc.last()
                val cuerpoInvertido = cuerpo.reversed()
                // Grouping in threes from the right is done by reversing, chunking and reversing
                // back. Example: body "1234567" gives "1.234.567".
                val partes = cuerpoInvertido.chunked(3).joinToString(".").reversed()
                val formateado = if (cuerpo.isEmpty()) "$dv" else "$partes-$dv"
                etUsuario.setText(formateado)
                // setText moves the cursor to the start, so it is put back at the end for
                // continued typing.
                etUsuario.setSelection(etUsuario.text.length)
                isUpdating = false
            }
        })

        findViewById<Button>(R.id.btnEntrar).setOnClickListener {
            val usuarioInput = etUsuario.text.toString().trim().lowercase()
            // The formatter also rearranges letters, so typing "admin" shows "a.dmi-n". Stripping
            // dots and dashes and lowercasing turn that back into "admin", and "ADMIN" matches as
            // well.
            if (usuarioInput.replace(".", "").replace("-", "") == "admin") {
                handleAdminLogin()
            } else {
                handleUsuarioLogin()
            }
        }
        // The view is passed through to the membership check for its context and to
        // CrearUsuarioListener.
        btnUsuarioNormal.setOnClickListener { mostrarDialogCrearUsuario(it) }
        btnEliminarUsuario.setOnClickListener { mostrarDialogEliminarUsuario() }

        findViewById<Button>(R.id.btnCambiarClave).setOnClickListener {
            val intent = Intent(this, CambiarClaveActivity::class.java)
            // CambiarClaveActivity receives the business key as an extra rather than reading
            // prefs.
            intent.putExtra("negocioActual", negocioActual)
            startActivity(intent)
        }

        // Runs on every showing of the login form, but writes only when the admin configuration
        // node does not exist yet.
        crearUsuarioAdminInicial()
    }

    /**
     * Builds the QR bitmap from the business code and prints the code under it, in a plain dialog
     * that can be dismissed by tapping outside.
     */
    private fun mostrarQRDialog(codigo: String) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_qr, null)

        val imgQR = view.findViewById<ImageView>(R.id.imgQR)
        val tvCodigo = view.findViewById<TextView>(R.id.tvCodigoQR)

        imgQR.setImageBitmap(QRUtils.generarQR(codigo))
        tvCodigo.text = codigo

        AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(true)
            .show()
    }

    /**
     * Cancels any running playback, so a quick type-then-clear does not leave two directions
     * fighting, then plays the full 0→1 range forward.
     */
    private fun cerrarOjos() {
        ojosCerrados = true
        imgLogo.cancelAnimation()
        imgLogo.setSpeed(1f)
        imgLogo.setMinAndMaxProgress(0f, 1f)
        imgLogo.playAnimation()
    }

    /**
     * Plays the same range backwards: speed -1 starting from progress 1 runs the animation back to
     * its first frame.
     */
    private fun abrirOjos() {
        ojosCerrados = false
        imgLogo.cancelAnimation()
        imgLogo.setSpeed(-1f)
        imgLogo.setMinAndMaxProgress(0f, 1f)
        imgLogo.progress = 1f
        imgLogo.playAnimation()
    }

    /**
     * Reads usuarios once; each child key is used as the user's RUT key for deletion.
     */
    private fun mostrarDialogEliminarUsuario() {
        dbRef.child("usuarios").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!snapshot.exists()) {
                    Toast.makeText(this@LoginActivity, "No hay usuarios", Toast.LENGTH_SHORT).show()
                    return
                }
                // toString gives the row text in the list, and ArrayAdapter's filter matches
                // against it too. A typed prefix matches the start of the text or of any
                // space-separated word, so "mes" finds "Ana • Mesero".
                data class User(val rut: String, val nombre: String, val rol: String) {
                    override fun toString(): String = "$nombre • $rol"
                }
                val listaUsuarios = mutableListOf<User>()
                snapshot.children.forEach { userSnap ->
                    val rut = userSnap.key ?: return@forEach
                    val nombre = userSnap.child("nombre").getValue(String::class.java) ?: "Sin nombre"
                    val rol = userSnap.child("rol").getValue(String::class.java) ?: "Sin rol"
                    listaUsuarios.add(User(rut, nombre, rol))
                }
                // Covers a usuarios node that exists but has no children.
                if (listaUsuarios.isEmpty()) {
                    Toast.makeText(this@LoginActivity, "No hay usuarios", Toast.LENGTH_SHORT).show()
                    return
                }

                val dialog = CustomDialog(
                    context = this@LoginActivity,
                    title = "Eliminar usuario",
                    message = "Busca y selecciona un usuario",
                    onAccept = {}
                )

                // The list, search field and buttons are wired when the dialog is shown. If any of
                // the six views is missing, the dialog opens without this wiring.
                dialog.setOnShowListener {
                    val listView = dialog.findViewById<ListView>(R.id.listViewDialog)
                    val dialogMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
                    val tilBuscar = dialog.findViewById<TextInputLayout>(R.id.tilBuscar)
                    val etBuscar = dialog.findViewById<TextInputEditText>(R.id.etBuscar)
                    val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                    val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)

                    if (listView != null && dialogMessage != null && tilBuscar != null && etBuscar != null
                        && btnAccept != null && btnCancel != null) {

                        dialogMessage.visibility = View.VISIBLE
                        tilBuscar.visibility = View.VISIBLE        // ← MOSTRAR FILTRO
                        listView.visibility = View.VISIBLE
                        // Accept is hidden; choosing a user is done by tapping a row, which leads
                        // on to the confirmations.
                        btnAccept.visibility = View.GONE

                        // Adapter NORMAL con el texto compacto de User.toString
                        val adapter = ArrayAdapter(this@LoginActivity, android.R.layout.simple_list_item_1, listaUsuarios)
                        listView.adapter = adapter

                        // filtro de búsqueda sobre el adapter
                        etBuscar.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                adapter.filter.filter(s)
                            }

                            override fun afterTextChanged(s: Editable?) {}
                        })

                        // CLICK SOBRE LA LISTA
                        listView.setOnItemClickListener { _, _, position, _ ->
                            // position counts the filtered rows; the adapter returns that row's user
                            val user = adapter.getItem(position) ?: return@setOnItemClickListener
                            // Dismissed before the confirmation so only one dialog is on screen.
                            dialog.dismiss()
                            confirmarEliminacionUsuario(user.rut, user.nombre)
                        }

                        btnCancel.setOnClickListener { dialog.dismiss() }
                    }
                }

                dialog.show()
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@LoginActivity, "Error al cargar usuarios", Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * First of two confirmations; accepting it opens the second one in eliminarUsuario, and only
     * that one writes to the database.
     */
    private fun confirmarEliminacionUsuario(rut: String, nombre: String) {
        val dialog = CustomDialog(
            context = this,
            title = "Confirmar eliminación",
            message = "¿Seguro que deseas eliminar a \"$nombre\"?\n\nEsta acción NO se puede deshacer.",
            onAccept = { eliminarUsuario(rut, nombre) },
            onCancel = { /* No hacer nada si cancela */ }
        )

        dialog.setOnShowListener {
            val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)

            // Cambiar texto del botón Aceptar
            btnAccept?.text = "Eliminar"

            // Cambiar texto del botón Cancelar
            btnCancel?.text = "Cancelar"

            // Mostrar botón Cancelar
            btnCancel?.visibility = View.VISIBLE
        }

        // Back cancels the dialog, but a touch outside it does not.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
    /**
     * Second confirmation. On accept, it first clears activo, fcmToken and sessionId for the user,
     * then removes the node; removal runs after the update completes, whether the update succeeded
     * or not. Only the removal result is reported by toast.
     */
    private fun eliminarUsuario(rut: String, nombre: String) {
        val confirmDialog = CustomDialog(
            context = this,
            title = "Confirmar eliminación",
            message = "¿Estás ABSOLUTAMENTE seguro de eliminar a $nombre?\n\nEsta acción NO se puede deshacer.",
            onAccept = {
                dbRef.child("usuarios").child(rut)
                    .updateChildren(mapOf("activo" to false, "fcmToken" to "", "sessionId" to ""))
                    .addOnCompleteListener {
                        dbRef.child("usuarios").child(rut).removeValue()
                            .addOnSuccessListener {
                                Toast.makeText(this, "Usuario $nombre eliminado correctamente", Toast.LENGTH_SHORT).show()
                            }
                            .addOnFailureListener { e ->
                                Toast.makeText(this, "Error al eliminar usuario: ${e.message}", Toast.LENGTH_SHORT).show()
                            }
                    }
            },
            onCancel = { /* No hacer nada si cancela */ }
        )

        confirmDialog.setOnShowListener {
            val btnAccept = confirmDialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = confirmDialog.findViewById<MaterialButton>(R.id.btnCancel)

            // Cambiar texto del botón Aceptar
            btnAccept?.text = "Eliminar"

            // Cambiar texto del botón Cancelar
            btnCancel?.text = "Cancelar"

            // Mostrar botón Cancelar
            btnCancel?.visibility = View.VISIBLE
        }

        confirmDialog.setCancelable(true)
        confirmDialog.setCanceledOnTouchOutside(false)
        confirmDialog.show()
    }

    /**
     * Asks for the admin RUT and password. Each Ingresar tap reads configuracion/admin once and
     * hands the trimmed input and the dialog to AdminValidationListener.
     */
    private fun mostrarDialogoAdmin() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_admin_login, null)
        val etRutAdmin = dialogView.findViewById<EditText>(R.id.etRutAdmin)
        val etClaveAdmin = dialogView.findViewById<EditText>(R.id.etClaveAdmin)
        val btnIngresar = dialogView.findViewById<Button>(R.id.btnIngresar)
        val btnCancelar = dialogView.findViewById<Button>(R.id.btnCancelar)

        // Attaches RutTextWatcher to the RUT field.
        etRutAdmin.addTextChangedListener(RutTextWatcher(etRutAdmin))

        val dialog = AlertDialog.Builder(this).setView(dialogView).create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        btnIngresar.setOnClickListener {
            val rutIngresado = etRutAdmin.text.toString().trim()
            val claveIngresada = etClaveAdmin.text.toString().trim()
            val adminRef = dbRef.child("configuracion").child("admin")
            adminRef.addListenerForSingleValueEvent(AdminValidationListener(rutIngresado, claveIngresada, this, dialog))
        }
        btnCancelar.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Six buttons follow the flag and btnModoAdmin does the opposite. Example: true shows delete,
     * ticket config, close admin, create user, direct admin entry and web, and hides btnModoAdmin.
     */
    fun mostrarBotonesAdmin(visible: Boolean) {
        val btnModoAdmin = findViewById<Button>(R.id.btnModoAdmin)
        val btnConfigTicket = findViewById<Button>(R.id.btnConfigTicket)
        val btnCerrarSesionAdmin = findViewById<Button>(R.id.btnCerrarSesionAdmin)
        val btnUsuarioNormal = findViewById<Button>(R.id.btnUsuarioNormal)
        val btnEliminarUsuario = findViewById<Button>(R.id.btnUsuarioEliminar)
        val btnEntrarAdminNuevo = findViewById<Button>(R.id.btnEntrarAdminNuevo)
        val btnMostrarWeb = findViewById<Button>(R.id.btnWeb)
        val visibility = if (visible) View.VISIBLE else View.GONE
        btnEliminarUsuario.visibility = visibility
        btnConfigTicket.visibility = visibility
        btnCerrarSesionAdmin.visibility = visibility
        btnUsuarioNormal.visibility = visibility
        btnEntrarAdminNuevo.visibility = visibility
        btnMostrarWeb.visibility = visibility
        btnModoAdmin.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /**
     * Drops dots and dashes to form the usuarios key. Example: "12.345.678-k" becomes "12345678k";
     * a letter check character keeps its case.
     */
    fun sanitizeRutForFirebase(rut: String): String {
        return rut.replace(".", "").replace("-", "")
    }

    /**
     * Back on this screen finishes every activity of the task's affinity, so it leaves the app
     * rather than returning to an earlier screen.
     */
    private fun setupBackPressedHandler() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { finishAffinity() }
        })
    }

    /**
     * Only Android 13 and later have this runtime permission; older versions skip the request, and
     * an already granted permission is not asked for again.
     */
    fun solicitarPermisoNotificaciones() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                    NOTIFICATION_PERMISSION_CODE
                )
            }
        }
    }

    /**
     * Every outcome ends in navigateToMain: a missing token, a failed database update and a failed
     * topic subscription are logged, and login still continues. "admin" is used as the key
     * unchanged; any other RUT is sanitized first.
     */
    fun guardarFcmTokenYContinuar(rutUsuario: String, esAdmin: Boolean, rolUsuario: String) {
        val rutKey = if (rutUsuario != "admin") sanitizeRutForFirebase(rutUsuario) else "admin"
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                Log.d("FCM", "Nuevo token generado")
                // Current millis, an underscore and a random number from 1000 to 9999, for example
                // "<millis>_4821".
                val sessionId = "${System.currentTimeMillis()}_${(1000..9999).random()}"
                dbRef.child("usuarios").child(rutKey)
                    .updateChildren(mapOf("fcmToken" to token, "activo" to true, "ultimoLogin" to System.currentTimeMillis(), "sessionId" to sessionId))
                    .addOnSuccessListener {
                        Log.d("FCM", "✅ Sesión iniciada con ID: $sessionId")
                        // Saved locally only after the database write succeeds, so prefs never
                        // hold a session id the server lacks.
                        prefs.edit().putString("sessionId", sessionId).apply()
                        // The topic name is the role string itself, for example "Caja"; navigation
                        // waits for the subscription to complete, whether it succeeded or not.
                        FirebaseMessaging.getInstance().subscribeToTopic(rolUsuario)
                            .addOnCompleteListener { topicTask ->
                                if (topicTask.isSuccessful) Log.d("FCM", "✅ Suscrito al topic $rolUsuario")
                                else Log.e("FCM", "❌ Error al suscribirse al topic $rolUsuario", topicTask.exception)
                                navigateToMain(esAdmin, rolUsuario)
                            }
                    }
                    .addOnFailureListener { e ->
                        Log.e("FCM", "❌ Error actualizando token: ${e.message}")
                        navigateToMain(esAdmin, rolUsuario)
                    }
            } else {
                Log.e("FCM", "❌ No se pudo generar token: ${task.exception?.message}")
                navigateToMain(esAdmin, rolUsuario)
            }
        }
    }

    /**
     * Both keys must exist; clearing either one is enough for the login form to show again.
     */
    private fun isUserLoggedIn(): Boolean = prefs.contains("rutMesero") && prefs.contains("esAdmin")

    /**
     * Creates a placeholder admin with empty fields and credencialesConfiguradas false, so the
     * first admin-mode tap leads to the setup dialog. Read errors are ignored.
     */
    private fun crearUsuarioAdminInicial() {
        val adminRef = dbRef.child("configuracion").child("admin")
        adminRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!snapshot.exists()) {
                    val adminData = hashMapOf(
                        "rut" to "", "rutFormateado" to "", "clave" to "",
                        "credencialesConfiguradas" to false, "esAdmin" to true,
                        "nombre" to "Administrador", "email" to "", "rol" to "Admin", "activo" to false
                    )
                    dbRef.child("configuracion").child("admin").setValue(adminData)
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /**
     * A missing or false credencialesConfiguradas flag opens the first-time setup; true opens the
     * login dialog.
     */
    private fun verificarAccesoAdmin() {
        val adminRef = dbRef.child("configuracion").child("admin")
        adminRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val credencialesConfiguradas = snapshot.child("credencialesConfiguradas").getValue(Boolean::class.java) ?: false
                if (credencialesConfiguradas) mostrarDialogoAdmin() else mostrarDialogoConfiguracionInicialAdmin()
            }
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@LoginActivity, "Error al verificar administrador", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * First-time admin setup. The dialog cannot be dismissed by Back or by an outside touch, only
     * with Guardar or Cancelar.
     */
    private fun mostrarDialogoConfiguracionInicialAdmin() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_config_admin_inicial, null)
        val etRutAdmin = dialogView.findViewById<EditText>(R.id.etRutAdmin)
        val etClaveAdmin = dialogView.findViewById<EditText>(R.id.etClaveAdmin)
        val etConfirmarClave = dialogView.findViewById<EditText>(R.id.etConfirmarClave)
        val btnGuardar = dialogView.findViewById<Button>(R.id.btnGuardar)
        val btnCancelar = dialogView.findViewById<Button>(R.id.btnCancelar)

        etRutAdmin.addTextChangedListener(RutTextWatcher(etRutAdmin))

        val dialog = AlertDialog.Builder(this).setView(dialogView).create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        btnGuardar.setOnClickListener {
            val rutIngresado = etRutAdmin.text.toString().trim()
            val claveIngresada = etClaveAdmin.text.toString().trim()
            val confirmarClave = etConfirmarClave.text.toString().trim()
            // Checks run in order and the first failure stops the save: empty fields are flagged
            // on the field itself, and length and match rules use toasts.
            if (rutIngresado.isEmpty()) { etRutAdmin.error = "Ingrese un RUT"; etRutAdmin.requestFocus(); return@setOnClickListener }
            if (claveIngresada.isEmpty()) { etClaveAdmin.error = "Ingrese una contraseña"; etClaveAdmin.requestFocus(); return@setOnClickListener }
            if (confirmarClave.isEmpty()) { etConfirmarClave.error = "Confirme la contraseña"; etConfirmarClave.requestFocus(); return@setOnClickListener }
            // Measured on the formatted text. "1.234.567-8" has 11 characters and passes, while
            // "123.456-7" has 9 and is rejected.
            if (rutIngresado.length < 11) { Toast.makeText(this, "Ingrese un RUT válido", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            if (claveIngresada.length < 4) { Toast.makeText(this, "La contraseña debe tener al menos 4 caracteres", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            if (claveIngresada != confirmarClave) { Toast.makeText(this, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            // Stored both stripped and formatted. updateChildren keeps the other fields of the
            // placeholder, such as nombre and rol.
            val rutParaGuardar = rutIngresado.replace(".", "").replace("-", "")
            val adminData = hashMapOf<String, Any>("rut" to rutParaGuardar, "rutFormateado" to rutIngresado, "clave" to claveIngresada, "credencialesConfiguradas" to true)
            val adminRef = dbRef.child("configuracion").child("admin")
            adminRef.updateChildren(adminData)
                .addOnSuccessListener { Toast.makeText(this, "Administrador configurado correctamente", Toast.LENGTH_SHORT).show(); dialog.dismiss() }
                .addOnFailureListener { Toast.makeText(this, "Error al guardar la configuración", Toast.LENGTH_SHORT).show() }
        }
        btnCancelar.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Reads the membership first to get the user limit: "Diamond" allows 15, and any other value,
     * or none (read as "Black"), allows 5. Then it reads usuarios once and hands that read to
     * CrearUsuarioListener.
     */
    private fun mostrarDialogCrearUsuario(view: android.view.View) {
        dbRef.child("membresia").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(membresiaSnapshot: DataSnapshot) {
                val tipoMembresia = membresiaSnapshot.child("tipoMembresia").getValue(String::class.java) ?: "Black"
                val limiteUsuarios = if (tipoMembresia == "Diamond") 15 else 5
                dbRef.child("usuarios").addListenerForSingleValueEvent(CrearUsuarioListener(limiteUsuarios, this@LoginActivity, tipoMembresia, view))
            }
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(view.context, "Error al verificar membresía", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Information-only dialog that reports the membership and its limit.
     */
    fun mostrarDialogoLimiteAlcanzado(tipoMembresia: String, limite: Int) {
        val dialog = CustomDialog(
            context = this,
            title = "Límite de Usuarios Alcanzado",
            message = "Has alcanzado el límite máximo de $limite usuarios para la membresía $tipoMembresia.\n\nPara crear más usuarios, debes actualizar a una membresía superior (Diamond) que permite hasta 15 usuarios.",
            onAccept = { /* No hacer nada si es solo información */ }
        )

        dialog.setOnShowListener {
            val dialogMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
            val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)

            dialogMessage?.visibility = View.VISIBLE

            // Cambiar el texto del botón de "Confirmar"
            btnAccept?.text = "Entendido"

            // Ocultar el botón "Cancelar" ya que es solo información
            btnCancel?.visibility = View.GONE

            // Configurar el botón para que cierre el diálogo
            btnAccept?.setOnClickListener {
                // Replaces the accept handler, so this button only closes the dialog.
                dialog.dismiss()
            }
        }

        // Back and an outside touch both close it, since nothing depends on the choice.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Only checks that both fields are filled. The entered user text is not passed on;
     * AdminLoginListener receives the password and this activity.
     */
    private fun handleAdminLogin() {
        val usuario = etUsuario.text.toString().trim()
        val password = etPassword.text.toString().trim()
        if (usuario.isEmpty() || password.isEmpty()) { Toast.makeText(this, "Ingresa usuario y contraseña", Toast.LENGTH_SHORT).show(); return }
        val adminRef = dbRef.child("configuracion").child("admin")
        adminRef.addListenerForSingleValueEvent(AdminLoginListener(password, this))
    }

    /**
     * Saves the admin session under rutMesero "admin", then registers the token under
     * usuarios/admin. The permission request starts while the token fetch is still pending.
     */
    fun completarLoginAdmin(nombre: String, rolUsuario: String) {
        prefs.edit().apply {
            putString("rutMesero", "admin"); putString("nombreUsuario", nombre)
            putBoolean("esAdmin", true); putString("rolUsuario", rolUsuario)
            putString("negocioActual", negocioActual)
            apply()
        }
        guardarFcmTokenYContinuar("admin", true, rolUsuario)
        solicitarPermisoNotificaciones()
    }

    /**
     * Requires the formatted layout: 1 or 2 digits, two groups of three, a dash, and a digit or
     * k/K. Example: "12.345.678-9" and "1.234.567-k" pass; "123.456-7" fails.
     */
    private fun handleUsuarioLogin() {
        val rut = etUsuario.text.toString().trim()
        val rutRegex = Regex("^\\d{1,2}\\.\\d{3}\\.\\d{3}-[\\dkK]$")
        if (!rutRegex.matches(rut)) { Toast.makeText(this, "RUT inválido. Debe ser 1.234.567-8 o 12.345.678-9", Toast.LENGTH_SHORT).show(); return }
        val clave = etPassword.text.toString().trim()
        if (clave.isEmpty()) { Toast.makeText(this, "Ingresa RUT y contraseña", Toast.LENGTH_SHORT).show(); return }
        // The stripped RUT is the database key, and the formatted RUT is passed along for display
        // and for prefs.
        val rutParaFirebase = sanitizeRutForFirebase(rut)
        val usuarioRef = dbRef.child("usuarios").child(rutParaFirebase)
        usuarioRef.addListenerForSingleValueEvent(UsuarioLoginListener(clave, this, rutParaFirebase, rut))
    }

    /**
     * Runs from asynchronous callbacks, so it does nothing once the activity is finishing or
     * destroyed. Accepting closes the other session and then completes the login; cancelling
     * leaves the user on the form.
     */
    fun mostrarDialogSesionActiva(rutSanitized: String, rutRaw: String, nombre: String, esAdmin: Boolean, rolUsuario: String, fcmTokenActual: String) {
        if (!isFinishing && !isDestroyed) {
            try {
                val dialog = CustomDialog(
                    context = this,
                    title = "Sesión Activa",
                    message = "$nombre ya tiene una sesión activa en otro dispositivo.\n\n¿Deseas cerrar la sesión anterior y continuar?",
                    onAccept = {
                        cerrarSesionAnterior(rutSanitized) { completarLogin(rutSanitized, rutRaw, nombre, esAdmin, rolUsuario) }
                    },
                    onCancel = { /* No hacer nada si cancela */ }
                )

                dialog.setOnShowListener {
                    val dialogMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
                    dialogMessage?.visibility = View.VISIBLE
                }

                // Back cannot dismiss it, so the user must accept or cancel.
                dialog.setCancelable(false)

                // Verificar que la actividad no esté en estado inválido
                if (!isFinishing && !isDestroyed) {
                    dialog.show()
                }
            } catch (e: Exception) {
                Log.e("LoginActivity", "❌ Error mostrando diálogo: ${e.message}")
            }
        }
    }

    /**
     * Marks the user inactive and clears the stored token. onComplete runs after success and after
     * failure, so login proceeds either way.
     */
    private fun cerrarSesionAnterior(rutSanitized: String, onComplete: () -> Unit) {
        dbRef.child("usuarios").child(rutSanitized).updateChildren(hashMapOf<String, Any>("activo" to false, "fcmToken" to ""))
            .addOnSuccessListener { Log.d("SESION", "✅ Sesión anterior cerrada correctamente"); onComplete() }
            .addOnFailureListener { e -> Log.e("SESION", "❌ Error cerrando sesión anterior: ${e.message}"); onComplete() }
    }

    /**
     * Marks the user active and saves the session. The "Caja" role must pass the negocioCerrado
     * check before the token step; every other role goes straight to it. The formatted RUT is
     * sanitized again inside guardarFcmTokenYContinuar and gives the same key.
     */
    fun completarLogin(rutSanitized: String, rutRaw: String, nombre: String, esAdmin: Boolean, rolUsuario: String) {
        dbRef.child("usuarios").child(rutSanitized).child("activo").setValue(true)
        prefs.edit().apply {
            putString("rutMesero", rutSanitized); putString("rutFormateado", rutRaw)
            putString("nombreUsuario", nombre); putBoolean("esAdmin", esAdmin); putString("rolUsuario", rolUsuario)
            putString("negocioActual", negocioActual)
            apply()
        }
        if (rolUsuario == "Caja") {
            verificarAperturaCajaAntesDeEntrar(rutSanitized, rutRaw, esAdmin, rolUsuario)
            return
        }
        guardarFcmTokenYContinuar(rutRaw, esAdmin, rolUsuario)
        solicitarPermisoNotificaciones()
    }

    /**
     * Reads negocioCerrado once and hands the result, with the session data, to
     * NegocioStatusListener.
     */
    private fun verificarAperturaCajaAntesDeEntrar(rutSanitized: String, rutRaw: String, esAdmin: Boolean, rol: String) {
        val negocioCerradoRef = dbRef.child("negocioCerrado")
        negocioCerradoRef.addListenerForSingleValueEvent(NegocioStatusListener(rol, this, rutSanitized, rutRaw, esAdmin))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == NOTIFICATION_PERMISSION_CODE) {
            // An empty result array, as when the prompt is interrupted, counts as denied and shows
            // the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("FCM", "Permiso de notificaciones concedido")
            } else {
                Log.d("FCM", "Permiso de notificaciones denegado")
                Toast.makeText(this, "No se podrán recibir notificaciones", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Carries the role, admin flag and business key as extras. CLEAR_TOP with NEW_TASK and finish
     * keep the login screen off the back stack.
     */
    private fun navigateToMain(esAdmin: Boolean, rolUsuario: String = "Mesero") {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("esAdmin", esAdmin)
        intent.putExtra("rolUsuario", rolUsuario)
        intent.putExtra("negocioActual", negocioActual)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
