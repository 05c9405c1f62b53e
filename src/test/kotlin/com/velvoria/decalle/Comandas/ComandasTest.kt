/*
 * Robolectric tests for the comandas board. Each test resets and seeds a business through Soporte
 * and writes comandas straight into the database the app reads. It then opens MainActivity under a
 * stored session for a role and checks board rows, dialogs, toasts, sounds and database paths.
 * Opening several activities in one test stands in for several devices: earlier screens stay open
 * and keep listening until cerrar destroys them. Row and dialog helpers lay views out at a
 * 1080-pixel width before reading them, so every row and text is attached.
 */
package com.velvoria.decalle.Comandas

import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.database.FirebaseDatabase
import com.velvoria.decalle.Fragments.ProductosFragment
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R
import com.velvoria.decalle.Soporte
import impresora.ImpresoraRed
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** J29-J33, J35-J39: the order board, its row actions and the paid history, reached through MainActivity per role. */
@RunWith(RobolectricTestRunner::class)
class ComandasTest {
    /**
     * RUTs used for the waiter, the cashier and a second waiter throughout.
     */
    private val mesero = "123456785"; private val caja = "222222222"; private val mesera2 = "555555555"
    /**
     * Every MediaPlayer the app creates, in creation order, so tests can check the alert sounds.
     */
    private val sonidos = mutableListOf<MediaPlayer>()
    /**
     * Every activity opened, kept so cerrar can destroy it.
     */
    private val abiertas = mutableListOf<ActivityController<MainActivity>>()

    @Before fun preparar() {
        // Each test starts from a fresh, reseeded database.
        Soporte.reiniciar()
        Soporte.sembrarNegocio()
        // A device plays raw/alert_sound; Robolectric's player plays whatever it is told exists
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Records each player as it is created.
        ShadowMediaPlayer.setCreateListener { p, _ -> sonidos += p }
    }

    /** Closes every screen, so no board keeps listening to the next test's database. */
    @After fun cerrar() = abiertas.forEach { it.pause().stop().destroy() }

    /**
     * Paths are relative to the seeded business node.
     */
    private fun ref(ruta: String) = FirebaseDatabase.getInstance().getReference("negocios/${Soporte.NEGOCIO}/$ruta")

    /** A comanda as SeleccionadosAdapter writes it: 2 completos (kitchen, pan1) and 1 bebida (bar, own stock), 6200. */
    private fun comanda(n: String, fecha: String, estado: String = "pendiente", mesa: String = "5", rut: String = mesero,
                        extra: Map<String, Any> = emptyMap()) {
        // Completo: 2 × 2500 = 5000; bebida: 1 × 1200; their sum, 6200, is the total written
        // below.
        val productos = listOf(
            Producto(id = "p1", titulo = "Completo italiano", precio = 2500.0, cantidad = 2, subtotal = 5000.0, panAsociadoId = "pan1",
                categoria = "completos", estadoProducto = "pendiente", estadoCocina = "pendiente", areaPreparacion = "cocina"),
            Producto(id = "p2", titulo = "Bebida 350cc", precio = 1200.0, stock = 24, subtotal = 1200.0, esStockManual = true,
                categoria = "bebidas", estadoProducto = "pendiente", estadoBarra = "pendiente", areaPreparacion = "barra"))
        ref("comandas/$rut/$n").setValue(Comanda(n, n, fecha, productos, 6200.0, estado, "Local", "sin cebolla", "", false, 0.0,
            rut, "", mesa, "Ana", false, false, true, true, "pendiente", "pendiente", null, false).apply { rolUsuario = "Mesero" })
        // Extra fields are written after the full object, so they override it.
        if (extra.isNotEmpty()) ref("comandas/$rut/$n").updateChildren(extra)
        Soporte.esperar()
    }

    /** MainActivity with a stored session; Cocina and Barra land on the board, the others tap its tab. */
    private fun abrir(rol: String, rut: String, tab: Int = R.id.nav_agregados): MainActivity {
        // The session is stored before the activity is built, so MainActivity starts already
        // logged in as that role.
        Soporte.sesion(rol, rut)
        val a = Robolectric.buildActivity(MainActivity::class.java).also { abiertas += it }.setup().get()
        Soporte.esperar()
        if (rol != "Cocina" && rol != "Barra") pulsar(a.findViewById(tab)!!)
        // Lets delayed main-thread work run for 600 ms after opening.
        pasar(600)
        return a
    }

