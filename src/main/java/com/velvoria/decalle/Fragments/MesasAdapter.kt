/*
 * Shows the fragment's mesasDisponibles as selectable table chips and drives table filtering in
 * EntregadosFragment. The adapter reads that list straight from the fragment, so the fragment has
 * to notify it after changing the list. One position is highlighted at a time. Tapping a chip
 * moves the highlight, stores the chosen label in mesaSeleccionada and asks the fragment to
 * re-filter its orders.
 */
package com.velvoria.decalle.Fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvoria.decalle.R

class MesasAdapter(private val fragment: EntregadosFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first entry is highlighted before any tap.
     */
    private var selectedPosition = 0 // Posición seleccionada

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mesas, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Labels are matched lowercased, so "TODAS" or "Llevar" get the special text and icon; any
        // other label is shown as "Mesa: <label>".
        val mesa = fragment.mesasDisponibles[position]
        val ivIcon = holder.itemView.findViewById<ImageView>(R.id.ivMesaIcon)
        val tvNumero = holder.itemView.findViewById<TextView>(R.id.tvMesaNumero)
        val cardView = holder.itemView.findViewById<com.google.android.material.card.MaterialCardView>(R.id.cardViewMesa)

        // Configurar icono y texto
        when (mesa.lowercase()) {
            "todas" -> {
                tvNumero.text = "Todas"
                ivIcon.setImageResource(R.drawable.ic_mesa)
            }
            "llevar" -> {
                tvNumero.text = "Llevar"
                ivIcon.setImageResource(R.drawable.ic_llevar)
            }
            else -> {
                tvNumero.text = "Mesa: $mesa"
                ivIcon.setImageResource(R.drawable.ic_mesa)
            }
        }

        // DEBUG: Log antes de configurar el estado
        android.util.Log.d("MESAS_DEBUG", "🔄 onBindViewHolder - Posición: $position, Mesa: $mesa, SelectedPosition: $selectedPosition, MesaSeleccionada: ${fragment.mesaSeleccionada}")

        // Configurar estado visual (seleccionado o normal)
        if (position == selectedPosition) {
            // SELECCIONADO: fondo de selección + icono blanco + texto blanco
            cardView.setBackgroundResource(R.drawable.bg_mesa_seleccionada)
            // Each bind sets background, tint and text colour in both branches because recycled
            // item views keep whatever state a previous row left on them.
            ivIcon.setColorFilter(
                androidx.core.content.ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
            tvNumero.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
            android.util.Log.d("MESAS_DEBUG", "✅ MARCANDO posición: $position (Mesa: $mesa)")
        } else {
            // NORMAL: fondo normal + icono con color primario + texto negro
            cardView.setBackgroundResource(R.drawable.bg_mesa_button)
            ivIcon.setColorFilter(
                androidx.core.content.ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.button_primary
                )
            )
            tvNumero.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.black
                )
            )  // Texto negro
            android.util.Log.d("MESAS_DEBUG", "❌ NO marcado posición: $position (Mesa: $mesa)")
        }

        // Click listener
        holder.itemView.setOnClickListener {
            android.util.Log.d("MESAS_DEBUG", "🟡 CLICK - Posición: $position, Mesa: $mesa, SelectedPosition antes: $selectedPosition")
            
            // position is the value captured at bind time. The old position is kept so that both
            // the previously highlighted row and the tapped row are rebound and repainted.
            val oldPosition = selectedPosition
            selectedPosition = position
            fragment.mesaSeleccionada = mesa

            android.util.Log.d("MESAS_DEBUG", "🟢 CLICK - SelectedPosition después: $selectedPosition, MesaSeleccionada: ${fragment.mesaSeleccionada}")

            // Actualizar las vistas anteriormente seleccionada y la nueva
            notifyItemChanged(oldPosition)
            notifyItemChanged(selectedPosition)

            // Filtering is requested only after mesaSeleccionada has been set to the tapped label.
            fragment.filtrarComandasPorMesa()
        }
    }

    /**
     * The count comes from the fragment's live list, matching the indices that onBindViewHolder
     * reads.
     */
    override fun getItemCount(): Int = fragment.mesasDisponibles.size
}
