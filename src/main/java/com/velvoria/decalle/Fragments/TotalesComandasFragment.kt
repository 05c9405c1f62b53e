/*
 * Shows a business's cash totals, built from the Firebase Realtime Database nodes under
 * negocios/<negocioActual>. It also lists saved closure summaries, draws two bar charts, shows
 * tips per comanda owner and runs the partial, total and no-summary closures. onCreateView reads
 * the session preferences, builds the database references and wires the views, then calls
 * cargarTotalesGuardados. That method fills totalesGuardadosList, sets ultimaFechaGuardada and
 * then chains the live-total calculation, the tip aggregation and both charts. The class fields
 * totalGeneral, totalEfectivo, totalDebito, totalTransferencia and comandasParaImpresion are
 * written by calcularTotalesDesdeUltimoGuardado and later read by printing and by
 * realizarCierreParcial. Those actions use whatever that last read produced.
 */
package com.velvoria.decalle.Fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Adapters.MeseroAdapter
import com.velvoria.decalle.Adapters.TotalesGuardadosAdapter
import com.velvoria.decalle.DetalleTotalesActivity
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.MeseroData
import com.velvoria.decalle.Modelos.ProductoAgrupado
import com.velvoria.decalle.Modelos.ResumenCaja
import com.velvoria.decalle.Modelos.TotalGuardado
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.PrintHelper

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlin.jvm.internal.Ref

/**
 * Implements OnChartValueSelectedListener with empty callbacks. The top-products chart installs
 * its own anonymous listener instead, so taps on it never reach these methods.
 */
class TotalesComandasFragment : Fragment(), OnChartValueSelectedListener {

    /**
     * The four total TextViews are written only by actualizarTotales, which formats the class
     * totals as CLP currency after rounding them to tens.
     */
    private lateinit var tvTotalGeneral: TextView
    private lateinit var tvTotalEfectivo: TextView
    private lateinit var tvTotalDebito: TextView
    private lateinit var tvTotalTransferencia: TextView
    private lateinit var btnGuardarTotales: Button
    /**
     * The charts are nullable, so both chart builders return early when the layout has no view
     * with that id instead of failing.
     */
    private var barChartVentasMes: BarChart? = null
    private var barChartTopProductos: BarChart? = null

    /**
     * This is the business key read from the "session" preferences. Every reference below is a
     * child of negocios/<negocioActual>, so all reads and writes are scoped to one business.
     */
    private lateinit var negocioActual: String
    /**
     * Points at the live comandas node. Its children are grouped by a first-level key and then by
     * comanda key. The totals, the closures and the tip aggregation all read it.
     */
    lateinit var comandasRef: DatabaseReference
    /**
     * Points at the saved closure summaries. Each child is one push key holding fechaHora, the
     * four totals, cajero data, tipoCierre and a nested comandas map.
     */
    lateinit var totalesRef: DatabaseReference
    private lateinit var usuariosRef: DatabaseReference
    /**
     * Points at the "comandas-cliente" node. It is passed only to the listeners that take part in
     * the closures.
     */
    lateinit var clientesRef: DatabaseReference

    private lateinit var btnImprimirCaja: MaterialCardView
    private lateinit var printHelper: PrintHelper

    private lateinit var btnAgruparPorMes: MaterialButton

    companion object {
        /**
         * Stores esAdmin in the fragment arguments. onCreateView takes its esAdmin flag from the
         * session preferences rather than from these arguments.
         */
        fun newInstance(esAdmin: Boolean): TotalesComandasFragment {
            return TotalesComandasFragment().apply {
                arguments = Bundle().apply { putBoolean("esAdmin", esAdmin) }
            }
        }
    }

    /**
     * These are the running totals of the current, not yet closed, period.
     * calcularTotalesDesdeUltimoGuardado sets them rounded to tens, the print summary and the
     * partial closure read them, and a successful partial closure resets them to zero.
     */
    var totalGeneral = 0.0
    var totalEfectivo = 0.0
    var totalDebito = 0.0
    var totalTransferencia = 0.0

    private lateinit var rvTotalesGuardados: RecyclerView
    private lateinit var adapter: TotalesGuardadosAdapter
    private lateinit var btnBuscarPorFecha: Button
    private lateinit var btnBuscarPorMes: Button
    /**
     * Holds the newest parsed fechaHora among the summaries this user may see. In guardarTotales
     * and realizarCierreParcial, a paid comanda whose fechaPago is at or before this moment does
     * not count as new. It stays null until cargarTotalesGuardados finishes, and then no comanda
     * is excluded by date.
     */
    var ultimaFechaGuardada: Date? = null

    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    /**
     * The cajero identity comes from the session preferences. For any role other than exactly
     * "Admin", it filters which summaries and comandas are shown, counted and closed.
     */
    var rutCajeroActual = ""
    var nombreCajeroActual = ""
    private var rolUsuario = ""
    /**
     * This constant only controls whether the monthly chart draws bar values and its legend.
     * onCreateView declares a local esAdmin that hides this field inside that method.
     */
    val esAdmin = true
    private lateinit var prefs: SharedPreferences