    private fun pulsar(v: View) { v.performClick(); Soporte.esperar() }
    private fun pasar(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    private fun dialogo(): Dialog = ShadowDialog.getLatestDialog()
    private fun textos(d: Dialog): List<String> {
        val v = d.window!!.decorView // laid out again as the device does once the product list has its rows
        // Exact 1080 width; height up to 4000, so the dialog's content can grow to its natural
        // height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
        return Soporte.textos(v)
    }
    private fun leer(ruta: String) = Soporte.leer(ruta)?.value

    /**
     * A 20000-pixel height lets every comanda bind a row, not just the ones a screen would show.
     */
    private fun filas(a: MainActivity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.rvComandas)!!
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }
    /**
     * The row's number label minus its "N: " prefix.
     */
    private fun numero(f: View) = f.findViewById<TextView>(R.id.tvNumeroComanda).text.toString().removePrefix("N: ")
    private fun numeros(a: MainActivity) = filas(a).map(::numero)
    /**
     * Throws when no row shows that number.
     */
    private fun fila(a: MainActivity, n: String) = filas(a).first { numero(it) == n }
    private fun boton(a: MainActivity, n: String, id: Int): View = fila(a, n).findViewById(id)
    /** The state buttons each row shows, by comanda number. */
    private fun botones(a: MainActivity) = filas(a).associate { f ->
        numero(f) to listOf(R.id.btnPreparando, R.id.btnListo, R.id.btnEntregado, R.id.btnPagado, R.id.btnPropina)
            .map { f.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() } }

    /**
     * Comandas 1 to 4 have different dates, tables and waiters, and comanda 4 is paid. The board
     * is checked for its order, its table filter, the filtered total, pull-to-refresh and the
     * empty state.
     */
    @Test fun j29TableroDeCajaPorFechaYMesaConRefresco() {
        comanda("1", "02/01/2026 09:00:00")
        comanda("2", "10/12/2025 23:00:00", mesa = "2")
        comanda("3", "01/01/2026 12:00:00", rut = mesera2)
        comanda("4", "03/01/2026 08:00:00", estado = "pagado")
        val a = abrir("Caja", caja)
        // every waiter's orders but the paid one, newest date first, with the loader gone
        assertEquals(listOf("1", "3", "2"), numeros(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutLoading)!!.visibility)
        val mesas = a.findViewById<RecyclerView>(R.id.rvMesas)!!
        // An unspecified measure followed by a fixed layout, so every table chip is created.
        mesas.measure(0, 0); mesas.layout(0, 0, 1080, 200)
        // Chips list "todas", then "llevar", then each table in use.
        assertEquals(listOf("todas", "llevar", "2", "5"), (0 until mesas.childCount).map { (mesas.getChildAt(it) as TextView).text.toString() })
        // Chip index 2 is table "2".
        pulsar(mesas.getChildAt(2))
        assertEquals(listOf("2"), numeros(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutTotal)!!.visibility)
        // Only the filtered comanda's 6200 is summed.
        assertEquals("$6.200", a.findViewById<TextView>(R.id.tvTotalComandas)!!.text.toString())
        // pull to refresh reads the waiters' names again
        ref("usuarios/$mesero/nombre").setValue("Pedro"); Soporte.esperar()
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshComandas)!!
        // Reflection reaches the private refresh listener so the test can invoke what a swipe
        // would.
        val oyente = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (oyente.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        pasar(600)
        assertTrue(Soporte.textos(fila(a, "2")).contains("Mesero: Pedro"))
        assertFalse(swipe.isRefreshing)
        // the last orders gone elsewhere leave the board empty
        ref("comandas").removeValue(); Soporte.esperar()
        assertEquals(emptyList<String>(), numeros(a))
    }

