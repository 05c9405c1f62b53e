/*
 * Lists membership plans as cards showing name, duration and price, and passes the tapped plan to
 * onClick. A plan named exactly "Gratis" shows a green "GRATIS" label instead of its price. Every
 * other plan shows precioTotal with es-CL digit grouping, wrapped as a peso amount in black.
 */
package com.velvoria.decalle.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.velvoria.decalle.Login.MembresiaPlan
import com.velvoria.decalle.R

class MembresiaPlanAdapter(
    private val planes: List<MembresiaPlan>,
    private val onClick: (MembresiaPlan) -> Unit
) : RecyclerView.Adapter<MembresiaPlanAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.cardPlan)
        val tvNombre: TextView = view.findViewById(R.id.tvNombrePlan)
        val tvDuracion: TextView = view.findViewById(R.id.tvDuracionPlan)
        val tvPrecio: TextView = view.findViewById(R.id.tvPrecioPlan)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_membresia_plan, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val plan = planes[position]
        holder.tvNombre.text = plan.nombre
        holder.tvDuracion.text = plan.duracion

        // ✅ Si es Gratis, mostrar "GRATIS" en verde
        if (plan.nombre == "Gratis") {
            holder.tvPrecio.text = "GRATIS"
            holder.tvPrecio.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.green_dark
                )
            )
        } else {
            // The Chilean locale groups thousands with dots, so a precioTotal of 19990 becomes
            // "19.990" and the label reads "$19.990 CLP".
            val format = java.text.NumberFormat.getNumberInstance(java.util.Locale("es", "CL"))
            val precioFormateado = format.format(plan.precioTotal)
            holder.tvPrecio.text = "$${precioFormateado} CLP"
            // The color is set in both branches because holders are recycled. Without resetting it
            // to black here, a card that once showed "Gratis" would keep the green text for a paid
            // plan.
            holder.tvPrecio.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.black
                )
            )
        }

        holder.cardView.setOnClickListener { onClick(plan) }
    }

    override fun getItemCount(): Int = planes.size
}