    /**
     * This is the shared "dd/MM/yyyy HH:mm:ss" format. It writes fechaHora for new summaries and
     * parses it back when sorting, when finding ultimaFechaGuardada and when parsing comanda
     * dates. Strings in any other layout make parse throw, and callers catch that.
     */
    val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("es", "CL"))

    /**
     * Formats amounts as Chilean pesos for the total labels.
     */
    private val formatoCLP: NumberFormat =
        NumberFormat.getCurrencyInstance(Locale("es", "CL"))

    /**
     * Each entry pairs a summary's push key with its data. The same list instance is handed to
     * TotalesGuardadosAdapter, so cargarTotalesGuardados refreshes the view by clearing it,
     * refilling it and calling notifyDataSetChanged. The date filters never modify it; they pass a
     * new list to actualizarLista.
     */
    private val totalesGuardadosList = mutableListOf<Pair<String, TotalGuardado>>()
    private var comandasActuales: List<Comanda> = emptyList()
    /**
     * Holds the paid comandas behind the current totals. The print button reads it and refuses to
     * build a report while it is empty.
     */
    private var comandasParaImpresion: List<Comanda> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_totales_comandas, container, false)

        // The same preferences object is kept in the prefs field and read here for business,
        // cajero RUT, name and role. Each missing key falls back to an empty string.
        val prefs = requireContext().getSharedPreferences(
            "session",
            Context.MODE_PRIVATE
        )
        this.prefs = prefs

        negocioActual = prefs.getString("negocioActual", "") ?: ""
        rutCajeroActual = prefs.getString("rutMesero", "") ?: ""
        nombreCajeroActual = prefs.getString("nombreUsuario", "") ?: ""
        rolUsuario = prefs.getString("rolUsuario", "") ?: ""

        // The save button depends on this preference, not on the constructor argument. Admin
        // sessions see no "guardar" button, and all other sessions do.
        val esAdmin = prefs.getBoolean("esAdmin", false)
        // comandas, TotalesGuardados, usuarios and comandas-cliente are siblings under the same
        // business node.
        comandasRef = database
            .getReference("negocios")
            .child(negocioActual)
            .child("comandas")

        totalesRef = database
            .getReference("negocios")
            .child(negocioActual)
            .child("TotalesGuardados")

        usuariosRef = database
            .getReference("negocios")
            .child(negocioActual)
            .child("usuarios")

        clientesRef = database
            .getReference("negocios")
            .child(negocioActual)
            .child("comandas-cliente")

        tvTotalGeneral = view.findViewById(R.id.tvTotalGeneral)
        tvTotalEfectivo = view.findViewById(R.id.tvTotalEfectivo)
        tvTotalDebito = view.findViewById(R.id.tvTotalDebito)
        tvTotalTransferencia= view.findViewById(R.id.tvTotalTransferencia)

        btnGuardarTotales = view.findViewById(R.id.btnGuardarTotales)
        barChartVentasMes = view.findViewById(R.id.barChartVentasMes)
        barChartTopProductos = view.findViewById(R.id.barChartTopProductos)

        // Hidden for admins, so guardarTotales and the closure dialogs can only be reached by
        // non-admin sessions.
        btnGuardarTotales.visibility = if (esAdmin) View.GONE else View.VISIBLE

        btnImprimirCaja = view.findViewById(R.id.btnImprimirCaja)
        printHelper = PrintHelper(requireContext())

        // ─────────────────────────── CONFIGURACIÓN DE BOTÓN AGRUPAR POR MES ───────────────────────────

        btnAgruparPorMes = view.findViewById(R.id.btnAgruparPorMes)
        // Only switches the adapter between a flat view and a grouping by month. The button label
        // then mirrors the adapter's new state, so the label and the grouping stay in step.
        btnAgruparPorMes.setOnClickListener {
            adapter.toggleAgrupacionPorMes()
            btnAgruparPorMes.text = if (adapter.estaAgrupado()) "📋 Ver Todos" else "📅 Agrupar por Mes"
        }

        // ─────────────────────────── FIN DE CONFIGURACIÓN ───────────────────────────

        if (rolUsuario.equals("caja", ignoreCase = true)) {
            // The role comparison ignores case here. Elsewhere the code compares the role against
            // "Admin" with exact case.
            btnImprimirCaja.visibility = View.VISIBLE
        } else {
            btnImprimirCaja.visibility = View.GONE
        }

        // Builds the cash report from state computed earlier. The method totals are the rounded
        // class fields, while tips, discounts and the product breakdown are recomputed from
        // comandasParaImpresion at click time.
        btnImprimirCaja.setOnClickListener {
            Log.d("IMPRESION_CAJA", "Comandas para impresión: ${comandasParaImpresion.size}")

            if (comandasParaImpresion.isEmpty()) {
                Toast.makeText(requireContext(), "No hay comandas para generar el informe", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Products are merged by display name across all comandas, as described in
            // agruparProductos.
            val productosAgrupados = agruparProductos(comandasParaImpresion)
            val totalDescuentos = comandasParaImpresion.sumOf { it.descuento }
            val nombreCajero = nombreCajeroActual.ifEmpty { "Cajero" }
            // The role string goes into the summary's rolUsuario field, with "Usuario" as the
            // fallback when the role is empty.
            val nombreNegocio = rolUsuario.ifEmpty { "Usuario" }

            // cantidadComandas is the size of the print list. The propina and descuento sums are
            // raw, not rounded to tens like the method totals.
            val resumenCaja = ResumenCaja(
                cajeroNombre = nombreCajero,
                rolUsuario = nombreNegocio,
                totalGeneral = totalGeneral,
                propinaTotal = comandasParaImpresion.sumOf { it.propina },
                totalEfectivo = totalEfectivo,
                totalDebito = totalDebito,
                descuentoTotal = totalDescuentos,
                totalTransferencia = totalTransferencia,
                productosAgrupados = productosAgrupados,
                cantidadComandas = comandasParaImpresion.size
            )

            // The preview decides whether to print. Its callback reports success or failure only
            // as a toast.
            printHelper.mostrarPreviewCaja(resumenCaja) { exito ->
                if (exito) {
                    Toast.makeText(requireContext(), "✅ Informe de caja impreso", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), "❌ Error al imprimir informe", Toast.LENGTH_SHORT).show()
                }
            }
        }

        rvTotalesGuardados = view.findViewById(R.id.rvTotalesGuardados)
        rvMeseros = view.findViewById(R.id.rvMeseros)
        btnBuscarPorFecha = view.findViewById(R.id.btnBuscarPorFecha)
        btnBuscarPorMes = view.findViewById(R.id.btnBuscarPorMes)
        rvTotalesGuardados.layoutManager = LinearLayoutManager(requireContext())
        // The adapter shares totalesGuardadosList. A row click opens the detail screen with that
        // summary's push key as "resumenId".
        adapter = TotalesGuardadosAdapter(
            totalesGuardadosList = totalesGuardadosList
        ) { resumenId ->
            val intent = Intent(requireContext(), DetalleTotalesActivity::class.java)
            intent.putExtra("resumenId", resumenId)
            startActivity(intent)
        }

        rvTotalesGuardados.adapter = adapter

        // ─────────────────────────── CONFIGURACIÓN DE MESEROS ───────────────────────────

        setupMeserosRecyclerView()

        // ─────────────────────────── CARGA DE DATOS ───────────────────────────

        cargarTotalesGuardados()

        // Saving starts with the pending and paid checks in guardarTotales; nothing is written
        // directly from this click.
        btnGuardarTotales.setOnClickListener { guardarTotales() }

        // Starts a fresh load of the summaries and opens the date picker half a second later. The
        // load finishes asynchronously, so the filter runs on whatever totalesGuardadosList holds
        // when the user confirms a date.
        btnBuscarPorFecha.setOnClickListener {
            cargarTotalesGuardados()
            Handler(Looper.getMainLooper()).postDelayed({
                mostrarSelectorDeFecha()
            }, 500)
        }

        // Same reload-then-pick sequence as the date button, but for a month and year.
        btnBuscarPorMes.setOnClickListener {
            cargarTotalesGuardados()
            Handler(Looper.getMainLooper()).postDelayed({
                mostrarSelectorDeMes()
            }, 500)
        }

        return view
    }

    /**
     * Merges the products of all given comandas by display name. Quantities and subtotals are
     * added up, and each name keeps the unit price of its first occurrence. Example: "Café" twice,
     * quantity 2 at 1500 and quantity 1 at 1500, gives cantidadTotal 3 and subtotalTotal 4500. The
     * result is sorted by total quantity, largest first; an empty input gives an empty list.
     */
    private fun agruparProductos(comandas: List<Comanda>): List<ProductoAgrupado> {
        val productosMap = mutableMapOf<String, ProductoAgrupado>()

        comandas.forEach { comanda ->
            comanda.productos?.forEach { producto ->
                val nombre = producto.titulo ?: producto.nombre ?: "Sin nombre"
                val cantidad = producto.cantidad

                // Prioridad: precio unitario positivo, luego precio positivo, si no 0
                val precio = when {
                    producto.precioUnitario > 0 -> producto.precioUnitario
                    producto.precio > 0 -> producto.precio
                    else -> {
                        Log.w("TotalesComandas", "⚠️ Producto sin precio: $nombre")
                        0.0
                    }
                }

                val subtotal = cantidad * precio

                if (productosMap.containsKey(nombre)) {
                    // When a name is already present, only the quantity and subtotal accumulate.
                    // The existing precioUnitario is kept even if a later line had a different
                    // price.
                    val existente = productosMap[nombre]!!
                    productosMap[nombre] = existente.copy(
                        cantidadTotal = existente.cantidadTotal + cantidad,
                        subtotalTotal = existente.subtotalTotal + subtotal
                    )
                } else {
                    productosMap[nombre] = ProductoAgrupado(
                        nombre = nombre,
                        cantidadTotal = cantidad,
                        precioUnitario = precio,
                        subtotalTotal = subtotal
                    )
                }
            }
        }

        return productosMap.values.sortedWith(compareByDescending { it.cantidadTotal })
    }






    /**
     * Draws the sales per month of the current calendar year from the saved summaries, not from
     * live comandas. Each summary's totalGeneral is added to the bucket of its month; summaries
     * from other years are ignored. Example: two summaries from March of this year with 20000 and
     * 15000 give bar index 2 a height of 35000.
     */
    private fun cargarGraficoVentasPorMes() {
        val chart = barChartVentasMes ?: return
        val anioActual = Calendar.getInstance().get(Calendar.YEAR)
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("es", "CL"))
        val ventasPorMes = DoubleArray(12) { 0.0 }

        for ((_, guardado) in totalesGuardadosList) {
            try {
                // A fechaHora that does not match the format throws, is caught below and only
                // skips that summary.
                val fechaParsed: Date? = sdf.parse(guardado.fechaHora)
                if (fechaParsed == null) continue
                val calendar = Calendar.getInstance().apply { time = fechaParsed }
                val anio = calendar.get(Calendar.YEAR)
                val mes = calendar.get(Calendar.MONTH)
                if (anio == anioActual) {
                    ventasPorMes[mes] += guardado.totalGeneral
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val entries = ArrayList<BarEntry>()
        // All twelve bars are added, including empty months, so each bar's x position equals its
        // Calendar.MONTH index and the month label lookup stays aligned.
        for (i in 0..11) {
            entries.add(BarEntry(i.toFloat(), ventasPorMes[i].toFloat()))
        }

        val dataSet = BarDataSet(entries, "Ventas por mes").apply {
            colors = ColorTemplate.MATERIAL_COLORS.toList()
            // Bar values and the legend appear only when the esAdmin field is true.
            setDrawValues(esAdmin)
        }

        val barData = BarData(dataSet).apply {
            setDrawValues(esAdmin)
            barWidth = 0.9f
        }

        chart.data = barData

        val meses = listOf("Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic")
        val xAxis = chart.xAxis
        // Maps x positions 0..11 to Spanish month abbreviations. Any other position gets an empty
        // label.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return meses.getOrNull(value.toInt()) ?: ""
            }
        }
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // A granularity of 1 keeps the axis from placing labels between bars, where the index
        // lookup would truncate and repeat a month name.
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)

        chart.axisRight.isEnabled = false
        chart.description.isEnabled = false
        chart.legend.isEnabled = esAdmin
        chart.animateY(1000)
        chart.invalidate()
    }

    /**
     * Opens a date picker set to today. Calendar months start at zero, hence month + 1. For
     * example, day 5 with month index 2 becomes "05/03/" followed by the four-digit year, which is
     * the pattern filtrarTotalesPorFecha parses.
     */
    private fun mostrarSelectorDeFecha() {
        val calendar = Calendar.getInstance()
        val datePicker = DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                val fechaSeleccionada = String.format("%02d/%02d/%04d", dayOfMonth, month + 1, year)
                filtrarTotalesPorFecha(fechaSeleccionada)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.show()
    }

    /**
     * Offers a month and year through two NumberPickers. The month picker runs 1..12 and shows
     * Spanish month names, and the year runs from five years back to two years ahead of the
     * current year.
     */
    private fun mostrarSelectorDeMes() {
        val calendar = Calendar.getInstance()
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_selector_mes, null)

        val npMes = dialogView.findViewById<NumberPicker>(R.id.pickerMes)
        val npAnio = dialogView.findViewById<NumberPicker>(R.id.pickerAnio)

        val meses = arrayOf(
            "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"
        )
        npMes.minValue = 1
        npMes.maxValue = 12
        npMes.displayedValues = meses
        npMes.value = calendar.get(Calendar.MONTH) + 1

        val anioActual = calendar.get(Calendar.YEAR)
        npAnio.minValue = anioActual - 5
        npAnio.maxValue = anioActual + 2
        npAnio.value = anioActual

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Selecciona Mes y Año")
        builder.setView(dialogView)
        builder.setPositiveButton("Aceptar") { dialogInterface, _ ->
            val mesSeleccionado = npMes.value
            val anioSeleccionado = npAnio.value
            // Produces "MM/yyyy", zero-padded, which matches the pattern filtrarTotalesPorMes
            // parses.
            val fechaFormateada = String.format("%02d/%04d", mesSeleccionado, anioSeleccionado)
            filtrarTotalesPorMes(fechaFormateada)
            dialogInterface.dismiss()
        }
        builder.setNegativeButton("Cancelar", null)

        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)
        dialog.show()
    }

    /**
     * Shows only the summaries whose fechaHora falls on the chosen day, from 00:00:00 to 23:59:59,
     * both ends included. The match list goes to the adapter through actualizarLista, and
     * totalesGuardadosList itself is left unchanged. The toast reports how many matched.
     */
    private fun filtrarTotalesPorFecha(fechaSeleccionada: String) {
        val formatoSoloFecha = SimpleDateFormat("dd/MM/yyyy", Locale("es", "CL"))
        val formatoCompleto = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("es", "CL"))
        val filtrados = mutableListOf<Pair<String, TotalGuardado>>()

        println("DEBUG -> Iniciando filtro por fecha: $fechaSeleccionada")
        println("DEBUG -> totalesGuardadosList.size = ${totalesGuardadosList.size}")

        try {
            // Parsing a day-only string yields midnight of that day, which serves as the start of
            // the range. A null parse returns at once and also skips the scroll-to-top step at the
            // end.
            val fechaBase = formatoSoloFecha.parse(fechaSeleccionada) ?: return

            // The end of the range is the same date with the time set to 23:59:59.
            val calendarEnd = Calendar.getInstance().apply {
                time = fechaBase
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
            }
            val finDelDia = calendarEnd.time

            for ((fechaKey, totalGuardado) in totalesGuardadosList) {
                try {
                    val fechaHoraComanda = formatoCompleto.parse(totalGuardado.fechaHora)

                    if (fechaHoraComanda != null) {
                        println("DEBUG -> Comparando ${totalGuardado.fechaHora} con rango ${fechaBase} - $finDelDia")
                    }

                    // Date is Comparable, so the range check compares full timestamps, and both
                    // endpoints are inclusive.
                    if (fechaHoraComanda != null && fechaHoraComanda in fechaBase..finDelDia) {
                        filtrados.add(fechaKey to totalGuardado)
                    }
                } catch (e: Exception) {
                    // A malformed record only skips that record; the rest of the list is still
                    // filtered.
                    println("DEBUG -> Error parseando ${totalGuardado.fechaHora}: ${e.message}")
                    continue
                }
            }

            println("DEBUG -> Filtrados encontrados = ${filtrados.size}")

            adapter.actualizarLista(filtrados)

            if (filtrados.isEmpty()) {
                Toast.makeText(requireContext(), "No se encontraron registros para $fechaSeleccionada", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "Mostrando ${filtrados.size} resultado(s)", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }

        // Posted so it runs after the adapter has applied the new list; scrolling to position 0
        // shows the first match.
        rvTotalesGuardados.post {
            rvTotalesGuardados.invalidate()
            rvTotalesGuardados.requestLayout()
            rvTotalesGuardados.scrollToPosition(0)
        }
    }

    /**
     * Shows only the summaries dated within the chosen month. The range runs from day 1 at
     * 00:00:00 to the month's last day at 23:59:59, both inclusive. The last day comes from
     * getActualMaximum, so month 02 of a leap year ends on day 29 and month 04 on day 30.
     */
    private fun filtrarTotalesPorMes(mesSeleccionado: String) {
        val formatoMes = SimpleDateFormat("MM/yyyy", Locale("es", "CL"))
        val formatoCompleto = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("es", "CL"))

        println("DEBUG -> Iniciando filtro por mes: $mesSeleccionado")
        println("DEBUG -> totalesGuardadosList.size = ${totalesGuardadosList.size}")

        try {
            // Parsing "MM/yyyy" gives the first day of that month at midnight. A null result
            // returns without filtering or scrolling.
            val fechaBase = formatoMes.parse(mesSeleccionado) ?: return
            val calendarStart = Calendar.getInstance().apply {
                time = fechaBase
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            val inicioDelMes = calendarStart.time

            val calendarEnd = Calendar.getInstance().apply {
                time = fechaBase
                set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
            }
            val finDelMes = calendarEnd.time

            // A record whose fechaHora fails to parse counts as not matching instead of stopping
            // the filter.
            val filtrados = totalesGuardadosList.filter { (fechaKey, totalGuardado) ->
                try {
                    val fechaHoraComanda = formatoCompleto.parse(totalGuardado.fechaHora)

                    if (fechaHoraComanda != null) {
                        println("DEBUG -> Comparando ${totalGuardado.fechaHora} con rango $inicioDelMes - $finDelMes")
                    }

                    fechaHoraComanda != null && fechaHoraComanda in inicioDelMes..finDelMes
                } catch (e: Exception) {
                    println("DEBUG -> Error parseando ${totalGuardado.fechaHora}: ${e.message}")
                    false
                }
            }

            println("DEBUG -> Filtrados encontrados = ${filtrados.size}")
            adapter.actualizarLista(filtrados)

            if (filtrados.isEmpty()) {
                Toast.makeText(requireContext(), "No se encontraron registros para $mesSeleccionado", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "Mostrando ${filtrados.size} resultado(s)", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Error al filtrar por mes: ${e.message}", Toast.LENGTH_SHORT).show()
        }

        rvTotalesGuardados.post {
            rvTotalesGuardados.invalidate()
            rvTotalesGuardados.requestLayout()
            rvTotalesGuardados.scrollToPosition(0)
        }
    }

    // ─────────────────────────── MÉTODOS DEL ADAPTADOR DE MESEROS ───────────────────────────

    private lateinit var rvMeseros: RecyclerView
    /**
     * Filled by setupMeserosRecyclerView, which must run before cargarNombresMeseros calls
     * setMeseros.
     */
    private lateinit var meseroAdapter: MeseroAdapter

    /**
     * Lays out the tip cards horizontally. It is called from onCreateView before any data load, so
     * the adapter exists when results arrive.
     */
    private fun setupMeserosRecyclerView() {
        meseroAdapter = MeseroAdapter()
        rvMeseros.adapter = meseroAdapter
        rvMeseros.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Sums tips from one read of the comandas node, grouping by each first-level key as the id.
     * Only comandas with estado "pagado", a metodoPago map and propina above zero count. The whole
     * tip goes to the payment method with the largest amount. Example: efectivo 5000, debito 12000
     * and propina 1000 add 1000 to totalDebito and 1000 to totalGeneral. Names are filled in
     * afterwards by cargarNombresMeseros.
     */
    private fun cargarDatosMeseros() {
        comandasRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Firebase delivers the result later; once the fragment is detached, nothing is
                // touched.
                if (!isAdded) return

                val meserosData = mutableMapOf<String, MeseroData>()

                println("DEBUG cargarDatosMeseros: Total de meseros: ${snapshot.childrenCount}")

                for (meseroSnapshot in snapshot.children) {
                    val meseroId = meseroSnapshot.key ?: continue
                    println("DEBUG cargarDatosMeseros: Procesando mesero: $meseroId")

                    val meseroData = meserosData.getOrPut(meseroId) {
                        // Each id starts with zero totals and a placeholder label, "Mesero " plus
                        // the id. The label is replaced when a matching user node is found.
                        MeseroData("", "", "Mesero $meseroId", 0.0, 0.0, 0.0, 0.0)
                    }

                    var comandasProcesadas = 0

                    for (comandaSnapshot in meseroSnapshot.children) {
                        val comanda = comandaSnapshot.getValue(Comanda::class.java)
                        if (comanda != null && comanda.estado == "pagado") {
                            val fechaReferencia = comanda.fechaEntregada ?: comanda.fechaHora ?: ""
                            try {
                                sdf.parse(fechaReferencia)
                            } catch (e: Exception) {
                            }

                            val propina = comanda.propina
                            val metodoPagoMap = comanda.metodoPago

                            if (metodoPagoMap != null && propina > 0) {
                                comandasProcesadas++

                                // Identificar el método de pago con el pago más alto
                                val metodoMasAlto = metodoPagoMap.maxByOrNull { it.value }?.key

                                // Asignar la propina al método de pago con el pago más alto
                                for ((metodo, total) in metodoPagoMap) {
                                    val propinaEsteMetodo = if (metodo == metodoMasAlto) propina else 0.0

                                    // The match ignores case and accepts both spellings of débito.
                                    // A method with any other name gets no share, but the tip
                                    // still counts in totalGeneral below.
                                    when (metodo.lowercase()) {
                                        "efectivo" -> meseroData.totalEfectivo += propinaEsteMetodo
                                        "debito", "débito" -> meseroData.totalDebito += propinaEsteMetodo
                                        "transferencia" -> meseroData.totalTransferencia += propinaEsteMetodo
                                    }
                                }
                                meseroData.totalGeneral += propina
                            }
                        }
                    }

                    if (comandasProcesadas > 0) {
                        println("DEBUG cargarDatosMeseros: Mesero $meseroId tiene $comandasProcesadas comandas con propina")
                    }
                }

                println("DEBUG cargarDatosMeseros: Meseros con datos: ${meserosData.size}")
                // The aggregated map, possibly empty, is handed on so the names can be merged
                // before the list is shown.
                cargarNombresMeseros(meserosData)
            }

            override fun onCancelled(error: DatabaseError) {
                println("DEBUG cargarDatosMeseros: Error: ${error.message}")
                context?.let {
                    Toast.makeText(it, "Error al cargar datos de meseros", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Builds the list shown in the tip cards. Ids that have a user node under usuarios get that
     * node's nombre and rol, with "Caja" as the fallback role. The other ids keep or receive the
     * "Mesero <id>" label. Entries whose four totals are all zero or below are dropped before
     * setMeseros.
     */
    private fun cargarNombresMeseros(meserosData: Map<String, MeseroData>) {
        usuariosRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!isAdded) return

                val meserosCompletos = mutableListOf<MeseroData>()
                val meserosInsertados = mutableSetOf<String>()

                // Primero agregar meseros con usuarios
                for (userSnapshot in snapshot.children) {
                    val meseroId = userSnapshot.key ?: continue
                    // The set guards against adding the same id twice while walking the users.
                    if (meserosData.containsKey(meseroId) && !meserosInsertados.contains(meseroId)) {
                        val nombre = userSnapshot.child("nombre").getValue(String::class.java) ?: "Mesero $meseroId"
                        val rolObtenido = userSnapshot.child("rol").getValue(String::class.java) ?: "Caja"

                        val meseroData = meserosData[meseroId]!!.copy(
                            rolUsuario = rolObtenido,
                            rol = rolObtenido,
                            nombre = nombre
                        )
                        meserosCompletos.add(meseroData)
                        meserosInsertados.add(meseroId)
                    }
                }

                // Luego agregar meseros sin usuarios
                for ((meseroId, meseroData) in meserosData) {
                    if (!meserosInsertados.contains(meseroId)) {
                        // Ids without a user node always end up labelled "Mesero " plus the id.
                        val meseroActualizado = if (!meseroData.nombre.startsWith("Mesero ")) {
                            meseroData.copy(nombre = "Mesero $meseroId")
                        } else {
                            meseroData
                        }
                        meserosCompletos.add(meseroActualizado)
                    }
                }

                // Filtrar meseros sin datos
                val meserosFiltrados = meserosCompletos.filter { mesero ->
                    mesero.totalGeneral > 0 ||
                            mesero.totalEfectivo > 0 ||
                            mesero.totalDebito > 0 ||
                            mesero.totalTransferencia > 0
                }

                // Only owners with a positive amount in at least one total are shown; an empty
                // result clears the cards through setMeseros.
                meseroAdapter.setMeseros(meserosFiltrados)
            }

            // When reading usuarios fails, the cards are still filled from the tip data alone,
            // using placeholder names and the same zero filter. This branch has no isAdded check.
            override fun onCancelled(error: DatabaseError) {
                // En caso de error, usar la misma lógica pero solo con datos de comandas
                val meserosCompletos = mutableListOf<MeseroData>()
                for ((meseroId, meseroData) in meserosData) {
                    val meseroActualizado = if (!meseroData.nombre.startsWith("Mesero ")) {
                        meseroData.copy(nombre = "Mesero $meseroId")
                    } else {
                        meseroData
                    }
                    meserosCompletos.add(meseroActualizado)
                }

                val meserosFiltrados = meserosCompletos.filter { mesero ->
                    mesero.totalGeneral > 0 ||
                            mesero.totalEfectivo > 0 ||
                            mesero.totalDebito > 0 ||
                            mesero.totalTransferencia > 0
                }

                meseroAdapter.setMeseros(meserosFiltrados)
            }
        })
    }

    /**
     * Ranks products by quantity using the comandas stored inside the saved summaries of the
     * current month and year. Quantities are summed per producto.id, and each id keeps the first
     * titulo seen as its label, or "Producto". Products without an id are skipped. The result
     * holds at most ten (name, quantity) pairs, largest first; with no matching summaries it is
     * empty.
     */
    private fun obtenerTopProductosMesActual(): List<Pair<String, Int>> {
        val productosMap = mutableMapOf<String, Int>()
        val nombresMap = mutableMapOf<String, String>()
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("es", "CL"))
        val calendarActual = Calendar.getInstance()
        val mesActual = calendarActual.get(Calendar.MONTH)
        val anioActual = calendarActual.get(Calendar.YEAR)

        for ((_, guardado) in totalesGuardadosList) {
            try {
                val fechaParseada: Date? = sdf.parse(guardado.fechaHora)
                if (fechaParseada == null) continue

                val cal = Calendar.getInstance().apply { time = fechaParseada }

                // Both month and year must match, so the same month of an earlier year is
                // excluded.
                if (cal.get(Calendar.MONTH) == mesActual && cal.get(Calendar.YEAR) == anioActual) {
                    val comandasMap = guardado.comandas ?: continue

                    for ((_, cliente) in comandasMap) {
                        val productos = cliente.productos ?: continue

                        for (producto in productos) {
                            val productId = producto.id ?: continue
                            val productName = producto.titulo ?: "Producto"
                            val cantidad = producto.cantidad

                            productosMap[productId] = (productosMap[productId] ?: 0) + cantidad

                            if (!nombresMap.containsKey(productId)) {
                                nombresMap[productId] = productName
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Sorts by summed quantity, largest first, and keeps up to ten entries.
        val top20 = productosMap.entries
            .sortedByDescending { it.value }
            .take(10)

        return top20.map { (idProducto, cantidad) ->
            val nombreProducto = nombresMap[idProducto] ?: "Producto"
            nombreProducto to cantidad
        }
    }

    /**
     * Draws the top products with the rank as the x position. The nombres list is captured by both
     * the axis formatter and the tap listener, so label i and bar i always refer to the same
     * product.
     */
    private fun cargarGraficoTopProductos() {
        val chart = barChartTopProductos ?: return
        val topProductos = obtenerTopProductosMesActual()

        val entries = ArrayList<BarEntry>()
        val nombres = ArrayList<String>()

        for ((index, pair) in topProductos.withIndex()) {
            val (nombre, cantidad) = pair
            entries.add(BarEntry(index.toFloat(), cantidad.toFloat()))
            nombres.add(nombre)
        }

        val dataSet = BarDataSet(entries, "Top productos del mes").apply {
            colors = ColorTemplate.MATERIAL_COLORS.toList()
            valueTextSize = 12f
            valueTextColor = Color.BLACK
        }

        val barData = BarData(dataSet).apply {
            barWidth = 0.9f
        }

        chart.data = barData

        val xAxis = chart.xAxis
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return nombres.getOrNull(value.toInt()) ?: ""
            }
        }
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        // Rotating the labels by -45 degrees leaves room for long product names under narrow bars.
        xAxis.labelRotationAngle = -45f
        xAxis.setDrawGridLines(false)

        chart.axisRight.isEnabled = false
        chart.description.isEnabled = false
        chart.legend.isEnabled = true

        // A tap shows a toast with the product and its quantity. Each reload installs a new
        // listener that captures the new names list.
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                val index = e?.x?.toInt() ?: return
                val nombre = nombres.getOrNull(index) ?: return
                Toast.makeText(requireContext(), "$nombre\nCantidad: ${e.y.toInt()}", Toast.LENGTH_SHORT).show()
            }

            override fun onNothingSelected() {}
        })

        chart.animateY(1000)
        chart.invalidate()
    }

    /**
     * Reloads all saved summaries and then refreshes everything that depends on them. Firebase
     * sorts by the fechaHora string, and "dd/MM/yyyy" text orders by day first, so the list is
     * sorted again below by parsed date. Non-admin users keep only their own summaries. Once the
     * list and ultimaFechaGuardada are set, the live totals, the tip cards and both charts are
     * recomputed.
     */
    internal fun cargarTotalesGuardados() {
        // Consulta todos los totales sin filtrar por cajero en la consulta
        totalesRef.orderByChild("fechaHora").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!isAdded) return // Validar que Fragment siga activo

                // The list is cleared inside the callback, not before the query, so the adapter
                // keeps showing the old rows until the new data arrives.
                totalesGuardadosList.clear() // Esto mantendrá consistencia entre lista y adaptador

                var latestFecha: Date? = null

                for (totalSnapshot in snapshot.children) {
                    val resumenId = totalSnapshot.key ?: continue

                    // Missing fields default to an empty string, 0.0 or "Sin nombre", so
                    // incomplete summaries still appear.
                    val fechaHora = totalSnapshot.child("fechaHora").getValue(String::class.java) ?: ""
                    val totalGeneral = totalSnapshot.child("totalGeneral").getValue(Double::class.java) ?: 0.0
                    val totalEfectivo = totalSnapshot.child("totalEfectivo").getValue(Double::class.java) ?: 0.0
                    val totalDebito = totalSnapshot.child("totalDebito").getValue(Double::class.java) ?: 0.0
                    val totalTransferencia = totalSnapshot.child("totalTransferencia").getValue(Double::class.java) ?: 0.0

                    val cajeroId = totalSnapshot.child("cajeroId").getValue(String::class.java) ?: "" // Obtener cajeroId

                    val cajeroNombre = totalSnapshot.child("cajeroNombre").getValue(String::class.java) ?: "Sin nombre"
                    val tipoCierre = totalSnapshot.child("tipoCierre").getValue(String::class.java) ?: ""
                    // Filtrar localmente por cajeroId si no es Admin
                    if (rolUsuario != "Admin" && cajeroId != rutCajeroActual) continue // Omitir si no es el cajero actual

                    // Leer comandas del resumen
                    val comandas = mutableMapOf<String, Comanda>()
                    // Stored summaries nest comandas by owner and then by comanda key. They are
                    // flattened into one map keyed "<owner>|<key>" so keys from different owners
                    // cannot collide.
                    val comandasSnapshot = totalSnapshot.child("comandas")
                    for (clienteSnap in comandasSnapshot.children) {
                        val cliente = clienteSnap.key ?: continue
                        for (comandaSnap in clienteSnap.children) {
                            val key = comandaSnap.key ?: continue
                            val comanda = comandaSnap.getValue(Comanda::class.java)
                            if (comanda != null) {
                                comandas["$cliente|$key"] = comanda
                            }
                        }
                    }

                    val data = TotalGuardado(
                        totalGeneral = totalGeneral,
                        totalEfectivo = totalEfectivo,
                        totalDebito = totalDebito,
                        totalTransferencia = totalTransferencia,
                        fechaHora = fechaHora,
                        cajeroId = cajeroId,
                        cajeroNombre = cajeroNombre,
                        tipoCierre = tipoCierre,
                        comandas = comandas
                    )

                    totalesGuardadosList.add(resumenId to data)

                    // Only parsable dates take part in finding the latest one. A summary with a
                    // malformed fechaHora stays in the list but cannot move ultimaFechaGuardada.
                    val fechaParsed = try {
                        sdf.parse(fechaHora)
                    } catch (_: Exception) {
                        null
                    }

                    if (fechaParsed != null && (latestFecha == null || fechaParsed.after(latestFecha))) {
                        latestFecha = fechaParsed
                    }
                }

                // Ordenar lista descendente por fecha
                if (totalesGuardadosList.size > 1) {
                    // With nullable dates, sortByDescending puts unparsable entries after all
                    // dated ones.
                    totalesGuardadosList.sortByDescending {
                        try {
                            sdf.parse(it.second.fechaHora)
                        } catch (_: Exception) {
                            null
                        }
                    }
                }

                // This value becomes the cut-off that the save and partial-closure steps compare
                // against fechaPago.
                ultimaFechaGuardada = latestFecha
                adapter.notifyDataSetChanged()

                // The four refreshes depend on the list just built; the two chart builders read
                // totalesGuardadosList synchronously.
                if (isAdded) { // Validar antes de operaciones con UI
                    calcularTotalesDesdeUltimoGuardado()
                    cargarDatosMeseros()
                    cargarGraficoVentasPorMes()
                    cargarGraficoTopProductos()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                context?.let {
                    Toast.makeText(it, "Error al cargar totales guardados", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }



    /**
     * Recomputes the open-period totals from one read of comandas. Only paid comandas count, and
     * non-admin users count only their own comandas not yet marked cerradaEnResumen. totalGeneral
     * adds comanda.total. The method totals add each metodoPago amount, with the tip subtracted
     * from the largest method. Example: efectivo 11000 with propina 1000 adds 10000 to efectivo.
     * All four results are rounded to tens before the labels are updated.
     */
    private fun calcularTotalesDesdeUltimoGuardado() {
        comandasRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!isAdded) return

                var totalGeneralTmp = 0.0
                var totalEfectivoTmp = 0.0
                var totalDebitoTmp = 0.0
                var totalTransferenciaTmp = 0.0
                val listaComandas = mutableListOf<Comanda>()
                val listaComandasImpresion = mutableListOf<Comanda>()

                for (clienteSnap in snapshot.children) {
                    for (comandaSnap in clienteSnap.children) {
                        val comanda = comandaSnap.getValue(Comanda::class.java) ?: continue

                        if (comanda.estado != "pagado") continue

                        if (rolUsuario != "Admin" &&
                            (comanda.cajeroId != rutCajeroActual || comanda.cerradaEnResumen == true)
                        ) {
                            continue
                        }

                        // The print list receives each comanda that passes the paid and owner
                        // checks, and it is published below as comandasParaImpresion.
                        listaComandas.add(comanda)
                        listaComandasImpresion.add(comanda)

                        if (rolUsuario != "Admin" &&
                            (comanda.cajeroId != rutCajeroActual || comanda.cerradaEnResumen == true)
                        ) {
                            continue
                        }

                        listaComandas.add(comanda)
                        totalGeneralTmp += comanda.total

                        val propina = comanda.propina
                        val metodos = comanda.metodoPago ?: emptyMap()

                        // Identificar el método con el pago más alto
                        val metodoMasAlto = if (metodos.isNotEmpty()) {
                            metodos.maxByOrNull { it.value }?.key
                        } else null

                        for ((metodo, monto) in metodos) {
                            // Si este método es el de mayor pago, restar propina
                            val montoAjustado = if (metodo == metodoMasAlto && propina > 0) {
                                monto - propina
                            } else {
                                monto
                            }

                            // Methods with other names add nothing to the three method totals,
                            // though the comanda's total is already in totalGeneral.
                            when (metodo.lowercase()) {
                                "efectivo" -> totalEfectivoTmp += montoAjustado
                                "debito", "débito" -> totalDebitoTmp += montoAjustado
                                "transferencia" -> totalTransferenciaTmp += montoAjustado
                            }
                        }
                    }
                }

                comandasActuales = listaComandas
                // The print button reads this list together with the class totals set just below.
                comandasParaImpresion = listaComandasImpresion

                totalGeneral = totalGeneralTmp
                totalEfectivo = totalEfectivoTmp
                totalDebito = totalDebitoTmp
                totalTransferencia = totalTransferenciaTmp

                // Redondear a decenas
                fun redondearADecena(valor: Double): Double {
                    // Math.round on value/10 rounds half up to whole tens. For example, 12345
                    // becomes 1234.5, then 1235, then 12350, while 12344 becomes 12340.
                    return (Math.round(valor / 10) * 10).toDouble()
                }

                totalGeneral = redondearADecena(totalGeneral)
                totalEfectivo = redondearADecena(totalEfectivo)
                totalDebito = redondearADecena(totalDebito)
                totalTransferencia = redondearADecena(totalTransferencia)

                // Rounding again in actualizarTotales leaves these values unchanged, since they
                // are already multiples of ten.
                actualizarTotales()
            }

            override fun onCancelled(error: DatabaseError) {
                context?.let {
                    Toast.makeText(it, "Error al leer comandas", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Decides whether a partial closure may be saved. Pending states are counted for every cajero.
     * Paid comandas are counted only for Admin or for comandas of the current cajero.
     * GuardarTotalesClientesListener then adds the web-client orders to the same flags and offers
     * the shift or the business close.
     */
    private fun guardarTotales() {
        // Without a context the save is abandoned at once. The context is captured here so the
        // later asynchronous callbacks and toasts can still use it.
        val ctx = context ?: return
        val negocioRef = database.getReference("negocios").child(negocioActual)

        comandasRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!isAdded) return

                // The flags are mutable boxes, so the listener created below can read and keep
                // updating the same values after this loop.
                val hayPendientes = Ref.BooleanRef()
                val listaPendientes = mutableListOf<String>()
                val hayPagadas = Ref.BooleanRef()

                val hayPagadasNoCerradas = Ref.BooleanRef()
                val hayPagadasPosterioresUltimoResumen = Ref.BooleanRef()

                // Validar pendientes y procesar pagadas
                for (clienteSnap in snapshot.children) {
                    val cliente = clienteSnap.key ?: continue
                    for (comandaSnap in clienteSnap.children) {
                        val comanda = comandaSnap.getValue(Comanda::class.java) ?: continue

                        // These four states count as open for any cajero. A single such comanda
                        // sets hayPendientes, and its label is added to the list shown to the
                        // user.
                        if (comanda.estado in listOf("pendiente", "preparando", "listo", "entregado")) {
                            hayPendientes.element = true
                            // The label names the comanda number, then "Para llevar" or the table
                            // (or "N/A"), then its state.
                            val infoEntrega = if (comanda.llevar) "Entrega: Para llevar" else "Mesa: ${comanda.mesa ?: "N/A"}"
                            listaPendientes.add("${comanda.numero} - $infoEntrega - ${comanda.estado}")
                        }

                        if (comanda.estado == "pagado" &&
                            (rolUsuario == "Admin" || comanda.cajeroId == rutCajeroActual)
                        ) {
                            hayPagadas.element = true

                            if (comanda.cerradaEnResumen != true) {
                                hayPagadasNoCerradas.element = true
                                // fechaPago is turned into a Date by treating it as epoch
                                // milliseconds. A comanda paid at or before the last saved summary
                                // still sets hayPagadasNoCerradas but not the flag for payments
                                // after the last summary.
                                val fechaComanda = comanda.fechaPago?.let { Date(it) }
                                if (ultimaFechaGuardada != null && fechaComanda != null && fechaComanda <= ultimaFechaGuardada!!) continue
                                hayPagadasPosterioresUltimoResumen.element = true
                            }
                        }
                    }
                }

                // The comandas snapshot is passed on, so a closure chosen in the following dialogs
                // works from this same read instead of querying comandas again.
                clientesRef.addListenerForSingleValueEvent(
                    GuardarTotalesClientesListener(
                        hayPendientes, listaPendientes, hayPagadas, hayPagadasNoCerradas,
                        this@TotalesComandasFragment, hayPagadasPosterioresUltimoResumen, ctx, negocioRef, snapshot
                    )
                )
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(ctx, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Shows a CustomDialog whose own accept action does nothing. The buttons are rewired inside
     * the show listener, so the rewiring happens when the dialog is shown. Accepting dismisses the
     * dialog before running onConfirmar. The close icon and Cancelar only dismiss it.
     */
    internal fun mostrarConfirmacionCierre(
        ctx: Context,
        titulo: String,
        mensaje: String,
        onConfirmar: () -> Unit
    ) {
        val dialog = CustomDialog(
            context = ctx,
            title = titulo,
            message = mensaje,
            onAccept = {}
        )

        dialog.setOnShowListener {
            // ❌ ImageView de cerrar
            val btnCerrar = dialog.findViewById<ImageView>(R.id.btnCerrar)
            // Safe calls leave a button untouched if the dialog layout has no view with that id.
            btnCerrar?.apply {
                visibility = View.VISIBLE
                setOnClickListener { dialog.dismiss() }
            }

            // ✅ Botón Aceptar
            val btnAceptar = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            // ❌ Botón Cancelar
            val btnCancelar = dialog.findViewById<MaterialButton>(R.id.btnCancel)

            // ✅ Primer botón: Aceptar (ejecuta la acción de confirmación)
            btnAceptar?.apply {
                visibility = View.VISIBLE
                text = "Si, cerrar"
                setOnClickListener {
                    dialog.dismiss()
                    onConfirmar()
                }
            }

            // ❌ Segundo botón: Cancelar (cierra el diálogo)
            btnCancelar?.apply {
                visibility = View.VISIBLE
                text = "Cancelar"
                setOnClickListener {
                    dialog.dismiss()
                }
            }
        }

        dialog.show()
    }

    /**
     * Saves a partial closure from the given comandas snapshot. It keeps paid comandas of this
     * cajero (or all, for Admin) that are not yet closed and were paid after ultimaFechaGuardada.
     * The stored totals are the class fields computed earlier, not sums of these comandas. The
     * steps run in a chain: write the summary, attach the nested comandas, mark each source
     * comanda closed, then mark the cajero's caja closed and log out. A failure at any step shows
     * a toast and stops the later steps.
     */
    internal fun realizarCierreParcial(ctx: Context, negocioRef: DatabaseReference, snapshot: DataSnapshot) {
        val fechaHora = sdf.format(Date())
        val comandasAptas = mutableMapOf<String, Comanda>()
        val rutasOriginales = mutableMapOf<String, String>()

        // Recopilar comandas aptas para el cierre parcial
        for (clienteSnap in snapshot.children) {
            val cliente = clienteSnap.key ?: continue
            for (comandaSnap in clienteSnap.children) {
                val comanda = comandaSnap.getValue(Comanda::class.java) ?: continue
                if (comanda.estado != "pagado") continue
                if (rolUsuario != "Admin" && comanda.cajeroId != rutCajeroActual) continue
                if (comanda.cerradaEnResumen == true) continue

                val fechaComanda = comanda.fechaPago?.let { Date(it) }
                if (ultimaFechaGuardada != null && fechaComanda != null && fechaComanda <= ultimaFechaGuardada!!) continue

                // The map key uses the comanda numero when present. Two comandas under the same
                // owner that share a numero collapse into one entry, and the later one wins.
                val comandaId = comanda.numero ?: comandaSnap.key ?: UUID.randomUUID().toString()
                comandasAptas["$cliente/$comandaId"] = comanda
                // Keeps the real database key path for each entry, so the closed flags are written
                // to the actual comanda node even when the summary key uses numero.
                rutasOriginales["$cliente/$comandaId"] = "$cliente/${comandaSnap.key ?: comandaId}"
            }
        }

        // With nothing new to close, no summary is written and the dialog flow ends with a toast.
        if (comandasAptas.isEmpty()) {
            Toast.makeText(ctx, "No hay comandas nuevas para guardar.", Toast.LENGTH_SHORT).show()
            return
        }

        // Guardar resumen parcial en negocios/TotalesGuardados
        val resumenId = totalesRef.push()
        resumenId.setValue(
            hashMapOf(
                "fechaHora" to fechaHora,
                "totalGeneral" to realizarCierreParcialRedondear(totalGeneral),
                "totalEfectivo" to realizarCierreParcialRedondear(totalEfectivo),
                "totalDebito" to realizarCierreParcialRedondear(totalDebito),
                "totalTransferencia" to realizarCierreParcialRedondear(totalTransferencia),
                "cajeroId" to rutCajeroActual,
                "cajeroNombre" to nombreCajeroActual,
                "tipoCierre" to "Cierre Parcial Turno"
            )
        ).addOnSuccessListener {

            // Agrupar comandas por cliente para estructura anidada
            val comandasResumen = mutableMapOf<String, MutableMap<String, Any>>()
            for ((pathComanda, comanda) in comandasAptas) {
                // The key is split on "/"; only the first two parts are used, so text after a
                // second "/" in a numero is dropped from the stored id.
                val partes = pathComanda.split("/")
                if (partes.size < 2) continue
                val idCliente = partes[0]
                val idComanda = partes[1]

                val comandaMap = comandasResumen.getOrPut(idCliente) { mutableMapOf() }

                val comandaDataMap = hashMapOf<String, Any?>(
                    "fechaHora" to comanda.fechaHora,
                    "total" to comanda.total,
                    "propina" to comanda.propina,
                    "metodoPago" to comanda.metodoPago,
                    "canal" to comanda.canal,
                    "llevar" to comanda.llevar,
                    "descuento" to comanda.descuento,
                    "notas" to comanda.notas,
                    "estado" to comanda.estado,
                    "meseroId" to comanda.meseroId,
                    "cajeroId" to comanda.cajeroId,
                    "cajeroNombre" to comanda.cajeroNombre,
                    "numero" to comanda.numero,
                    "mesa" to comanda.mesa
                )

                comanda.productos?.let { productos ->
                    if (productos.isNotEmpty()) {
                        // Each product is stored as a plain map with empty-string or 0.0
                        // fallbacks. Its "precioUnitario" field takes the value of
                        // producto.precio.
                        comandaDataMap["productos"] = productos.map { producto ->
                            hashMapOf(
                                "id" to (producto.id ?: ""),
                                "titulo" to (producto.titulo ?: ""),
                                "nombre" to (producto.nombre ?: ""),
                                "cantidad" to producto.cantidad,
                                "precioUnitario" to producto.precio,
                                "subtotal" to (producto.subtotal ?: 0.0),
                                "descripcion" to (producto.descripcion ?: ""),
                                "imagenUrl" to (producto.imagenUrl ?: "")
                            )
                        }
                    }
                }

                comandaMap[idComanda] = comandaDataMap
            }

            // IMPORTANTE: preparar update para escribir todas las entradas anidadas de una vez
            val updateData = mutableMapOf<String, Any>()
            for ((clienteId, comandas) in comandasResumen) {
                updateData["comandas/$clienteId"] = comandas
            }

            // Actualizar un solo nodo del resumen con toda la estructura
            resumenId.updateChildren(updateData)
                .addOnSuccessListener {
                    // Marcar comandas como cerradas en resumen
                    val updatesCerrada = mutableMapOf<String, Any?>()
                    for (pathComanda in comandasAptas.keys) {
                        // Paths whose owner key is literally "cliente" are not marked closed.
                        if (!pathComanda.startsWith("cliente/")) {
                            val rutaReal = rutasOriginales[pathComanda] ?: pathComanda
                            // Both fields go into one multi-path update relative to comandasRef.
                            // Once it succeeds, the next non-admin total calculation skips these
                            // comandas because cerradaEnResumen is true.
                            updatesCerrada["$rutaReal/resumenCierreId"] = "${resumenId.key}"
                            updatesCerrada["$rutaReal/cerradaEnResumen"] = true
                        }
                    }

                    comandasRef.updateChildren(updatesCerrada)
                        .addOnSuccessListener {
                            // Marcar cajero con caja cerrada
                            negocioRef.child("usuarios").child(rutCajeroActual)
                                .child("cajaCerrada").setValue(true)
                                .addOnSuccessListener {
                                    Toast.makeText(ctx, "✅ Turno cerrado correctamente.", Toast.LENGTH_SHORT).show()
                                    (activity as? MainActivity)?.logout()
                                }

                            // Resetear totales locales
                            totalGeneral = 0.0
                            totalEfectivo = 0.0
                            totalDebito = 0.0
                            totalTransferencia = 0.0

                            // The refreshes run only while the fragment is attached. The logout
                            // started above may detach it before this point.
                            if (isAdded) actualizarTotales()
                            if (isAdded) cargarTotalesGuardados()
                        }
                        .addOnFailureListener {
                            Toast.makeText(ctx, "Error al marcar comandas como cerradas en resumen.", Toast.LENGTH_SHORT).show()
                        }
                }
                .addOnFailureListener {
                    Toast.makeText(ctx, "Error al guardar detalle de comandas en el resumen.", Toast.LENGTH_SHORT).show()
                }
        }.addOnFailureListener {
            Toast.makeText(ctx, "Error al guardar los totales.", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Uses the same round-half-up to tens as elsewhere. Values that are already multiples of ten,
     * as the class totals are after calcularTotalesDesdeUltimoGuardado, pass through unchanged.
     */
    private fun realizarCierreParcialRedondear(valor: Double): Double {
        return (Math.round(valor / 10) * 10).toDouble()
    }

    /**
     * Gathers every paid comanda in the snapshot, with no filter on cajero, cerradaEnResumen or
     * date. The summary map is keyed by owner and numero (or key); the deletion map is keyed by
     * the real database path. Both maps, along with the time, go to CierreTotalListener after a
     * read of comandas-cliente.
     */
    internal fun realizarCierreTotal(ctx: Context, negocioRef: DatabaseReference, snapshot: DataSnapshot) {
        val fechaHora = sdf.format(Date())
        val comandasAptas = mutableMapOf<String, Comanda>()
        val comandasParaEliminar = mutableMapOf<String, Any?>()

        for (clienteSnap in snapshot.children) {
            val cliente = clienteSnap.key ?: continue
            for (comandaSnap in clienteSnap.children) {
                val comanda = comandaSnap.getValue(Comanda::class.java) ?: continue
                val comandaKey = comandaSnap.key ?: continue

                if (comanda.estado != "pagado") continue

                val comandaId = comanda.numero ?: comandaKey
                comandasAptas["$cliente/$comandaId"] = comanda
                // Each real path maps to null, the value that removes a node in a Realtime
                // Database updateChildren call.
                comandasParaEliminar["$cliente/$comandaKey"] = null
            }
        }

        clientesRef.addListenerForSingleValueEvent(
            CierreTotalListener(comandasParaEliminar, this, fechaHora, comandasAptas, negocioRef, ctx)
        )
    }

    /**
     * Closes the business without a summary: CierreNegocioComandasListener queues the paid comandas
     * for deletion, then CierreNegocioClientesListener adds the paid web-client orders, deletes
     * them, marks the business and the cajero closed and logs out.
     */
    internal fun cerrarNegocioSinResumen(ctx: Context, negocioRef: DatabaseReference) {
        // This map starts empty and is shared with CierreNegocioComandasListener, which receives
        // it together with the comandas read.
        val eliminarClientesGlobal = mutableMapOf<String, Any?>()

        comandasRef.addListenerForSingleValueEvent(
            CierreNegocioComandasListener(eliminarClientesGlobal, this, negocioRef, ctx)
        )
    }
    /**
     * Same round-half-up to tens as the other two helpers. For example, 995 becomes 1000 and 994
     * becomes 990.
     */
    private fun actualizarTotalesRedondearADecena(valor: Double): Double {
        return (Math.round(valor / 10) * 10).toDouble()
    }

    /**
     * Rounds the four class totals and writes them to the labels as CLP currency. It does not
     * change the fields themselves, and it needs the TextViews from onCreateView.
     */
    internal fun actualizarTotales() {
        val totalGeneralR = actualizarTotalesRedondearADecena(totalGeneral)
        val totalEfectivoR = actualizarTotalesRedondearADecena(totalEfectivo)
        val totalDebitoR = actualizarTotalesRedondearADecena(totalDebito)
        val totalTransferenciaR = actualizarTotalesRedondearADecena(totalTransferencia)

        tvTotalGeneral.text = formatoCLP.format(totalGeneralR)
        tvTotalEfectivo.text = formatoCLP.format(totalEfectivoR)
        tvTotalDebito.text = formatoCLP.format(totalDebitoR)
        tvTotalTransferencia.text = formatoCLP.format(totalTransferenciaR)
    }

    /**
     * Chart marker that looks up a product name by the bar's x index and shows it with the bar's
     * value truncated to an integer. Indexes missing from the map show "Desconocido".
     */
    private class CustomMarkerView(context: Context, layoutResId: Int, private val productMap: Map<Int, String>) : MarkerView(context, layoutResId) {
        private val tvContent: TextView = findViewById(R.id.tvContent)

        override fun refreshContent(e: Entry, highlight: Highlight) {
            val index = e.x.toInt()
            val productName = productMap[index] ?: "Desconocido"
            tvContent.text = "$productName\nCantidad: ${e.y.toInt()}"
            super.refreshContent(e, highlight)
        }

        override fun getOffset(): MPPointF {
            // Shifts the marker left by half its width and up by its full height, so it sits
            // centered above the touched point.
            return MPPointF((-(width / 2)).toFloat(), -height.toFloat())
        }
    }

    /**
     * Empty implementations satisfy the interface the fragment declares; chart taps are handled by
     * the listener set in cargarGraficoTopProductos.
     */
    override fun onNothingSelected() {}

    override fun onValueSelected(e: Entry, h: Highlight) {
    }
}
