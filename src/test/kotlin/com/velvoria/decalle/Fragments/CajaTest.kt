/*
 * Tests the cashier screen, which is the nav_inventario tab opened with a Caja session for user
 * 222222222. The pagada helper writes comandas straight into the database as already charged,
 * under one waiter id. The tests then check the on-screen totals, the tip list and the charts, and
 * walk through the close dialogs to verify the TotalesGuardados, comandas, negocioCerrado and
 * usuarios nodes. Every close ends by starting LoginActivity, so abrirCaja builds a fresh
 * MainActivity for each later step. The PDF test swaps PdfDocument for PdfHost so that the text
 * drawn on pages can be read back from a real PDF file.
 */
package com.velvoria.decalle.Fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.FirebaseDatabase
import com.velvoria.decalle.DetalleTotalesActivity
import com.velvoria.decalle.Login.LoginActivity
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.R
import com.velvoria.decalle.Soporte
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** J40 cash view, J41 shift close, J43 closure detail and PDF, J45 business close (TotalesComandasFragment). */
@RunWith(RobolectricTestRunner::class)
class CajaTest {
    /**
     * This id is used both as the session user and as cajeroId, so only comandas carrying it count
     * toward the cashier's totals.
     */
    private val caja = "222222222"
    /**
     * The waiter id is the path segment every comanda is written under, and closures copy their
     * comandas under that same key.
     */
    private val mesero = "123456785"
    /**
     * Gives fechaHora a resolution of whole seconds, which is why the PDF test sleeps between its
     * two closures.
     */
    private val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("es", "CL"))

    @Before fun preparar() { Soporte.reiniciar(); Soporte.sembrarNegocio() }

    /** A comanda as ComandasAdapter leaves it once charged: methods lowercased, total without the tip. */
    private fun pagada(numero: String, metodos: Map<String, Double>, propina: Double = 0.0, cajero: String = caja,
                       cerrada: Boolean = false) {
        // fechaPago is now, and fechaHora is set 600 000 ms, or ten minutes, earlier.
        val pago = System.currentTimeMillis()
        // total is the sum of the payment methods minus the tip. For example, efectivo 6000 plus
        // débito 5000 with a tip of 1000 gives totalConPropina 11000 and total 10000.
        FirebaseDatabase.getInstance().getReference("negocios/${Soporte.NEGOCIO}/comandas/$mesero/$numero").setValue(mapOf(
            "id" to numero, "numero" to numero, "estado" to "pagado", "metodoPago" to metodos, "propina" to propina,
            "total" to metodos.values.sum() - propina, "totalConPropina" to metodos.values.sum(), "cajeroId" to cajero,
            "cajeroNombre" to "Caja Demo", "meseroId" to cajero, "mesa" to "3", "cerradaEnResumen" to cerrada,
            "fechaHora" to sdf.format(Date(pago - 600_000)), "fechaPago" to pago,
            "productos" to listOf(mapOf("id" to "p1", "titulo" to "Completo italiano", "cantidad" to 2, "precio" to 2500.0))))
        Soporte.esperar()
    }

    private fun abrirCaja(): MainActivity {
        Soporte.sesion("Caja", caja, "Caja Demo")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Soporte.esperar()
        // The tab is switched only after the activity has settled with the Caja session.
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_inventario
        Soporte.esperar()
        return a
    }

    private fun dialogo(): Dialog = ShadowDialog.getLatestDialog()
    private fun pulsar(v: View?) { v!!.performClick(); Soporte.esperar() }
    private fun textos(a: MainActivity, id: Int) = Soporte.textos(a.findViewById(id))
    /**
     * measure(0, 0) leaves both dimensions unspecified, and layout then gives the list 1080 by
     * 4000 so its rows are bound and can be read.
     */
    private fun filas(a: MainActivity) = a.findViewById<RecyclerView>(R.id.rvTotalesGuardados).apply {
        measure(0, 0); layout(0, 0, 1080, 4000) }
    private fun cierres() = Soporte.leer("TotalesGuardados")!!.children.toList()

    /** Guardar totales -> "Cerrar Caja" chooser -> Turno (btnAccept) or Negocio (btnCancel) -> "Si, cerrar". */
    private fun cerrar(a: MainActivity, boton: Int) {
        pulsar(a.findViewById(R.id.btnGuardarTotales))
        // The chooser is the latest dialog after btnGuardarTotales; once a button is pressed, the
        // confirmation becomes the latest dialog.
        pulsar(dialogo().findViewById(boton))
        pulsar(dialogo().findViewById(R.id.btnAccept))
    }

    @Test fun vistaDeCajaSumaLoCobradoDesdeElUltimoCierreYAbreLosCierresGuardados() {
        pagada("1", mapOf("efectivo" to 6000.0, "débito" to 5000.0), propina = 1000.0)
        pagada("2", mapOf("transferencia" to 3000.0))
        // Comanda 3 is already marked closed and comanda 4 belongs to another cashier, so neither
        // counts toward the current totals.
        pagada("3", mapOf("efectivo" to 9000.0), cerrada = true)
        pagada("4", mapOf("efectivo" to 7000.0), cajero = "otro")
        FirebaseDatabase.getInstance().getReference("negocios/${Soporte.NEGOCIO}/TotalesGuardados/c1").setValue(mapOf(
            "fechaHora" to sdf.format(Date()), "totalGeneral" to 9000.0,
            "totalEfectivo" to 9000.0, "totalDebito" to 0.0, "totalTransferencia" to 0.0, "cajeroId" to caja,
            "cajeroNombre" to "Caja Demo", "tipoCierre" to "Cierre Parcial Turno", "comandas" to mapOf(mesero to mapOf(
                "3" to mapOf("numero" to "3", "total" to 9000.0, "metodoPago" to mapOf("efectivo" to 9000.0),
                    "productos" to listOf(mapOf("id" to "p2", "titulo" to "Bebida 350cc", "cantidad" to 3)))))))
        val a = abrirCaja()

        // the tip (1000) comes off the larger method; closed and other cashiers' comandas stay out
        assertEquals(listOf("$13.000", "$5.000", "$5.000", "$3.000"),
            listOf(R.id.tvTotalGeneral, R.id.tvTotalEfectivo, R.id.tvTotalDebito, R.id.tvTotalTransferencia).map { textos(a, it)[0] })
        val propinas = a.findViewById<RecyclerView>(R.id.rvMeseros).apply { measure(0, 0); layout(0, 0, 1080, 400) }
        // The single tip row shows the 1000 tip in its first and last amount columns.
        assertEquals(listOf("Mesero", "Nombre: Mesero Demo", "$1.000", "$0", "$0", "$1.000"), Soporte.textos(propinas.getChildAt(0)))
        val mes = Calendar.getInstance().get(Calendar.MONTH)
        // The monthly sales chart reads from the stored closures, so c1's 9000 sits at the index
        // of the current month.
        assertEquals(9000f, a.findViewById<BarChart>(R.id.barChartVentasMes).data.dataSet.entries[mes].y)
        val top = a.findViewById<BarChart>(R.id.barChartTopProductos)
        // The top-products chart is also built from closures: c1 lists "Bebida 350cc" with
        // quantity 3.
        assertEquals("Bebida 350cc", top.xAxis.valueFormatter.getFormattedValue(0f))
        top.layout(0, 0, 1000, 500)
        // An ACTION_UP in the middle of the laid-out chart lands on its only bar, and that shows a
        // toast with the product and its quantity.
        top.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 500f, 250f, 0))
        assertEquals("Bebida 350cc\nCantidad: 3", ShadowToast.getTextOfLatestToast())

        // group by month, tap the month, pick the closure: its detail opens
        pulsar(a.findViewById(R.id.btnAgruparPorMes))
        val grupo = Soporte.textos(filas(a).getChildAt(0))
        // The group row is built from c1 alone, which is the only stored closure.
        assertTrue(grupo.toString(), grupo[0].startsWith("📅 ") && grupo[1] == "1 cierres")
        pulsar(filas(a).getChildAt(0))
        val lista = dialogo().findViewById<ListView>(R.id.listViewDialog)
        // Choosing the closure in the dialog's list starts DetalleTotalesActivity with the closure
        // key passed as resumenId.
        lista.performItemClick(null, 0, 0)
        val detalle = shadowOf(a).nextStartedActivity
        assertEquals(DetalleTotalesActivity::class.java.name, detalle.component!!.className)
        assertEquals("c1", detalle.getStringExtra("resumenId"))

        // search by today's date finds it
        pulsar(a.findViewById(R.id.btnBuscarPorFecha))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // The date picker opens after a delay and is confirmed with its preselected date; c1 was
        // stored with today's date, so one result is found.
        pulsar((dialogo() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("Mostrando 1 resultado(s)", ShadowToast.getTextOfLatestToast())
    }

    @Test fun busquedaPorMesSinCierresNoMuestraNada() {
        pagada("1", mapOf("efectivo" to 2000.0))
        val a = abrirCaja()
        // A closed shift leaves one closure dated this year, so searching last year's month finds
        // nothing.
        cerrar(a, R.id.btnAccept)
        val b = abrirCaja()
        pulsar(b.findViewById(R.id.btnBuscarPorMes))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val selector = dialogo() as AlertDialog
        val anio = Calendar.getInstance().get(Calendar.YEAR) - 1
        // The year is set on pickerAnio before confirming, and the toast that follows ends with
        // "/" and that year.
        selector.findViewById<NumberPicker>(R.id.pickerAnio).value = anio
        pulsar(selector.getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se encontraron registros para "))
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/$anio"))
        assertEquals(0, filas(b).adapter!!.itemCount)
    }

    @Test fun cerrarTurnoGuardaElResumenMarcaLasComandasCierraLaCajaYSale() {
        pagada("1", mapOf("efectivo" to 6000.0, "débito" to 5000.0), propina = 1000.0)
        pagada("2", mapOf("transferencia" to 3000.0))
        val a = abrirCaja()
        cerrar(a, R.id.btnAccept)

        val cierre = cierres().single()
        // Stored totals come back as Long, and they match the values shown on screen before
        // closing.
        assertEquals(listOf(13000L, 5000L, 5000L, 3000L, caja, "Cierre Parcial Turno"),
            listOf("totalGeneral", "totalEfectivo", "totalDebito", "totalTransferencia", "cajeroId", "tipoCierre").map { cierre.child(it).value })
        assertEquals(listOf("1", "2"), cierre.child("comandas/$mesero").children.map { it.key })
        for (n in listOf("1", "2")) {
            // Each included comanda is flagged as closed and points to the key of the closure that
            // took it.
            assertEquals(true, Soporte.leer("comandas/$mesero/$n/cerradaEnResumen")!!.value)
            assertEquals(cierre.key, Soporte.leer("comandas/$mesero/$n/resumenCierreId")!!.value)
        }
        // Closing the shift also marks the cashier's caja as closed in usuarios and sends the user
        // back to LoginActivity.
        assertEquals(true, Soporte.leer("usuarios/$caja/cajaCerrada")!!.value)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun sinComandasNuevasNoHayTurnoQueCerrarYLoCerradoNoSeCuentaDosVeces() {
        pagada("1", mapOf("efectivo" to 2000.0))
        cerrar(abrirCaja(), R.id.btnAccept)
        var a = abrirCaja()
        // Comanda 1 is flagged closed now, so a reopened caja starts from $0.
        assertEquals("$0", textos(a, R.id.tvTotalGeneral)[0])
        pulsar(a.findViewById(R.id.btnGuardarTotales))
        // With nothing new to close, the chooser hides the Turno button and leaves only Negocio.
        assertEquals(View.GONE, dialogo().findViewById<View>(R.id.btnAccept).visibility) // no Turno, only Negocio
        assertEquals(View.VISIBLE, dialogo().findViewById<View>(R.id.btnCancel).visibility)
        // btnCerrar leaves the dialog without closing anything.
        pulsar(dialogo().findViewById(R.id.btnCerrar))

        pagada("2", mapOf("débito" to 4000.0))
        a = abrirCaja()
        // Only the newly paid 4000 is counted; the earlier 2000 is not counted again.
        assertEquals("$4.000", textos(a, R.id.tvTotalGeneral)[0])
        cerrar(a, R.id.btnAccept)
        // The last child in key order is taken as the second closure.
        val segundo = cierres().last()
        assertEquals(4000L, segundo.child("totalGeneral").value)
        assertEquals(listOf("2"), segundo.child("comandas/$mesero").children.map { it.key })
    }

    @Test fun cerrarNegocioGuardaElResumenTotalBorraLoPagadoYCierraElNegocio() {
        pagada("1", mapOf("efectivo" to 6000.0, "transferencia" to 2000.0))
        val a = abrirCaja()
        // In the chooser, btnCancel is the Negocio option, which closes the whole business.
        cerrar(a, R.id.btnCancel)

        val cierre = cierres().single()
        assertEquals(listOf(8000L, 6000L, 2000L, "Cierre Total Negocio"),
            listOf("totalGeneral", "totalEfectivo", "totalTransferencia", "tipoCierre").map { cierre.child(it).value })
        assertEquals(listOf("1"), cierre.child("comandas/$mesero").children.map { it.key })
        // A business close removes the whole comandas node, so its value reads back as null.
        assertNull(Soporte.leer("comandas")!!.value)
        assertEquals(true, Soporte.leer("negocioCerrado")!!.value)
        assertEquals(true, Soporte.leer("usuarios/$caja/cajaCerrada")!!.value)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun cerrarNegocioSinComandasNuevasNoGuardaResumenYSoloBorraLoPagado() {
        pagada("1", mapOf("efectivo" to 2000.0))
        cerrar(abrirCaja(), R.id.btnAccept)
        val a = abrirCaja()
        cerrar(a, R.id.btnCancel)

        // The only closure is still the earlier shift closure, because no summary is saved when
        // nothing new was charged.
        assertEquals(1, cierres().size)
        assertFalse(Soporte.leer("comandas/$mesero/1")!!.exists())
        assertEquals(true, Soporte.leer("negocioCerrado")!!.value)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /**
     * LEGACY graphics mode keeps the text drawn on a Canvas readable through its shadow, and
     * PdfHost relies on that when it writes the file.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.LEGACY) @Config(shadows = [PdfHost::class])
    fun detalleDeUnCierreAnteriorYSuPdfCompartido() {
        pagada("1", mapOf("efectivo" to 6000.0, "débito" to 5000.0), propina = 1000.0)
        cerrar(abrirCaja(), R.id.btnAccept)
        // fechaHora has whole-second resolution, so without this pause the two closures could
        // carry the same time.
        Thread.sleep(1000) // the next closure gets a later fechaHora
        pagada("2", mapOf("transferencia" to 3000.0))
        cerrar(abrirCaja(), R.id.btnAccept)
        val a = abrirCaja()
        pulsar(filas(a).getChildAt(1)) // newest first: this is the first closure
        val d = Robolectric.buildActivity(DetalleTotalesActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        Soporte.esperar()
        // The first closure's total is 11000 charged minus the 1000 tip, which gives 10000.
        assertTrue(Soporte.textos(d.window.decorView).any { it.endsWith("• Total general: $10.000") })

        pulsar(d.findViewById(R.id.btnGenerarPdf))
        // The started activity is a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        val compartir = shadowOf(d).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", compartir.action to compartir.type)
        val uri = compartir.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.velvoria.decalle.fileprovider", uri.authority)
        // The shared file is looked up in the external files directory by the last segment of the
        // Uri and decoded as ISO-8859-1, the same charset PdfHost writes.
        val pdf = d.getExternalFilesDir(null)!!.resolve(uri.lastPathSegment!!).readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-"))
        // the footer belongs to the closure on screen, not to the newest one
        assertTrue(pdf, pdf.contains("(Comanda 1)") && pdf.contains("(Total General: $10.000)") && pdf.contains("(Total Efectivo: $5.000)"))
    }
}

/**
 * Host stand-in for android.graphics.pdf.PdfDocument, whose native drawing Robolectric leaves out:
 * each page is a Canvas (Robolectric's legacy canvas keeps the text drawn on it), and writeTo
 * writes a plain PDF with that text, in Helvetica, where it was drawn.
 */
@Implements(PdfDocument::class)
class PdfHost {
    /**
     * Pages are kept in the order startPage is called, each with its own canvas, until writeTo
     * turns them into PDF pages.
     */
    private val paginas = mutableListOf<Pair<PdfDocument.PageInfo, Canvas>>()

    /**
     * Each page gets a canvas backed by a bitmap of the page size. The Page object is created
     * through its (Canvas, PageInfo) constructor, made accessible through reflection.
     */
    @Implementation fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))
        paginas += info to canvas
        return PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(canvas, info)
    }

    /**
     * Pages are already recorded by startPage, so finishing a page does nothing.
     */
    @Implementation fun finishPage(page: PdfDocument.Page) {}

    @Implementation fun close() {}

    /**
     * Objects are numbered from 1: the catalog is 1, the page tree is 2 and is filled in last, and
     * the Helvetica font is 3. Each page then adds a content stream followed by its page object.
     */
    @Implementation fun writeTo(out: OutputStream) {
        val objetos = mutableListOf("<</Type/Catalog/Pages 2 0 R>>", "", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>")
        val hojas = paginas.map { (info, canvas) ->
            val s = shadowOf(canvas)
            // Each drawn text event becomes one BT...ET block that sets the font size, moves to
            // the text's position, and shows the string.
            val texto = (0 until s.textHistoryCount).map { s.getDrawnTextEvent(it) }.joinToString("") { e ->
                val t = e.text.map { if (it.code > 255) '?' else it }.joinToString("")
                // A text size of 0 or less falls back to 12.
                val tam = e.paint.textSize.takeIf { it > 0 } ?: 12f
                // Width is estimated as half the size per character; right-aligned text shifts
                // left by the full width, centered text by half, and left-aligned text not at all.
                // For example, size 20, five characters and CENTER gives 0.5 × 20 × 5 × 0.5 = 25.
                // The y coordinate is flipped against the page height because PDF measures from
                // the bottom.
                val ancho = 0.5f * tam * t.length * when (e.paint.textAlign) { Paint.Align.RIGHT -> 1f; Paint.Align.CENTER -> 0.5f; else -> 0f }
                "BT /F1 $tam Tf ${e.x - ancho} ${info.pageHeight - e.y} Td (${t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET\n"
            }
            // The Length is the character count, which equals the byte count because every
            // character left is a single byte in ISO-8859-1.
            objetos += "<</Length ${texto.length}>>stream\n${texto}endstream"
            // At this point objetos.size is the number of the stream just added. For the first
            // page, the stream is object 4, and this page object becomes object 5, which is the
            // reference the lambda returns.
            objetos += "<</Type/Page/Parent 2 0 R/MediaBox[0 0 ${info.pageWidth} ${info.pageHeight}]/Resources<</Font<</F1 3 0 R>>>>/Contents ${objetos.size} 0 R>>"
            "${objetos.size} 0 R"
        }
        // The page tree can only be written once all page references are known.
        objetos[1] = "<</Type/Pages/Kids[${hojas.joinToString(" ")}]/Count ${hojas.size}>>"
        val b = StringBuilder("%PDF-1.4\n")
        // Records the byte offset where each object starts; string length equals bytes here, since
        // every character is one byte.
        val posiciones = objetos.mapIndexed { i, o -> b.length.also { b.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = b.length
        // The xref table opens with the free entry for object 0, so its count is the number of
        // objects plus one.
        b.append("xref\n0 ${objetos.size + 1}\n0000000000 65535 f \n")
        // Each entry is a 10-digit zero-padded offset followed by " 00000 n " and a newline, 20
        // bytes in total as the xref format requires.
        posiciones.forEach { b.append(String.format("%010d 00000 n \n", it)) }
        b.append("trailer\n<</Size ${objetos.size + 1}/Root 1 0 R>>\nstartxref\n$xref\n%%EOF\n")
        // Encoding as ISO-8859-1 keeps one byte per character, so the recorded offsets and the
        // Length values stay correct.
        out.write(b.toString().toByteArray(Charsets.ISO_8859_1))
    }
}
