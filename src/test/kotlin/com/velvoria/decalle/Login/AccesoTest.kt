/*
 * Walks the sign-in side of the app under Robolectric: linking a device to a business, registering
 * one and choosing a membership, admin and staff login, and managing users and passwords.
 * Activities are chained as a user would chain them. abre drains the intents an activity started,
 * then builds the next activity with the matching one, so extras carry over. Database checks read
 * nodes through nodo, or through Soporte.leer for paths under the seeded business. Most tests
 * start from sembrarNegocio, while the first builds everything from an empty database.
 */
package com.velvoria.decalle.Login

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.client.android.Intents
import com.velvoria.decalle.LauncherActivity
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.R
import com.velvoria.decalle.Soporte
import com.velvoria.decalle.Soporte.NEGOCIO
import com.velvoria.decalle.Soporte.esperar
import com.velvoria.decalle.Soporte.leer
import com.velvoria.decalle.utils.CapturePortrait
import pagos.BackendPagos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** J2-J12: device link, business, membership, business QR, admin and staff login, users, password. */
@RunWith(RobolectricTestRunner::class)
class AccesoTest {

    /**
     * Clears the database and preferences so no test sees another's business or session.
     */
    @Before fun limpiar() = Soporte.reiniciar()

    /**
     * Polls up to 400 times, calling esperar and then sleeping 50 ms, which is about 20 seconds.
     * It then fails with "no llegó".
     */
    private fun esperarHasta(cond: () -> Boolean) {
        repeat(400) { esperar(); if (cond()) return; Thread.sleep(50) }
        throw AssertionError("no llegó")
    }

