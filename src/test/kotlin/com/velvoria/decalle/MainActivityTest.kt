/*
 * Drives MainActivity under Robolectric against a Firebase database and preferences that Soporte
 * resets and seeds. Each test sets up a session in both local preferences and the user's database
 * node, opens the activity with abrir, then changes the database or presses Back and buttons.
 * After each step, Soporte.esperar lets listeners deliver before checking dialogs, started
 * intents, preferences and stored values. Every controller is recorded in abiertas, so the @After
 * step can destroy whatever a test left alive; fueAlLogin destroys its own activity once it has
 * checked the finish.
 */
package com.velvoria.decalle

import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.FirebaseDatabase
import com.velvoria.decalle.Fragments.AgregarProductoContainerFragment
import com.velvoria.decalle.Fragments.ComandasFragment
import com.velvoria.decalle.Fragments.EntregadosFragment
import com.velvoria.decalle.Fragments.ProductosFragment
import com.velvoria.decalle.Fragments.TotalesComandasFragment
import com.velvoria.decalle.Login.LoginActivity
import com.velvoria.decalle.Login.MembresiaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** MainActivity, the shell: tabs per role, log out (J15), forced logout (J16), membership gate (J17), active users (J19). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Runs before each test; tests that loop over cases call Soporte.reiniciar again for each
     * case, because an earlier case deletes data and preferences.
     */
    @Before fun limpiar() = Soporte.reiniciar()

    /**
     * fueAlLogin also looks up an activity's controller here, so any activity it checks must have
     * been opened through abrir, or first() throws.
     */
    private val abiertas = mutableListOf<ActivityController<MainActivity>>()

    /** Activities are destroyed as the host would, so their database listeners don't outlive the test. */
    @After fun cerrar() = abiertas.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /**
     * Paths are relative to the seeded business, so ref("usuarios/X") addresses
     * negocios/<NEGOCIO>/usuarios/X.
     */
    private fun ref(ruta: String) = FirebaseDatabase.getInstance().getReference("negocios/${Soporte.NEGOCIO}/$ruta")

    /**
     * setup() carries the activity through create, start and resume; the wait afterwards lets the
     * database listeners attached at startup deliver before any assertion.
     */
    private fun abrir(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { abiertas += it; Soporte.esperar() }.get()

    /** The next activity started, past the system's permission request. */
    private fun siguiente(a: MainActivity): Intent? =
        generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component != null }

    /** The dialog showing over this activity (activities left by other tests may show their own). */
    private fun dialogo(a: MainActivity): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        // Follows the dialog's context through each ContextWrapper's baseContext until a
        // non-wrapper yields null, and matches the activity by identity. lastOrNull picks the most
        // recently shown match.
        it.isShowing && generateSequence(it.context) { c -> (c as? ContextWrapper)?.baseContext }.any { c -> c === a }
    }

    /**
     * Yields null when there is no dialog or no title view, so a title check fails as an assertion
     * instead of throwing.
     */
    private fun titulo(d: Dialog?) = d?.findViewById<TextView>(R.id.dialogTitle)?.text?.toString()

    /**
     * Waits after the click, so the database writes and navigation the button triggers have
     * settled before the caller asserts.
     */
    private fun pulsar(d: Dialog, id: Int) { d.findViewById<View>(id).performClick(); Soporte.esperar() }

    /** A staff session as completarLogin + guardarFcmTokenYContinuar leave it, on this device. */
    private fun sesionActiva(rol: String, rut: String) {
        Soporte.sesion(rol, rut)
        // commit() writes synchronously, so sessionId is stored before the activity reads it.
        Soporte.negocioPrefs().edit().putString("sessionId", "s1").commit()
        // The database node mirrors the local sessionId "s1" with activo true;
        // sesionForzadaACerrar later breaks this match to force a logout.
        ref("usuarios/$rut").updateChildren(mapOf("activo" to true, "sessionId" to "s1", "fcmToken" to "tk"))
        Soporte.esperar()
    }

    /** Double Back on the home screen, then "Cerrar sesión" -> accept. */
    private fun cerrarSesion(a: MainActivity) {
        // Advances the main clock 2.1 s first, so the two presses below form a fresh pair even
        // when this runs twice in one test.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        a.onBackPressedDispatcher.onBackPressed()
        a.onBackPressedDispatcher.onBackPressed()
        val d = dialogo(a)!!
        assertEquals("Cerrar sesión", titulo(d))
        pulsar(d, R.id.btnAccept)
    }

    /** The activity finished into the login with only negocioActual kept; the host then destroys it. */
    private fun fueAlLogin(a: MainActivity) {
        val i = siguiente(a)!!
        assertEquals(LoginActivity::class.java.name, i.component!!.className)
        // Exactly new task plus clear task, so the login replaces the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, i.flags)
        // Comparing all() with a one-entry map shows that every other key, sessionId included, was
        // removed.
        assertEquals(mapOf("negocioActual" to Soporte.NEGOCIO), Soporte.negocioPrefs().all)
        assertTrue(a.isFinishing)
        // Robolectric does not destroy a finishing activity by itself, so its controller is driven
        // to destroy here.
        abiertas.first { it.get() === a }.pause().stop().destroy()
    }

    @Test
    fun cadaRolVeSusPestanasSuPrimeraPantallaYSuBanner() {
        Soporte.sembrarNegocio()
        val todas = listOf(R.id.nav_comanda, R.id.nav_agregados, R.id.nav_nuevo_producto, R.id.nav_entregados, R.id.nav_inventario)
        val casos = mapOf(
            "Admin" to Triple(todas, ProductosFragment::class.java, "Admin Demo"),
            "Caja" to Triple(todas - R.id.nav_nuevo_producto, ProductosFragment::class.java, "Caja: Caja Demo"),
            "Mesero" to Triple(listOf(R.id.nav_comanda, R.id.nav_agregados), ProductosFragment::class.java, "Mesero(a): Mesero Demo"),
            "Cocina" to Triple(listOf(R.id.nav_agregados), ComandasFragment::class.java, "Cocina: Cocina Demo"),
            "Barra" to Triple(listOf(R.id.nav_agregados), ComandasFragment::class.java, "Barra: Barra Demo"))
        for ((rol, esperado) in casos) {
            Soporte.sesion(rol)
            val a = abrir()
            val menu = a.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
            // Visible item ids are compared in menu order; the role passed as message names the
            // failing case.
            assertEquals(rol, esperado.first, (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId })
            assertEquals(rol, esperado.second, a.supportFragmentManager.findFragmentById(R.id.contenedorFragmento)!!.javaClass)
            assertEquals(esperado.third, a.findViewById<TextView>(R.id.tvModoAdmin).text.toString())
            // The floating force option shows only for Admin.
            assertEquals(rol == "Admin", a.findViewById<View>(R.id.btnOpcionForzar).visibility == View.VISIBLE)
            assertNull(rol, dialogo(a)) // membership far from its end: no warning
        }
        // the Admin's tabs each open their screen
        Soporte.sesion("Admin")
        val a = abrir()
        val nav = a.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // nav_comanda comes last, so the return to the starting tab is checked after leaving it.
        for ((id, clase) in listOf(R.id.nav_agregados to ComandasFragment::class.java,
                R.id.nav_nuevo_producto to AgregarProductoContainerFragment::class.java,
                R.id.nav_entregados to EntregadosFragment::class.java, R.id.nav_inventario to TotalesComandasFragment::class.java,
                R.id.nav_comanda to ProductosFragment::class.java)) {
            // Setting selectedItemId runs the same selection listener as a tap.
            nav.selectedItemId = id
            Soporte.esperar()
            assertEquals(clase, a.supportFragmentManager.findFragmentById(R.id.contenedorFragmento)!!.javaClass)
        }
    }

    /** J15: a waiter logs out with a double Back; the session is closed remotely and only negocioActual stays. */
    @Test
    fun meseroCierraSesion() {
        Soporte.sembrarNegocio()
        sesionActiva("Mesero", "123456785")
        val a = abrir()
        cerrarSesion(a)
        fueAlLogin(a)
        // Logout is also checked remotely: activo is turned off and fcmToken is overwritten.
        assertEquals(false, Soporte.leer("usuarios/123456785/activo")!!.value)
        assertEquals("", Soporte.leer("usuarios/123456785/fcmToken")!!.value)
    }

    @Test
    fun cajaNoSaleConComandasPagadasSinCerrar() {
        Soporte.sembrarNegocio()
        sesionActiva("Caja", "222222222")
        // A paid order charged by this cashier and not yet closed in a summary; this is what
        // blocks the logout.
        ref("comandas/123456785/7").setValue(mapOf("id" to "7", "numero" to "7", "estado" to "pagado",
            "cajeroId" to "222222222", "cerradaEnResumen" to false))
        Soporte.esperar()
        val a = abrir()
        cerrarSesion(a)
        assertEquals("Cierre de caja pendiente", titulo(dialogo(a)))
        // While blocked, no activity starts and the local sessionId is kept.
        assertNull(siguiente(a))
        assertEquals("s1", Soporte.negocioPrefs().getString("sessionId", null))

        // Once the order is marked closed, the second attempt goes through and sets cajaCerrada.
        ref("comandas/123456785/7/cerradaEnResumen").setValue(true)
        Soporte.esperar()
        cerrarSesion(a)
        fueAlLogin(a)
        assertEquals(true, Soporte.leer("usuarios/222222222/cajaCerrada")!!.value)
        assertEquals(false, Soporte.leer("usuarios/222222222/activo")!!.value)
    }

    /** J16: user removed, signed in elsewhere, closed remotely, business closed -> dialog -> login; Caja stays when the business closes. */
    @Test
    fun sesionForzadaACerrar() {
        // Each case pairs the expected dialog title with a database change applied only after the
        // activity is open.
        val casos = listOf<Pair<String, () -> Unit>>(
            "Sesión Cerrada" to { ref("usuarios/123456785").removeValue() },
            "Sesión Cerrada" to { ref("usuarios/123456785/sessionId").setValue("s2") },
            "Sesión Cerrada" to { ref("usuarios/123456785/activo").setValue(false) },
            "Negocio Cerrado" to { ref("negocioCerrado").setValue(true) })
        for ((esperado, cambio) in casos) {
            Soporte.reiniciar()
            Soporte.sembrarNegocio()
            sesionActiva("Mesero", "123456785")
            val a = abrir()
            // No dialog shows before the change, so the one found afterwards comes from the
            // change.
            assertNull(dialogo(a))
            cambio()
            Soporte.esperar()
            val d = dialogo(a)!!
            assertEquals(esperado, titulo(d))
            pulsar(d, R.id.btnAccept)
            fueAlLogin(a)
        }
        Soporte.reiniciar()
        Soporte.sembrarNegocio()
        sesionActiva("Caja", "222222222")
        val caja = abrir()
        // The same business closure that ends a waiter's session leaves a Caja session running
        // without a dialog.
        ref("negocioCerrado").setValue(true)
        Soporte.esperar()
        assertNull(dialogo(caja))
        assertFalse(caja.isFinishing)
    }

    /** J17: expired -> "vencida" and a blocking dialog; 3 and 10 days left -> warnings with Renovar. */
    @Test
    fun membresiaVencidaYAvisos() {
        val dia = 86_400_000L
        val hora = 3_600_000L
        // Offsets in milliseconds from now: one hour past, or 3 and 10 days plus an hour. The
        // extra hour keeps the time left above the whole day count while the test runs.
        for ((fin, texto) in listOf(-hora to null, 3 * dia + hora to "vence en 3 días", 10 * dia + hora to "vencerá en 10 días")) {
            Soporte.reiniciar()
            Soporte.sembrarNegocio(mapOf("estado" to "activa", "tipoMembresia" to "Black", "fechaFin" to System.currentTimeMillis() + fin))
            Soporte.sesion("Mesero")
            val a = abrir()
            val d = dialogo(a)!!
            if (texto == null) {
                assertEquals("Membresía Vencida", titulo(d))
                // On seeing the end date passed, the activity writes estado back as "vencida".
                assertEquals("vencida", Soporte.leer("membresia/estado")!!.value)
                // Back is sent as both down and up; the dialog still showing means Back cannot
                // dismiss it.
                for (accion in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) d.dispatchKeyEvent(KeyEvent(accion, KeyEvent.KEYCODE_BACK))
                assertTrue(d.isShowing)
                pulsar(d, R.id.btnAccept)
                fueAlLogin(a)
            } else {
                assertEquals("Aviso de Membresía", titulo(d))
                assertTrue(d.findViewById<TextView>(R.id.dialogMessage).text.contains(texto))
                assertEquals("activa", Soporte.leer("membresia/estado")!!.value)
                // In a warning, btnCancel is the renew action; it opens MembresiaActivity with the
                // business id as negocioId.
                pulsar(d, R.id.btnCancel)
                val i = siguiente(a)!!
                assertEquals(MembresiaActivity::class.java.name, i.component!!.className)
                assertEquals(Soporte.NEGOCIO, i.getStringExtra("negocioId"))
            }
        }
    }

    /** J19: the admin's floating option lists the active users, Caja with its till state. */
    @Test
    fun adminVeUsuariosActivos() {
        Soporte.sembrarNegocio()
        // Two users are marked active, which gives the count of 2 in the title.
        ref("usuarios/123456785/activo").setValue(true)
        ref("usuarios/222222222/activo").setValue(true)
        Soporte.sesion("Admin")
        val a = abrir()
        // Both floating buttons are clicked in this order; the 300 ms idle lets work posted by the
        // clicks run before the dialog is looked up.
        a.findViewById<View>(R.id.btnBuscarActualizacion).performClick()
        a.findViewById<View>(R.id.btnOpcionForzar).performClick()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        val d = dialogo(a)!!
        assertEquals("Usuarios Activos (2)", titulo(d))
        val lista = d.findViewById<ListView>(R.id.listViewDialog).adapter
        // Entries read "name - role" in this order; the Caja entry carries an extra marker for its
        // till state.
        assertEquals(listOf("Mesero Demo - Mesero", "Caja Demo - Caja 🔓"), (0 until lista.count).map { lista.getItem(it) })
    }
}
