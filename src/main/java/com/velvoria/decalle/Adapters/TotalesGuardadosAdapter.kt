/*
 * Shows saved register closings in a RecyclerView, either one row per closing or one row per
 * calendar month with summed totals. The caller's mutable list of key/closing pairs is the source,
 * and datosVisibles holds what is currently drawn: either that same list object or a list of
 * MesAgrupado built from it. Both actualizarLista and toggleAgrupacionPorMes rebuild datosVisibles
 * for the current mode and then redraw everything. Tapping a single closing passes its key to
 * onItemClick; tapping a month opens a dialog listing that month's closings, and choosing one
 * passes the same kind of key.
 */
package com.velvoria.decalle.Adapters

import android.content.Context
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Modelos.TotalGuardado
import com.velvoria.decalle.R

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TotalesGuardadosAdapter(
    private val totalesGuardadosList: MutableList<Pair<String, TotalGuardado>>,
    private val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<TotalesGuardadosAdapter.TotalGuardadoViewHolder>() {

    private val formatoCLP = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
    /**
     * Starts as the same list object as totalesGuardadosList, so the clear and addAll in
     * actualizarLista also change what is shown in ungrouped mode.
     */
    private var datosVisibles: List<Any> = totalesGuardadosList
    private var agrupadoPorMes = false
    private val sdfCompleto = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("es", "CL"))

    /**
     * One month row. The four totals are sums over totales, and totales keeps the original pairs
     * so their keys can still reach onItemClick.
     */
    data class MesAgrupado(
        val mes: String,
        val totales: List<Pair<String, TotalGuardado>>,
        val totalGeneral: Double,
        val totalEfectivo: Double,
        val totalDebito: Double,
        val totalTransferencia: Double
    )

    inner class TotalGuardadoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNombreCaja: TextView = itemView.findViewById(R.id.tvNombreCaja)
        val tvFecha: TextView = view.findViewById(R.id.tvFecha)
        val tvTotalGeneral: TextView = view.findViewById(R.id.tvTotalGeneral)
        val tvTotalEfectivo: TextView = view.findViewById(R.id.tvTotalEfectivo)
        val tvTotalDebito: TextView = view.findViewById(R.id.tvTotalDebito)
        val tvTotalTransferencia: TextView = view.findViewById(R.id.tvTotalTransferencia)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TotalGuardadoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_total_guardado, parent, false)
        return TotalGuardadoViewHolder(view)
    }

    override fun onBindViewHolder(holder: TotalGuardadoViewHolder, position: Int) {
        // datosVisibles holds either MesAgrupado items or raw pairs, depending on the mode, so the
        // branch below picks the binding by runtime type.
        val item = datosVisibles[position]

        if (item is MesAgrupado) {
            holder.tvNombreCaja.text = "📅 ${item.mes}"
            holder.tvFecha.text = "${item.totales.size} cierres"
            holder.tvTotalGeneral.text = formatoCLP.format(item.totalGeneral)
            holder.tvTotalEfectivo.text = formatoCLP.format(item.totalEfectivo)
            holder.tvTotalDebito.text = formatoCLP.format(item.totalDebito)
            holder.tvTotalTransferencia.text = formatoCLP.format(item.totalTransferencia)
            // The listener is set again on every bind because recycled holders can move between
            // grouped and ungrouped content.
            holder.itemView.setOnClickListener {
                mostrarCierresDelMes(item, holder.itemView.context)
            }
        } else {
            // Any item that is not a MesAgrupado is assumed to be a pair. Only the first component
            // (the key) goes to onItemClick, while the second fills the text fields.
            @Suppress("UNCHECKED_CAST")
            val (nombre, codigoMoneda) = item as Pair<String, TotalGuardado>
            holder.tvNombreCaja.text = "Cerrado por: ${codigoMoneda.cajeroNombre}"
            holder.tvFecha.text = "Fecha: ${codigoMoneda.fechaHora}"
            holder.tvTotalGeneral.text = formatoCLP.format(codigoMoneda.totalGeneral)
            holder.tvTotalEfectivo.text = formatoCLP.format(codigoMoneda.totalEfectivo)
            holder.tvTotalDebito.text = formatoCLP.format(codigoMoneda.totalDebito)
            holder.tvTotalTransferencia.text = formatoCLP.format(codigoMoneda.totalTransferencia)
            holder.itemView.setOnClickListener { onItemClick(nombre) }
        }
    }

    override fun getItemCount(): Int = datosVisibles.size

    fun actualizarLista(nuevaLista: List<Pair<String, TotalGuardado>>) {
        totalesGuardadosList.clear()
        totalesGuardadosList.addAll(nuevaLista)
        // Regrouping is needed in grouped mode because datosVisibles then holds MesAgrupado
        // objects built from the old contents.
        if (agrupadoPorMes) agruparPorMeses() else datosVisibles = totalesGuardadosList
        notifyDataSetChanged()
    }

    fun toggleAgrupacionPorMes() {
        agrupadoPorMes = !agrupadoPorMes
        if (agrupadoPorMes) agruparPorMeses() else datosVisibles = totalesGuardadosList
        notifyDataSetChanged()
    }

    fun estaAgrupado(): Boolean = agrupadoPorMes

    private fun agruparPorMeses() {
        val sdfMes = SimpleDateFormat("MMMM yyyy", Locale("es", "CL"))
        val grupos = mutableMapOf<String, MutableList<Pair<String, TotalGuardado>>>()

        totalesGuardadosList.forEach { item ->
            val fechaStr = item.second.fechaHora ?: ""
            // A null fechaHora becomes an empty string and fails to parse. Any value that does not
            // start with the day/month/year hour:minute:second pattern also fails or returns null,
            // and all of these fall into the "Sin fecha" group.
            val mesNombre = try {
                val fecha: Date? = sdfCompleto.parse(fechaStr)
                fecha?.let { sdfMes.format(it) } ?: "Sin fecha"
            } catch (e: Exception) { "Sin fecha" }
            // mutableMapOf keeps insertion order, so month groups appear in the order their first
            // closing appears in the source list, not sorted by date.
            grupos.getOrPut(mesNombre) { mutableListOf() }.add(item)
        }

        datosVisibles = grupos.map { (mes, cierres) ->
            val mesCapitalizado = mes.replaceFirstChar { it.uppercase() }
            MesAgrupado(
                mes = mesCapitalizado,
                totales = cierres,
                totalGeneral = cierres.sumOf { it.second.totalGeneral },
                totalEfectivo = cierres.sumOf { it.second.totalEfectivo },
                totalDebito = cierres.sumOf { it.second.totalDebito },
                totalTransferencia = cierres.sumOf { it.second.totalTransferencia }
            )
        }
    }

    private fun mostrarCierresDelMes(mes: MesAgrupado, context: Context) {
        try {
            val dialog = CustomDialog(
                context,
                "Cierres de ${mes.mes}",
                "Selecciona un cierre para ver detalles",
                {},
            )

            // The list, buttons and search field are looked up only once the dialog is showing.
            // Every lookup is null-safe, so a layout without one of these views simply skips that
            // setup.
            dialog.setOnShowListener {
                val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
                val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                val listView = dialog.findViewById<ListView>(R.id.listViewDialog)
                val tilBuscar = dialog.findViewById<TextInputLayout>(R.id.tilBuscar)
                val etBuscar = dialog.findViewById<TextInputEditText>(R.id.etBuscar)

                btnAccept?.visibility = View.GONE
                tilBuscar?.visibility = View.GONE

                listView?.visibility = View.VISIBLE
                // Rows are built in the same order as mes.totales, so a ListView position can
                // index straight back into that list below.
                val listaMostrar = mes.totales.mapIndexed { index, it ->
                    val totalFormateado = formatoCLP.format(it.second.totalGeneral)
                    val titulo = "${index + 1}. ${it.second.cajeroNombre}\n    ${it.second.fechaHora}\n    $totalFormateado"

                    SpannableString(titulo).apply {
                        // Aplicar negrita al nombre del cajero (desde después de ". " hasta salto de línea)
                        val inicioNegrita = titulo.indexOf(". ") + 2
                        val finNegrita = titulo.indexOf("\n")
                        if (inicioNegrita > 1 && finNegrita > inicioNegrita) {
                            setSpan(StyleSpan(android.graphics.Typeface.BOLD), inicioNegrita, finNegrita, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // Aplicar tamaño 110% al nombre del cajero
                            setSpan(RelativeSizeSpan(1.1f), inicioNegrita, finNegrita, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
                val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, listaMostrar)
                listView?.adapter = adapter

                listView?.setOnItemClickListener { _, _, position, _ ->
                    dialog.dismiss()
                    // The dialog is dismissed before the callback runs, so whatever onItemClick
                    // opens is not left under this dialog.
                    onItemClick(mes.totales[position].first)
                }

                btnCancel?.visibility = View.VISIBLE
                btnCancel?.text = "Cerrar"
                // The cancel button is reused as the only action, relabelled to close the dialog.
                btnCancel?.setOnClickListener { dialog.dismiss() }
            }

            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()

        } catch (e: Exception) {
            Log.e("TOTALES_ADAPTER", "Error: ${e.message}")
        }
    }
}
