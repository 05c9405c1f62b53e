/*
 * Shows one product found by code, with its image, price, barcode and stock, and lets the user
 * pick a quantity and pass it to a cart callback. For limited products it subscribes to a live
 * Realtime Database stock value and keeps the badge, the buttons and the quantity ceiling in step
 * with each update. The listener writes stockActual, and the increase button reads it as the upper
 * bound. onDestroyView detaches the listener through the stored stockRef and stockListener pair.
 * The caller must call setOnAgregarCarritoListener before the user taps add, or the tap only
 * closes the dialog.
 */
package com.velvoria.decalle.Dialogos

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R
import java.text.NumberFormat
import java.util.Locale

class DialogProductoEncontrado(
    private val producto: Producto = Producto(),
    private val negocioActual: String = ""
) : DialogFragment() {

    /**
     * The system rebuilds a shown dialog through the empty constructor after a rotation, without
     * its product or cart callback, so that copy closes at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    /**
     * The chosen quantity starts at 1, and the decrease button never takes it below 1.
     */
    private var cantidadSeleccionada = 1
    /**
     * Int.MAX_VALUE for unlimited products, otherwise the available units (complete packs when a
     * conversion applies) from the last stock value received from the database.
     */
    private var stockActual = 0

    // Listener en tiempo real para el stock
    private var stockRef: DatabaseReference? = null
    /**
     * This reference and this listener are stored together so that onDestroyView removes exactly
     * the listener that escucharStockEnTiempoReal added.
     */
    private var stockListener: ValueEventListener? = null

    /**
     * Receives a copy of the product with cantidad set to the chosen quantity. When it is null,
     * the add button only closes the dialog.
     */
    private var onAgregarCarritoListener: ((Producto) -> Unit)? = null

    fun setOnAgregarCarritoListener(listener: (Producto) -> Unit) {
        onAgregarCarritoListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_producto_encontrado, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Ajustar tamaño del diálogo según la orientación
        val displayMetrics = resources.displayMetrics
        // For example, a 1080 px wide portrait screen gives 1026 px, and a 2340 px wide landscape
        // screen gives 1404 px. The height follows the content.
        val width = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            (displayMetrics.widthPixels * 0.95).toInt() // Ancho casi completo
        } else {
            (displayMetrics.widthPixels * 0.6).toInt() // Más angosto en horizontal
        }
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A transparent window background leaves the inflated layout as the only visible
        // background of the dialog.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    // Limpieza del listener cuando se destruya la vista
    override fun onDestroyView() {
        super.onDestroyView()
        // Without this removal, later stock updates would keep writing into views and calling
        // requireContext after the layout is gone.
        stockListener?.let { stockRef?.removeEventListener(it) }
        stockListener = null
        stockRef = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Referencias a las vistas del layout
        val ivImagen = view.findViewById<ImageView>(R.id.ivProductoImagen)
        val tvNombre = view.findViewById<TextView>(R.id.tvNombreProducto)
        val tvPrecio = view.findViewById<TextView>(R.id.tvPrecioProducto)
        val tvStock = view.findViewById<TextView>(R.id.tvStockProducto)
        val tvCodigo = view.findViewById<TextView>(R.id.tvCodigoProducto)
        val tvSubtitulo = view.findViewById<TextView>(R.id.tvSubtituloProducto)
        val tvCantidad = view.findViewById<TextView>(R.id.tvCantidad)
        val btnDisminuir = view.findViewById<MaterialCardView>(R.id.btnDisminuirCantidad)
        val btnAumentar = view.findViewById<MaterialCardView>(R.id.btnAumentarCantidad)
        val btnAgregar = view.findViewById<MaterialButton>(R.id.btnAgregarCarrito)
        val btnCerrar = view.findViewById<ImageView>(R.id.btnCerrar)

        // Prices are formatted as Chilean peso currency under the es-CL locale.
        val formatoChile = NumberFormat.getCurrencyInstance(Locale("es", "CL"))

        // Mostrar datos del producto
        tvNombre.text = if (producto.titulo.isEmpty()) "Producto sin nombre" else producto.titulo
        tvPrecio.text = formatoChile.format(producto.precio)
        // A null or empty barcode shows as "No asignado".
        tvCodigo.text = "Cod: ${if (producto.codigoBarras.isNullOrEmpty()) "No asignado" else producto.codigoBarras}"

        // Descripción / Subtitulo (usa descripcion si existe, si no titulo, si también falta pone "Sin descripción")
        tvSubtitulo.text = when {
            producto.descripcion.isNotEmpty() -> producto.descripcion
            producto.titulo.isNotEmpty() -> producto.titulo
            else -> "Sin descripción"
        }

        // The same drawable serves as the placeholder while the image loads and as the fallback
        // when loading fails.
        Glide.with(requireContext())
            .load(producto.imagenUrl)
            .placeholder(R.drawable.imagen_chat_falla)
            .error(R.drawable.imagen_chat_falla)
            .fitCenter()
            .into(ivImagen)

        // ------------------ STOCK / LISTENER -------------------
        if (producto.esStockIlimitado) {
            // With Int.MAX_VALUE as the ceiling, the increase button's check against stockActual
            // never stops it in practice.
            stockActual = Int.MAX_VALUE
            tvStock.text = "Stock: Ilimitado"
            tvStock.background = ContextCompat.getDrawable(requireContext(), R.drawable.badge_background)
            tvStock.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            // Unlimited products have no database listener, so the controls are enabled once here
            // and the counter is drawn right away.
            habilitarControlesCompletamente(btnAgregar, btnAumentar, btnDisminuir)
            actualizarCantidad(tvCantidad)
        } else {
            tvStock.text = "Stock: Cargando..."
            // A value listener fires once with the current value and again on every change. Each
            // call re-evaluates the badge, the controls and the quantity.
            escucharStockEnTiempoReal(tvStock, btnAgregar, btnAumentar, btnDisminuir, tvCantidad)
        }

        // ------------------ CANTIDAD -------------------
        btnDisminuir.setOnClickListener {
            // Taps at quantity 1 are ignored, which keeps the lower bound at 1.
            if (cantidadSeleccionada > 1) {
                cantidadSeleccionada--
                actualizarCantidad(tvCantidad)
            }
        }

        btnAumentar.setOnClickListener {
            // The upper bound is stockActual, the same pack count shown by the listener.
            val maxStock = if (producto.esStockIlimitado) Int.MAX_VALUE else stockActual
            // For example, with stockActual at 4 and quantity 4, the tap shows the toast "Stock
            // máximo disponible: 4" and the quantity does not change.
            if (cantidadSeleccionada < maxStock) {
                cantidadSeleccionada++
                actualizarCantidad(tvCantidad)
            } else {
                Toast.makeText(requireContext(), "Stock máximo disponible: $stockActual", Toast.LENGTH_SHORT).show()
            }
        }

        // ------------------ AGREGAR AL CARRITO -------------------
        btnAgregar.setOnClickListener {
            // copy leaves the dialog's own producto unchanged, so repeated taps always start from
            // the original product.
            val productoConCantidad = producto.copy(cantidad = cantidadSeleccionada)
            onAgregarCarritoListener?.invoke(productoConCantidad)
            dismiss()
        }

        // ------------------ CERRAR -------------------
        btnCerrar.setOnClickListener { dismiss() }
    }

    // Listener en tiempo real para stock
    private fun escucharStockEnTiempoReal(
        tvStockProducto: TextView,
        btnAgregarCarrito: MaterialButton,
        btnAumentarCantidad: MaterialCardView,
        btnDisminuirCantidad: MaterialCardView,
        tvCantidad: TextView
    ) {
        // Usa el stock del pan asociado si existe; si no, el del propio producto
        val dbRef = FirebaseDatabase.getInstance().getReference("negocios").child(negocioActual)
        // For example, a product linked to bread id p1 reads
        // negocios/<negocioActual>/panes/p1/stock, so every product sharing that bread sees the
        // same count. A link whose name is "Ilimitado" falls back to the product's own stock node.
        val ref = if (producto.panAsociadoId.isNotEmpty() && producto.panAsociadoNombre != "Ilimitado") {
            dbRef.child("panes").child(producto.panAsociadoId).child("stock")
        } else {
            dbRef.child("productos").child(producto.id).child("stock")
        }
        // The reference is kept so onDestroyView can remove the listener from it.
        stockRef = ref

        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing or null stock node counts as 0 and blocks the dialog.
                val stockReal = snapshot.getValue(Int::class.java) ?: 0

                // Paquetes completos disponibles si hay conversión
                val stockParaMostrar = if (producto.cantidadPanPorUnidad > 0) {
                    // Integer division counts only complete packs. For example, 25 breads at 6 per
                    // unit gives 4 packs, so 2 leftover breads are not sellable.
                    stockReal / producto.cantidadPanPorUnidad
                } else {
                    stockReal
                }

                // The increase button reads this value as its ceiling.
                stockActual = stockParaMostrar

                tvStockProducto.text = "Stock: $stockParaMostrar"

                // Si hay producto con stock 0 o sin paquetes completos, deshabilitamos
                if (stockReal == 0 || stockParaMostrar == 0) {
                    tvStockProducto.setBackgroundResource(R.drawable.bg_stock_rojo)
                    tvStockProducto.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    bloquearPorSinStock(btnAgregarCarrito, btnAumentarCantidad, btnDisminuirCantidad)
                } else if (stockParaMostrar <= 5) {
                    tvStockProducto.setBackgroundResource(R.drawable.bg_stock_naranja)
                    tvStockProducto.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    habilitarControles(btnAgregarCarrito, btnAumentarCantidad, btnDisminuirCantidad)
                } else {
                    tvStockProducto.setBackgroundResource(R.drawable.badge_background)
                    tvStockProducto.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    habilitarControles(btnAgregarCarrito, btnAumentarCantidad, btnDisminuirCantidad)
                }

                // Ajustar cantidad seleccionada si excede el stock disponible
                if (cantidadSeleccionada > stockParaMostrar && stockParaMostrar > 0) {
                    cantidadSeleccionada = stockParaMostrar
                    actualizarCantidad(tvCantidad)
                }
            }

            // This runs when the database refuses or cancels the read. The dialog then behaves as
            // if there were no stock.
            override fun onCancelled(error: DatabaseError) {
                tvStockProducto.text = "Stock: Error"
                tvStockProducto.setBackgroundResource(R.drawable.bg_stock_rojo)
                tvStockProducto.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                bloquearPorSinStock(btnAgregarCarrito, btnAumentarCantidad, btnDisminuirCantidad)
            }
        }

        ref.addValueEventListener(listener)
        stockListener = listener
    }

    // Actualiza contador visual
    private fun actualizarCantidad(tvCantidad: TextView) {
        // The count is padded to two digits, so 3 shows as "03" while 120 stays "120".
        tvCantidad.text = String.format("%02d", cantidadSeleccionada)
    }

    // Bloquear acciones si no hay stock
    private fun bloquearPorSinStock(
        btnAgregarCarrito: MaterialButton,
        btnAumentarCantidad: MaterialCardView,
        btnDisminuirCantidad: MaterialCardView
    ) {
        // Also used on read errors. The button label changes to explain why it is disabled.
        btnAgregarCarrito.isEnabled = false
        btnAgregarCarrito.text = "Sin stock"
        btnAgregarCarrito.alpha = 0.65f

        btnAumentarCantidad.isEnabled = false
        btnDisminuirCantidad.isEnabled = false
        btnAumentarCantidad.alpha = 0.5f
        btnDisminuirCantidad.alpha = 0.5f
    }

    // Habilitar controles si hay stock
    private fun habilitarControles(
        btnAgregarCarrito: MaterialButton,
        btnAumentarCantidad: MaterialCardView,
        btnDisminuirCantidad: MaterialCardView
    ) {
        // Restores the label and opacity that bloquearPorSinStock changed, so the controls can
        // switch back and forth as live updates arrive.
        btnAgregarCarrito.isEnabled = true
        btnAgregarCarrito.text = "Agregar"
        btnAgregarCarrito.alpha = 1.0f

        btnAumentarCantidad.isEnabled = true
        btnDisminuirCantidad.isEnabled = true
        btnAumentarCantidad.alpha = 1.0f
        btnDisminuirCantidad.alpha = 1.0f
    }

    // Habilitar controles para productos con stock ilimitado
    private fun habilitarControlesCompletamente(
        btnAgregarCarrito: MaterialButton,
        btnAumentarCantidad: MaterialCardView,
        btnDisminuirCantidad: MaterialCardView
    ) {
        // Applies the same settings as habilitarControles. It is called only on the unlimited
        // stock path.
        btnAgregarCarrito.isEnabled = true
        btnAgregarCarrito.text = "Agregar"
        btnAgregarCarrito.alpha = 1.0f

        btnAumentarCantidad.isEnabled = true
        btnDisminuirCantidad.isEnabled = true
        btnAumentarCantidad.alpha = 1.0f
        btnDisminuirCantidad.alpha = 1.0f
    }
}
