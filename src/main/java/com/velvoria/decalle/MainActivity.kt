/*
 * Hosts the main screen after login: a bottom navigation bar whose tabs depend on the user's role,
 * a fragment container, and a floating options menu. Session data is read from the "session"
 * SharedPreferences. Firebase Realtime Database listeners under negocios/<negocio> watch the
 * user's session node, the business-closed flag and, for waiters, pending transfers. Any of these
 * can end in logout, which detaches every listener before writing to Firebase and clearing
 * preferences. Membership expiry is checked once at start, and a cashier's logout is blocked while
 * they still have paid orders not closed in caja.
 */
package com.velvoria.decalle

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Fragments.AgregarProductoContainerFragment
import com.velvoria.decalle.Fragments.ComandasFragment
import com.velvoria.decalle.Fragments.EntregadosFragment
import com.velvoria.decalle.Fragments.ProductosFragment
import com.velvoria.decalle.Fragments.TotalesComandasFragment
import com.velvoria.decalle.Login.LoginActivity
import com.velvoria.decalle.Login.MembresiaActivity
import com.velvoria.decalle.utils.AudioPlayer
import com.velvoria.decalle.utils.PrintHelper

/**
 * Most decisions compare rolUsuario case-sensitively against "Admin", "Caja", "Mesero", "Cocina"
 * and "Barra", so a role stored with other casing gets none of the role-specific menus or start
 * screens.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate; every later helper that reads session values depends on it being
     * set.
     */
    private lateinit var prefs: SharedPreferences
    private var esAdmin: Boolean = false
    private var mesaId: String? = null
    private var mesaNombre: String? = null
    private lateinit var bottomNav: BottomNavigationView
    private var rolUsuario: String = "Mesero"
    /**
     * Id of the last bottom-nav item handled by the selection listener; reselecting that id does
     * nothing. It starts at nav_comanda whatever fragment cargarFragmentoInicial actually loads.
     */
    private var ultimoFragmentoId: Int = R.id.nav_comanda

    /**
     * Kept together with sesionRef so removerListenerSesion can detach from the exact path it was
     * added to; both stay null when verificarSesionActiva returns early.
     */
    private var sesionListener: ValueEventListener? = null
    private var sesionRef: DatabaseReference? = null

    /**
     * Root database reference, used by mostrarUsuariosActivos to build paths under negocios.
     */
    private val db = FirebaseDatabase.getInstance().reference

    private lateinit var overlayFlotante: View
    private lateinit var layoutOpcionesFlotantes: LinearLayout
    /**
     * True between mostrarOpciones and ocultarOpciones; the overlay click and the back callback
     * check it so the first tap or back press only closes the menu.
     */
    private var isOptionsVisible = false

    private lateinit var bannerAdmin: LinearLayout
    private lateinit var tvModoAdmin: TextView
    private lateinit var btnBuscarActualizacion: View

    /**
     * Read once in onCreate. The Firebase paths for the business-closed and transfer listeners are
     * rebuilt from it at removal time, so it must not change while those listeners are attached.
     */
    private var negocioActual: String? = null

    /**
     * Set by the first back press on a home screen and reset 2000 ms later; a second press inside
     * that window opens the logout dialog.
     */
    private var backPressedOnce = false

    private var negocioCerradoListener: ValueEventListener? = null

    /**
     * Attached only for waiters with a stored rutMesero, on
     * negocios/<negocio>/transferenciasPendientes/<rut>.
     */
    private var transferenciasListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        window.statusBarColor = ContextCompat.getColor(this, R.color.black)

        // Every session value below comes from this file: esAdmin defaults to false and the role
        // to "Mesero" when the key is missing.
        prefs = getSharedPreferences("session", Context.MODE_PRIVATE)

        esAdmin = prefs.getBoolean("esAdmin", false)
        rolUsuario = prefs.getString("rolUsuario", "Mesero") ?: "Mesero"
        negocioActual = prefs.getString("negocioActual", null)

        overlayFlotante = findViewById(R.id.overlayFlotante)
        overlayFlotante.setOnClickListener {
            if (isOptionsVisible) {
                ocultarOpciones()
            }
        }
        layoutOpcionesFlotantes = findViewById(R.id.layoutOpcionesFlotantes)

        bannerAdmin = findViewById(R.id.bannerModoAdmin)
        tvModoAdmin = findViewById(R.id.tvModoAdmin)

        btnBuscarActualizacion = findViewById(R.id.btnBuscarActualizacion)

        val bannerModoAdmin = findViewById<LinearLayout>(R.id.bannerModoAdmin)

        // Both extras may be null; they are only passed on to ProductosFragment.
        mesaId = intent.getStringExtra("mesaId")
        mesaNombre = intent.getStringExtra("mesaNombre")

        // bottomNav has to be assigned before configurarMenuSegunRol, cargarFragmentoInicial and
        // any badge update touch it.
        bottomNav = findViewById(R.id.bottom_navigation)

        // These calls only register Firebase listeners or start one-shot reads; their callbacks
        // arrive later, so the menu and first fragment are set up before any of them can force a
        // logout.
        verificarSesionActiva()
        escucharCierreNegocio()
        verificarMembresia()
        configurarMenuSegunRol()
        cargarFragmentoInicial()
        configurarListeners()

        actualizarBannerAdmin()

        // Runs the update check at startup; the floating "Actualizar" option calls the same check
        // with true.
        UpdateManager(this).check()

        configurarOpcionesFlotantes()

        btnBuscarActualizacion.setOnClickListener {
            toggleOpcionesFlotantes()
        }

        val currentVersion = packageManager.getPackageInfo(packageName, 0).versionCode

        Log.d("MainActivity", "📱 Versión de la app: $currentVersion")

        // The callback is always enabled, so the system back never finishes this activity
        // directly: an open options menu is closed first, otherwise manejarBack decides.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isOptionsVisible) {
                    ocultarOpciones()
                    return
                }
                manejarBack()
            }
        })

        solicitarPermisoNotificaciones()
        // Subscribes to an FCM topic named exactly as the role string; logout unsubscribes from
        // the role stored in preferences.
        suscribirRol(rolUsuario)

        // Only waiters get the transfer badge, and only when rutMesero is non-empty; other roles
        // leave transferenciasListener null.
        if (rolUsuario == "Mesero") {
            val rutMesero = prefs.getString("rutMesero", null)
            if (!rutMesero.isNullOrEmpty()) {
                escucharTransferenciasPendientes(rutMesero)
            }
        }
    }

    /**
     * Detaches the activity's Firebase listeners when it is destroyed; logout also runs
     * removerListenerSesion and removerTransferenciasListener beforehand.
     */
    override fun onDestroy() {
        super.onDestroy()

        removerListenerSesion()

        // The business-closed listener can only be removed when negocioActual is set, because its
        // path is rebuilt from it; the path matches the one built in escucharCierreNegocio.
        negocioCerradoListener?.let { listener ->
            negocioActual?.let { negocioId ->
                FirebaseDatabase.getInstance().reference
                    .child("negocios")
                    .child(negocioId)
                    .child("negocioCerrado")
                    .removeEventListener(listener)
            }
        }

        // 🧹 Limpiar listener de transferencias
        transferenciasListener?.let { listener ->
            negocioActual?.let { negocioId ->
                // El listener se registró en la ruta del mesero
                val rutMesero = prefs.getString("rutMesero", null) ?: return@let

                // Rebuilt from the rutMesero currently stored in preferences; if the preferences
                // were cleared first, the return@let skips the removal.
                FirebaseDatabase.getInstance().reference
                    .child("negocios")
                    .child(negocioId)
                    .child("transferenciasPendientes")
                    .child(rutMesero)
                    .removeEventListener(listener)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun toggleOpcionesFlotantes() {
        if (isOptionsVisible) {
            ocultarOpciones()
        } else {
            mostrarOpciones()
        }
    }

    /**
     * Keeps a live listener on negocios/<negocio>/negocioCerrado that pushes non-privileged users
     * out when the flag becomes true. Firebase also delivers the current value right after
     * registration, so a business that is already closed expels the user immediately.
     */
    private fun escucharCierreNegocio() {
        val negocioId = negocioActual ?: return
        // This local copy of the role, re-read from preferences, shadows the field; the exact-case
        // check below lets only "Admin" and "Caja" stay while the business is closed.
        val rolUsuario = prefs.getString("rolUsuario", "Mesero") ?: "Mesero"

        // Solo escuchar si NO es Admin o Caja
        if (rolUsuario == "Admin" || rolUsuario == "Caja") {
            return
        }

        val negocioCerradoRef = FirebaseDatabase.getInstance().reference
            .child("negocios")
            .child(negocioId)
            .child("negocioCerrado")

        negocioCerradoListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing or non-boolean value becomes false, so the user stays unless the flag
                // is explicitly true.
                val negocioCerrado = snapshot.getValue(Boolean::class.java) ?: false

                if (negocioCerrado) {
                    Log.w("NEGOCIO_CERRADO", "Negocio cerrado - Expulsando a $rolUsuario")
                    mostrarMensajeYCerrarSesionNegocio()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("NEGOCIO_CERRADO", "Error: ${error.message}")
            }
        }

        // Saved in the field first so onDestroy can detach the same instance.
        negocioCerradoRef.addValueEventListener(negocioCerradoListener!!)
    }

    /**
     * Shows a dialog that cannot be dismissed and whose only button logs out; it is shared by the
     * closed-business listener and the session check.
     */
    private fun mostrarMensajeYCerrarSesionNegocio() {
        // Firebase callbacks may arrive off the main thread, so the dialog is built on the UI
        // thread.
        runOnUiThread {
            try {
                val dialog = CustomDialog(
                    context = this,
                    title = "Negocio Cerrado",
                    message = "El negocio ha sido cerrado. No puedes acceder en este momento.",
                    onAccept = { logout() }
                )
                // The layout views are reached only after show(), so the cancel button is hidden
                // and the accept label changed inside the show listener.
                dialog.setOnShowListener {
                    dialog.findViewById<TextView>(R.id.dialogMessage)?.visibility = View.VISIBLE
                    dialog.findViewById<View?>(R.id.btnCancel)?.visibility = View.GONE

                    val btnAceptar = dialog.findViewById<MaterialButton?>(R.id.btnAccept)
                    btnAceptar?.text = "Salir"
                }
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            } catch (e: Exception) {
                // If the dialog cannot be built or shown, the user is logged out directly, so the
                // closed-business rule still applies.
                Log.e("SESION", "Error mostrando diálogo de negocio cerrado: ${e.message}")
                logout()
            }
        }
    }

    /**
     * Opens the floating menu: it fades in the overlay over 300 ms, turns the trigger button 135
     * degrees, then brings in each option in turn.
     */
    private fun mostrarOpciones() {
        overlayFlotante.visibility = View.VISIBLE
        overlayFlotante.animate()
            .alpha(1f)
            .setDuration(300)
            .start()

        layoutOpcionesFlotantes.visibility = View.VISIBLE

        btnBuscarActualizacion.animate()
            .rotation(135f)
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator())
            .start()

        // The same list is built in ocultarOpciones; both must list the same buttons in the same
        // order so the hide animation matches.
        val opciones = mutableListOf(
            findViewById<MaterialButton>(R.id.btnOpcionActualizar),
            findViewById<MaterialButton>(R.id.btnOpcionImpresora)
        )

        if (esAdmin) {
            opciones.add(findViewById(R.id.btnOpcionForzar))
        }

        // Each button starts 100 px lower at 80% scale with zero alpha and settles with a slight
        // overshoot; with three options the delays are 0, 70 and 140 ms.
        opciones.forEachIndexed { index, button ->
            button.alpha = 0f
            button.translationY = 100f
            button.scaleX = 0.8f
            button.scaleY = 0.8f
            button.visibility = View.VISIBLE

            button.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(350)
                .setStartDelay(index * 70L)
                .setInterpolator(OvershootInterpolator(1.2f))
                .start()
        }

        // The flag is set right away, not when the animations end, so a quick second tap already
        // takes the hide path.
        isOptionsVisible = true
    }

    /**
     * Reverses mostrarOpciones. The overlay becomes GONE after its 300 ms fade, so until then it
     * still takes touches.
     */
    private fun ocultarOpciones() {
        overlayFlotante.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                overlayFlotante.visibility = View.GONE
            }
            .start()

        btnBuscarActualizacion.animate()
            .rotation(0f)
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator())
            .start()

        val opciones = mutableListOf(
            findViewById<MaterialButton>(R.id.btnOpcionActualizar),
            findViewById<MaterialButton>(R.id.btnOpcionImpresora)
        )

        if (esAdmin) {
            opciones.add(findViewById(R.id.btnOpcionForzar))
        }

        // Hide delays are 40 ms per index with 250 ms runs; with three buttons the last one
        // finishes at 80 + 250 = 330 ms.
        opciones.forEachIndexed { index, button ->
            button.animate()
                .alpha(0f)
                .translationY(100f)
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setDuration(250)
                .setStartDelay(index * 40L)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    // Only the last button's end action hides the container, so it disappears only
                    // after that last animation ends.
                    if (index == opciones.size - 1) {
                        layoutOpcionesFlotantes.visibility = View.GONE
                    }
                }
                .start()
        }

        isOptionsVisible = false
    }

    /**
     * Wires the three floating options. Each one closes the menu, then runs its action after 300
     * ms, the same length as the overlay fade.
     */
    private fun configurarOpcionesFlotantes() {
        findViewById<MaterialButton>(R.id.btnOpcionActualizar).setOnClickListener {
            ocultarOpciones()

            Handler(Looper.getMainLooper()).postDelayed({
                Toast.makeText(this, "Buscando actualización...", Toast.LENGTH_SHORT).show()
                UpdateManager(this).check(true)
            }, 300)
        }

        findViewById<MaterialButton>(R.id.btnOpcionImpresora).setOnClickListener {
            ocultarOpciones()

            Handler(Looper.getMainLooper()).postDelayed({
                val printHelper = PrintHelper(this)
                printHelper.mostrarDialogImpresoras()
            }, 300)
        }

        // Visibility is fixed once from esAdmin; mostrarOpciones also adds this button to its
        // animated list only for admins.
        findViewById<MaterialButton>(R.id.btnOpcionForzar).visibility =
            if (esAdmin) View.VISIBLE else View.GONE

        findViewById<MaterialButton>(R.id.btnOpcionForzar).setOnClickListener {
            ocultarOpciones()

            Handler(Looper.getMainLooper()).postDelayed({
                mostrarUsuariosActivos()
            }, 300)
        }
    }

    /**
     * One-shot read of all users of the current business, shown as a list of those whose activo
     * flag is true. It returns with a toast when no business is set, no users exist or none is
     * active.
     */
    private fun mostrarUsuariosActivos() {
        val negocioId = negocioActual ?: run {
            Toast.makeText(this, "No hay negocio seleccionado", Toast.LENGTH_SHORT).show()
            return
        }

        val negocioRef = db.child("negocios").child(negocioId)

        negocioRef.child("usuarios").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!snapshot.exists()) {
                    Toast.makeText(this@MainActivity, "No hay usuarios registrados", Toast.LENGTH_SHORT).show()
                    return
                }

                val usuariosActivos = ArrayList<String>()
                val mensajeDetallado = StringBuilder()

                // Missing fields fall back to "Sin nombre", "Sin rol" and false, so a partial user
                // record still lists, and a record without activo counts as inactive.
                for (usuario in snapshot.children) {
                    val activo = usuario.child("activo").getValue(Boolean::class.java) ?: false
                    val nombre = usuario.child("nombre").getValue(String::class.java) ?: "Sin nombre"
                    val rol = usuario.child("rol").getValue(String::class.java) ?: "Sin rol"
                    val cajaCerrada = usuario.child("cajaCerrada").getValue(Boolean::class.java) ?: false

                    if (activo) {
                        var display = "$nombre - $rol"

                        // Only cashier rows get a lock mark, comparing the role without case, e.g.
                        // "<nombre> - Caja 🔒" when cajaCerrada is true.
                        if (rol.equals("Caja", ignoreCase = true)) {
                            val estadoCaja = if (cajaCerrada) " 🔒" else " 🔓"
                            display += estadoCaja
                        }

                        usuariosActivos.add(display)

                        mensajeDetallado.append("👤 $nombre\n")
                        mensajeDetallado.append("   Rol: $rol\n")
                        if (rol.equals("Caja", ignoreCase = true)) {
                            mensajeDetallado.append("   Caja: ${if (cajaCerrada) "Cerrada" else "Abierta"}\n")
                        }
                        mensajeDetallado.append("\n")
                    }
                }

                if (usuariosActivos.isEmpty()) {
                    Toast.makeText(this@MainActivity, "No hay usuarios activos en este momento", Toast.LENGTH_SHORT).show()
                    return
                }

                // The accept button is hidden, so the dialog can only
                // be closed with Cerrar or btnCerrar.
                val dialog = CustomDialog(
                    context = this@MainActivity,
                    title = "Usuarios Activos (${usuariosActivos.size})",
                    message = "",
                    onAccept = { },
                )

                // The generic dialog is reshaped after show(): the message and search field are
                // hidden, and the list view gets a plain adapter over the collected rows.
                dialog.setOnShowListener {
                    dialog.findViewById<ImageView?>(R.id.btnCerrar)?.visibility = View.VISIBLE
                    dialog.findViewById<TextView?>(R.id.dialogMessage)?.visibility = View.GONE
                    dialog.findViewById<TextInputLayout?>(R.id.tilBuscar)?.visibility = View.GONE
                    dialog.findViewById<MaterialButton?>(R.id.btnAccept)?.visibility = View.GONE

                    val btnCancelar = dialog.findViewById<MaterialButton?>(R.id.btnCancel)
                    btnCancelar?.visibility = View.VISIBLE
                    btnCancelar?.text = "Cerrar"

                    dialog.findViewById<ListView?>(R.id.listViewDialog)?.visibility = View.VISIBLE

                    val adapter = ArrayAdapter(this@MainActivity, android.R.layout.simple_list_item_1, usuariosActivos)
                    dialog.findViewById<ListView?>(R.id.listViewDialog)?.adapter = adapter
                }

                dialog.show()
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@MainActivity, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Public so other code can refresh the banner; it reads role and name from preferences each
     * time instead of the fields. Example: role "caja" gives "Caja: <nombre>"; "Admin" or any
     * unlisted role falls to else and shows only the name.
     */
    fun actualizarBannerAdmin() {
        val rol = prefs.getString("rolUsuario", "Mesero") ?: "Mesero"
        val nombre = prefs.getString("nombreUsuario", "") ?: ""

        val texto = when (rol.lowercase()) {
            "caja" -> "Caja: $nombre"
            "cocina" -> "Cocina: $nombre"
            "barra" -> "Barra: $nombre"
            "mesero" -> "Mesero(a): $nombre"
            else -> nombre
        }

        tvModoAdmin.text = texto
        // The banner is made visible for every role.
        bannerAdmin.visibility = View.VISIBLE
    }

    /**
     * One-shot check of negocios/<negocio>/membresia/fechaFin, taken as epoch milliseconds. Past
     * expiry marks the membership "vencida" and shows the blocking dialog; 10 days or fewer left
     * shows a warning; nothing happens when the node is missing.
     */
    private fun verificarMembresia() {
        val prefs = getSharedPreferences("session", MODE_PRIVATE)
        val negocioId = prefs.getString("negocioActual", null) ?: return

        val dbMem = FirebaseDatabase.getInstance().reference

        dbMem.child("negocios")
            .child(negocioId)
            .child("membresia")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (!snapshot.exists()) return

                    // A missing fechaFin reads as 0, which is earlier than now, so it takes the
                    // expired branch.
                    val fechaFin = snapshot.child("fechaFin")
                        .getValue(Long::class.java) ?: 0L

                    val ahora = System.currentTimeMillis()
                    // Integer division truncates: 2.9 days left gives 2, and 0.5 days left gives
                    // 0, so "vence en 0 días" is possible while not yet expired.
                    val diasRestantes = ((fechaFin - ahora) / (1000 * 60 * 60 * 24)).toInt()

                    // Branch order matters: expiry is tested before the day counts, and the 3-day
                    // text is chosen before the 10-day one; more than 10 days shows nothing.
                    when {
                        fechaFin < ahora -> {
                            // The estado write is not awaited; the dialog is shown at once.
                            dbMem.child("negocios")
                                .child(negocioId)
                                .child("membresia")
                                .child("estado")
                                .setValue("vencida")

                            mostrarDialogMembresiaVencida()
                        }

                        diasRestantes <= 3 -> {
                            mostrarDialogAvisoMembresia(
                                "Tu membresía vence en $diasRestantes días. " +
                                        "Renueva pronto para evitar la suspensión del servicio."
                            )
                        }

                        diasRestantes <= 10 -> {
                            mostrarDialogAvisoMembresia(
                                "Tu membresía vencerá en $diasRestantes días. " +
                                        "Te recomendamos renovarla con anticipación."
                            )
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }

    /**
     * Non-blocking warning: "Entendido" uses the dialog's accept path, and the repurposed cancel
     * button opens MembresiaActivity for the current business on top of this one.
     */
    private fun mostrarDialogAvisoMembresia(mensaje: String) {
        runOnUiThread {
            val dialog = CustomDialog(
                context = this,
                title = "Aviso de Membresía",
                message = mensaje,
                onAccept = {}
            )

            dialog.setOnShowListener {
                val btnAceptar = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                val btnCancelar = dialog.findViewById<MaterialButton>(R.id.btnCancel)

                btnAceptar?.text = "Entendido"

                btnCancelar?.visibility = View.VISIBLE
                btnCancelar?.text = "Renovar"
                // Reads negocioActual again at click time; without it the click does nothing.
                btnCancelar?.setOnClickListener {
                    val prefs = getSharedPreferences("session", MODE_PRIVATE)
                    val negocioId = prefs.getString("negocioActual", null) ?: return@setOnClickListener

                    val intent = Intent(this, MembresiaActivity::class.java)
                    intent.putExtra("negocioId", negocioId)
                    startActivity(intent)
                }
            }

            dialog.show()
        }
    }

    /**
     * Blocking expiry dialog: it cannot be dismissed, "Salir" logs out and "Renovar" opens the
     * renewal screen.
     */
    private fun mostrarDialogMembresiaVencida() {
        runOnUiThread {
            try {
                val dialog = CustomDialog(
                    context = this,
                    title = "Membresía Vencida",
                    message = "La membresía de este negocio ha vencido. Debes renovarla para continuar.",
                    onAccept = { logout() }
                )

                dialog.setOnShowListener {
                    val btnCancelar = dialog.findViewById<MaterialButton?>(R.id.btnCancel)
                    val btnAceptar = dialog.findViewById<MaterialButton?>(R.id.btnAccept)

                    btnAceptar?.text = "Salir"
                    // The accept button gets its own click listener here that calls logout, set
                    // after the dialog is shown.
                    btnAceptar?.setOnClickListener {
                        logout()
                    }

                    btnCancelar?.visibility = View.VISIBLE
                    btnCancelar?.text = "Renovar"
                    btnCancelar?.setOnClickListener {
                        val prefs = getSharedPreferences("session", MODE_PRIVATE)
                        val negocioId = prefs.getString("negocioActual", null)

                        if (negocioId == null) {
                            Toast.makeText(this, "No se encontró negocio activo", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }

                        val intent = Intent(this, MembresiaActivity::class.java)
                        intent.putExtra("negocioId", negocioId)
                        // NEW_TASK with CLEAR_TASK replaces the whole task, so this activity goes
                        // away without logout running and the session preferences are kept.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                }

                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            } catch (e: Exception) {
                // As with the other blocking dialogs, a failure to show it logs the user out.
                Log.e("MEMBRESIA", "Error mostrando diálogo: ${e.message}")
                logout()
            }
        }
    }

    /**
     * Counts the child entries under negocios/<negocio>/transferenciasPendientes/<rut> and shows
     * that number on the nav_agregados badge. Example: two child keys give a badge of 2; removing
     * both removes the badge.
     */
    private fun escucharTransferenciasPendientes(rutMesero: String) {
        val negocioId = negocioActual ?: return

        val transferenciasRef = FirebaseDatabase.getInstance().reference
            .child("negocios")
            .child(negocioId)
            .child("transferenciasPendientes")
            .child(rutMesero)

        // A listener from an earlier call is removed from this path before a new one is added, so
        // repeated calls do not leave two listeners here.
        transferenciasListener?.let { transferenciasRef.removeEventListener(it) }

        transferenciasListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var totalPedidosTransferidos = 0

                // Every child of a snapshot exists, so this counts all direct children whatever
                // their content.
                for (comanda in snapshot.children) {
                    if (comanda.exists()) {
                        totalPedidosTransferidos++
                    }
                }

                actualizarBadgeMesero(totalPedidosTransferidos)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("TRANSFERENCIAS", "Error al leer transferencias: ${error.message}")
            }
        }

        transferenciasRef.addValueEventListener(transferenciasListener!!)
    }

    /**
     * A positive count shows a red badge with the number; zero or less removes the badge entirely
     * instead of hiding it.
     */
    private fun actualizarBadgeMesero(cambiosPendientes: Int) {
        val badge = bottomNav.getOrCreateBadge(R.id.nav_agregados)

        if (cambiosPendientes > 0) {
            badge.isVisible = true
            badge.number = cambiosPendientes
            badge.backgroundColor = ContextCompat.getColor(this, R.color.rojo)
            badge.badgeTextColor = ContextCompat.getColor(this, R.color.white)
        } else {
            bottomNav.removeBadge(R.id.nav_agregados)
        }
    }

    /**
     * Keeps a live listener on the user's own node and compares it with the sessionId saved at
     * login. Without rutMesero, negocioActual or sessionId in preferences nothing is attached and
     * sesionRef stays null.
     */
    private fun verificarSesionActiva() {
        val usePrefs = getSharedPreferences("session", MODE_PRIVATE)
        val rutMesero = usePrefs.getString("rutMesero", null) ?: return
        val negocioActual = usePrefs.getString("negocioActual", null) ?: return
        val sessionIdLocal = usePrefs.getString("sessionId", null) ?: return

        val usuarioRef = FirebaseDatabase.getInstance().reference
            .child("negocios").child(negocioActual)
            .child("usuarios").child(rutMesero)

        // Stored so removerListenerSesion detaches from this exact reference.
        sesionRef = usuarioRef

        sesionListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Deleting the user node ends the session with the same dialog used for a session
                // taken over from elsewhere.
                if (!snapshot.exists()) {
                    Log.w("SESION", "Usuario eliminado")
                    mostrarMensajeYCerrarSesion()
                    return
                }

                val rol = snapshot.child("rol").getValue(String::class.java) ?: ""
                val activo = snapshot.child("activo").getValue(Boolean::class.java) ?: false
                // Read before the nested query; the inner callback uses these values as they were
                // when this snapshot arrived.
                val sessionIdFirebase = snapshot.child("sessionId").getValue(String::class.java)

                val negocioRef = FirebaseDatabase.getInstance().reference
                    .child("negocios").child(negocioActual)
                    .child("negocioCerrado")

                // Every change to the user node triggers a fresh one-shot read of negocioCerrado
                // before the session rules are applied.
                negocioRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(negocioSnapshot: DataSnapshot) {
                        val negocioCerrado = negocioSnapshot.getValue(Boolean::class.java) ?: false

                        // Unlike escucharCierreNegocio, this compares Admin and caja ignoring
                        // case. A closed business is tested first and ends the check.
                        if (negocioCerrado && !rol.equals("Admin", ignoreCase = true) && !rol.equals("caja", ignoreCase = true)) {
                            Log.w("SESION", "Negocio cerrado - $rol no puede acceder")
                            mostrarMensajeYCerrarSesionNegocio()
                            return
                        }

                        // A different non-null sessionId on an active user means another login
                        // replaced this one. A null sessionId in Firebase never triggers this
                        // rule.
                        if (sessionIdFirebase != null && sessionIdFirebase != sessionIdLocal && activo) {
                            Log.w("SESION", "Sesión iniciada en otro dispositivo")
                            mostrarMensajeYCerrarSesion()
                            return
                        }

                        // Inactive with the same sessionId counts as a remote close. Inactive with
                        // a different sessionId matches neither rule, so the user stays.
                        if (!activo && sessionIdFirebase == sessionIdLocal) {
                            Log.w("SESION", "Sesión cerrada remotamente")
                            mostrarMensajeYCerrarSesion()
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.e("SESION", "Error verificando negocioCerrado: ${error.message}")
                    }
                })
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("SESION", "Error sesión: ${error.message}")
            }
        }

        // Firebase sends the current node right after registration, so these checks also run once
        // at startup.
        usuarioRef.addValueEventListener(sesionListener!!)
    }

    /**
     * Removes the session listener if both reference and listener are set, and nulls the listener
     * so a second call does nothing. Errors are only logged.
     */
    private fun removerListenerSesion() {
        try {
            val ref = sesionRef
            val listener = sesionListener
            if (ref != null && listener != null) {
                ref.removeEventListener(listener)
                sesionListener = null
                Log.d("MAIN_ACTIVITY", "✅ Listener de sesión removido correctamente")
            }
        } catch (e: Exception) {
            Log.e("MAIN_ACTIVITY", "Error removiendo listener de sesión: ${e.message}")
        }
    }

    /**
     * Blocking dialog used for a deleted user, a login elsewhere or a remote close; its only
     * button logs out.
     */
    private fun mostrarMensajeYCerrarSesion() {
        runOnUiThread {
            try {
                val dialog = CustomDialog(
                    context = this,
                    title = "Sesión Cerrada",
                    message = "Tu sesión ha sido cerrada desde otro dispositivo.",
                    onAccept = { logout() }
                )
                dialog.setOnShowListener {
                    dialog.findViewById<TextView>(R.id.dialogMessage)?.visibility = View.VISIBLE
                    dialog.findViewById<View?>(R.id.btnCancel)?.visibility = View.GONE

                    val btnAceptar = dialog.findViewById<MaterialButton?>(R.id.btnAccept)
                    btnAceptar?.text = "Cerrar"
                }
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            } catch (e: Exception) {
                Log.e("SESION", "Error mostrando diálogo: ${e.message}")
                logout()
            }
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested there only
     * when not yet granted, with request code 101.
     */
    private fun solicitarPermisoNotificaciones() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 101)
            }
        }
    }

    private fun suscribirRol(rol: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(rol)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("FCM", "✅ Suscrito al topic: $rol")
                } else {
                    Log.e("FCM", "❌ Error al suscribirse al topic: $rol")
                }
            }
    }

    /**
     * All five items are hidden first, then shown per role. Admin gets all five; Caja gets every
     * item except nav_nuevo_producto; Mesero gets comanda and agregados; Cocina and Barra get only
     * agregados. Any other role string leaves the bar empty.
     */
    private fun configurarMenuSegunRol() {
        val menu = bottomNav.menu

        menu.findItem(R.id.nav_comanda).isVisible = false
        menu.findItem(R.id.nav_agregados).isVisible = false
        menu.findItem(R.id.nav_nuevo_producto).isVisible = false
        menu.findItem(R.id.nav_entregados).isVisible = false
        menu.findItem(R.id.nav_inventario).isVisible = false

        when (rolUsuario) {
            "Admin" -> {
                menu.findItem(R.id.nav_comanda).isVisible = true
                menu.findItem(R.id.nav_entregados).isVisible = true
                menu.findItem(R.id.nav_nuevo_producto).isVisible = true
                menu.findItem(R.id.nav_inventario).isVisible = true
                menu.findItem(R.id.nav_agregados).isVisible = true
            }
            "Caja" -> {
                menu.findItem(R.id.nav_comanda).isVisible = true
                menu.findItem(R.id.nav_nuevo_producto).isVisible = false
                menu.findItem(R.id.nav_agregados).isVisible = true
                menu.findItem(R.id.nav_entregados).isVisible = true
                menu.findItem(R.id.nav_inventario).isVisible = true
            }
            "Mesero" -> {
                menu.findItem(R.id.nav_comanda).isVisible = true
                menu.findItem(R.id.nav_agregados).isVisible = true
            }
            "Cocina" -> {
                menu.findItem(R.id.nav_agregados).isVisible = true
                menu.findItem(R.id.nav_entregados).isVisible = false
            }
            "Barra" -> {
                menu.findItem(R.id.nav_agregados).isVisible = true
                menu.findItem(R.id.nav_entregados).isVisible = false
            }
        }
    }

    /**
     * Cocina and Barra start on the orders list, built with false; every other role, unknown ones
     * included, starts on the products screen with the mesa extras.
     */
    private fun cargarFragmentoInicial() {
        val fragmentoInicial = when (rolUsuario) {
            "Admin", "Mesero", "Caja" -> ProductosFragment.newInstance(esAdmin, mesaId, mesaNombre)
            "Cocina", "Barra" -> ComandasFragment.newInstance(false)
            else -> ProductosFragment.newInstance(esAdmin, mesaId, mesaNombre)
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.contenedorFragmento, fragmentoInicial)
            .commit()
    }

    /**
     * Swaps the container fragment on each tab tap. Returning true keeps the tapped item selected;
     * setting selectedItemId from code also runs this listener.
     */
    private fun configurarListeners() {
        bottomNav.setOnItemSelectedListener { item ->
            if (ultimoFragmentoId == item.itemId) return@setOnItemSelectedListener true

            // Tab fragments pass esAdmin and the role, except the product form and totals screens,
            // which always get true.
            when (item.itemId) {
                R.id.nav_comanda -> cambiarFragmento(ProductosFragment.newInstance(esAdmin, mesaId, mesaNombre))
                R.id.nav_agregados -> cambiarFragmento(ComandasFragment.newInstance(esAdmin, rolUsuario))
                R.id.nav_nuevo_producto -> cambiarFragmento(AgregarProductoContainerFragment.newInstance(true))
                R.id.nav_entregados -> cambiarFragmento(EntregadosFragment.newInstance(esAdmin, rolUsuario))
                R.id.nav_inventario -> cambiarFragmento(TotalesComandasFragment.newInstance(true))
            }
            // Updated after the swap; an id that matches no branch is still recorded.
            ultimoFragmentoId = item.itemId
            true
        }
    }

    /**
     * Replaces the container without adding to the back stack. A pending comandaEditarId in
     * preferences is handed to the next ProductosFragment and then removed, so it is used only
     * once.
     */
    private fun cambiarFragmento(fragmento: Fragment) {
        val prefs = getSharedPreferences("session", MODE_PRIVATE)
        val comandaId = prefs.getString("comandaEditarId", null)

        if (fragmento is ProductosFragment && comandaId != null) {
            val bundle = Bundle()
            bundle.putString("idComandaEditar", comandaId)
            // This bundle replaces the fragment's arguments object with one holding only
            // idComandaEditar.
            fragmento.arguments = bundle

            prefs.edit().remove("comandaEditarId").apply()
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.contenedorFragmento, fragmento)
            .commit()
    }

    /**
     * Back on a non-home screen returns to the role's home tab through the nav bar; on a home
     * screen it needs two presses within 2000 ms to open the logout dialog.
     */
    private fun manejarBack() {
        val fragmentoActual = supportFragmentManager.findFragmentById(R.id.contenedorFragmento)

        // ProductosFragment is home for every role; ComandasFragment also counts as home for
        // Cocina, Barra and Caja.
        val estaEnInicio =
            fragmentoActual is ProductosFragment ||
                    (rolUsuario == "Cocina" && fragmentoActual is ComandasFragment) ||
                    (rolUsuario == "Barra" && fragmentoActual is ComandasFragment) ||
                    (rolUsuario == "Caja" && fragmentoActual is ComandasFragment)

        if (!estaEnInicio) {
            val itemInicial =
                if (rolUsuario == "Barra" || rolUsuario == "Cocina")
                    R.id.nav_agregados
                else
                    R.id.nav_comanda

            // Setting the selected item runs the nav listener, which swaps the fragment unless
            // ultimoFragmentoId already equals that item.
            bottomNav.selectedItemId = itemInicial
            return
        }

        if (backPressedOnce) {
            mostrarDialogCerrarSesion()
            return
        }

        // The 2000 ms reset is posted on every first press, and each one clears the flag on its
        // own timer.
        backPressedOnce = true
        Toast.makeText(this, "Presiona atrás nuevamente para cerrar sesión", Toast.LENGTH_SHORT).show()

        Handler(Looper.getMainLooper()).postDelayed({
            backPressedOnce = false
        }, 2000)
    }

    /**
     * Confirming runs the cashier checks in validarCierreSesionAntesDeSalir, not logout directly.
     */
    private fun mostrarDialogCerrarSesion() {
        val dialog = CustomDialog(
            context = this,
            title = "Cerrar sesión",
            message = "¿Deseas cerrar sesión?",
            onAccept = { validarCierreSesionAntesDeSalir() }
        )

        dialog.setOnShowListener {
            dialog.findViewById<TextView>(R.id.dialogMessage)?.visibility = View.VISIBLE
        }

        dialog.show()
    }

    /**
     * Chooses whether logout may proceed. Missing rut or business, or any role other than "Caja",
     * logs out at once. A cashier whose cajaCerrada is true logs out; otherwise their orders are
     * scanned first.
     */
    private fun validarCierreSesionAntesDeSalir() {
        val rutUsuario = prefs.getString("rutMesero", null)
        val negocioId = prefs.getString("negocioActual", null)

        if (rutUsuario.isNullOrEmpty() || negocioId.isNullOrEmpty()) {
            logout()
            return
        }

        if (rolUsuario != "Caja") {
            logout()
            return
        }

        val negocioRef = FirebaseDatabase.getInstance().reference
            .child("negocios")
            .child(negocioId)

        // The cashier record is read from negocios/<negocio>/usuarios/<rut>, the node where logout
        // later writes cajaCerrada.
        val usuariosRef = negocioRef.child("usuarios").child(rutUsuario)

        usuariosRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(usuarioSnapshot: DataSnapshot) {
                val cajaCerrada = usuarioSnapshot.child("cajaCerrada")
                    .getValue(Boolean::class.java) ?: false

                if (cajaCerrada) {
                    logout()
                    return
                }

                validarEstadoCajaParaLogout(negocioRef, rutUsuario)
            }

            // On a read error the user stays logged in and only sees a toast.
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@MainActivity, "Error al validar cierre de caja", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Scans orders stored two levels deep, under comandas/<tipo>/<id>, for a paid order of this
     * cashier not yet closed in the summary. One match blocks logout; none leads to logout.
     */
    private fun validarEstadoCajaParaLogout(negocioRef: DatabaseReference, rutCajero: String) {
        val comandasRef = negocioRef.child("comandas")

        comandasRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(comandasSnapshot: DataSnapshot) {
                var tieneComandasPagadasNoCerradas = false

                for (comandaTipo in comandasSnapshot.children) {
                    for (comanda in comandaTipo.children) {
                        // Case and spaces are ignored, so " Pagado " becomes "pagado"; missing
                        // text becomes "" and never matches.
                        val estado = comanda.child("estado")
                            .getValue(String::class.java)
                            ?.lowercase()
                            ?.trim() ?: ""

                        val cajeroId = comanda.child("cajeroId")
                            .getValue(String::class.java)
                            ?.trim() ?: ""

                        val cerradaEnResumen = comanda.child("cerradaEnResumen")
                            .getValue(Boolean::class.java) ?: false

                        // All three must hold: paid, cajeroId equal to this rut after trimming,
                        // and cerradaEnResumen false or missing.
                        if (
                            estado == "pagado" &&
                            cajeroId == rutCajero &&
                            !cerradaEnResumen
                        ) {
                            tieneComandasPagadasNoCerradas = true
                            break
                        }
                    }

                    // The inner break exits only the inner loop; this one stops the outer scan
                    // after the first match.
                    if (tieneComandasPagadasNoCerradas) break
                }

                if (tieneComandasPagadasNoCerradas) {
                    mostrarDialogoBloqueoCaja(
                        "Cierre de caja pendiente",
                        "Tienes comandas pagadas a tu nombre que aún no han sido cerradas en caja. Debes cerrarlas antes de cerrar sesión."
                    )
                    return
                }

                logout()
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@MainActivity, "Error al validar comandas", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Informational dialog with one "Entendido" button; unlike the session dialogs, it can be
     * dismissed by back or an outside tap.
     */
    private fun mostrarDialogoBloqueoCaja(titulo: String, mensaje: String) {
        val dialog = CustomDialog(
            context = this,
            title = titulo,
            message = mensaje,
            onAccept = {}
        )

        dialog.setOnShowListener {
            val dialogMessage = dialog.findViewById<TextView?>(R.id.dialogMessage)
            val btnAccept = dialog.findViewById<MaterialButton?>(R.id.btnAccept)
            val btnCancel = dialog.findViewById<MaterialButton?>(R.id.btnCancel)

            dialogMessage?.visibility = View.VISIBLE
            btnAccept?.text = "Entendido"
            btnCancel?.visibility = View.GONE
        }

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Ends the session. Listeners are detached first, then Firebase is updated, preferences are
     * cleared except negocioActual, and the task is replaced by LoginActivity. It is public and
     * also used as the accept action of the blocking dialogs.
     */
    fun logout() {
        Log.d("MAIN_ACTIVITY", "🟠 ===== INICIANDO LOGOUT =====")

        // Values are read before preferences are cleared below; the Firebase callbacks use these
        // copies.
        val usePrefs = getSharedPreferences("session", MODE_PRIVATE)
        val rutMesero = usePrefs.getString("rutMesero", null)
        val negocioId = usePrefs.getString("negocioActual", null)
        val sessionId = usePrefs.getString("sessionId", null)
        val rolActual = usePrefs.getString("rolUsuario", "Mesero") ?: "Mesero"

        // Listeners go before any write: otherwise the session listener would see the activo=false
        // it triggers, with the same sessionId, and show the remote-close dialog.
        // removerTransferenciasListener also needs rutMesero still in preferences.
        removerListenersDeFragments()
        removerListenerSesion()
        removerTransferenciasListener()
        FirebaseMessaging.getInstance().unsubscribeFromTopic(rolActual)

        try {
            AudioPlayer.stopSound()
            Log.d("MAIN_ACTIVITY", "✅ Audio detenido globalmente")
        } catch (e: Exception) {
            Log.e("MAIN_ACTIVITY", "Error deteniendo audio: ${e.message}")
        }

        // Firebase is skipped for the rut "admin" or when rut or business is missing; local
        // cleanup and navigation still happen.
        if (rutMesero != null && rutMesero != "admin" && negocioId != null) {
            val usuarioRef = FirebaseDatabase.getInstance().reference
                .child("negocios")
                .child(negocioId)
                .child("usuarios")
                .child(rutMesero)

            // A cashier's caja is marked closed with a timestamp whether or not the session check
            // below matches.
            if (rolActual == "Caja") {
                usuarioRef.updateChildren(
                    mapOf(
                        "cajaCerrada" to true,
                        "fechaCierreCaja" to System.currentTimeMillis()
                    )
                ).addOnSuccessListener {
                    Log.d("LOGOUT", "✅ Caja cerrada automáticamente para $rutMesero")
                }.addOnFailureListener { e ->
                    Log.e("LOGOUT", "Error cerrando caja: ${e.message}")
                }
            }

            usuarioRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val sessionIdFirebase = snapshot.child("sessionId").getValue(String::class.java)

                    // The user is marked inactive and fcmToken blanked only if Firebase still
                    // holds this device's sessionId, so a newer login elsewhere is left active.
                    // Both ids null also counts as a match.
                    if (sessionIdFirebase == sessionId) {
                        val updates = mapOf<String, Any>(
                            "activo" to false,
                            "fcmToken" to ""
                        )

                        usuarioRef.updateChildren(updates)
                            .addOnSuccessListener {
                                Log.d("LOGOUT", "✅ Sesión $sessionId cerrada correctamente en Firebase")
                            }
                            .addOnFailureListener { e ->
                                Log.e("LOGOUT", "Error cerrando sesión en Firebase: ${e.message}")
                            }
                    } else {
                        Log.d("LOGOUT", "✅ Sesión $sessionId ya fue reemplazada por $sessionIdFirebase")
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("LOGOUT", "Error verificando sesión para logout: ${error.message}")
                }
            })
        }

        // clear() and the re-put are separate apply() calls made in this order, so only
        // negocioActual remains.
        usePrefs.edit().clear().apply()

        if (negocioId != null) {
            usePrefs.edit().putString("negocioActual", negocioId).apply()
        }

        try {
            System.gc()
            Log.d("MAIN_ACTIVITY", "✅ Garbage collection forzado")
        } catch (e: Exception) {
            Log.e("MAIN_ACTIVITY", "Error en GC: ${e.message}")
        }

        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this activity and anything under it; finish() follows
        // as well.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()

        Log.d("MAIN_ACTIVITY", "🟢 ===== LOGOUT COMPLETADO =====")
    }

    /**
     * Asks fragments that implement FirebaseListenerManager to drop their listeners: first the
     * current container fragment, then its child fragments, then every fragment in the manager.
     * The current fragment is also in that last list, so its removeFirebaseListeners runs twice
     * and has to handle being called again.
     */
    private fun removerListenersDeFragments() {
        try {
            Log.d("MAIN_ACTIVITY", "🔍 Buscando fragments para limpiar listeners...")

            val fragmentActual = supportFragmentManager.findFragmentById(R.id.contenedorFragmento)

            if (fragmentActual is FirebaseListenerManager) {
                fragmentActual.removeFirebaseListeners()
                Log.d("MAIN_ACTIVITY", "✅ Listeners removidos del fragment: ${fragmentActual.javaClass.simpleName}")
            }

            fragmentActual?.childFragmentManager?.fragments?.forEach { childFragment ->
                if (childFragment is FirebaseListenerManager) {
                    childFragment.removeFirebaseListeners()
                    Log.d("MAIN_ACTIVITY", "✅ Listeners removidos de child fragment: ${childFragment.javaClass.simpleName}")
                }
            }

            supportFragmentManager.fragments.forEach { fragment ->
                if (fragment is FirebaseListenerManager) {
                    fragment.removeFirebaseListeners()
                    Log.d("MAIN_ACTIVITY", "✅ Listeners removidos de fragment en backstack: ${fragment.javaClass.simpleName}")
                }
            }

        } catch (e: Exception) {
            Log.e("MAIN_ACTIVITY", "Error removiendo listeners de fragments: ${e.message}")
        }
    }

    /**
     * Detaches the transfer listener from the path rebuilt from negocioActual and the stored
     * rutMesero, then nulls the field. If either value is missing, removal is skipped but the
     * field is still cleared.
     */
    private fun removerTransferenciasListener() {
        try {
            transferenciasListener?.let { listener ->
                val negocioId = negocioActual ?: return@let
                // El listener se registró en la ruta del mesero
                val rutMesero = prefs.getString("rutMesero", null) ?: return@let

                FirebaseDatabase.getInstance().reference
                    .child("negocios")
                    .child(negocioId)
                    .child("transferenciasPendientes")
                    .child(rutMesero)
                    .removeEventListener(listener)

                Log.d("MAIN_ACTIVITY", "✅ Listener de transferencias removido")
            }
            transferenciasListener = null
        } catch (e: Exception) {
            Log.e("MAIN_ACTIVITY", "Error removiendo listener transferencias: ${e.message}")
        }
    }
}
