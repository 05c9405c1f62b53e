/*
 * Shows one saved cash-register summary, read once from the current business's TotalesGuardados
 * node using the resumenId extra, and turns it into a shareable PDF or a print preview. onCreate
 * reads the business from the session preferences, builds totalesRef, wires the views and buttons,
 * then calls cargarDetalleResumen. That load fills listaComandasDetalle, shows rounded totals and
 * stores a ResumenCaja in resumenActual. generarPdfResumen reuses the loaded comanda list but
 * reads the summary node again for its footer totals, so both steps depend on the same resumenId.
 * Printing works only after the load has set resumenActual.
 */
package com.velvoria.decalle

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Adapters.ComandasDetalleAdapter
import com.velvoria.decalle.Modelos.ComandaDetalle
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.Modelos.ProductoAgrupado
import com.velvoria.decalle.Modelos.ResumenCaja
import com.velvoria.decalle.utils.PrintHelper
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds state shared between the one-shot database callbacks and the button handlers; every
 * lateinit field is assigned in onCreate before any click listener is attached.
 */
class DetalleTotalesActivity : AppCompatActivity() {

    private lateinit var rvComandasDetalle: RecyclerView
    private lateinit var tvTotalesPorMetodo: TextView
    private lateinit var tvTituloResumen: TextView
    private lateinit var btnGenerarPdf: Button
    private lateinit var btnImprimir: Button
    private lateinit var adapter: ComandasDetalleAdapter
    private lateinit var totalesRef: DatabaseReference
    private lateinit var prefs: SharedPreferences

