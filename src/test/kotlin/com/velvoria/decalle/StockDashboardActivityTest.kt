/*
 * Opens StockDashboardActivity the way a cashier reaches it: a click on btnRevisarStock in
 * MainActivity, then the activity is built from the intent that click started. The tests read the
 * three counter TextViews, set the low-stock limit through its dialog, add stock to a bread from a
 * long-pressed row, and check what lands in the database. limite and aceptar share one dialog
 * layout, whose field is etBuscar and whose error shows on tilBuscar.
 */
package com.velvoria.decalle

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** J25: the stock dashboard opened from the catalogue's btnRevisarStock. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StockDashboardActivityTest {

    /**
     * Assigned in abrir, which runs before each test.
     */
    private lateinit var s: StockDashboardActivity

    @Before fun abrir() {
        // 222222222 is the seeded Caja, so the session matches a real staff member.
        Soporte.reiniciar(); Soporte.sembrarNegocio(); Soporte.sesion("Caja", "222222222")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Soporte.esperar()
        main.findViewById<View>(R.id.btnRevisarStock).performClick()
        s = Robolectric.buildActivity(StockDashboardActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Soporte.esperar()
    }

    /**
     * The order is out of stock, low stock, normal stock, matching the expected lists below.
     */
    private fun contadores() = listOf(R.id.tvCountSinStock, R.id.tvCountStockBajo, R.id.tvCountStockNormal).map { s.findViewById<TextView>(it).text.toString() }

    /** Types into the dialog's field and presses its accept button; returns the dialog. */
    private fun aceptar(d: Dialog, valor: String): Dialog {
        d.findViewById<EditText>(R.id.etBuscar).setText(valor)
        d.findViewById<View>(R.id.btnAccept).performClick(); Soporte.esperar()
        return d
    }

    private fun limite(valor: String): Dialog {
        s.findViewById<View>(R.id.btnConfigLimite).performClick(); Soporte.esperar()
        // getLatestDialog is the one btnConfigLimite has just opened.
        return aceptar(ShadowDialog.getLatestDialog(), valor)
    }

    @Test
    fun j25CuentaFijaLimiteYAgregaStock() {
        // With the seeded data and no stored limit, the test expects both products counted as
        // normal.
        assertEquals(listOf("0", "0", "2"), contadores())
        limite("30")
        // The limit is stored as a number, which reads back as Long 30.
        assertEquals(30L, Soporte.leer("configuracion/limite_stock_bajo")!!.value)
        assertEquals(listOf("0", "1", "1"), contadores()) // Bebida (24) is now low
        val rv = s.findViewById<RecyclerView>(R.id.rvStockAsociados)
        // measure(0, 0) passes unspecified specs; the layout then binds rows, so a view holder
        // exists at position 0.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick(); Soporte.esperar()
        aceptar(ShadowDialog.getLatestDialog(), "10")
        // The seeded pan1 has stock 50, so adding 10 from the first row's dialog gives 60.
        assertEquals(60L, Soporte.leer("panes/pan1/stock")!!.value)
        s.findViewById<View>(R.id.btnVolver).performClick()
        // Volver finishes the dashboard.
        assertTrue(s.isFinishing)
    }

    @Test
    fun j25LimiteFueraDeRangoNoSeGuarda() {
        // Both values fall just outside the range the messages name, above 0 and at most 100, and
        // each must show its own error.
        for ((valor, error) in listOf("0" to "El límite debe ser mayor a 0", "101" to "Máximo 100 unidades")) {
            val d = limite(valor)
            assertEquals(error, d.findViewById<TextInputLayout>(R.id.tilBuscar).error.toString())
            assertTrue(d.isShowing)
            // Dismissing the rejected dialog leaves nothing showing when the next value opens a
            // new one.
            d.dismiss()
        }
        // The node was never written, so neither rejected value reached the database.
        assertEquals(null, Soporte.leer("configuracion/limite_stock_bajo")!!.value)
    }
}
