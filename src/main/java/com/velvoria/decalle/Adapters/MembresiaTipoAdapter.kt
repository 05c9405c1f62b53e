/*
 * Renders membership tiers as cards with an icon, name, user count, price text and a feature list,
 * and calls onClick when the card's choose button is pressed. The tier name drives both the icon
 * tint and the feature list. "Diamond" and "Black" each get their own tint and list, and
 * "Gratuito" gets a short list with no tint. Any other name gets an untinted icon and a single
 * custom-plan line. User count and price are shown exactly as stored, with no formatting.
 */
package com.velvoria.decalle.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.velvoria.decalle.Login.MembresiaTipo
import com.velvoria.decalle.R

class MembresiaTipoAdapter(
    private val tipos: List<MembresiaTipo>,
    private val onClick: (MembresiaTipo) -> Unit
) : RecyclerView.Adapter<MembresiaTipoAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.cardMembresia)
        val ivIcono: ImageView = view.findViewById(R.id.ivIcono)
        val tvNombre: TextView = view.findViewById(R.id.tvNombre)
        val tvUsuarios: TextView = view.findViewById(R.id.tvUsuarios)
        val tvPrecio: TextView = view.findViewById(R.id.tvPrecio)
        val tvCaracteristicas: TextView = view.findViewById(R.id.tvCaracteristicas)
        /**
         * Only this button, not the surrounding card, receives the click listener set in
         * onBindViewHolder.
         */
        val btnElegir: MaterialButton = view.findViewById(R.id.btnElegir)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_membresia_tipo, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The name comparisons below are exact and case-sensitive, so a name such as "diamond"
        // falls through to the default branches.
        val tipo = tipos[position]

        // The tint is always set or cleared after the image, so a recycled holder never keeps the
        // previous tier's color filter.
        holder.ivIcono.setImageResource(tipo.icono)

        // Cambiar colores según el nombre
        when (tipo.nombre) {
            "Black" -> holder.ivIcono.setColorFilter(
                androidx.core.content.ContextCompat.getColor(holder.itemView.context, R.color.black)
            )
            "Diamond" -> holder.ivIcono.setColorFilter(
                androidx.core.content.ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.diamond_blue
                )
            )
            else -> holder.ivIcono.clearColorFilter()
        }

        holder.tvNombre.text = tipo.nombre
        holder.tvUsuarios.text = tipo.usuarios
        // tipo.precio is already text, so unlike the plan list no locale formatting happens here.
        holder.tvPrecio.text = tipo.precio

        // Armar las características
        val lista = when (tipo.nombre) {
            "Diamond" -> listOf(
                "✅ Hasta 15 usuarios",
                "✅ Ticket editable",
                "✅ Cierres de caja",
                "✅ Stock e inventario",
                "✅ Rol permitido: Caja, Mesero, Cocina y Admin.",
                "✅ Impresión de comanda y con dispositivo",
                "✅ Soporte",
                "✅ Compartir comandas entre Meseros",
                "✅ Alertas de estado del pedido",
                "✅ Editar o eliminar comandas",
                "✅ Carta online editable desde tu App",
                "✅ Solicitar Mesero desde mesa con QR."
            )
            "Black" -> listOf(
                "✅ Hasta 5 usuarios",
                "✅ Ticket editable",
                "✅ Cierres de caja",
                "✅ Stock e inventario",
                "✅ Rol permitido: Caja y Admin",
                "✅ Impresión de comanda",
                "✅ Soporte",
                "✅ Editar o eliminar comandas."

            )
            "Gratuito" -> listOf(
                "✅ 1 usuario",
                "✅ 1 GB almacenamiento",
                "✅ Soporte básico"
            )
            else -> listOf(
                "✅ Plan personalizado"
            )
        }
        // Each feature goes on its own line. A Diamond card therefore shows twelve lines, and an
        // unrecognised tier shows one.
        holder.tvCaracteristicas.text = lista.joinToString("\n")

        // Acción al hacer click
        holder.btnElegir.setOnClickListener { onClick(tipo) }
    }

    override fun getItemCount(): Int = tipos.size
}
