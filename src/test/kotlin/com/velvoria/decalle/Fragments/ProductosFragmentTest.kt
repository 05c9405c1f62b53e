/*
 * Drives the order screen through MainActivity under Robolectric, against a business seeded fresh
 * before each test. Each test opens the activity with a role, then clicks catalogue rows, dialogs
 * and the cart. It then checks what reached the database: stock, order nodes, barcodes and prices.
 * It also checks what the lists and headers show. The helpers lay each RecyclerView out before
 * reading rows, and they call Soporte.esperar after every action so that callbacks land before the
 * asserts. Some steps deliberately skip that call so the cached catalogue can be seen before the
 * database answers.
 */
package com.velvoria.decalle.Fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvoria.decalle.Dialogos.DialogProductoEncontrado
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.R
import com.velvoria.decalle.Soporte
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** J21-J24, J26: the catalogue and order cart (nav_comanda) reached through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProductosFragmentTest {

    /**
     * Reset and reseed before every test so stock counts such as 24 bottles and 50 pans always
     * start from the same values.
     */
    @Before fun preparar() { Soporte.reiniciar(); Soporte.sembrarNegocio() }

    /**
     * The role is set before the activity is built, so MainActivity is created and set up already
     * signed in with that role. An optional intent carries extras such as the table.
     */
    private fun abrir(rol: String, intent: Intent? = null): MainActivity {
        Soporte.sesion(rol)
        val a = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        Soporte.esperar()
        return a
    }

    /** Lays the list out so its rows exist, as on screen. */
    private fun lista(a: Activity, id: Int): RecyclerView = a.findViewById<RecyclerView>(id).apply {
        // Measures the list 1080 wide and at most 4000 tall, then lays it out. Without this,
        // findViewHolderForAdapterPosition returns null, because Robolectric never draws the rows.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
    }

    /**
     * The !! turns a row that was not laid out into an immediate test failure rather than a null
     * later on.
     */
    private fun fila(a: Activity, id: Int, pos: Int) = lista(a, id).findViewHolderForAdapterPosition(pos)!!.itemView

    /**
     * Switches tabs through the bottom bar as a user would, then waits so the fragment change and
     * its loads finish.
     */
    private fun tab(a: MainActivity, id: Int) {
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        Soporte.esperar()
    }

    /**
     * Reads stock as Number because the database can hand back Long or Double.
     */
    private fun stock(ruta: String) = (Soporte.leer(ruta)?.value as Number).toInt()

    /** The barcode menu: "Ingresar código manualmente", the code, then the purpose (0 nuevo, 1 existente, 2 buscar). */
    private fun codigoManual(a: Activity, codigo: String, proposito: Int) {
        // btnBar opens the first menu, and item 1 is the manual entry. The latest AlertDialog's
        // custom view is the code's EditText. After OK, a third list asks for the purpose.
        a.findViewById<View>(R.id.btnBar).performClick(); Soporte.esperar()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); Soporte.esperar()
        val d = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(d).view as EditText).setText(codigo)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); Soporte.esperar()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(proposito); Soporte.esperar()
    }

    @Test
    fun j21CatalogoBuscaFiltraCambiaVistaYUsaLaCache() {
        val a = abrir("Mesero")
        a.findViewById<EditText>(R.id.etBuscar).setText("lata")
        // Searching "lata" keeps the drink, whose description is "Lata", and drops the completo,
        // so search matches more than the title.
        assertEquals(listOf("Bebida 350cc"), Soporte.textos(lista(a, R.id.rvProductos)).filter { it in listOf("Bebida 350cc", "Completo italiano") })
        assertEquals(3, lista(a, R.id.rvCategorias).adapter!!.itemCount) // Todos, Completos, Bebidas
        fila(a, R.id.rvCategorias, 1).performClick()
        // Advances the main looper 300 ms so delayed work posted by the category click runs before
        // the selected title is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals("Completos", a.findViewById<TextView>(R.id.tvCategoriaSeleccionada).text.toString())
        assertTrue("Completo italiano" in Soporte.textos(lista(a, R.id.rvProductos)))
        assertEquals(1, lista(a, R.id.rvProductos).adapter!!.itemCount)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnRevisarStock).visibility) // no stock dashboard for Mesero
        a.findViewById<View>(R.id.btnCambiarVista).performClick()
        // Price text can carry a non-breaking space from currency formatting, so it is normalised
        // before matching "Precio: $2.500".
        assertTrue("Precio: $2.500" in Soporte.textos(lista(a, R.id.rvProductos)).map { it.replace('\u00a0', ' ') })
        // The layout choice is saved in the "config" preferences, so it survives the fragment.
        assertTrue(a.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("vistaVertical", false))
        // Back on the tab, the catalogue shows from the cache before the database answers.
        tab(a, R.id.nav_agregados)
        // The tab is changed without waiting, so no database reply is delivered yet. Only the
        // fragment transaction is forced.
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_comanda
        a.supportFragmentManager.executePendingTransactions()
        // Two products and no loading overlay prove the list came from the cache, not from the
        // database.
        assertEquals(2, a.findViewById<RecyclerView>(R.id.rvProductos).adapter!!.itemCount)
        assertEquals(View.GONE, a.findViewById<View>(R.id.cargandoOverlay).visibility)
    }

    @Test
    fun j22CarritoReservaStockYLoDevuelve() {
        val a = abrir("Mesero")
        // Tapping the row itself, not btnAgregar, opens the quantity dialog.
        fila(a, R.id.rvProductos, 1).performClick(); Soporte.esperar() // Bebida: DialogProductoEncontrado
        val dlg = a.supportFragmentManager.findFragmentByTag("DialogProductoEncontrado") as DialogProductoEncontrado
        dlg.requireView().findViewById<View>(R.id.btnAumentarCantidad).performClick()
        dlg.requireView().findViewById<View>(R.id.btnAgregarCarrito).performClick(); Soporte.esperar()
        // One increment gives a quantity of 2, reserved at once: 24 - 2 = 22.
        assertEquals(22, stock("productos/p2/stock"))
        assertEquals("2", fila(a, R.id.rvSeleccionados, 1).findViewById<TextView>(R.id.tvCantidad).text.toString())
        // Two decrements return both units: back to 24, and the cart is left with only its header
        // row.
        fila(a, R.id.rvSeleccionados, 1).findViewById<View>(R.id.btnMenosSel).performClick(); Soporte.esperar()
        fila(a, R.id.rvSeleccionados, 1).findViewById<View>(R.id.btnMenosSel).performClick(); Soporte.esperar()
        assertEquals(24, stock("productos/p2/stock"))
        assertEquals(1, lista(a, R.id.rvSeleccionados).adapter!!.itemCount) // only the header
        fila(a, R.id.rvProductos, 0).findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar()
        // One completo takes one pan: 50 goes to 49.
        assertEquals(49, stock("panes/pan1/stock"))
        // A reference to the row's stock TextView is kept so it can be checked after the fragment
        // is left.
        val filaDejada = fila(a, R.id.rvProductos, 0).findViewById<TextView>(R.id.tvStock)
        tab(a, R.id.nav_agregados) // leaving the catalogue returns what the cart holds
        // Leaving the tab returns the reserved pan: back to 50. The old row still shows 49 because
        // it stopped listening.
        assertEquals(50, stock("panes/pan1/stock"))
        assertEquals("Stock: 49", filaDejada.text.toString()) // rows left behind stop listening
    }

    @Test
    fun j22DialogoDeProductoAlGirarLaPantalla() {
        Soporte.sesion("Mesero")
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        Soporte.esperar()
        fila(c.get(), R.id.rvProductos, 1).performClick(); Soporte.esperar()
        // Recreating the activity drops the open product dialog rather than restoring it, while
        // the catalogue reloads with both products.
        c.recreate(); Soporte.esperar()
        assertNull(c.get().supportFragmentManager.findFragmentByTag("DialogProductoEncontrado"))
        assertEquals(2, lista(c.get(), R.id.rvProductos).adapter!!.itemCount)
    }

    @Test
    fun j22StockInsuficienteAbortaEIlimitadoNoReserva() {
        // No pans and 6 pans per completo, so even one completo cannot be served.
        Soporte.leer("panes/pan1/stock")!!.ref.setValue(0)
        Soporte.leer("productos/p1/cantidadPanPorUnidad")!!.ref.setValue(6)
        // p3 uses esStockIlimitado with stock 0 to show that unlimited products are added without
        // touching stock.
        Soporte.leer("productos/p3")!!.ref.setValue(mapOf("id" to "p3", "titulo" to "Café", "descripcion" to "Taza",
            "precio" to 1000.0, "stock" to 0, "categoria" to "cafe caliente", "esStockIlimitado" to true,
            "panAsociadoId" to "", "panAsociadoNombre" to "Ilimitado", "cantidadPanPorUnidad" to 1))
        val a = abrir("Mesero")
        fila(a, R.id.rvProductos, 0).findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar()
        // The add is refused. Stock stays at 0 and the cart keeps only its header (itemCount 1).
        assertEquals("Stock insuficiente para 1 unidad(es)", ShadowToast.getTextOfLatestToast())
        assertEquals(0, stock("panes/pan1/stock"))
        assertEquals(1, lista(a, R.id.rvSeleccionados).adapter!!.itemCount)
        fila(a, R.id.rvProductos, 2).findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar()
        assertEquals("Café", fila(a, R.id.rvSeleccionados, 1).findViewById<TextView>(R.id.tvNombre).text.toString())
        // Adding the unlimited product leaves its stock at 0; nothing is reserved.
        assertEquals(0, stock("productos/p3/stock"))
        // back on the tab, a product added from the cache before the database answers stays in the cart
        tab(a, R.id.nav_agregados)
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_comanda
        a.supportFragmentManager.executePendingTransactions()
        // Added from the cached list before the database replies. The next esperar delivers the
        // reply, and the assert shows it does not wipe the cart.
        fila(a, R.id.rvProductos, 2).findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar()
        assertEquals("Café", fila(a, R.id.rvSeleccionados, 1).findViewById<TextView>(R.id.tvNombre).text.toString())
        // 25 pans at 6 per completo are 4 whole completos: the dialog shows and allows 4
        Soporte.leer("panes/pan1/stock")!!.ref.setValue(25); Soporte.esperar()
        fila(a, R.id.rvProductos, 0).performClick(); Soporte.esperar()
        val dlg = (a.supportFragmentManager.findFragmentByTag("DialogProductoEncontrado") as DialogProductoEncontrado).requireView()
        assertEquals("Stock: 4", dlg.findViewById<TextView>(R.id.tvStockProducto).text.toString())
        repeat(5) { dlg.findViewById<View>(R.id.btnAumentarCantidad).performClick() }
        // Five increments stop at the limit of 4. The quantity is shown padded to two digits,
        // "04".
        assertEquals("04", dlg.findViewById<TextView>(R.id.tvCantidad).text.toString())
    }

    @Test
    fun j23ComandaNuevaLlegaAlTableroYSeEdita() {
        // MainActivity opened for a table, as MesasActivity does
        val a = abrir("Mesero", Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("mesaId", "m3").putExtra("mesaNombre", "Mesa 3"))
        // Row 1 is the drink. The mesaNombre extra fills the cart header before anything is typed.
        fila(a, R.id.rvProductos, 1).findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar()
        val cab = fila(a, R.id.rvSeleccionados, 0)
        assertEquals("Mesa 3", cab.findViewById<EditText>(R.id.etClienteMesa).text.toString())
        cab.findViewById<EditText>(R.id.etCliente).setText("Ana")
        cab.findViewById<View>(R.id.btnGuardarComanda).performClick(); Soporte.esperar()
        // The first saved order is number 1, stored under comandas/123456785, the key the seeded
        // Mesero's orders use.
        val c = Soporte.leer("comandas/123456785/1")!!
        assertEquals(listOf("1", "1", "m3", "pendiente", "pendiente", "Ana"), listOf("id", "numero", "mesaId", "estado", "estadoBarra", "cliente").map { c.child(it).value })
        // Total 1200 is one drink at its seeded price of 1.200.
        assertEquals(1200.0, (c.child("total").value as Number).toDouble(), 0.0)
        // Saving keeps the reservation: 24 - 1 = 23 stays taken instead of being returned as on
        // leaving the tab.
        assertEquals(23, stock("productos/p2/stock")) // the reservation now belongs to the order
        tab(a, R.id.nav_agregados)
        // Advances the looper one second so the board loads the new order card.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val tarjeta = fila(a, R.id.rvComandas, 0)
        assertTrue(Soporte.textos(tarjeta).containsAll(listOf("N: 1", "Cliente: Ana", "Mesa: Mesa 3")))
        // Board long-press: "¿Deseas agregar más productos?" -> back in the catalogue editing order 1
        tarjeta.findViewById<View>(R.id.layoutItemComanda).performLongClick(); Soporte.esperar()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAccept).performClick(); Soporte.esperar()
        fila(a, R.id.rvProductos, 0).findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar()
        assertEquals("Ana", fila(a, R.id.rvSeleccionados, 0).findViewById<EditText>(R.id.etCliente).text.toString())
        fila(a, R.id.rvSeleccionados, 0).findViewById<View>(R.id.btnGuardarComanda).performClick(); Soporte.esperar()
        val e = Soporte.leer("comandas/123456785/1")!!
        // Products keep their order: the existing drink, then the added completo.
        assertEquals(listOf("p2", "p1"), e.child("productos").children.map { it.child("id").value })
        // 1200 + 2500 = 3700: the drink plus one completo.
        assertEquals(3700.0, (e.child("total").value as Number).toDouble(), 0.0)
        // Adding a product resets the kitchen state to pending and raises alertaCocina.
        assertEquals(listOf("pendiente", true), listOf(e.child("estadoCocina").value, e.child("alertaCocina").value))
        // Still one child, so the edit overwrote order 1 instead of creating order 2.
        assertEquals(1, Soporte.leer("comandas/123456785")!!.childrenCount)
    }

    @Test
    fun j23DescuentoNoBajaElTotalDeCero() {
        val a = abrir("Mesero")
        fila(a, R.id.rvProductos, 1).findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar()
        val cab = fila(a, R.id.rvSeleccionados, 0)
        // A 5.000 discount on a 1.200 order would give -3800. The total is clamped at 0 both on
        // screen and when saved.
        cab.findViewById<EditText>(R.id.etDescuento).setText("5.000")
        assertEquals("Total: $0", a.findViewById<TextView>(R.id.tvTotal).text.toString().replace('\u00a0', ' '))
        cab.findViewById<View>(R.id.btnGuardarComanda).performClick(); Soporte.esperar()
        assertEquals(0.0, (Soporte.leer("comandas/123456785/1/total")!!.value as Number).toDouble(), 0.0)
    }

    @Test
    fun j24CodigoEscaneadoAbreAltaYCodigoEscritoBuscaElProducto() {
        val a = abrir("Caja")
        a.findViewById<View>(R.id.btnBar).performClick(); Soporte.esperar()
        // Item 0 of the first menu scans, and item 0 of the purpose menu creates a new product.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); Soporte.esperar() // Escanear
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); Soporte.esperar() // producto nuevo
        val scan = shadowOf(a).nextStartedActivityForResult
        // The scan is launched as an intent with the zxing SCAN action.
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        // Returning SCAN_RESULT opens AgregarProductoFragment with the code already filled in.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "7801234")); Soporte.esperar()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.contenedorFragmento) is AgregarProductoFragment)
        assertEquals("Código de barras: 7801234", a.findViewById<TextView>(R.id.tvCodigoBarras).text.toString())
        // Going to another tab and back brings the catalogue back so the barcode menu can be
        // reached again.
        tab(a, R.id.nav_agregados); tab(a, R.id.nav_comanda)
        codigoManual(a, "555", 1) // asignar a un producto existente
        // The product list's item 1 is the drink, which is why p2 receives the code.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); Soporte.esperar()
        assertEquals("555", Soporte.leer("productos/p2/codigoBarras")!!.value)
        codigoManual(a, "555", 2) // buscar
        val f = a.supportFragmentManager.findFragmentById(R.id.contenedorFragmento)!!
        // The search path shows its dialog in the fragment's childFragmentManager under
        // "producto_encontrado", not in the activity's manager under the tag used for row taps.
        val dlg = f.childFragmentManager.findFragmentByTag("producto_encontrado")!!.requireView()
        assertTrue(Soporte.textos(dlg).containsAll(listOf("Bebida 350cc", "Cod: 555")))
        dlg.findViewById<View>(R.id.btnAgregarCarrito).performClick(); Soporte.esperar()
        // Adding from the search dialog reserves like a row tap: 24 - 1 = 23.
        assertEquals(23, stock("productos/p2/stock"))
    }

    @Test
    fun j24CodigoYaAsignadoSeRechaza() {
        Soporte.leer("productos/p2/codigoBarras")!!.ref.setValue("555")
        val a = abrir("Mesero")
        codigoManual(a, "555", 1)
        // Purpose 1 with a code held by another product is refused with a toast.
        assertEquals("⚠️ Este código ya está asignado a otro producto", ShadowToast.getTextOfLatestToast())
        codigoManual(a, "555", 0)
        // Purpose 0 with the same code is refused too. The screen stays on ProductosFragment, and
        // p1 gets no code.
        assertEquals("⚠️ Ya existe un producto con este código", ShadowToast.getTextOfLatestToast())
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.contenedorFragmento) is ProductosFragment)
        assertNull(Soporte.leer("productos/p1/codigoBarras")!!.value)
    }

    @Test
    fun j26AdminEditaProductoConPulsacionLarga() {
        val a = abrir("Admin")
        // Admin only: the long press opens a popup menu whose first entry edits the product.
        fila(a, R.id.rvProductos, 1).performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals("Editar producto", menu.menu.getItem(0).title.toString())
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0)); Soporte.esperar()
        val precio = a.findViewById<EditText>(R.id.etPrecio)
        // The editor shows the stored price in local format, with a thousands dot.
        assertEquals("1.200", precio.text.toString())
        precio.setText("1.500")
        a.findViewById<View>(R.id.btnGuardar).performClick(); Soporte.esperar()
        assertEquals(1500.0, (Soporte.leer("productos/p2/precio")!!.value as Number).toDouble(), 0.0)
        // Fields that were not touched, such as the description, are written back unchanged; the
        // screen then returns to the catalogue.
        assertEquals("Lata", Soporte.leer("productos/p2/descripcion")!!.value)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.contenedorFragmento) is ProductosFragment)
    }
}