    /** Waits for `a` to start `clase` (skipping other intents, e.g. permission requests) and opens it as the host would. */
    private fun <T : Activity> abre(a: Activity, clase: Class<T>): T {
        var intent: Intent? = null
        // generateSequence pops started intents until none remain and keeps the first one for the
        // wanted class. Any intent it passes over, such as a permission request, is dropped.
        esperarHasta { intent = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component?.className == clase.name }; intent != null }
        // Building with the captured intent hands the new activity the same extras, such as
        // negocioId.
        return Robolectric.buildActivity(clase, intent).setup().get().also { esperar() }
    }

    private fun <T : Activity> iniciar(clase: Class<T>) = Robolectric.buildActivity(clase).setup().get().also { esperar() }

    private fun login(): LoginActivity {
        // commit writes synchronously, so LoginActivity already finds the current business when it
        // is created.
        Soporte.negocioPrefs().edit().putString("negocioActual", NEGOCIO).commit()
        return iniciar(LoginActivity::class.java)
    }

    /** Reads any node of the database stand-in. */
    private fun nodo(ruta: String): DataSnapshot {
        var snap: DataSnapshot? = null
        // get() answers asynchronously. esperar lets the listener run, and the !! fails the test
        // if it never did.
        FirebaseDatabase.getInstance().getReference(ruta).get().addOnSuccessListener { snap = it }
        esperar()
        return snap!!
    }

    private fun dialogo(): Dialog = ShadowDialog.getLatestDialog()
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun escribir(v: View, id: Int, texto: String) = v.findViewById<EditText>(id).setText(texto)
    private fun escribir(d: Dialog, id: Int, texto: String) = d.findViewById<EditText>(id).setText(texto)
    private fun pulsar(v: View, id: Int) { v.findViewById<View>(id).performClick(); esperar() }
    private fun pulsar(d: Dialog, id: Int) { d.findViewById<View>(id).performClick(); esperar() }
    private fun pulsar(a: Activity, id: Int) = pulsar(a.window.decorView, id)

    /** Lays out a RecyclerView and taps row `pos` (or a view `id` in it). */
    private fun pulsarFila(a: Activity, rvId: Int, pos: Int, id: Int? = null) {
        val rv = a.findViewById<RecyclerView>(rvId)
        // Exact 1080x1920 measure and layout so row view holders exist before they are looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val fila = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        if (id == null) fila.performClick() else pulsar(fila, id)
        esperar()
    }

    /** Entering as staff from the login screen: RUT, password, "Entrar". */
    private fun entrar(a: LoginActivity, rut: String, clave: String) {
        escribir(a.window.decorView, R.id.etUsuario, rut)
        escribir(a.window.decorView, R.id.etPassword, clave)
        pulsar(a, R.id.btnEntrar)
    }

    @Test
    fun primeraVezDesdeBaseVaciaHastaMain() {
        // J1 lands on the device-link screen; J3: register a business
        val app = RuntimeEnvironment.getApplication()
        // Starts from the launcher intent, the way a first launch would.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Advances the main looper 2.5 s so the launcher's delayed start of LoginActivity can
        // happen.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        // With no business linked, the flow goes Launcher to Login to SuperAdmin.
        val superAdmin = abre(abre(launcher, LoginActivity::class.java), SuperAdminActivity::class.java)
        pulsar(superAdmin, R.id.btnCrearCuenta)
        val crear = abre(superAdmin, CrearNegocioActivity::class.java)
        pulsar(crear, R.id.btnCrearNegocio)
        // An empty form is rejected before anything is written.
        assertEquals("Completa todos los campos", toast())
        for ((id, t) in listOf(R.id.etNombreNegocio to "La Picada", R.id.etDireccion to "Calle 1", R.id.etTelefono to "+56911111111",
                R.id.etCategoria to "Restaurant", R.id.etEmailAdmin to "dueno@picada.cl")) escribir(crear.window.decorView, id, t)
        pulsar(crear, R.id.btnCrearNegocio)
        val membresia = abre(crear, MembresiaActivity::class.java)
        val negocioId = membresia.intent.getStringExtra("negocioId")!!
        var negocio = nodo("negocios/$negocioId")
        // The generated business code has the form MP- followed by seven digits. The membership
        // starts inactive.
        assertTrue(negocio.child("codigoNegocio").value.toString().matches(Regex("MP-\\d{7}")))
        assertEquals("inactiva", negocio.child("membresia/estado").value)
        assertEquals("La Picada", membresia.intent.getStringExtra("negocioNombre"))

        // J4: Black, free plan -> active for 30 days, the free plan used up -> login screen
        pulsarFila(membresia, R.id.rvTiposMembresia, 0, R.id.btnElegir)
        pulsarFila(membresia, R.id.rvPlanesMembresia, 0)
        val login = abre(membresia, LoginActivity::class.java)
        negocio = nodo("negocios/$negocioId")
        // yaUsoPlanGratis becomes true so the free plan is not offered again. Admin credentials
        // are still unset.
        assertEquals(listOf("activa", "Black", true, false), listOf("membresia/estado", "membresia/tipoMembresia", "yaUsoPlanGratis",
            "configuracion/admin/credencialesConfiguradas").map { negocio.child(it).value })
        assertEquals(negocioId, Soporte.negocioPrefs().getString("negocioActual", null))

        // J6: first admin credentials
        pulsar(login, R.id.btnModoAdmin)
        var d = dialogo()
        escribir(d, R.id.etRutAdmin, "111111111")
        escribir(d, R.id.etClaveAdmin, "4321"); escribir(d, R.id.etConfirmarClave, "4321")
        pulsar(d, R.id.btnGuardar)
        val admin = nodo("negocios/$negocioId/configuracion/admin")
        // The RUT is stored raw and formatted: 111111111 becomes 11.111.111-1.
        assertEquals(listOf("111111111", "11.111.111-1", "4321", true),
            listOf("rut", "rutFormateado", "clave", "credencialesConfiguradas").map { admin.child(it).value })

        // J7: admin mode
        pulsar(login, R.id.btnModoAdmin)
        d = dialogo()
        escribir(d, R.id.etRutAdmin, "111111111"); escribir(d, R.id.etClaveAdmin, "4321")
        pulsar(d, R.id.btnIngresar)
        // Entering admin mode reveals the user-creation button.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.btnUsuarioNormal).visibility)

        // J10: a Caja and a Mesero
        for ((rut, nombre, rol) in listOf(Triple("222222222", "Caja Uno", 1), Triple("123456785", "Mesero Uno", 0))) {
            pulsar(login, R.id.btnUsuarioNormal)
            d = dialogo()
            escribir(d, R.id.etRut, rut); escribir(d, R.id.etNombre, nombre); escribir(d, R.id.etClave, "1234")
            d.findViewById<Spinner>(R.id.spinnerRol).setSelection(rol)
            pulsar(d, R.id.btnCrear)
        }
        negocio = nodo("negocios/$negocioId/usuarios")
        assertEquals(listOf("Caja", "Mesero"), listOf("222222222/rol", "123456785/rol").map { negocio.child(it).value })

        // J9: the Caja enters and is asked to open the till
        entrar(login, "222222222", "1234")
        d = dialogo()
        // A Caja user is offered a new till before reaching MainActivity.
        assertEquals("Abrir nueva caja", d.findViewById<TextView>(R.id.dialogTitle).text)
        pulsar(d, R.id.btnAccept)
        val main = abre(login, MainActivity::class.java)
        val caja = nodo("negocios/$negocioId/usuarios/222222222")
        // Opening the till sets cajaCerrada false, marks the user active and records an opening
        // time. The RUT is kept in preferences.
        assertEquals(listOf(false, true), listOf("cajaCerrada", "activo").map { caja.child(it).value })
        assertNotNull(caja.child("horaAperturaCaja").value)
        assertEquals("Caja", main.intent.getStringExtra("rolUsuario"))
        assertEquals("222222222", Soporte.negocioPrefs().getString("rutMesero", null))
    }

    @Test
    fun vincularDispositivoPorQr() {
        // J2: scan the business QR (zxing ScanContract with CapturePortrait), then the admin's RUT and password
        Soporte.sembrarNegocio()
        val a = iniciar(SuperAdminActivity::class.java)
        // Camera permission is granted first, so the button launches the scanner rather than a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        pulsar(a, R.id.btnIngresarQR)
        val escaneo = shadowOf(a).nextStartedActivityForResult
        assertEquals(CapturePortrait::class.java.name, escaneo.intent.component!!.className)
        // The scan result arrives through zxing's Intents.Scan.RESULT extra.
        shadowOf(a).receiveResult(escaneo.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "MP-1234567"))
        esperar()
        val d = dialogo()
        escribir(d, R.id.etUser, "111111111"); escribir(d, R.id.etPass, "9999")
        pulsar(d, R.id.btnEntrar)
        // A wrong password leaves the dialog open and shows the error inside it.
        assertEquals("Credenciales incorrectas", d.findViewById<TextView>(R.id.tvError).text)
        escribir(d, R.id.etPass, "1234")
        pulsar(d, R.id.btnEntrar)
        abre(a, LoginActivity::class.java)
        // After correct admin credentials, the business is saved as current and LoginActivity
        // opens.
        assertEquals(NEGOCIO, Soporte.negocioPrefs().getString("negocioActual", null))
    }

    @Test
    fun vincularPorCodigoEscritoConErrores() {
        // J2 typed code: cancelled scan -> code dialog; empty code, unknown code, then membership not active
        Soporte.sembrarNegocio(mapOf("estado" to "inactiva", "tipo" to "ninguna", "fechaInicio" to 0, "fechaFin" to 0))
        val a = iniciar(SuperAdminActivity::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        fun escribirCodigo(codigo: String) {
            pulsar(a, R.id.btnIngresarQR)
            // Cancelling the scan shows a toast and falls back to the typed-code dialog.
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            esperar()
            assertEquals("Escaneo cancelado", toast())
            escribir(dialogo(), R.id.etCodigoQR, codigo)
            pulsar(dialogo(), R.id.btnContinuarQR)
        }
        escribirCodigo("")
        assertEquals("Ingresa código", toast())
        escribirCodigo("7654321")
        assertEquals("Código no válido", toast())
        // The digits alone, without the MP- prefix, are accepted.
        escribirCodigo("1234567")
        val d = dialogo()
        escribir(d, R.id.etUser, "111111111"); escribir(d, R.id.etPass, "1234")
        pulsar(d, R.id.btnEntrar)
        // With the membership inactive, the flow goes to MembresiaActivity instead of login. The
        // business is not yet saved as current.
        assertEquals(NEGOCIO, abre(a, MembresiaActivity::class.java).intent.getStringExtra("negocioId"))
        assertNull(Soporte.negocioPrefs().getString("negocioActual", null))
    }

    @Test
    fun codigoPromocionalDel100Activa() {
        // J4 promo code: unknown, already used by this business, then a 100% code activates without payment
        Soporte.sembrarNegocio(mapOf("estado" to "inactiva", "tipo" to "ninguna", "fechaInicio" to 0, "fechaFin" to 0))
        val promos = FirebaseDatabase.getInstance().getReference("codigosPromocionales")
        promos.setValue(mapOf("USADO" to mapOf("activa" to true, "descuentoPorcentaje" to 50, "negociosUsados" to mapOf(NEGOCIO to true)),
            "TODO" to mapOf("activa" to true, "descuentoPorcentaje" to 100)))
        val a = Robolectric.buildActivity(MembresiaActivity::class.java, Intent().putExtra("negocioId", NEGOCIO)).setup().get()
        esperar()
        // btnConfirmar only appears at step 4.
        assertFalse(a.findViewById<View>(R.id.btnConfirmar)!!.isShown) // confirming is step 4's, nothing to activate before
        pulsarFila(a, R.id.rvTiposMembresia, 1, R.id.btnElegir)
        val planes = a.findViewById<RecyclerView>(R.id.rvPlanesMembresia)
        // Only three plans are listed because the seed has already used the free plan.
        assertEquals(3, planes.adapter!!.itemCount) // yaUsoPlanGratis: no free plan
        pulsarFila(a, R.id.rvPlanesMembresia, 0)
        pulsarFila(a, R.id.rvMetodosPago, 0)
        assertEquals("Total: $74.970 CLP", a.findViewById<TextView>(R.id.tvResumenTotal).text)
        // step markers: the steps done in green, the current one (4) in the primary colour
        val (verde, actual) = listOf(R.color.green_dark, R.color.button_primary).map { a.getColor(it) }
        // Each step marker is a GradientDrawable, and its fill colour shows done (green) or
        // current (primary).
        assertEquals(listOf(verde, verde, verde, actual), listOf(R.id.progressStep1, R.id.progressStep2, R.id.progressStep3, R.id.progressStep4)
            .map { (a.findViewById<View>(it).background as GradientDrawable).color!!.defaultColor })
        for ((codigo, aviso) in listOf("nada" to "Código inválido", "usado" to "Ya usaste este código", "todo" to "Código aplicado correctamente")) {
            escribir(a.window.decorView, R.id.etCodigoDescuento, codigo)
            pulsar(a, R.id.btnValidarCodigo)
            assertEquals(aviso, toast())
        }
        // With the price brought to zero, the button says Activar instead of Pagar.
        assertEquals("Activar", a.findViewById<TextView>(R.id.btnConfirmar).text)
        pulsar(a, R.id.btnConfirmar)
        abre(a, LoginActivity::class.java)
        val m = leer("membresia")!!
        // precioTotal is 0 after a 100% discount, and the code used is recorded on the membership.
        assertEquals(listOf("activa", "Diamond", "trimestral", "TODO", 0L), listOf("estado", "tipoMembresia", "tipo", "codigoPromocional", "precioTotal").map { m.child(it).value })
        // The promotion marks this business as having used it, so a second use is refused like
        // USADO.
        assertEquals(true, nodo("codigosPromocionales/TODO/negociosUsados/$NEGOCIO").value)
    }

    @Test
    fun planPagadoQuedaEsperandoElPago() {
        // J4 paid plan: the payment backend stand-in creates a preference and never confirms it
        val backend = BackendPagos()
        // Points the app's API calls at the local payment backend for this test.
        System.setProperty("decalle.api.url", backend.baseUrl())
        // On Android, Retrofit hands its callbacks to the main thread; it knows Android by this property
        val vm = System.getProperty("java.vm.name")
        // retrofit2.Platform picks its platform when the class is loaded, so the property is faked
        // only around Class.forName and restored straight after.
        System.setProperty("java.vm.name", "Dalvik"); Class.forName("retrofit2.Platform"); System.setProperty("java.vm.name", vm)
        try {
            Soporte.sembrarNegocio(mapOf("estado" to "inactiva", "tipo" to "ninguna", "fechaInicio" to 0, "fechaFin" to 0))
            val c = Robolectric.buildActivity(MembresiaActivity::class.java, Intent().putExtra("negocioId", NEGOCIO)).setup()
            val a = c.get(); esperar()
            pulsarFila(a, R.id.rvTiposMembresia, 0, R.id.btnElegir)
            pulsarFila(a, R.id.rvPlanesMembresia, 2)
            pulsarFila(a, R.id.rvMetodosPago, 0)
            assertEquals("Pagar", a.findViewById<TextView>(R.id.btnConfirmar)!!.text)
            pulsar(a, R.id.btnConfirmar)
            var navegador: Intent? = null
            // The app opens the payment page in a browser, so the test waits for an ACTION_VIEW
            // intent.
            esperarHasta { navegador = shadowOf(a).nextStartedActivity; navegador != null }
            assertEquals(Intent.ACTION_VIEW, navegador!!.action)
            val pagina = java.net.URL(navegador!!.dataString).readText()
            // The page served for the preference names the annual plan and its amount, and it
            // still shows pending.
            assertTrue(pagina, pagina.contains("Plan Anual") && pagina.contains("Monto 179880") && pagina.contains("pendiente"))
            assertTrue(Soporte.negocioPrefs().getBoolean("pagoEnProceso", false))
            // back from the browser: the screen listens to membresia/estado and waits
            c.pause().stop().restart().start().resume(); esperar()
            assertEquals("inactiva", leer("membresia/estado")!!.value)
            assertNull(shadowOf(a).nextStartedActivity)
            // the payment provider's webhook, not the app, marks it paid
            FirebaseDatabase.getInstance().getReference("negocios/$NEGOCIO/membresia/estado").setValue("activa"); esperar()
            abre(a, LoginActivity::class.java)
            // The default true makes the assertion prove pagoEnProceso was stored as false, not
            // just absent.
            assertFalse(Soporte.negocioPrefs().getBoolean("pagoEnProceso", true))
            assertEquals(NEGOCIO, Soporte.negocioPrefs().getString("negocioActual", null))
        } finally {
            // Runs even on failure, so the backend and the URL property never leak into later
            // tests.
            backend.detener(); System.clearProperty("decalle.api.url")
        }
    }

    @Test
    fun codigoDelNegocioComoQr() {
        // J5: the login screen shows the business code as a QR another device can scan
        Soporte.sembrarNegocio()
        val a = login()
        pulsar(a, R.id.btnQrCode)
        val d = dialogo()
        assertEquals("MP-1234567", d.findViewById<TextView>(R.id.tvCodigoQR)!!.text)
        val bmp = (d.findViewById<ImageView>(R.id.imgQR)!!.drawable as BitmapDrawable).bitmap
        // Reads the QR bitmap's pixels and decodes them with zxing, which proves the image encodes
        // the business code.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val leido = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px))))
        assertEquals("MP-1234567", leido.text)
    }

    @Test
    fun credencialesAdminInicialRechazaErrores() {
        // J6 checks: empty fields, short RUT, short password, passwords that differ; nothing is written
        Soporte.sembrarNegocio()
        // Removing the admin node puts the business back to needing first credentials.
        FirebaseDatabase.getInstance().getReference("negocios/$NEGOCIO/configuracion/admin").removeValue()
        val a = login()
        assertEquals(false, leer("configuracion/admin/credencialesConfiguradas")!!.value)
        pulsar(a, R.id.btnModoAdmin)
        val d = dialogo()
        pulsar(d, R.id.btnGuardar)
        // An empty RUT is flagged on the field itself. The later checks use toasts.
        assertEquals("Ingrese un RUT", d.findViewById<EditText>(R.id.etRutAdmin)!!.error)
        for ((rut, clave, confirmar, aviso) in listOf(listOf("1234", "1234", "1234", "Ingrese un RUT válido"),
                listOf("111111111", "123", "123", "La contraseña debe tener al menos 4 caracteres"),
                listOf("111111111", "1234", "4321", "Las contraseñas no coinciden"))) {
            escribir(d, R.id.etRutAdmin, rut); escribir(d, R.id.etClaveAdmin, clave); escribir(d, R.id.etConfirmarClave, confirmar)
            pulsar(d, R.id.btnGuardar)
            assertEquals(aviso, toast())
        }
        // After every rejected attempt, the credentials flag is still false.
        assertEquals(false, leer("configuracion/admin/credencialesConfiguradas")!!.value)
    }

    @Test
    fun modoAdminYEntrarComoAdmin() {
        // J7 unlock admin mode (wrong password first), J8 enter as Admin
        Soporte.sembrarNegocio()
        val a = login()
        // The admin login button stays hidden until admin mode is unlocked.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnEntrarAdminNuevo)!!.visibility)
        pulsar(a, R.id.btnModoAdmin)
        val d = dialogo()
        escribir(d, R.id.etRutAdmin, "111111111"); escribir(d, R.id.etClaveAdmin, "9999")
        pulsar(d, R.id.btnIngresar)
        assertEquals("Credenciales incorrectas", toast())
        assertFalse(Soporte.negocioPrefs().getBoolean("modoAdminActivo", false))
        escribir(d, R.id.etClaveAdmin, "1234")
        pulsar(d, R.id.btnIngresar)
        assertEquals("Modo administrador activado", toast())
        assertTrue(Soporte.negocioPrefs().getBoolean("modoAdminActivo", false))
        // Once active, admin mode hides its own unlock button.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnModoAdmin)!!.visibility)
        pulsar(a, R.id.btnEntrarAdminNuevo)
        val main = abre(a, MainActivity::class.java)
        // Admin sessions store "admin" in place of a staff RUT, along with esAdmin.
        assertEquals(listOf("admin", "Admin", true), Soporte.negocioPrefs().let { listOf(it.getString("rutMesero", null), it.getString("rolUsuario", null), it.getBoolean("esAdmin", false)) })
        assertFalse(main.isFinishing)
    }

    @Test
    fun entrarComoPersonalErroresYSesionActiva() {
        // J9 checks: RUT format, empty password, unknown user, wrong password, "admin" typed as user; a session open elsewhere is taken over
        Soporte.sembrarNegocio()
        // Marks the Mesero as already active so the login raises the active-session dialog.
        FirebaseDatabase.getInstance().getReference("negocios/$NEGOCIO/usuarios/123456785/activo").setValue(true)
        val a = login()
        for ((rut, clave, aviso) in listOf(Triple("1234", "1234", "RUT inválido. Debe ser 1.234.567-8 o 12.345.678-9"),
                Triple("123456785", "", "Ingresa RUT y contraseña"), Triple("999999999", "1234", "Usuario no encontrado"),
                Triple("123456785", "9999", "Contraseña incorrecta"), Triple("admin", "9999", "Credenciales incorrectas"))) {
            entrar(a, rut, clave)
            assertEquals(aviso, toast())
        }
        entrar(a, "123456785", "1234")
        val d = dialogo()
        assertEquals("Sesión Activa", d.findViewById<TextView>(R.id.dialogTitle)!!.text)
        pulsar(d, R.id.btnAccept)
        abre(a, MainActivity::class.java)
        // Taking over the session leaves activo true. The session preferences hold the raw and
        // formatted RUT and the role.
        assertEquals(true, leer("usuarios/123456785/activo")!!.value)
        assertEquals(listOf("123456785", "12.345.678-5", "Mesero"), Soporte.negocioPrefs().let { p -> listOf("rutMesero", "rutFormateado", "rolUsuario").map { p.getString(it, null) } })
    }

    @Test
    fun crearUsuarioHastaElLimite() {
        // J10: empty fields, the fifth user on Black, then the limit dialog; Diamond allows more
        Soporte.sembrarNegocio()
        // Admin mode is switched on directly, so the user buttons are usable without unlocking it.
        Soporte.negocioPrefs().edit().putBoolean("modoAdminActivo", true).commit()
        val a = login()
        pulsar(a, R.id.btnUsuarioNormal)
        var d = dialogo()
        pulsar(d, R.id.btnCrear)
        assertEquals("Completa todos los campos", toast())
        escribir(d, R.id.etRut, "123456785"); escribir(d, R.id.etNombre, "Otro"); escribir(d, R.id.etClave, "9999")
        pulsar(d, R.id.btnCrear)
        // A duplicate RUT is refused, and the existing user's name is not overwritten.
        assertEquals(listOf("Ya existe un usuario con ese RUT", "Mesero Demo"), listOf(toast(), leer("usuarios/123456785/nombre")!!.value))
        escribir(d, R.id.etRut, "55555555k"); escribir(d, R.id.etNombre, "Cocina Dos"); escribir(d, R.id.etClave, "1234")
        // Index 2 is Cocina. RUTs ending in k are accepted.
        d.findViewById<Spinner>(R.id.spinnerRol)!!.setSelection(2)
        pulsar(d, R.id.btnCrear)
        assertEquals(listOf("Cocina Dos", "Cocina", "1234"), leer("usuarios/55555555k")!!.let { u -> listOf("nombre", "rol", "clave").map { u.child(it).value } })
        pulsar(a, R.id.btnUsuarioNormal)
        d = dialogo()
        assertEquals("Límite de Usuarios Alcanzado", d.findViewById<TextView>(R.id.dialogTitle)!!.text)
        // The seeded four users plus the new one make five, Black's cap, so the next attempt opens
        // the limit dialog.
        assertTrue(d.findViewById<TextView>(R.id.dialogMessage)!!.text.contains("límite máximo de 5 usuarios para la membresía Black"))
        FirebaseDatabase.getInstance().getReference("negocios/$NEGOCIO/membresia/tipoMembresia").setValue("Diamond")
        pulsar(a, R.id.btnUsuarioNormal)
        // After switching to Diamond, the same button opens the create dialog again.
        assertNotNull(dialogo().findViewById<View>(R.id.btnCrear))
    }

    @Test
    fun eliminarUsuarioBuscado() {
        // J11: filter the list, pick a user, two confirmations -> the node is removed
        Soporte.sembrarNegocio()
        Soporte.negocioPrefs().edit().putBoolean("modoAdminActivo", true).commit()
        val a = login()
        pulsar(a, R.id.btnUsuarioEliminar)
        val d = dialogo()
        val lista = d.findViewById<ListView>(R.id.listViewDialog)!!
        // The list starts with all four seeded users.
        assertEquals(4, lista.adapter.count)
        escribir(d, R.id.etBuscar, "Caja")
        // Filtering does not finish synchronously, so the count is polled until only the Caja
        // remains.
        esperarHasta { lista.adapter.count == 1 }
        lista.performItemClick(null, 0, 0); esperar()
        pulsar(dialogo(), R.id.btnAccept)
        // Deleting takes two confirmations, then the node is removed: 4 - 1 = 3 users remain.
        pulsar(dialogo(), R.id.btnAccept)
        assertEquals("Usuario Caja Demo eliminado correctamente", toast())
        assertFalse(leer("usuarios/222222222")!!.exists())
        assertEquals(3, leer("usuarios")!!.childrenCount)
    }

    @Test
    fun cambiarClaveDePersonalYDeAdmin() {
        // J12: empty fields, new password too short / not confirmed, wrong current one; then staff and admin
        Soporte.sembrarNegocio()
        val login = login()
        pulsar(login, R.id.btnCambiarClave)
        var a: Activity = abre(login, CambiarClaveActivity::class.java)
        fun cambiar(rut: String, actual: String, nueva: String, confirmar: String) {
            for ((id, t) in listOf(R.id.etUsuario to rut, R.id.etClaveActual to actual, R.id.etNuevaClave to nueva, R.id.etConfirmarClave to confirmar))
                escribir(a.window.decorView, id, t)
            pulsar(a, R.id.btnGuardar)
        }
        // Checked in order: an empty field, a short new password, a confirmation that differs, and
        // a wrong current password.
        for ((datos, aviso) in listOf(listOf("123456785", "", "5678", "5678") to "Completa todos los campos",
                listOf("123456785", "1234", "567", "567") to "La nueva clave debe tener al menos 4 caracteres",
                listOf("123456785", "1234", "5678", "5679") to "La confirmación no coincide",
                listOf("123456785", "0000", "5678", "5678") to "Contraseña actual incorrecta")) {
            cambiar(datos[0], datos[1], datos[2], datos[3])
            assertEquals(aviso, toast())
        }
        cambiar("123456785", "1234", "5678", "5678")
        assertEquals("5678", leer("usuarios/123456785/clave")!!.value)
        // A successful change returns to LoginActivity.
        a = abre(a, LoginActivity::class.java)
        pulsar(a, R.id.btnCambiarClave)
        a = abre(a, CambiarClaveActivity::class.java)
        // The admin RUT goes through the same screen but updates configuracion/admin/clave instead
        // of a user node.
        cambiar("111111111", "1234", "9876", "9876")
        assertEquals("9876", leer("configuracion/admin/clave")!!.value)
        abre(a, LoginActivity::class.java)
    }
}
