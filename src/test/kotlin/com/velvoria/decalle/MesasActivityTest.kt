/*
 * Drives the table editor under Robolectric: it seeds a business and a Mesero session, stores one
 * table, opens MesasActivity, drags one table and taps another. The drag is checked by reading the
 * saved node back. The tap is checked by confirming its dialog and following the started intent
 * into MainActivity, whose ProductosFragment must carry the chosen table id. Soporte.esperar
 * follows each write or gesture so the database callbacks, which arrive on the main looper, have
 * run before anything is asserted.
 */
package com.velvoria.decalle

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.firebase.database.FirebaseDatabase
import com.velvoria.decalle.Fragments.ProductosFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J47: the table editor. Nothing in the app starts it, so the test starts it as its manifest entry allows. */
@RunWith(RobolectricTestRunner::class)
class MesasActivityTest {

    @Test
    fun arrastraGuardaYTocarAbreComandaDeLaMesa() {
        Soporte.reiniciar()
        Soporte.sembrarNegocio()
        Soporte.sesion("Mesero")
        val mesas = FirebaseDatabase.getInstance().getReference("mesasPorMesero/123456785")
        // Mesa3 is written before the activity opens, so the screen must pick it up from the
        // database together with its stored position.
        mesas.child("Mesa3").setValue(mapOf("id" to "Mesa3", "nombre" to "Mesa 3", "x" to 300.0, "y" to 10.0))
        Soporte.esperar()
        val a = Robolectric.buildActivity(MesasActivity::class.java).setup().get()
        Soporte.esperar()
        val layout = a.findViewById<ViewGroup>(R.id.layoutMesas)
        // The test expects ten children, with the stored Mesa3 third and placed at its saved x of
        // 300.
        assertEquals(10, layout.childCount)
        assertEquals(300f, layout.getChildAt(2).x)

        // Each (action, x) pair becomes one MotionEvent sent to the view's dispatchTouchEvent,
        // always at y 100 with downTime 0 and the current uptime as event time.
        fun toque(v: View, vararg pasos: Pair<Int, Float>) = pasos.forEach { (accion, x) ->
            v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), accion, x, 100f, 0))
        }
        // DOWN at 100, MOVE to 140 and UP at 140 make a 40-pixel drag, which the test expects to
        // save Mesa1's position rather than open the table.
        toque(layout.getChildAt(0), MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 140f)
        Soporte.esperar()
        var guardada: Any? = null
        // get() reads the node once; numbers come back as Long, which is why the expected map
        // holds 90L and 50L.
        mesas.child("Mesa1").get().addOnSuccessListener { guardada = it.value }
        Soporte.esperar()
        assertEquals(mapOf("id" to "Mesa1", "nombre" to "Mesa 1", "x" to 90L, "y" to 50L), guardada)

        // DOWN and UP at the same x is a tap with no movement; the latest dialog's positive button
        // then confirms opening Mesa2.
        toque(layout.getChildAt(1), MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_UP to 100f)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Soporte.esperar()
        val i = shadowOf(a).nextStartedActivity
        assertEquals("Mesa2" to "Mesa 2", i.getStringExtra("mesaId") to i.getStringExtra("mesaNombre"))
        // MainActivity is built with the very intent the editor started, so its mesaId and
        // mesaNombre extras reach the fragment.
        val main = Robolectric.buildActivity(MainActivity::class.java, i).setup()
        Soporte.esperar()
        val productos = main.get().supportFragmentManager.findFragmentById(R.id.contenedorFragmento) as ProductosFragment
        assertEquals("Mesa2", productos.requireArguments().getString("mesaId"))
        // Destroying MainActivity removes its database listeners before the next test runs.
        main.pause().stop().destroy()
    }
}
