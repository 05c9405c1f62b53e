/*
 * Tests the admin's product tab in MainActivity. Before each test, MainActivity is built with an
 * Admin session and the bottom navigation is switched to nav_nuevo_producto. The tests then reach
 * the ViewPager2 pages as child fragments of the fragment in contenedorFragmento, fill them in,
 * and press their buttons. Results are read from the latest toast and from database nodes through
 * Soporte.leer. Seeded keys (products p1 and p2, pan pan1) are used to tell new records apart. One
 * test follows a new bar-category product through a waiter's cart and onto the Barra and Cocina
 * boards.
 */
package com.velvoria.decalle.Fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.R
import com.velvoria.decalle.Soporte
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.TimeUnit

/** J27, J28: the admin's nav_nuevo_producto tab (AgregarProductoContainerFragment) with its two pages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgregarProductoFragmentTest {

    /**
     * A fresh instance is assigned in preparar before every test.
     */
    private lateinit var a: MainActivity

    @Before fun preparar() {
        // The reset, seed and Admin session must all come before the activity is built, because
        // setup reads the session.
        Soporte.reiniciar(); Soporte.sembrarNegocio(); Soporte.sesion("Admin")
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_nuevo_producto
        Soporte.esperar()
    }

    /**
     * Looks up the tab fragment, then the first of its child fragments that is an instance of the
     * given class. If that page is not attached yet, first throws NoSuchElementException, which is
     * why the pan test switches the pager before calling this.
     */
    private fun pagina(clase: Class<*>): View = a.supportFragmentManager.findFragmentById(R.id.contenedorFragmento)!!
        .childFragmentManager.fragments.first { clase.isInstance(it) }.requireView()

    private fun texto(v: View, id: Int, t: String) = v.findViewById<EditText>(id).setText(t)

    /**
     * Returns the text of the latest toast, or null if no toast has been shown.
     */
    private fun guardar(f: View): String? { f.findViewById<View>(R.id.btnGuardar).performClick(); Soporte.esperar(); return ShadowToast.getTextOfLatestToast() }

    /** Título, descripción, precio, categoría Bebidas, stock "No aplica" (manual) and the stock. */
    private fun llenar(f: View, precio: String, stock: String) {
        texto(f, R.id.etTitulo, "Jugo"); texto(f, R.id.etDescripcion, "Naranja"); texto(f, R.id.etPrecio, precio)
        f.findViewById<Spinner>(R.id.spinnerCategoria).setSelection(5)
        // The stock-type selection is allowed to settle before etStock is filled, so any change it
        // makes to the form lands before the stock value is typed.
        f.findViewById<Spinner>(R.id.spinnerTipoPan).setSelection(1); Soporte.esperar()
        texto(f, R.id.etStock, stock)
    }

    /** btnSeleccionarImagen, and the gallery's pick handed back as the host would. */
    private fun elegirImagen(f: View) {
        f.findViewById<View>(R.id.btnSeleccionarImagen).performClick(); Soporte.esperar()
        // The click must have started an ACTION_PICK for a result; that same intent is the one
        // answered below.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val uri = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/1/7")
        // Reading this content Uri through the shadowed resolver yields the bytes 1, 2, 3, which
        // the creation test later compares with the stored image.
        shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(byteArrayOf(1, 2, 3)) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri)); Soporte.esperar()
    }

    /**
     * Takes the first product whose key is not one of the seeded ones, so each test should create
     * at most one product.
     */
    private fun productoNuevo() = Soporte.leer("productos")!!.children.first { it.key !in listOf("p1", "p2") }

    @Test
    fun j27CreaProductoConImagenEnStorage() {
        val f = pagina(AgregarProductoFragment::class.java)
        llenar(f, "2.990", "12")
        elegirImagen(f)
        assertEquals("Producto guardado", guardar(f))
        val p = productoNuevo()
        // The Spinner label Bebidas is stored lowercased, and the "No aplica" stock choice is
        // saved as manual rather than unlimited.
        assertEquals(listOf("Jugo", "bebidas", true, false), listOf("titulo", "categoria", "esStockManual", "esStockIlimitado").map { p.child(it).value })
        // "2.990" is stored as 2990 because the dot is dropped. The values are read as Number,
        // since the database may return either Long or Double.
        assertEquals(listOf(2990, 12), listOf("precio", "stock").map { (p.child(it).value as Number).toInt() })
        val imagen = File(Uri.parse(p.child("imagenUrl").value as String).path!!)
        // The image is stored at productos/<product key>.jpg.
        assertEquals("productos/${p.key}.jpg", imagen.parentFile!!.name + "/" + imagen.name)
        assertTrue(imagen.readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertEquals("", f.findViewById<EditText>(R.id.etTitulo).text.toString()) // form cleared for the next one
    }

    @Test
    fun j27CamposObligatoriosEImagenDelProductoNuevo() {
        val f = pagina(AgregarProductoFragment::class.java)
        // With an empty form, the title card gets a stroke width of 4 and the category field shows
        // an error text.
        assertEquals("Revisa los campos marcados en rojo", guardar(f))
        assertEquals(4, f.findViewById<MaterialCardView>(R.id.cardTitulo).strokeWidth)
        assertEquals("Seleccione una categoría", f.findViewById<TextInputLayout>(R.id.tilCategoria).error.toString())
        llenar(f, "1000", "5")
        // Once every field is filled in, the only thing still missing is the image, and that alone
        // blocks saving.
        assertEquals("Completa todos los campos", guardar(f)) // no image yet
        // Only the two seeded products exist, so nothing was written.
        assertEquals(2, Soporte.leer("productos")!!.childrenCount)
    }

    @Test
    fun j27PrecioYStockSeInterpretan() {
        val f = pagina(AgregarProductoFragment::class.java)
        // The image is picked first so that only price and stock parsing can block the save.
        elegirImagen(f)
        llenar(f, "abc", "5")
        assertEquals("Precio inválido", guardar(f))
        llenar(f, "1000", "x")
        assertEquals("El stock debe ser un número válido", guardar(f))
        texto(f, R.id.etStock, "-4")
        // The "-4" is turned into "0" inside the field itself, before any save happens.
        assertEquals("0", f.findViewById<EditText>(R.id.etStock).text.toString()) // manual stock never goes negative
        texto(f, R.id.etPrecio, "12,50") // separators are dropped, not read as decimals
        guardar(f)
        // The price "12,50" is saved as 1250, and the stock is saved as the clamped 0.
        assertEquals(listOf(1250, 0), listOf("precio", "stock").map { (productoNuevo().child(it).value as Number).toInt() })
    }

    @Test
    fun j27ProductoDeCategoriaDeBarraLlegaALaBarra() {
        val f = pagina(AgregarProductoFragment::class.java)
        llenar(f, "1500", "10"); texto(f, R.id.etTitulo, "Frappé de moka")
        val categoria = f.findViewById<Spinner>(R.id.spinnerCategoria)
        // Picks the category by its label rather than by position. It is stored lowercased and
        // without the accent.
        categoria.setSelection((0 until categoria.count).first { categoria.getItemAtPosition(it) == "Frappés y Smoothies" })
        elegirImagen(f)
        assertEquals("Producto guardado", guardar(f))
        assertEquals("frappes y smoothies", productoNuevo().child("categoria").value)
        // A waiter orders it from the cart; the bar's board shows the order and the kitchen's doesn't.
        fun abrir(rol: String) = Robolectric.buildActivity(MainActivity::class.java).also { Soporte.sesion(rol) }.setup()
            .also { Soporte.esperar(); ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) }
        fun filas(a: MainActivity, id: Int) = a.findViewById<RecyclerView>(id).run {
            // RecyclerView creates its rows only after measure and layout: the width is exactly
            // 1080, and the height is at most 4000 so every row can fit.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, 4000)
            (0 until childCount).map { getChildAt(it) }
        }
        val mesero = abrir("Mesero")
        filas(mesero.get(), R.id.rvProductos).first { "Frappé de moka" in Soporte.textos(it) }.findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar()
        // btnGuardarComanda sits on the first row of the waiter's selection list, and pressing it
        // saves the cart as a comanda.
        filas(mesero.get(), R.id.rvSeleccionados)[0].findViewById<View>(R.id.btnGuardarComanda).performClick(); Soporte.esperar()
        // The waiter's activity is torn down before the board activities are built.
        mesero.pause().stop().destroy()
        // The comanda is stored under the waiter id 123456785 as number 1, with a bar flag and no
        // kitchen flag.
        assertEquals(listOf(true, false), listOf("tieneBarra", "tieneCocina").map { Soporte.leer("comandas/123456785/1/$it")!!.value })
        // Barra shows one row and Cocina shows none; each board activity is destroyed right after
        // its rows are counted.
        assertEquals(listOf(1, 0), listOf("Barra", "Cocina").map { rol ->
            val c = abrir(rol); filas(c.get(), R.id.rvComandas).size.also { c.pause().stop().destroy() } })
    }

    @Test
    fun j28PanesSeCreanSinRepetirNombreYSeLesFijaStock() {
        // AgregarPanFragment is page 1 of the ViewPager2, and it has to be the current item before
        // pagina can find it.
        a.findViewById<ViewPager2>(R.id.viewPagerAgregarProducto).currentItem = 1; Soporte.esperar()
        val p = pagina(AgregarPanFragment::class.java)
        texto(p, R.id.etNombreElemento, "Pan hallulla")
        p.findViewById<View>(R.id.btnAgregarPan).performClick(); Soporte.esperar()
        // "Pan hallulla" is the name of the seeded pan1, so adding it again is rejected.
        assertEquals("Ese nombre ya existe", ShadowToast.getTextOfLatestToast())
        texto(p, R.id.etNombreElemento, "Pan frica")
        p.findViewById<View>(R.id.btnAgregarPan).performClick(); Soporte.esperar()
        // Creating a new pan needs confirmation through btnAccept in the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAccept).performClick(); Soporte.esperar()
        val nuevo = Soporte.leer("panes")!!.children.first { it.key != "pan1" }
        // The new pan stores its own key as id and starts with stock 0, which is read back as a
        // Long.
        assertEquals(listOf(nuevo.key, "Pan frica", 0L), listOf("id", "nombre", "stock").map { nuevo.child(it).value })
        val sp = p.findViewById<Spinner>(R.id.spinnerTipoPan)
        // The new pan is listed before the seeded one, so position 1 selects pan1.
        assertEquals(listOf("Pan frica", "Pan hallulla"), (0 until sp.adapter.count).map { sp.adapter.getItem(it) })
        sp.setSelection(1); texto(p, R.id.etStockPan, "40")
        p.findViewById<View>(R.id.btnActualizarStock).performClick(); Soporte.esperar()
        assertEquals(40L, Soporte.leer("panes/pan1/stock")!!.value)
        // Off the tab, later pan changes (a cart reservation) reach no listener of the gone page.
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_comanda; Soporte.esperar()
        // No assertion follows; this step fails only if writing to pan1 after leaving the tab
        // throws.
        Soporte.leer("panes/pan1/stock")!!.ref.setValue(39); Soporte.esperar()
    }
}
