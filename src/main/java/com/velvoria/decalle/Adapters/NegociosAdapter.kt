/*
 * Lists businesses by display name from (id, name) pairs and passes the id of the tapped row to
 * onClick. The caller receives the identifier, not the name that was shown. The whole row view is
 * clickable.
 */
package com.velvoria.decalle.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvoria.decalle.R

class NegociosAdapter(
    private val lista: List<Pair<String, String>>, // (empresaID, nombreEmpresa)
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<NegociosAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNombre: TextView = itemView.findViewById(R.id.tvNombreNegocio)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_negocio, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The pair is destructured by position: first is the id and second is the name. Swapping
        // them would show ids and report names.
        val (empresaID, nombre) = lista[position]
        holder.tvNombre.text = nombre
        holder.itemView.setOnClickListener { onClick(empresaID) }
    }

    override fun getItemCount(): Int = lista.size
}
