/*
 * Binds each ComandaDetalle into a RecyclerView row with three texts: a black title with the order
 * number, one line per product with quantity, name and unit price in Chilean pesos, and an info
 * block. The info block is a SpannableStringBuilder, so the optional tip line can be red while the
 * other lines keep the default colour. The stored payment string goes through formatearMetodoPago
 * before it is added to that block.
 */
package com.velvoria.decalle.Adapters

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvoria.decalle.Modelos.ComandaDetalle
import com.velvoria.decalle.R
import java.text.NumberFormat
import java.util.Locale

class ComandasDetalleAdapter(
    private val lista: List<ComandaDetalle>
) : RecyclerView.Adapter<ComandasDetalleAdapter.ViewHolder>() {

    /**
     * One formatter for the es-CL locale, shared by the product prices, the tip, the total and the
     * split-payment amounts.
     */
    private val formatoCLP = NumberFormat.getCurrencyInstance(Locale("es", "CL"))

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTituloComanda: TextView = itemView.findViewById(R.id.tvTituloComanda)
        val tvProductosComanda: TextView = itemView.findViewById(R.id.tvProductosComanda)
        val tvInfoComanda: TextView = itemView.findViewById(R.id.tvInfoComanda)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comanda_detalle, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = lista[position]
        holder.tvTituloComanda.text = "Comanda ${item.numero}"
        holder.tvTituloComanda.setTextColor(Color.BLACK)

        // Products are joined with newlines, so an empty product list leaves this TextView blank.
        holder.tvProductosComanda.text = item.productos.joinToString("\n") {
            val precio = formatoCLP.format(it.precioUnitario)
            "${it.cantidad}x ${it.nombre} - $precio"
        }

        val builder = SpannableStringBuilder()
        builder.append("Origen: ${item.canal}\n")
        builder.append("Método: ${formatearMetodoPago(item.metodoPago)}\n")

        // The tip line is added only for positive values, so zero or negative tips show nothing.
        // It is prefixed with a minus sign and coloured red across its whole length.
        if (item.propina > 0.0) {
            val texto = "Propina: -${formatoCLP.format(item.propina)}\n"
            val span = SpannableString(texto)
            span.setSpan(ForegroundColorSpan(Color.RED), 0, texto.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(span)
        }

        builder.append("Total: ${formatoCLP.format(item.total)}")
        holder.tvInfoComanda.text = builder
    }

    override fun getItemCount(): Int = lista.size

    private fun formatearMetodoPago(metodo: String): String {
        // Turns an amount written with "$", dot thousands separators and a decimal comma into a
        // Double. For example, "$1.500" becomes "1500", which is 1500.0. Text that still cannot be
        // read gives 0.0 instead of an error.
        fun parseMonto(valor: String): Double {
            return valor.replace("$", "")
                .replace(".", "")
                .replace(",", ".")
                .trim()
                .toDoubleOrNull() ?: 0.0
        }

        // Si el método tiene formato mixto tipo "efectivo:1000,tarjeta:2000"
        if (metodo.contains(":")) {
            // Each comma-separated part is split on ":". With "efectivo:1000,tarjeta:2000", the
            // parts become "Efectivo" and "Tarjeta", each with its amount formatted as pesos.
            val partes = metodo.split(",").map {
                val datos = it.split(":")
                if (datos.size == 2) {
                    val tipoFormateado = datos[0].capitalize()
                    val montoFormateado = formatoCLP.format(parseMonto(datos[1]))
                    "$tipoFormateado: $montoFormateado"
                } else {
                    // A part that does not split into exactly two pieces is kept unchanged.
                    it
                }
            }
            // The formatted parts are joined with " + ", so a split payment reads as one line.
            return partes.joinToString(" + ")
        } else {
            return metodo.capitalize()
        }
    }
}
