/*
 * Shows membership payment methods as cards, each with an icon and a name, and hands the tapped
 * method back to the caller through onClick. The list is fixed when the adapter is built.
 * RecyclerView sizes itself from getItemCount, builds holders from item_metodo_pago and binds each
 * position by index into metodos.
 */
package com.velvoria.decalle.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.velvoria.decalle.Login.MembresiaMetodoPago
import com.velvoria.decalle.R

class MembresiaMetodoPagoAdapter(
    private val metodos: List<MembresiaMetodoPago>,
    private val onClick: (MembresiaMetodoPago) -> Unit
) : RecyclerView.Adapter<MembresiaMetodoPagoAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.cardMetodo)
        val ivIcono: ImageView = view.findViewById(R.id.ivIconoMetodo)
        val tvNombre: TextView = view.findViewById(R.id.tvNombreMetodo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_metodo_pago, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val metodo = metodos[position]
        // metodo.icono is used directly as a drawable resource id, not as a bitmap or URL.
        holder.ivIcono.setImageResource(metodo.icono)
        holder.tvNombre.text = metodo.nombre
        // The listener is replaced on every bind, so a recycled card reports the method now at its
        // position, not one bound earlier.
        holder.cardView.setOnClickListener { onClick(metodo) }
    }

    override fun getItemCount(): Int = metodos.size
}