    /**
     * Checks which rows each role sees and which state buttons each row shows; comanda 4 belongs
     * to the second waiter and has no bar part.
     */
    @Test fun cadaRolVeSusFilasYBotones() {
        comanda("1", "01/01/2026 10:00:00")
        comanda("2", "01/01/2026 11:00:00", estado = "listo")
        comanda("3", "01/01/2026 12:00:00", estado = "entregado")
        comanda("4", "01/01/2026 13:00:00", rut = mesera2, extra = mapOf("tieneBarra" to false))
        val preparar = listOf("Preparando")
        assertEquals(mapOf("4" to preparar, "3" to preparar, "2" to preparar, "1" to preparar), botones(abrir("Cocina", "333333333")))
        // The bar does not see comanda 4, whose tieneBarra is false.
        assertEquals(mapOf("3" to preparar, "2" to preparar, "1" to preparar), botones(abrir("Barra", "444444444")))
        val m = abrir("Mesero", mesero)
        // A waiter sees only their own comandas; only the "listo" one offers Entregado.
        assertEquals(mapOf("3" to emptyList(), "2" to listOf("Entregado"), "1" to emptyList<String>()), botones(m))
        // Only the waiter's board shows the share button.
        assertTrue(m.findViewById<View>(R.id.btnCompartir)!!.isShown)
        val c = abrir("Caja", caja)
        assertEquals(mapOf("4" to preparar, "3" to listOf("Pagado", "Propina"), "2" to listOf("Entregado"), "1" to preparar), botones(c))
        assertFalse(c.findViewById<View>(R.id.btnCompartir)!!.isShown)
    }

    /**
     * The kitchen's Preparando writes its area state and raises the waiter's alert. Listo finishes
     * the kitchen while the overall state stays "pendiente" because the bar is still pending.
     */
    @Test fun j30CocinaMarcaPreparandoYListo() {
        comanda("1", "01/01/2026 10:00:00")
        val a = abrir("Cocina", "333333333")
        pulsar(boton(a, "1", R.id.btnPreparando))
        assertEquals("preparando", leer("comandas/$mesero/1/estadoCocina"))
        assertEquals(true, leer("comandas/$mesero/1/alertaMesero"))
        pulsar(boton(a, "1", R.id.btnListo))
        assertEquals(listOf("listo", "pendiente", "pendiente"),
            listOf("estadoCocina", "estadoBarra", "estado").map { leer("comandas/$mesero/1/$it") })
    }

    /**
     * The bar's Preparando changes only estadoBarra.
     */
    @Test fun cadaAreaMueveSoloSuEstado() {
        comanda("1", "01/01/2026 10:00:00")
        comanda("2", "01/01/2026 11:00:00", estado = "listo", extra = mapOf("estadoCocina" to "listo"))
        val b = abrir("Barra", "444444444")
        pulsar(boton(b, "1", R.id.btnPreparando))
        assertEquals(listOf("pendiente", "preparando", "pendiente"),
            listOf("estadoCocina", "estadoBarra", "estado").map { leer("comandas/$mesero/1/$it") })
        // the last area to finish an order the cashier marked ready delivers it
        pulsar(boton(b, "2", R.id.btnPreparando)); pulsar(boton(b, "2", R.id.btnListo))
        assertEquals("entregado", leer("comandas/$mesero/2/estado"))
        // with no kitchen or bar of its own the cashier moves the order itself
        val c = abrir("Caja", caja)
        pulsar(boton(c, "1", R.id.btnPreparando)); pulsar(boton(c, "1", R.id.btnListo)); pulsar(boton(c, "1", R.id.btnEntregado))
        assertEquals("entregado", leer("comandas/$mesero/1/estado"))
        // The cashier's Entregado also marks every product as delivered.
        assertEquals(listOf("entregado", "entregado"), (0..1).map { leer("comandas/$mesero/1/productos/$it/estadoProducto") })
    }

