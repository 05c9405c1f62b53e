/*
 * Shows products in a RecyclerView in one of two layouts, a horizontal card or a vertical card,
 * and switches the whole list at once through cambiarVista. Binding a row fills in its title, its
 * price formatted for the es-CL locale and an image loaded with Glide. Unless the product has
 * unlimited stock, binding also attaches a live Firebase Realtime Database listener under
 * negocios/<negocioActual> that rewrites and recolors the stock label on every change. Each view
 * holder keeps the listener and reference it registered, so a rebind or onViewRecycled can detach
 * it first. Non-admins get a tap for details and an add button that vibrates, passes a copy of the
 * product to onAgregar and asks ProductosFragment to animate the image. Admins instead get a
 * long-press menu that opens AgregarProductoFragment for editing.
 */
package com.velvoria.decalle.Adapters

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.button.MaterialButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Fragments.AgregarProductoFragment
import com.velvoria.decalle.Fragments.ProductosFragment
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R
import java.text.NumberFormat
import java.util.Locale

/**
 * productos is replaced only through actualizarProductos. esAdmin decides button visibility and
 * click behaviour for every holder. negocioActual selects the database subtree read for stock. If
 * onMostrarDialogo is null, a tap on a row does nothing.
 */
class ProductosAdapter(
    private var productos: List<Producto>,
    private val onAgregar: (Producto) -> Unit,
    private val esAdmin: Boolean = false,
    private val negocioActual: String,
    private val onMostrarDialogo: ((Producto) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values are returned by getItemViewType and compared in onCreateViewHolder to pick the
     * layout and holder class.
     */
    companion object {
        private const val TIPO_NORMAL = 0
        private const val TIPO_VERTICAL = 1
    }

    /**
     * Starts false, so the list first appears in the normal layout.
     */
    private var esVistaVertical = false

    /**
     * Swaps the list reference and redraws every row. Each rebind detaches the old stock listener
     * and attaches one for the product now at that position.
     */
    fun actualizarProductos(nuevosProductos: List<Producto>) {
        productos = nuevosProductos
        notifyDataSetChanged()
    }

    /**
     * Every position reports the same type, so flipping this flag makes RecyclerView create
     * holders of the other class. notifyDataSetChanged then rebinds them all.
     */
    fun cambiarVista(vertical: Boolean) {
        esVistaVertical = vertical
        notifyDataSetChanged()
    }

    /**
     * The type depends only on the adapter-wide flag, never on the position, so all rows share one
     * layout at any time.
     */
    override fun getItemViewType(position: Int): Int {
        return if (esVistaVertical) TIPO_VERTICAL else TIPO_NORMAL
    }

    /**
     * Any viewType other than TIPO_NORMAL inflates the vertical layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TIPO_NORMAL) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_producto, parent, false)
            ProductoViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_producto_vertical, parent, false)
            ProductoVerticalViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val producto = productos[position]
        val localeCL = Locale("es", "CL")
        // A new es-CL currency formatter is built on every bind and is used for both layouts.
        val formatoPrecio = NumberFormat.getCurrencyInstance(localeCL)

        if (holder is ProductoViewHolder) {

            // Converts 12dp to pixels for the corner radius, with toInt truncating the result. For
            // example, density 2.0 gives 24 px and density 1.5 gives 18 px.
            val radius = (12 * holder.itemView.context.resources.displayMetrics.density).toInt()

            holder.tvNombre.text = producto.titulo
            holder.tvDescripcion.text = producto.descripcion
            holder.tvPrecio.text = "Precio: ${formatoPrecio.format(producto.precio)}"

            // Sets VISIBLE explicitly in the else branch because a recycled view may still be
            // hidden from a previous product without a category.
            if (producto.categoria.isNullOrEmpty()) {
                holder.tvCategoria.visibility = View.GONE
            } else {
                holder.tvCategoria.text = producto.categoria
                holder.tvCategoria.visibility = View.VISIBLE
            }

            // Stays visible until the first stock snapshot arrives; the unlimited branch
            // overwrites it at once.
            holder.tvStock.text = "Cargando..."

            Glide.with(holder.itemView.context)
                .load(producto.imagenUrl)
                .placeholder(R.drawable.imagen_chat_falla)
                .error(R.drawable.imagen_chat_falla)
                .transform(CenterCrop(), RoundedCorners(radius))
                .into(holder.ivProducto)

            // Detaches the listener from this holder's previous bind. Without it, an old listener
            // would keep writing another product's stock into this reused row.
            holder.limpiarListener()

            // Stock ilimitado
            if (producto.esStockIlimitado) {
                holder.tvStock.text = "Stock: Ilimitado"
                holder.tvStock.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.green_dark)
                )
            } else {
                val db = FirebaseDatabase.getInstance().getReference("negocios").child(negocioActual)
                // A product with no associated pan id, or whose associated pan name is
                // "Ilimitado", reads productos/<id>/stock. Any other product reads
                // panes/<panAsociadoId>/stock, so products linked to the same pan show the same
                // count.
                val stockRef = if (producto.panAsociadoId.isEmpty() || producto.panAsociadoNombre == "Ilimitado") {
                    db.child("productos").child(producto.id).child("stock")
                } else {
                    db.child("panes").child(producto.panAsociadoId).child("stock")
                }

                val listener = object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // A missing stock node gives null, which is shown as 0 in red.
                        val cantidad = snapshot.getValue(Int::class.java) ?: 0
                        holder.tvStock.text = "Stock: $cantidad"
                        // Color thresholds work as follows: 0 gives red, 5 or less gives orange,
                        // and anything higher gives green. For example, 3 is orange and 6 is
                        // green; negative counts also fall into the orange branch.
                        val colorRes = when {
                            cantidad == 0 -> R.color.rojo
                            cantidad <= 5 -> R.color.orange
                            else -> R.color.green_dark
                        }
                        holder.tvStock.setTextColor(ContextCompat.getColor(holder.itemView.context, colorRes))
                    }
                    // Called when the database refuses or cancels the read; the label shows a dash
                    // in red.
                    override fun onCancelled(error: DatabaseError) {
                        holder.tvStock.text = "Stock: -"
                        holder.tvStock.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.rojo))
                    }
                }

                // The listener fires with the current value and then on every change until
                // removed. Storing it with its reference lets limpiarListener remove it later.
                stockRef.addValueEventListener(listener)
                holder.stockListener = listener
                holder.currentRef = stockRef
            }

            // The click listener is set again on each bind, so the closure always captures the
            // product currently shown in this row.
            holder.btnAgregar.setOnClickListener {
                holder.vibrarCorto()

                // Agregamos al carrito la copia
                onAgregar(producto.copy())

                // Animamos de inmediato
                val activity = holder.itemView.context
                // The animation is attempted only when the row's context is an AppCompatActivity.
                // It uses the first ProductosFragment among the activity's fragments, and if none
                // is found nothing is animated, though onAgregar has already run.
                if (activity is AppCompatActivity) {
                    val fragmentManager = activity.supportFragmentManager
                    val fragment = fragmentManager.fragments
                        .filterIsInstance<ProductosFragment>()
                        .firstOrNull()
                    fragment?.animarProductoAlCarrito(holder.ivProducto)
                }
            }

        } else if (holder is ProductoVerticalViewHolder) {

            // The vertical layout shows no description or category.
            holder.txtTituloProducto.text = producto.titulo
            holder.txtPrecioProducto.text = "Precio: ${formatoPrecio.format(producto.precio)}"

            // Uses a plain center crop without the rounded corners of the normal layout.
            Glide.with(holder.itemView.context)
                .load(producto.imagenUrl)
                .placeholder(R.drawable.imagen_chat_falla)
                .error(R.drawable.imagen_chat_falla)
                .centerCrop()
                .into(holder.imgProducto)

            holder.tvStock.text = "Cargando..."
            // Same reason as in the normal layout: the previous bind's listener must be removed
            // before a new one is registered.
            holder.limpiarListener()

            val db = FirebaseDatabase.getInstance().getReference("negocios").child(negocioActual)
            // The unlimited case is checked first and yields null after setting its label. The
            // other two branches use the same path rule as the normal layout.
            val stockRef = when {
                producto.esStockIlimitado -> {
                    holder.tvStock.text = "Stock: Ilimitado"
                    holder.tvStock.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.green_dark))
                    null
                }
                producto.panAsociadoId.isEmpty() || producto.panAsociadoNombre == "Ilimitado" -> {
                    db.child("productos").child(producto.id).child("stock")
                }
                else -> {
                    db.child("panes").child(producto.panAsociadoId).child("stock")
                }
            }

            // stockRef is null only for unlimited stock, so a listener is attached only for
            // counted stock.
            if (stockRef != null && !producto.esStockIlimitado) {
                val listener = object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val cantidad = snapshot.getValue(Int::class.java) ?: 0
                        holder.tvStock.text = "Stock: $cantidad"
                        val colorRes = when {
                            cantidad == 0 -> R.color.rojo
                            cantidad <= 5 -> R.color.orange
                            else -> R.color.green_dark
                        }
                        holder.tvStock.setTextColor(ContextCompat.getColor(holder.itemView.context, colorRes))
                    }
                    override fun onCancelled(error: DatabaseError) {
                        holder.tvStock.text = "Stock: -"
                        holder.tvStock.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.rojo))
                    }
                }
                // Stored on the holder so that a rebind or onViewRecycled detaches exactly this
                // registration.
                stockRef.addValueEventListener(listener)
                holder.stockListener = listener
                holder.currentRef = stockRef
            }

            // btnAgregar (vertical)
            holder.btnAgregar.setOnClickListener {
                holder.vibrarCorto()

                // Agregamos al carrito una copia
                onAgregar(producto.copy())

                // The vertical layout uses the same lookup as the normal one, but animates
                // imgProducto.
                val context = holder.itemView.context
                if (context is AppCompatActivity) {
                    val fragmentManager = context.supportFragmentManager
                    val fragment = fragmentManager.fragments
                        .filterIsInstance<ProductosFragment>()
                        .firstOrNull()
                    fragment?.animarProductoAlCarrito(holder.imgProducto)
                }
            }

        }
    }

    override fun getItemCount(): Int = productos.size

    /**
     * When a row leaves the screen and is recycled, its stock listener is removed so it stops
     * receiving updates.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is ProductoViewHolder -> holder.limpiarListener()
            is ProductoVerticalViewHolder -> holder.limpiarListener()
        }
    }

    /**
     * This is an inner class so its click handlers can read the adapter's esAdmin, productos and
     * onMostrarDialogo.
     */
    inner class ProductoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both fields are set together in onBindViewHolder and cleared together by
         * limpiarListener; both are null while no listener is attached.
         */
        var stockListener: ValueEventListener? = null
        var currentRef: DatabaseReference? = null

        val ivProducto: ImageView = itemView.findViewById(R.id.ivProducto)
        val tvNombre: TextView = itemView.findViewById(R.id.tvNombre)
        val tvDescripcion: TextView = itemView.findViewById(R.id.tvDescripcion)
        val tvPrecio: TextView = itemView.findViewById(R.id.tvPrecio)
        val tvStock: TextView = itemView.findViewById(R.id.tvStock)
        val tvCategoria: TextView = itemView.findViewById(R.id.tvCategoria)
        /**
         * In this layout btnAgregar is a MaterialCardView, while in the vertical layout it is a
         * MaterialButton.
         */
        val btnAgregar: com.google.android.material.card.MaterialCardView = itemView.findViewById(R.id.btnAgregar)

        /**
         * Runs once when the holder is created. Since esAdmin is fixed at construction, button
         * visibility and click behaviour never change afterwards.
         */
        init {
            // Ocultar botón si es admin
            btnAgregar.visibility = if (esAdmin) View.GONE else View.VISIBLE

            // Clic general para ver detalle
            itemView.setOnClickListener {
                if (!esAdmin) {
                    // Looks the product up by the holder's position at click time, so it reflects
                    // the current list after actualizarProductos.
                    val producto = productos[adapterPosition]
                    onMostrarDialogo?.invoke(producto)
                }
            }

            // Clic largo para menú contextual (solo admin)
            itemView.setOnLongClickListener {
                // Returning true consumes the long press; returning false lets the view handle it
                // normally.
                if (esAdmin) {
                    val producto = productos[adapterPosition]
                    mostrarMenuContextual(it, producto)
                    true
                } else {
                    false
                }
            }

        }

        private fun mostrarMenuContextual(view: View, producto: Producto) {
            val popup = PopupMenu(view.context, view)
            popup.inflate(R.menu.menu_contextual_producto)
            // Only menu_editar_producto is handled; any other item returns false.
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_editar_producto -> {
                        if (esAdmin) irAEditarProducto(view.context, producto) // solo editar
                        true
                    }

                    else -> false
                }
            }
            popup.show()
        }

        private fun irAEditarProducto(context: Context, producto: Producto) {
            // Does nothing if the context is not an AppCompatActivity. The edit screen replaces
            // contenedorFragmento and is added to the back stack, so Back returns to the list.
            val activity = context as? AppCompatActivity ?: return
            val fragment = AgregarProductoFragment.newInstance(producto)
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.contenedorFragmento, fragment)
                .addToBackStack(null)
                .commit()
        }

        fun limpiarListener() {
            // Removes the listener only when both fields are set, then clears both, so calling
            // this again is a no-op.
            if (stockListener != null && currentRef != null) {
                currentRef?.removeEventListener(stockListener as ValueEventListener)
            }
            stockListener = null
            currentRef = null
        }

        fun vibrarCorto() {
            // Produces a 50 ms one-shot vibration at the default amplitude.
            val vibrator = itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    /**
     * Mirrors ProductoViewHolder for the vertical layout; its stock label is the view
     * tvStockVertical.
     */
    inner class ProductoVerticalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var stockListener: ValueEventListener? = null
        var currentRef: DatabaseReference? = null

        val imgProducto: ImageView = itemView.findViewById(R.id.imgProducto)
        val txtTituloProducto: TextView = itemView.findViewById(R.id.txtTituloProducto)
        val txtPrecioProducto: TextView = itemView.findViewById(R.id.txtPrecioProducto)
        val tvStock: TextView = itemView.findViewById(R.id.tvStockVertical)
        val btnAgregar: MaterialButton = itemView.findViewById(R.id.btnAgregar)

        init {
            // Ocultar botón si es admin
            btnAgregar.visibility = if (esAdmin) View.GONE else View.VISIBLE

            // Clic general para ver detalle
            itemView.setOnClickListener {
                if (!esAdmin) {
                    val producto = productos[adapterPosition]
                    onMostrarDialogo?.invoke(producto)
                }
            }

            // Clic largo para menú contextual (solo admin)
            itemView.setOnLongClickListener {
                if (esAdmin) {
                    val producto = productos[adapterPosition]
                    mostrarMenuContextualVertical(it, producto)
                    true
                } else {
                    false
                }
            }

        }

        private fun mostrarMenuContextualVertical(view: View, producto: Producto) {
            val popup = PopupMenu(view.context, view)
            popup.inflate(R.menu.menu_contextual_producto)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_editar_producto -> {
                        // There is no esAdmin check here, but this menu is opened only from the
                        // long-press handler, which requires esAdmin.
                        irAEditarProducto(view.context, producto) // editar
                        true
                    }

                    else -> false
                }
            }
            popup.show()
        }

        private fun irAEditarProducto(context: Context, producto: Producto) {
            val activity = context as? AppCompatActivity ?: return
            val fragment = AgregarProductoFragment.newInstance(producto)
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.contenedorFragmento, fragment)
                .addToBackStack(null)
                .commit()
        }

        /**
         * Works the same way as the normal holder: it detaches the listener only when both fields
         * are set and then clears them.
         */
        fun limpiarListener() {
            if (stockListener != null && currentRef != null) {
                currentRef?.removeEventListener(stockListener as ValueEventListener)
            }
            stockListener = null
            currentRef = null
        }

        fun vibrarCorto() {
            val vibrator = itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

}
