/*
 * Binds a fixed list of StockItem records into RecyclerView rows inflated from
 * item_stock_dashboard. Each ViewHolder caches its five child views once when the row is created.
 * onBindViewHolder then fills those views for each position: name and stock count as text, then
 * the colour dot, status badge and progress bar chosen by the item's tipo string. A long press on
 * a row passes that row's item to the callback supplied by the caller.
 */
package com.velvoria.decalle.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvoria.decalle.R

class StockDashboardAdapter(
    private val items: List<StockItem>,
    private val onLongClick: (StockItem) -> Unit
) : RecyclerView.Adapter<StockDashboardAdapter.ViewHolder>() {

    /**
     * Lookups run once per inflated row, so rebinding a recycled row never repeats findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val indicadorColor: View = view.findViewById(R.id.vIndicadorColor)
        val nombreProducto: TextView = view.findViewById(R.id.tvNombreProducto)
        val stockActual: TextView = view.findViewById(R.id.tvStockActual)
        val estadoStock: TextView = view.findViewById(R.id.tvEstadoStock)
        val progressStock: ProgressBar = view.findViewById(R.id.progressStock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stock_dashboard, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val ctx = holder.itemView.context

        holder.nombreProducto.text = item.nombre
        holder.stockActual.text = "Stock: ${item.stock}"

        // Set on every bind because holders are recycled and must report their current item;
        // returning true marks the long press as handled.
        holder.itemView.setOnLongClickListener {
            onLongClick(item)
            true
        }

        // A tipo matching none of these strings leaves the dot, badge and progress as the holder's
        // previous binding set them.
        when (item.tipo) {
            "stock_bajo" -> {
                holder.indicadorColor.background = ContextCompat.getDrawable(ctx, R.drawable.circle_orange)
                holder.estadoStock.text = "Bajo"
                holder.estadoStock.setTextColor(ContextCompat.getColor(ctx, R.color.orange))
                holder.estadoStock.background = ContextCompat.getDrawable(ctx, R.drawable.badge_stock_bajo)
                // Stock is scaled so that 50 fills the bar, using integer division: a stock of 20
                // gives 20*100/50 = 40, and a stock of 1 gives 2.
                holder.progressStock.progress = (item.stock * 100 / 50)
            }
            "stock_normal" -> {
                holder.indicadorColor.background = ContextCompat.getDrawable(ctx, R.drawable.circle_green)
                holder.estadoStock.text = "Normal"
                holder.estadoStock.setTextColor(ContextCompat.getColor(ctx, R.color.green_dark))
                holder.estadoStock.background = ContextCompat.getDrawable(ctx, R.drawable.badge_stock_normal)
                holder.progressStock.progress = 100
            }
            "sin_stock" -> {
                holder.indicadorColor.background = ContextCompat.getDrawable(ctx, R.drawable.circle_red)
                holder.estadoStock.text = "Sin stock"
                holder.estadoStock.setTextColor(ContextCompat.getColor(ctx, R.color.rojo))
                holder.estadoStock.background = ContextCompat.getDrawable(ctx, R.drawable.badge_stock_sin)
                holder.progressStock.progress = 0
            }
        }
    }

    /**
     * The row count is the size of the list given at construction.
     */
    override fun getItemCount(): Int = items.size
}