    /**
     * Read once in onCreate from the session preferences; it names the business node under which
     * summaries are looked up.
     */
    private var negocioActual: String = ""
    /**
     * Passed to the adapter in setupAdapter, filled in place by cargarDetalleResumen (followed by
     * notifyDataSetChanged) and read again by the PDF builder.
     */
    private val listaComandasDetalle = ArrayList<ComandaDetalle>()
    /**
     * Chilean peso currency formatter used for every amount put on screen or into the PDF.
     */
    private val formatoCLP = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
    /**
     * Stays null until the summary load succeeds; imprimirResumen shows a toast and returns while
     * it is null.
     */
    private var resumenActual: ResumenCaja? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_totales)

        prefs = getSharedPreferences("session", MODE_PRIVATE)
        negocioActual = prefs.getString("negocioActual", "") ?: ""
        // Points at negocios/<negocioActual>/TotalesGuardados; each child of this node is one
        // saved summary keyed by its id.
        totalesRef = FirebaseDatabase.getInstance().getReference("negocios")
            .child(negocioActual).child("TotalesGuardados")

        // Pads the root by 16 dp plus the system bar heights, e.g. density 2.0 and a 48 px status
        // bar give a top padding of 80 px; insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootLayout)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                dpToPx(16), systemBars.top + dpToPx(16),
                dpToPx(16), systemBars.bottom + dpToPx(16)
            )
            insets
        }

        initViews()
        setupAdapter()

        btnImprimir.setOnClickListener {
            imprimirResumen()
        }
        btnGenerarPdf.setOnClickListener { generarPdfResumen() }

        // This check runs before any load, and generarPdfResumen later reads the same extra with
        // !!, which is reached only when the activity was not finished here.
        val resumenId = intent.getStringExtra("resumenId")
        if (resumenId == null) {
            showErrorAndFinish("No se encontró el ID del resumen")
            return
        }
        cargarDetalleResumen(resumenId)
    }

    /**
     * Truncates toward zero, e.g. 16 dp at density 2.625 is 42.0 and becomes 42 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }
    /**
     * Draws the PDF only inside the success callback of a one-time read, so nothing is written
     * until the database answers; an empty comanda list returns with a toast before any read is
     * made.
     */
    fun generarPdfResumen() {
        if (listaComandasDetalle.isEmpty()) {
            Toast.makeText(this, "No hay datos para generar PDF", Toast.LENGTH_SHORT).show()
            return
        }

        // The footer totals come from the resumenId loaded on screen, like the comanda list above
        // them.
        totalesRef.child(intent.getStringExtra("resumenId")!!).get().addOnSuccessListener { child ->
            var totalEfectivo = 0.0
            var totalDebito = 0.0
            var totalTransferencia = 0.0
            var totalGeneral = 0.0

            // A missing closure leaves every total at 0.0.
            if (child.exists()) {
                totalEfectivo = child.safeGetDouble("totalEfectivo")
                totalDebito = child.safeGetDouble("totalDebito")
                totalTransferencia = child.safeGetDouble("totalTransferencia")
                totalGeneral = child.safeGetDouble("totalGeneral")
            }

            // 595 x 842 points is the A4 page size; margin and linePadding are also in points.
            val pdfDocument = PdfDocument()
            val pageWidth = 595
            val pageHeight = 842
            val margin = 30f
            val linePadding = 16f

            var pageNumber = 1
            // Assigned by startNewPage before the first drawText call and reassigned on each page
            // break.
            lateinit var page: PdfDocument.Page
            lateinit var canvas: Canvas

            // Paints
            val titlePaint = Paint().apply { textSize = 20f; isFakeBoldText = true; textAlign = Paint.Align.CENTER }
            val normalPaint = Paint().apply { textSize = 12f; isFakeBoldText = true }
            val linePaint = Paint().apply { textSize = 10f }
            val previewPaint = Paint().apply { textSize = 10f; color = Color.parseColor("#007700") }
            val tipPaint = Paint().apply { textSize = 10f; color = Color.parseColor("#D32F2F") }

            var y = margin

            // Opens a page numbered with the current counter, then advances the counter and resets
            // y to the top margin; callers finish the open page first, as PdfDocument works on one
            // page at a time.
            fun startNewPage() {
                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
                page = pdfDocument.startPage(pageInfo)
                canvas = page.canvas
                pageNumber++
                y = margin
            }

            // Inicio de primera página
            startNewPage()

            // Título
            val fechaHora = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())
            // Centred at x = 297.5, with y = 30 used as the text baseline.
            canvas.drawText("RESUMEN DE VENTAS", pageWidth / 2f, y, titlePaint)
            y += linePadding
            canvas.drawText(fechaHora, pageWidth / 2f, y, Paint().apply { textSize = 12f; color = Color.parseColor("#7F8C8D"); textAlign = Paint.Align.CENTER })
            // After the title, the date line and a double gap, y stands at 30 + 16 + 32 = 78.
            y += linePadding * 2

            // Comandas
            var totalPropinas = 0.0

            for (comanda in listaComandasDetalle) {
                // Five lines (80 pt) are reserved before each comanda starts. Each product line is
                // also checked so that room remains for it and the lines after it.
                if (y + linePadding * 5 > pageHeight - margin) { // dejar espacio para información de comanda
                    // The usable bottom is 842 - 30 = 812, so a comanda that would start below y =
                    // 732 goes to a fresh page.
                    pdfDocument.finishPage(page)
                    startNewPage()
                }

                // Separador
                canvas.drawLine(margin, y, pageWidth - margin, y, Paint().apply { strokeWidth = 1f })
                y += linePadding

                // Número de comanda
                canvas.drawText("Comanda ${comanda.numero}", margin, y, normalPaint)
                y += linePadding

                // Productos
                for (prod in comanda.productos) {
                    // Breaks the page when y passes 748, leaving four lines below each product.
                    if (y + linePadding * 4 > pageHeight - margin) {
                        pdfDocument.finishPage(page)
                        startNewPage()
                    }
                    // Shows the line amount as unit price times quantity, e.g. 2 units at 1500
                    // print a formatted 3000.
                    val productoTexto = "${prod.cantidad}x ${prod.nombre}=${formatoCLP.format(prod.precioUnitario * prod.cantidad)}"
                    canvas.drawText(productoTexto, margin, y, linePaint)
                    y += linePadding
                }

                // Propina extraída del campo metodoPago
                var metodoPagoLimpio = comanda.metodoPago
                // Takes the text from "(Propina:" up to the next ")", reads its first number with
                // dots dropped as thousands separators and a comma turned into a decimal point,
                // e.g. "(Propina: $1.500)" gives 1500.0, and keeps only the text before it as
                // metodoPagoLimpio; with no closing parenthesis nothing changes.
                if (metodoPagoLimpio.contains("(Propina:")) {
                    val inicio = metodoPagoLimpio.indexOf("(Propina:")
                    val fin = metodoPagoLimpio.indexOf(")", inicio)
                    if (fin > inicio) {
                        val textoPropina = metodoPagoLimpio.substring(inicio, fin + 1)
                        val numero = Regex("\\d+[.,]?\\d*").find(textoPropina)?.value
                            ?.replace(".", "")?.replace(",", ".")
                            ?.toDoubleOrNull() ?: 0.0
                        totalPropinas += numero
                        metodoPagoLimpio = metodoPagoLimpio.substring(0, inicio).trim()
                    }
                }

                // Mostrar método de pago + propina
                val metodoPagoTexto = comanda.metodoPago.replace(",", " +").replace(":", " ")
                canvas.drawText("Método: $metodoPagoTexto", margin, y, previewPaint)
                y += linePadding

                // Acumular total de propinas
                if (comanda.propina > 0.0) {
                    totalPropinas += comanda.propina
                    canvas.drawText("Propina: -${formatoCLP.format(comanda.propina)}", margin, y, tipPaint)
                    y += linePadding
                }

                // Total
                canvas.drawText("Total: ${formatoCLP.format(comanda.total)}", margin, y, normalPaint)
                // Leaves a 24 pt gap before the next comanda's separator.
                y += linePadding * 1.5f

                // Desglose por tipo de pago; los totales del PDF vienen del resumen mostrado
                val pares = metodoPagoLimpio.split(",")
                    .map { it.split(":") }
                    .filter { it.size >= 2 }
                    .associate {
                        val tipo = it[0].trim().lowercase()
                        val monto = it[1].trim().replace("[^0-9]".toRegex(), "").toDoubleOrNull() ?: 0.0
                        tipo to monto
                    }

                for ((tipo, _) in pares) {
                    when {
                        tipo.contains("totalefectivo") || tipo.contains("totalEfectivo".lowercase()) -> Unit
                        tipo.contains("totaldebito") || tipo.contains("debito") -> Unit
                        tipo.contains("totaltransferencia") -> Unit
                    }
                }
            }

            // Página separada para totales si no hay espacio
            if (y + linePadding * 6 > pageHeight - margin) {
                pdfDocument.finishPage(page)
                startNewPage()
            }

            // Línea separadora
            canvas.drawLine(margin, y, pageWidth - margin, y, Paint().apply { strokeWidth = 1f })
            y += linePadding

            // Columna derecha para totales
            val rightX = pageWidth - margin
            // Paint's copy constructor takes over size and bold from normalPaint, so only the copy
            // is right-aligned; text ends at x = 565.
            val rightPaint = Paint(normalPaint).apply { textAlign = Paint.Align.RIGHT }
            canvas.drawText("Total Efectivo: ${formatoCLP.format(totalEfectivo)}", rightX, y, rightPaint)
            y += linePadding
            canvas.drawText("Total Débito: ${formatoCLP.format(totalDebito)}", rightX, y, rightPaint)
            y += linePadding
            canvas.drawText("Total Transferencia: ${formatoCLP.format(totalTransferencia)}", rightX, y, rightPaint)
            y += linePadding

            // Total de propinas
            val textoPropina = "Total Propinas: ${formatoCLP.format(totalPropinas)}"
            // Unlike the other footer rows, this sum comes from the comandas drawn above and not
            // from the summary node.
            canvas.drawText(textoPropina, rightX, y, Paint().apply { textSize = 12f; textAlign = Paint.Align.RIGHT; color = Color.parseColor("#0000FF") })
            y += linePadding

            canvas.drawText("Total General: ${formatoCLP.format(totalGeneral)}", rightX, y, rightPaint)

            // The last page must be finished before writeTo, which writes only finished pages.
            pdfDocument.finishPage(page)

            // Guardar PDF
            val dateStr = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // Saved in the app-specific external files folder; the second-resolution stamp keeps
            // files written in different seconds apart.
            val pdfFile = File(getExternalFilesDir(null), "ResumenCompacto_$dateStr.pdf")

            try {
                // use closes the stream, finally closes the document whether or not writing
                // failed, and sharing starts only after a successful write.
                FileOutputStream(pdfFile).use { pdfDocument.writeTo(it) }
                Toast.makeText(this, "PDF generado:\n${pdfFile.absolutePath}", Toast.LENGTH_LONG).show()
                compartirPdf(pdfFile)
            } catch (e: Exception) {
                Toast.makeText(this, "Error generando PDF: ${e.message}", Toast.LENGTH_LONG).show()
                e.printStackTrace()
            } finally {
                pdfDocument.close()
            }

        }.addOnFailureListener { e ->
            Toast.makeText(this, "Error obteniendo totales: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

// -------------------- Funciones auxiliares --------------------

    private fun DataSnapshot.safeGetDouble(name: String): Double {
        // Accepts any numeric type the database returns; strings keep only digits, minus, dot and
        // comma, then commas become dots, e.g. "$12,5" gives "12,5" and then 12.5; anything
        // unparsable or missing yields 0.0.
        return when (val v = child(name).value) {
            is Double -> v
            is Long -> v.toDouble()
            is Int -> v.toDouble()
            is Float -> v.toDouble()
            is String -> v.replace("[^0-9\\-.,]".toRegex(), "")
                .replace(",", ".")
                .toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
    }

    /**
     * Math.round rounds halves up, e.g. 1234 gives 123.4 and then 1230, 1235 gives 123.5 and then
     * 1240, and -1235 gives -123.5 and then -1230.
     */
    private fun redondearADecena(valor: Double): Double {
        return (Math.round(valor / 10) * 10).toDouble()
    }
    /**
     * Hands the stored ResumenCaja to PrintHelper's preview; the callback is wrapped in
     * runOnUiThread so the toasts are shown on the main thread whichever thread reports back.
     */
    private fun imprimirResumen() {
        val resumen = resumenActual ?: run {
            Toast.makeText(this, "No se pudo cargar el resumen", Toast.LENGTH_SHORT).show()
            return
        }

        val printHelper = PrintHelper(this)

        // Abrir previsualización en vez de imprimir directamente
        printHelper.mostrarPreviewCaja(resumen, false) { ok ->
            runOnUiThread {
                if (ok)
                    Toast.makeText(this, "Informe enviado a impresión", Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(this, "Impresión cancelada", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun compartirPdf(file: File) {
        // The authority is built from the package name and must match a FileProvider declared with
        // that authority; the read-permission flag lets the chosen app open the content URI.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "Compartir PDF usando"))
    }

    /**
     * Must run before setupAdapter and before the click listeners, which use these views.
     */
    private fun initViews() {
        rvComandasDetalle = findViewById(R.id.rvComandasDetalle)
        tvTotalesPorMetodo = findViewById(R.id.tvTotalesPorMetodo)
        tvTituloResumen = findViewById(R.id.tvTituloResumen)
        btnGenerarPdf = findViewById(R.id.btnGenerarPdf)
        btnImprimir= findViewById(R.id.btnImprimir)
    }

    private fun setupAdapter() {
        rvComandasDetalle.layoutManager = LinearLayoutManager(this)
        adapter = ComandasDetalleAdapter(listaComandasDetalle)
        rvComandasDetalle.adapter = adapter
    }

    /**
     * Shows the message and then closes the screen, so no further loading happens.
     */
    private fun showErrorAndFinish(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Reads the summary once; comandas are stored two levels deep, as
     * comandas/<timestamp>/<comanda number>. Every total is rounded to tens before display, and a
     * comanda that fails to convert shows a toast and is skipped while the rest still load.
     */
    private fun cargarDetalleResumen(resumenId: String) {
        val resumenRef = totalesRef.child(resumenId)
        resumenRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Clearing first leaves the list holding only this summary's comandas.
                listaComandasDetalle.clear()

                val fechaHora = snapshot.child("fechaHora").getValue(String::class.java) ?: ""
                val cajero = snapshot.child("cajeroNombre").getValue(String::class.java) ?: "No registrado"
                val rolUsuario = snapshot.child("rolUsuario").getValue(String::class.java) ?: ""

                // Missing fields fall back to "No registrado" for the cashier and empty strings
                // for the date and role.
                tvTituloResumen.text = "Detalle del Resumen\n${cajero}\n${fechaHora}"

                // Totales redondeados
                var totalEfectivo = snapshot.child("totalEfectivo").getValue(Double::class.java) ?: 0.0
                var totalDebito = snapshot.child("totalDebito").getValue(Double::class.java) ?: 0.0
                var totalTransferencia = snapshot.child("totalTransferencia").getValue(Double::class.java) ?: 0.0
                var totalGeneral = snapshot.child("totalGeneral").getValue(Double::class.java) ?: 0.0
                totalEfectivo = redondearADecena(totalEfectivo)
                totalDebito = redondearADecena(totalDebito)
                totalTransferencia = redondearADecena(totalTransferencia)
                totalGeneral = redondearADecena(totalGeneral)

                val comandasSnapshot = snapshot.child("comandas")
                // Each timestamp node can hold several comandas, and all of them are added in the
                // order the snapshot returns.
                for (timestampSnapshot in comandasSnapshot.children) {
                    for (comandaSnap in timestampSnapshot.children) {
                        try {
                            val comandaDetalle = convertirAComandaDetalle(comandaSnap)
                            listaComandasDetalle.add(comandaDetalle)
                        } catch (e: Exception) {
                            Toast.makeText(this@DetalleTotalesActivity,
                                "Error al procesar comanda: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Agrupar productos
                val productosAgrupados = mutableMapOf<String, ProductoAgrupado>()
                var totalPropinas = 0.0
                for (comanda in listaComandasDetalle) {
                    // Tips here are the already rounded propina fields of each comanda.
                    totalPropinas += comanda.propina
                    for (producto in comanda.productos) {
                        val existing = productosAgrupados[producto.nombre]
                        if (existing == null) {
                            productosAgrupados[producto.nombre] = ProductoAgrupado(
                                producto.nombre,
                                producto.cantidad,
                                producto.precioUnitario,
                                producto.subtotal ?: 0.0
                            )
                        } else {
                            productosAgrupados[producto.nombre] = existing.copy(
                                cantidadTotal = existing.cantidadTotal + producto.cantidad,
                                subtotalTotal = existing.subtotalTotal + (producto.subtotal ?: 0.0)
                            )
                        }
                    }
                }

                // Crear objeto ResumenCaja
                resumenActual = ResumenCaja(
                    cajero,
                    rolUsuario,
                    fechaHora,
                    totalGeneral,
                    totalPropinas,
                    totalEfectivo,
                    totalDebito,
                    0.0,
                    totalTransferencia,
                    productosAgrupados.values.toList(),
                    listaComandasDetalle.size
                )

                // Called only after the list is complete, so the RecyclerView redraws once with
                // every row.
                adapter.notifyDataSetChanged()
                mostrarTotales(totalEfectivo, totalDebito, totalTransferencia, totalGeneral)
            }

            override fun onCancelled(error: DatabaseError) {
                showErrorAndFinish("Error al cargar detalles: ${error.message}")
            }
        })
    }

    /**
     * Builds one comanda from its node, using the node key as its number and rounding total, tip
     * and unit prices to tens. Delivery text prefers "Para llevar", then the table number, then a
     * channel other than Local, e.g. llevar false and mesa "4" give "Mesa: 4".
     */
    private fun convertirAComandaDetalle(comandaSnap: DataSnapshot): ComandaDetalle {
        val numero = comandaSnap.key ?: ""
        val total = redondearADecena(comandaSnap.child("total").getValue(Double::class.java) ?: 0.0)
        val propina = redondearADecena(comandaSnap.child("propina").getValue(Double::class.java) ?: 0.0)

        val canalRaw = comandaSnap.child("canal").getValue(String::class.java) ?: "Local"
        val llevarRaw = comandaSnap.child("llevar").getValue(Boolean::class.java) ?: false
        val mesaNum = comandaSnap.child("mesa").getValue(String::class.java) ?: ""

        val entrega = when {
            llevarRaw -> "Entrega: Para llevar"
            mesaNum.isNotEmpty() -> "Mesa: $mesaNum"
            !canalRaw.equals("Local", ignoreCase = true) -> canalRaw
            else -> "Local"
        }

        // GenericTypeIndicator is needed to read a typed Map; a missing node gives an empty map
        // and therefore empty payment text.
        val metodoPagoRaw = comandaSnap.child("metodoPago")
            .getValue(object : com.google.firebase.database.GenericTypeIndicator<Map<String, Double>>() {}) ?: emptyMap()

        val metodoPagoRedondeado: Map<String, Double> = metodoPagoRaw.mapValues { redondearADecena(it.value) }

        // Produces "Method: amount" pairs joined by ", " with each method name capitalized, e.g.
        // efectivo 5000 becomes "Efectivo: " plus the formatted 5000; the order follows the
        // returned map.
        val metodoTexto = metodoPagoRedondeado.entries.joinToString(", ") { (k, v) ->
            val kCap = k.replaceFirstChar { it.uppercase() }
            "$kCap: ${formatoCLP.format(v)}"
        }

        val listaProductos = mutableListOf<Producto>()
        val productosSnap = comandaSnap.child("productos")
        for (prodSnap in productosSnap.children) {
            val titulo = prodSnap.child("titulo").getValue(String::class.java) ?: ""
            val cantidad = prodSnap.child("cantidad").getValue(Int::class.java) ?: 0
            val precioUnitario = redondearADecena(prodSnap.child("precioUnitario").getValue(Double::class.java) ?: 0.0)
            // Recomputed from the rounded unit price rather than read from the node, e.g. 3 units
            // at 1234 become 3 x 1230 = 3690.
            val subtotal = redondearADecena(cantidad * precioUnitario)
            val descripcion = prodSnap.child("descripcion").getValue(String::class.java) ?: ""
            val imagenUrl = prodSnap.child("imagenUrl").getValue(String::class.java) ?: ""

            listaProductos.add(
                Producto(
                    nombre = titulo,
                    descripcion = descripcion,
                    imagenUrl = imagenUrl,
                    precioUnitario = precioUnitario,
                    cantidad = cantidad,
                    subtotal = subtotal
                )
            )
        }

        return ComandaDetalle(numero, listaProductos, total, metodoTexto, entrega, propina)
    }

    private fun sumarTotalesPorMetodo(metodoPagoTexto: String): Triple<Double, Double, Double> {
        var efectivo = 0.0
        var debito = 0.0
        var transferencia = 0.0

        metodoPagoTexto.split(",").forEach { parte ->
            val datos = parte.split(":")
            if (datos.size >= 2) {
                val tipo = datos[0].lowercase()
                val monto = datos[1].replace("[^0-9]".toRegex(), "").toDoubleOrNull() ?: 0.0
                when {
                    "efectivo" in tipo -> efectivo += monto
                    "débito" in tipo || "debito" in tipo -> debito += monto
                    "transferencia" in tipo -> transferencia += monto
                }
            }
        }
        return Triple(efectivo, debito, transferencia)
    }

    /**
     * trimIndent removes the shared leading spaces of the template while keeping its blank lines,
     * so the block lines up flush left in the TextView.
     */
    private fun mostrarTotales(efectivo: Double, debito: Double, transferencia: Double, total: Double) {
        val textoTotal = """
    RESUMEN DE TOTALES

    • Efectivo: ${formatoCLP.format(efectivo)}
    • Débito: ${formatoCLP.format(debito)}
    • Transferencia: ${formatoCLP.format(transferencia)}

    ─────────────────
    • Total general: ${formatoCLP.format(total)}
    """.trimIndent()
        tvTotalesPorMetodo.text = textoTotal
    }
}