    /**
     * Opening the kitchen board with both alerts raised shows one dialog with a single looping
     * sound. Atender closes it, ends the player and clears only the kitchen's flag, leaving the
     * bar's flag for the bar's own board.
     */
    @Test fun j31AlertasDeCocinaYBarraSuenanHastaAtender() {
        comanda("1", "01/01/2026 10:00:00", extra = mapOf("alertaCocina" to true, "alertaBarra" to true))
        abrir("Cocina", "333333333")
        val d = dialogo()
        assertEquals(listOf("Nueva comanda", "Comanda #1\nMesa: 5\nMesero: Mesero Demo", "Cocina", "Atender"), textos(d))
        val sonido = sonidos.single()
        assertTrue(sonido.isPlaying && sonido.isLooping)
        pulsar(d.findViewById(R.id.btnAtender))
        assertFalse(d.isShowing)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonido).state)
        assertEquals(listOf(false, true), listOf("alertaCocina", "alertaBarra").map { leer("comandas/$mesero/1/$it") })
        abrir("Barra", "444444444")
        assertTrue(textos(dialogo()).contains("Barra"))
        pulsar(dialogo().findViewById(R.id.btnAtender))
        assertEquals(false, leer("comandas/$mesero/1/alertaBarra"))
    }

    /**
     * The waiter's board, still open, gets an alert with sound when the kitchen starts the order;
     * Atender clears alertaMesero and stops the sound. A customer call written to notificaciones
     * then opens its own dialog, and attending it records which waiter answered.
     */
    @Test fun alertasDelMeseroYLlamadaDelCliente() {
        comanda("1", "01/01/2026 10:00:00")
        abrir("Mesero", mesero)
        // the kitchen, on its own device, starts the order
        val cocina = abrir("Cocina", "333333333")
        pulsar(boton(cocina, "1", R.id.btnPreparando))
        val d = dialogo()
        assertTrue(textos(d).containsAll(listOf("🍳 Cocina: Comanda en Preparación", "Área: Cocina")))
        assertTrue(sonidos.last().isPlaying)
        pulsar(d.findViewById(R.id.btnAtender))
        assertEquals(false, leer("comandas/$mesero/1/alertaMesero"))
        assertFalse(sonidos.last().isPlaying)
        ref("notificaciones/n1").setValue(mapOf("tipo" to "llamada_mesero", "activa" to true, "mesa" to "4", "mensaje" to "La cuenta"))
        Soporte.esperar()
        val llamada = dialogo()
        assertEquals(listOf("🔔 Cliente Solicita Asistencia", "Mesa: 4\n\nLa cuenta", "Llamado desde QR / Web", "Atender"), textos(llamada))
        pulsar(llamada.findViewById(R.id.btnAtender))
        assertEquals(listOf(false, mesero), listOf("activa", "meseroAtendio").map { leer("notificaciones/n1/$it") })
        assertFalse(llamada.isShowing)
    }

    /** Opens the charge dialog of order 2 from the cashier's board. */
    private fun dialogoDeCobro(a: MainActivity): Dialog {
        pulsar(boton(a, "2", R.id.btnPagado))
        return dialogo()
    }

    /**
     * The first method is prefilled with the whole total. 4000 leaves 6200 − 4000 = 2200 for the
     * second method. Accepting stores both amounts with the cashier's data and takes the paid
     * comanda off the board.
     */
    @Test fun j32CajaCobraEnDosMetodos() {
        comanda("2", "01/01/2026 10:00:00", estado = "entregado")
        val a = abrir("Caja", caja)
        val d = dialogoDeCobro(a)
        val monto = d.findViewById<EditText>(R.id.etMontoMetodo1)
        assertEquals("6.200", monto.text.toString())
        monto.setText("4000")
        assertEquals("$2.200", d.findViewById<TextView>(R.id.tvMontoMetodo2).text.toString())
        pulsar(d.findViewById(R.id.btnAccept))
        val c = Soporte.leer("comandas/$mesero/2")!!
        assertEquals(listOf("pagado", mapOf("efectivo" to 4000L, "débito" to 2200L), caja, "Caja Demo", "Caja", 6200L, false),
            listOf("estado", "metodoPago", "cajeroId", "cajeroNombre", "pagadoPorRol", "total", "conPropina").map { c.child(it).value })
        assertEquals(emptyList<String>(), numeros(a))
    }

    /**
     * The waiter's Pagado is hidden and a tap opens no dialog. With the cashier's box closed,
     * Pagado shows only a toast and the comanda stays delivered.
     */
    @Test fun cobroRechazadoAlMeseroYConLaCajaCerrada() {
        comanda("2", "01/01/2026 10:00:00", estado = "entregado")
        val m = abrir("Mesero", mesero)
        val dialogos = ShadowDialog.getShownDialogs().size
        assertEquals(View.GONE, boton(m, "2", R.id.btnPagado).visibility)
        pulsar(boton(m, "2", R.id.btnPagado))
        ref("usuarios/$caja/cajaCerrada").setValue(true)
        pulsar(boton(abrir("Caja", caja), "2", R.id.btnPagado))
        assertEquals("Debes abrir caja para aceptar pagos", ShadowToast.getTextOfLatestToast())
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size)
        assertEquals("entregado", leer("comandas/$mesero/2/estado"))
    }

    @Test fun montosQueNoCubrenOPasanElTotalYPropinaOtro() {
        comanda("2", "01/01/2026 10:00:00", estado = "entregado")
        val d = dialogoDeCobro(abrir("Caja", caja))
        val monto = d.findViewById<EditText>(R.id.etMontoMetodo1)
        val resto = d.findViewById<TextView>(R.id.tvMontoMetodo2)
        monto.setText("9000")
        // 9000 is cut back to the 6200 total, leaving $0 for the second method.
        assertEquals(listOf("6.200", "$0"), listOf(monto.text.toString(), resto.text.toString()))
        d.findViewById<Switch>(R.id.switchPropina).isChecked = true
        // Spinner index 5 is the manual tip; 1000 makes 6200 + 1000 = 7200.
        d.findViewById<Spinner>(R.id.spinnerPropina).setSelection(5); pasar(100)
        d.findViewById<EditText>(R.id.etPropinaManual).setText("1000")
        assertEquals("Total con propina: $7.200", d.findViewById<TextView>(R.id.tvTotalConPropina).text.toString())
        monto.setText("5000")
        // 5000 leaves 7200 − 5000 = 2200, so the split now covers the total with tip.
        assertEquals("$2.200", resto.text.toString())
        pulsar(d.findViewById(R.id.btnAccept))
        val c = Soporte.leer("comandas/$mesero/2")!!
        assertEquals(listOf(mapOf("efectivo" to 5000L, "débito" to 2200L), 1000L, 7200L, 6200L, true),
            listOf("metodoPago", "propina", "totalConPropina", "total", "conPropina").map { c.child(it).value })
    }

    /**
     * Spinner index 1 gives a 20% tip: 6200 × 0.2 = 1240, so 7440 in all. The formatted texts and
     * the numeric propina are stored under the waiter's path only.
     */
    @Test fun j33PropinaDesdeLaFilaYTicket() {
        comanda("2", "01/01/2026 10:00:00", estado = "entregado")
        val a = abrir("Caja", caja)
        pulsar(boton(a, "2", R.id.btnPropina))
        val d = dialogo()
        d.findViewById<Switch>(R.id.switchPropina2).isChecked = true
        d.findViewById<Spinner>(R.id.spinnerPropina2).setSelection(1); pasar(100)
        assertEquals("Total con propina: $7.440", d.findViewById<TextView>(R.id.tvTotalConPropina).text.toString())
        pulsar(d.findViewById(R.id.btnAccept))
        assertEquals(listOf("$1.240", true, "20%", "$7.440"),
            listOf("montoPropina", "aceptoPropina", "propinaTexto", "montoConPropina").map { leer("comandas/$mesero/2/$it") })
        assertNull(leer("comandas/2"))
        assertEquals(1240L, leer("comandas/$mesero/2/propina")) // the number the ticket and the cash view read
        // the "scan measure" menu answers No by itself, then the ticket preview opens and prints the tip
        pasar(6000)
        assertEquals("¿Quieres imprimir ticket?", textos(dialogo()).first())
        ImpresoraRed().use { red ->
            Soporte.guardarWifi(red.puerto())
            pulsar(dialogo().findViewById(R.id.btnAccept))
            assertTrue(Soporte.trabajoRed(red).contains("Propina:"))
        }
    }

    /**
     * Turning the tip on selects index 0, which gives 6820, that is 10%. Index 4 gives 9300, that
     * is 50%. Index 5 shows the manual field, which formats 1500 as "1.500" and gives 7700.
     */
    @Test fun porcentajesDePropinaYOtro() {
        comanda("2", "01/01/2026 10:00:00", estado = "entregado")
        pulsar(boton(abrir("Caja", caja), "2", R.id.btnPropina))
        val d = dialogo()
        val total = d.findViewById<TextView>(R.id.tvTotalConPropina)
        val manual = d.findViewById<EditText>(R.id.etPropinaManual2)
        val spinner = d.findViewById<Spinner>(R.id.spinnerPropina2)
        d.findViewById<Switch>(R.id.switchPropina2).isChecked = true; pasar(100)
        assertEquals(listOf("Total con propina: $6.820", View.GONE), listOf(total.text.toString(), manual.visibility))
        spinner.setSelection(4); pasar(100)
        assertEquals("Total con propina: $9.300", total.text.toString())
        spinner.setSelection(5); pasar(100)
        manual.setText("1500")
        assertEquals(listOf("1.500", "Total con propina: $7.700", View.VISIBLE), listOf(manual.text.toString(), total.text.toString(), manual.visibility))
        pulsar(d.findViewById(R.id.btnAccept))
        assertEquals(listOf("$1.500", "Otro", "$7.700"), listOf("montoPropina", "propinaTexto", "montoConPropina").map { leer("comandas/$mesero/2/$it") })
    }

    /**
     * Share builds a chooser around an ACTION_SEND of a 900-pixel-wide PNG. The PNG is written to
     * cache/tickets and offered through the app's FileProvider with read permission.
     */
    @Test fun j35CompartirTicketComoImagen() {
        comanda("2", "01/01/2026 10:00:00")
        val a = abrir("Mesero", mesero)
        pulsar(boton(a, "2", R.id.btnCompartirWhatsApp))
        // a permission request the screen makes first is the system's, not the next screen
        val chooser = generateSequence { shadowOf(a).nextStartedActivity }.first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val envio = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/png", "content://com.velvoria.decalle.fileprovider/cache/tickets/ticket_comanda_2.png"),
            listOf(envio.action, envio.type, uri.toString()))
        assertTrue(envio.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(900, BitmapFactory.decodeFile(java.io.File(a.cacheDir, "tickets/ticket_comanda_2.png").path).width)
    }

    /** Mesero Demo offers order 1 to a second waiter, who opens the board on her device. */
    private fun transferirA2(): MainActivity {
        ref("usuarios/$mesera2").setValue(mapOf("nombre" to "Mesera Dos", "rol" to "Mesero", "clave" to "1234", "activo" to true))
        comanda("1", "01/01/2026 10:00:00")
        val a = abrir("Mesero", mesero)
        pulsar(a.findViewById(R.id.btnCompartir)!!)
        pulsar(fila(a, "1"))
        pulsar(a.findViewById(R.id.btnCompartirSeleccionadas)!!)
        val lista = dialogo()
        assertEquals(listOf("Seleccionar mesero", "Elige un mesero para compartir las comandas", "Mesera Dos", "CANCELAR"), textos(lista))
        lista.findViewById<ListView>(R.id.listViewDialog).performItemClick(null, 0, 0); Soporte.esperar()
        pulsar(dialogo().findViewById(R.id.btnAccept))
        val pendiente = Soporte.leer("transferenciasPendientes/$mesera2")!!.children.single()
        assertEquals(listOf(mesero, "1", "1"), listOf("rutOrigen", "numero", "comandaId").map { pendiente.child(it).value })
        assertEquals("pendiente", leer("comandas/$mesero/1/estadoTransferencia"))
        val b = abrir("Mesero", mesera2)
        assertEquals(listOf("📩 Comanda entrante", "¿Aceptar comanda 1 de Mesero Demo?", "RECHAZAR", "ACEPTAR"), textos(dialogo()))
        return b
    }

    /**
     * Accepting moves the comanda under the receiver's key with its origin recorded and the
     * transfer mark gone, deleting the old node and the pending record.
     */
    @Test fun j36TransferirComandaAOtroMesero() {
        val b = transferirA2()
        pulsar(dialogo().findViewById(R.id.btnAccept))
        assertEquals(listOf(mesera2, mesero, null), listOf("meseroId", "transferidaDesde", "estadoTransferencia").map { leer("comandas/$mesera2/1/$it") })
        assertNull(leer("comandas/$mesero/1"))
        assertNull(leer("transferenciasPendientes"))
        assertEquals(listOf("1"), numeros(b))
    }

    /**
     * Rejecting unlocks the comanda at its origin and writes nothing under the receiver.
     */
    @Test fun transferenciaRechazadaVuelveAlOrigen() {
        transferirA2()
        pulsar(dialogo().findViewById(R.id.btnCancel))
        assertTrue(ShadowToast.showedToast("La comanda 1 ha sido desbloqueada"))
        assertEquals(listOf(null, null), listOf(leer("comandas/$mesero/1/estadoTransferencia"), leer("transferenciasPendientes")))
        assertNull(leer("comandas/$mesera2"))
    }

    /**
     * A waiter's long press offers adding products and opens ProductosFragment with the comanda
     * id. The cashier's long press offers Eliminar, confirmed through a second dialog. Deleting
     * removes the comanda and returns stock while keeping both products.
     */
    @Test fun j37MeseroEditaYCajaEliminaDevolviendoStock() {
        comanda("1", "01/01/2026 10:00:00")
        val m = abrir("Mesero", mesero)
        fila(m, "1").findViewById<View>(R.id.layoutItemComanda).performLongClick(); Soporte.esperar()
        assertEquals("¿Deseas agregar más productos?", textos(dialogo())[1])
        pulsar(dialogo().findViewById(R.id.btnAccept))
        val editar = m.supportFragmentManager.findFragmentById(R.id.contenedorFragmento)
        assertTrue(editar is ProductosFragment)
        assertEquals("1", editar!!.arguments?.getString("idComandaEditar"))
        val c = abrir("Caja", caja)
        fila(c, "1").findViewById<View>(R.id.layoutItemComanda).performLongClick(); Soporte.esperar()
        assertEquals(listOf("Opciones Comanda #1", "¿Qué deseas hacer?", "Eliminar", "Editar"), textos(dialogo()))
        pulsar(dialogo().findViewById(R.id.btnCancel))
        pulsar(dialogo().findViewById(R.id.btnAccept))
        assertNull(leer("comandas"))
        // 2 completos take 2 pan, the bebida keeps its own stock
        assertEquals(listOf(52L, 25L, 0L), listOf(leer("panes/pan1/stock"), leer("productos/p2/stock"), leer("productos/p1/stock")))
        assertEquals(listOf("p1", "p2"), Soporte.leer("productos")!!.children.map { it.key })
    }

    /**
     * The cashier's detail lists every product with prices, notes and totals; the kitchen's detail
     * shows only its own products and no totals.
     */
    @Test fun j38DetalleDeLaComandaSegunRol() {
        comanda("1", "01/01/2026 10:00:00")
        pulsar(fila(abrir("Caja", caja), "1"))
        assertEquals(listOf("🍽 Para servir", "E: 01/01/2026 10:00:00", "S: ", "Estado: Pendiente", "Mesero: Mesero Demo", "Cliente: Ana", "Mesa: 5",
            "Cocina: sin cebolla", "Completo italiano", "Cantidad: 2", "$5.000", "pendiente", "Bebida 350cc", "Cantidad: 1", "$1.200",
            "pendiente", "Subtotal: $6.200", "Total: $6.200"), textos(dialogo()))
        pulsar(fila(abrir("Cocina", "333333333"), "1"))
        val cocina = textos(dialogo())
        assertTrue(cocina.containsAll(listOf("Estado Cocina: Pendiente", "Nota Cocina: sin cebolla", "Completo italiano")))
        assertFalse(cocina.any { it.startsWith("Total") || it == "Bebida 350cc" })
    }

    /**
     * The paid history lists only paid comandas, newest first, and the detail spells out the
     * payment method with its amount.
     */
    @Test fun j39HistorialDePagadas() {
        comanda("1", "01/01/2026 10:00:00", estado = "pagado", extra = mapOf("metodoPago" to mapOf("efectivo" to 6200)))
        comanda("2", "01/01/2026 11:00:00", estado = "pagado", mesa = "7")
        comanda("3", "01/01/2026 12:00:00")
        val a = abrir("Caja", caja, R.id.nav_entregados)
        assertEquals(listOf("2", "1"), numeros(a))
        pulsar(fila(a, "1"))
        assertTrue(textos(dialogo()).contains("Método de pago: Efectivo: $6.200"))
    }
}
