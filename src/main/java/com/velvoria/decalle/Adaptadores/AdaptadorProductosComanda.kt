/*
 * Shows the items of an order in a RecyclerView, one row per ProductoResumen. Each row shows the
 * name, the description, the quantity, a subtotal formatted as Chilean currency, an image loaded
 * with Glide, and a status badge whose tint depends on the status text. onCreateViewHolder
 * inflates a row, and onBindViewHolder hands that row the item at its position.
 * actualizarEstadoProducto changes the item in place and asks the RecyclerView to redraw only that
 * row.
 */
package com.velvoria.decalle.Adaptadores

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.velvoria.decalle.Modelos.ProductoResumen
import com.velvoria.decalle.R
import java.text.NumberFormat
import java.util.Locale

/**
 * Rows read items from this list by position, and actualizarEstadoProducto changes those same
 * objects, so the positions in the list must match what is on screen.
 */
class AdaptadorProductosComanda(
    private var productos: List<ProductoResumen>,
    private var rolUsuario: String = ""
) : RecyclerView.Adapter<AdaptadorProductosComanda.ProductoViewHolder>() {

    /**
     * The child views are looked up once when the row is inflated, so binding a recycled row again
     * does not search the view tree.
     */
    inner class ProductoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvNombre: TextView = itemView.findViewById(R.id.tvNombreProducto)
        private val tvDescripcion: TextView = itemView.findViewById(R.id.tvDescripcionProducto)
        private val tvCantidad: TextView = itemView.findViewById(R.id.tvCantidadProducto)
        private val tvSubtotal: TextView = itemView.findViewById(R.id.tvSubtotalProducto)
        private val ivImagen: ShapeableImageView = itemView.findViewById(R.id.ivImagenProducto)
        private val tvEstado: TextView = itemView.findViewById(R.id.tvEstadoProducto)

        fun bind(producto: ProductoResumen, rol: String) {
            // The es-CL locale gives the Chilean currency symbol and its grouping rules. A new
            // formatter is built on every bind.
            val format = NumberFormat.getCurrencyInstance(Locale("es", "CL"))

            tvNombre.text = producto.nombre
            tvDescripcion.text = producto.descripcion
            tvCantidad.text = "Cantidad: ${producto.cantidad}"
            tvSubtotal.text = format.format(producto.subtotal)

            // Glide shows the placeholder while the image loads and the error drawable if the load
            // fails. Calling into() on a recycled ImageView replaces any request still pending for
            // the item that row showed before.
            Glide.with(itemView.context)
                .load(producto.imagenUrl)
                .placeholder(R.drawable.imagen_chat)
                .error(R.drawable.imagen_chat_falla)
                .into(ivImagen)

            // Estado dinámico con color según el estado
            val estado = producto.estadoProducto
            // A null or empty status hides the badge. GONE has to be set here because a recycled
            // row may still show the badge of an earlier item.
            if (!estado.isNullOrEmpty()) {
                tvEstado.visibility = View.VISIBLE
                tvEstado.text = estado

                // mutate() gives this row its own copy of the background, so the tint does not
                // spread to other rows that inflate the same drawable.
                val bg = tvEstado.background.mutate()
                // Matching is done in lowercase, so "Pendiente" and "PENDIENTE" both get the dark
                // red tint. "pagado" and "entregado" get the same color, and any other non-empty
                // text is gray.
                when (estado.lowercase()) {
                    "pendiente" -> {
                        bg.setTint(ContextCompat.getColor(itemView.context, R.color.rojo_oscuro))
                    }
                    "pagado" -> {
                        bg.setTint(ContextCompat.getColor(itemView.context, R.color.primaryDark))

                    }
                    "entregado" -> {
                        bg.setTint(ContextCompat.getColor(itemView.context, R.color.primaryDark))

                    }
                    else -> {
                        bg.setTint(ContextCompat.getColor(itemView.context, R.color.gray))

                    }
                }
            } else {
                tvEstado.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductoViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_producto_comanda, parent, false)
        return ProductoViewHolder(v)
    }

    override fun onBindViewHolder(holder: ProductoViewHolder, position: Int) {
        holder.bind(productos[position], rolUsuario)
    }

    override fun getItemCount(): Int = productos.size

    /**
     * A position outside the list is ignored without notice. Only the "barra" and "cocina" areas
     * change a field, but the row is still redrawn for any other area.
     */
    fun actualizarEstadoProducto(position: Int, nuevoEstado: String) {
        if (position in productos.indices) {
            val producto = productos[position]
            // Si el producto es de barra, actualiza solo estadoBarra
            if (producto.areaPreparacion == "barra") {
                producto.estadoBarra = nuevoEstado
            } else if (producto.areaPreparacion == "cocina") {
                producto.estadoCocina = nuevoEstado
            }
            notifyItemChanged(position)
        }
    }
}
