/*
 * Starts the app from its package's launch intent, as a launcher would, then follows each activity
 * the current one starts until none is left, and reports where it landed with a screenshot. NATIVE
 * graphics mode lets Soporte.captura draw real pixels. With nothing seeded, the start must end on
 * SuperAdminActivity. With a seeded business and a Mesero session, it must end on MainActivity
 * with some text on screen.
 */
package com.velvoria.decalle

import android.app.Activity
import com.velvoria.decalle.Login.SuperAdminActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** J1: the app's start as Android runs it: the MAIN/LAUNCHER activity, 2.5 s of splash, then where it lands. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /**
     * Each test starts from an empty database and cleared prefs, which the fresh-install case
     * depends on.
     */
    @Before fun limpiar() = Soporte.reiniciar()

    /** Follows the chain of started activities from the launcher, as the host would, and returns the last. */
    private fun arrancar(): Activity {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LauncherActivity::class.java.name, launch.component!!.className)
        var actual: Activity = Robolectric.buildActivity(LauncherActivity::class.java, launch).setup().get()
        // Idling 2.5 seconds runs the splash's delayed step; a plain esperar would leave it
        // queued.
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS)
        while (true) {
            // nextStartedActivity removes the intent it returns, so each call yields the next one
            // and null ends the loop.
            val siguiente = shadowOf(actual).nextStartedActivity ?: break
            // continue asks again, so an intent without a component is dropped and the next
            // started intent is examined.
            if (siguiente.component == null) continue // e.g. the system's permission request
            @Suppress("UNCHECKED_CAST")
            val clase = Class.forName(siguiente.component!!.className) as Class<Activity>
            // Each hop is built with the intent that started it, so its extras arrive; the
            // activity before it is left as it is.
            actual = Robolectric.buildActivity(clase, siguiente).setup().get()
            Soporte.esperar()
        }
        return actual
    }

    private fun informar(a: Activity, nombre: String) {
        val png = Soporte.captura(a, nombre)
        println("START lands on ${a.javaClass.name}: ${Soporte.textos(a.window.decorView)} (screenshot: $png)")
    }

    @Test
    fun instalacionNuevaLlegaAVincularDispositivo() {
        val a = arrancar()
        informar(a, "start-fresh")
        assertEquals(SuperAdminActivity::class.java, a.javaClass)
    }

    @Test
    fun sesionGuardadaLlegaAMainActivity() {
        Soporte.sembrarNegocio()
        Soporte.sesion("Mesero")
        val a = arrancar()
        informar(a, "start-session")
        assertEquals(MainActivity::class.java, a.javaClass)
        assertTrue(Soporte.textos(a.window.decorView).isNotEmpty())
    }
}
