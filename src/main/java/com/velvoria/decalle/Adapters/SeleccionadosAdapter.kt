/*
 * Shows an order cart in a RecyclerView and turns it into a Comanda written to the realtime
 * database. Position 0 is an order form and the remaining positions are the selected products. A
 * product row's plus and minus buttons first adjust stock on the node stockRef picks, then change
 * that Producto in place and call onTotalChange so the owner can recompute totals. The send button
 * runs guardarComanda. In edit mode it merges the loaded and added products and hands the result
 * to onConfirmEdicion. Otherwise it bumps a business-wide counter and writes the comanda only
 * after that counter commits. Until the header row exists, getDescuentoActual returns 0 and loaded
 * edit data waits for onCreateViewHolder to apply it.
 */
package com.velvoria.decalle.Adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Fragments.DevolverStockTransaction
import com.velvoria.decalle.Fragments.RestarStockHandler1
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R
import com.velvoria.decalle.databinding.HeaderComandaBinding
import com.velvoria.decalle.databinding.ItemProductoSeleccionadoBinding
import com.velvoria.decalle.utils.PrintHelper
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The order cart: row 0 is the header_comanda form (cliente, mesa, descuento, notes, para llevar,
 * kitchen print toggle, send button), the other rows are the selected products. The list is the
 * fragment's own, so the fragment's adds and removals show here after notifyDataSetChanged.
 *
 * A new comanda is written to negocios/{negocio}/comandas/{rutMesero}/{numero}, with
 * id == numero == key. In edit mode (cargarComandaParaEdicion) the cart holds only the products
 * being added; the loaded ones are kept in productosSeleccionadosOriginal and the merged Comanda
 * goes to onConfirmEdicion, which writes it.
 */
class SeleccionadosAdapter(
    private val context: Context,
    private val productosSeleccionados: MutableList<Producto>,
    private val onTotalChange: () -> Unit,
    private var productosSeleccionadosOriginal: List<Producto>,
    private var comandaIdEdit: String?,
    private val mesaId: String?,
    private val mesaNombre: String?,
    private val onConfirmEdicion: (Comanda) -> Unit,
    private val onDevolverStock: (Producto) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types: position 0 is always TIPO_HEADER and any other position is TIPO_PRODUCTO, whose
     * list index is position minus 1.
     */
    companion object {
        private const val TIPO_HEADER = 0
        private const val TIPO_PRODUCTO = 1
    }

    // Same split as ComandasFragment.construirComandaData; any other category goes to the kitchen.
    private val categoriasBarra = setOf(
        "bebidas", "energeticas", "cervezas", "vinos", "cocteles", "licores",
        "cafe caliente", "te e infusiones", "chocolate caliente", "frappes y smoothies",
        "jugos naturales", "limonadas", "muffins y galletas", "croissants"
    )

    /**
     * Session values. negocioActual is read once, so negocioRef stays fixed for the adapter's
     * life, while rutMesero, rolUsuario and nombreUsuario are read again at each send.
     */
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val negocioActual = prefs.getString("negocioActual", "") ?: ""
    private val negocioRef = FirebaseDatabase.getInstance().getReference("negocios").child(negocioActual)
    /**
     * Rows show precio × cantidad in Chilean pesos; for example, 2500 × 2 is formatted from 5000.
     */
    private val formatoPesos = NumberFormat.getCurrencyInstance(Locale("es", "CL"))

    /**
     * The single inflated header binding, null until onCreateViewHolder builds the header row;
     * every reader of the typed values goes through it.
     */
    private var header: HeaderComandaBinding? = null
    /**
     * Set by cargarComandaParaEdicion and cleared after an edit is confirmed; together with
     * comandaIdEdit it selects the edit branch of guardarComanda.
     */
    private var comandaEditada: Comanda? = null
    /**
     * Kitchen print toggle. It starts off and is not reset after a send, so it stays on for later
     * comandas until tapped again.
     */
    private var imprimirCocina = false

    class HeaderViewHolder(val binding: HeaderComandaBinding) : RecyclerView.ViewHolder(binding.root)
    class ProductoViewHolder(val binding: ItemProductoSeleccionadoBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Only position 0 is the header, so product lookups must subtract 1 from the position.
     */
    override fun getItemViewType(position: Int) = if (position == 0) TIPO_HEADER else TIPO_PRODUCTO

    /**
     * One more than the product count, so an empty cart still shows the form.
     */
    override fun getItemCount() = productosSeleccionados.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TIPO_PRODUCTO) {
            return ProductoViewHolder(ItemProductoSeleccionadoBinding.inflate(inflater, parent, false))
        }
        // The header keeps what was typed across rebinds, so it is wired once, here.
        val h = HeaderComandaBinding.inflate(inflater, parent, false)
        header = h
        // Every change to the discount text calls onTotalChange, so the owner's total follows the
        // discount as it is typed.
        h.etDescuento.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onTotalChange()
        })
        // Either switch re-runs mostrarOpcionesLlevar, so the amount cards follow both switches in
        // any order.
        h.switchLlevar.setOnCheckedChangeListener { _, _ -> mostrarOpcionesLlevar(h) }
        h.switchOpcionSinMonto.setOnCheckedChangeListener { _, _ -> mostrarOpcionesLlevar(h) }
        // Each tap flips imprimirCocina; full opacity means the kitchen preview opens after a
        // successful send, and 0.4 means it does not.
        h.btnTogglePrint.setOnClickListener {
            imprimirCocina = !imprimirCocina
            h.btnTogglePrint.alpha = if (imprimirCocina) 1f else 0.4f
        }
        // Starts dimmed to match imprimirCocina being false.
        h.btnTogglePrint.alpha = 0.4f
        h.btnGuardarComanda.setOnClickListener { guardarComanda(h) }
        // An edit loaded before the header existed is applied now; otherwise the table field is
        // prefilled with mesaNombre, or left empty when it is null.
        if (comandaEditada != null) llenarHeader(h) else h.etClienteMesa.setText(mesaNombre ?: "")
        // Sets the amount cards' visibility for the switch states just filled in.
        mostrarOpcionesLlevar(h)
        return HeaderViewHolder(h)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header row is wired once in onCreateViewHolder, so binding has nothing to do for it.
        if (holder !is ProductoViewHolder) return
        // Products start at position 1; for example, position 1 shows list index 0.
        val producto = productosSeleccionados[position - 1]
        val b = holder.binding
        b.tvNombre.text = producto.titulo
        b.tvDescripcion.text = producto.descripcion
        // Shows the line total, not the unit price.
        b.tvPrecio.text = formatoPesos.format(producto.precio * producto.cantidad)
        b.tvCantidad.text = producto.cantidad.toString()
        // An "Ilimitado" pan shows no count, because no stock is tracked for it.
        b.tvStock.text = if (producto.panAsociadoNombre == "Ilimitado") "Stock: Ilimitado" else "Stock: ${producto.stock}"
        Glide.with(b.ivProducto.context)
            .load(producto.imagenUrl)
            .placeholder(R.drawable.imagen_chat_falla)
            .error(R.drawable.imagen_chat_falla)
            .into(b.ivProducto)

        // One more unit reserves its stock first, like ProductosFragment.agregarProductoSeleccionado.
        b.btnMasSel.setOnClickListener {
            // Unlimited products skip the stock transaction and grow straight away.
            if (producto.panAsociadoNombre == "Ilimitado") {
                cambiarCantidad(producto, 1)
            } else {
                // The handler is given cantidadPanPorUnidad and reports exito; the quantity rises
                // only on success, otherwise a toast reports insufficient stock.
                stockRef(producto).runTransaction(RestarStockHandler1(producto.cantidadPanPorUnidad) { exito ->
                    if (exito) cambiarCantidad(producto, 1)
                    else Toast.makeText(context, "Stock insuficiente", Toast.LENGTH_SHORT).show()
                })
            }
        }
        // The last unit leaves the cart through the fragment, which returns its stock.
        b.btnMenosSel.setOnClickListener {
            // At 1 unit, or below, the row is handed to onDevolverStock instead of going to 0
            // here.
            if (producto.cantidad <= 1) {
                onDevolverStock(producto)
            } else {
                // Returns one unit's stock without waiting for the transaction's result; the
                // quantity drops either way.
                if (producto.panAsociadoNombre != "Ilimitado") {
                    stockRef(producto).runTransaction(DevolverStockTransaction(producto.cantidadPanPorUnidad))
                }
                cambiarCantidad(producto, -1)
            }
        }
    }

    /**
     * The discount typed in the header, 0 when empty or unreadable. Dots and commas are thousands
     * separators.
     */
    fun getDescuentoActual(): Double {
        // With no header row yet, the discount is 0.
        val texto = header?.etDescuento?.text?.toString() ?: return 0.0
        // For example, "1.500" becomes "1500", which gives 1500.0; "12,5" gives 125.0; "abc" gives
        // 0; "-200" parses to -200 and is raised to 0.
        return (texto.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0).coerceAtLeast(0.0)
    }

    /**
     * Finds comandas/{any mesero}/{id}, fills the header from it and switches the send button to
     * edit mode. The cart itself starts empty: it holds what is added to the comanda.
     */
    fun cargarComandaParaEdicion(id: String, onLoaded: () -> Unit) {
        // Reads the whole comandas node once and scans every waiter's child for the id; the first
        // waiter holding it wins.
        negocioRef.child("comandas").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val meseroSnap = snapshot.children.firstOrNull { it.hasChild(id) }
                val comanda = meseroSnap?.child(id)?.getValue(Comanda::class.java)
                if (comanda == null) {
                    Toast.makeText(context, "No se encontró la comanda", Toast.LENGTH_SHORT).show()
                    return
                }
                // id and meseroId come from the database path, so they match the node even if the
                // stored fields differ.
                comanda.id = id
                comanda.meseroId = meseroSnap.key ?: ""
                comandaEditada = comanda
                comandaIdEdit = id
                // The loaded products become the untouched base that guardarComanda puts before
                // the added ones.
                productosSeleccionadosOriginal = comanda.productos
                // With no header row yet, onCreateViewHolder applies the loaded comanda when it
                // creates the header.
                header?.let { llenarHeader(it) }
                // Called only when the comanda was found; a missing comanda or a cancelled read
                // never calls it.
                onLoaded()
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(context, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Does nothing unless a comanda is loaded for editing.
     */
    private fun llenarHeader(h: HeaderComandaBinding) {
        val comanda = comandaEditada ?: return
        h.etCliente.setText(comanda.cliente ?: "")
        h.etClienteMesa.setText(comanda.mesa ?: "")
        // The discount shows as a whole number, for example 1500.0 as "1500", and as empty when it
        // is 0.
        h.etDescuento.setText(if (comanda.descuento > 0) comanda.descuento.toLong().toString() else "")
        h.etNotasComanda.setText(comanda.notas)
        h.etNotasBarraComanda.setText(comanda.notasBarra)
        h.switchLlevar.isChecked = comanda.llevar
        h.switchOpcionSinMonto.isChecked = comanda.opcionSinMonto ?: false
        // A null take-away amount leaves the field empty.
        h.etMontoOpcion.setText(comanda.montoLlevar?.toLong()?.toString() ?: "")
    }

    /**
     * Clearing etDescuento fires its watcher, and unchecking the switches re-runs
     * mostrarOpcionesLlevar, so the total and the amount cards update too.
     */
    private fun limpiarHeader(h: HeaderComandaBinding) {
        listOf(h.etCliente, h.etClienteMesa, h.etDescuento, h.etNotasComanda, h.etNotasBarraComanda, h.etMontoOpcion)
            .forEach { it.setText("") }
        h.switchLlevar.isChecked = false
        h.switchOpcionSinMonto.isChecked = false
    }

    // The amount options only apply to a take-away order; "sin monto" hides the amount.
    private fun mostrarOpcionesLlevar(h: HeaderComandaBinding) {
        // llevar off hides both cards; llevar on shows "sin monto" and also shows the amount card
        // unless "sin monto" is checked.
        val llevar = h.switchLlevar.isChecked
        h.cvOpcionSinMonto.visibility = if (llevar) View.VISIBLE else View.GONE
        h.cvOpcionConMonto.visibility = if (llevar && !h.switchOpcionSinMonto.isChecked) View.VISIBLE else View.GONE
    }

    /**
     * Changes the Producto object held in the fragment's list itself, redraws every row and tells
     * the owner to recompute totals.
     */
    private fun cambiarCantidad(producto: Producto, delta: Int) {
        producto.cantidad += delta
        notifyDataSetChanged()
        onTotalChange()
    }

    // Same node ProductosFragment reserves from: the product's own stock, or its pan's.
    private fun stockRef(producto: Producto): DatabaseReference {
        // An empty panAsociadoId or "No aplica" uses the product's own stock; any other value uses
        // the linked pan's stock.
        return if (producto.panAsociadoId.isEmpty() || producto.panAsociadoNombre == "No aplica") {
            negocioRef.child("productos").child(producto.id).child("stock")
        } else {
            negocioRef.child("panes").child(producto.panAsociadoId).child("stock")
        }
    }

    /**
     * Each product carries its area ("cocina" or "barra"), its subtotal and "pendiente" states;
     * products loaded for edit keep the states they already have.
     */
    private fun prepararProductos(productos: List<Producto>) = productos.map { p ->
        val area = p.areaPreparacion ?: if (p.categoria.lowercase() in categoriasBarra) "barra" else "cocina"
        // Returns copies, so the objects in the cart and in the loaded list keep their fields. For
        // example, a "Bebidas" product with no area gets "barra" and estadoBarra "pendiente",
        // while its estadoCocina stays as it was.
        p.copy(
            areaPreparacion = area,
            subtotal = p.precio * p.cantidad,
            estadoProducto = p.estadoProducto.ifEmpty { "pendiente" },
            estadoCocina = if (area == "barra") p.estadoCocina else p.estadoCocina ?: "pendiente",
            estadoBarra = if (area == "cocina") p.estadoBarra else p.estadoBarra ?: "pendiente"
        )
    }

    /**
     * Sends the form. It edits when both comandaIdEdit and comandaEditada are set, otherwise it
     * creates a new comanda.
     */
    private fun guardarComanda(h: HeaderComandaBinding) {
        // The same check applies in edit mode, so an edit must add at least one product.
        if (productosSeleccionados.isEmpty()) {
            Toast.makeText(context, "Agrega productos a la comanda", Toast.LENGTH_SHORT).show()
            return
        }
        val nuevos = prepararProductos(productosSeleccionados)
        // Loaded products come first and added ones after, all passed through prepararProductos.
        val productos = prepararProductos(productosSeleccionadosOriginal) + nuevos
        val descuento = getDescuentoActual()
        // Computes the sum of precio × cantidad minus the discount, never below 0. For example,
        // 2×2500 + 1×1200 = 6200; a discount of 1000 gives 5200, and a discount of 9000 gives 0.
        val total = (productos.sumOf { it.precio * it.cantidad } - descuento).coerceAtLeast(0.0)
        val llevar = h.switchLlevar.isChecked
        val sinMonto = llevar && h.switchOpcionSinMonto.isChecked
        // Only for take-away with an amount: dots are dropped and unreadable text gives null. For
        // example, "2.000" gives 2000.0.
        val montoLlevar = if (llevar && !sinMonto) h.etMontoOpcion.text.toString().replace(".", "").toDoubleOrNull() else null
        // A product counts toward the kitchen unless its area is "barra", and toward the bar
        // unless its area is "cocina".
        val tieneCocina = productos.any { it.areaPreparacion != "barra" }
        val tieneBarra = productos.any { it.areaPreparacion != "cocina" }
        // Only the added products decide which area's state goes back to "pendiente" and which
        // alert is raised.
        val nuevosCocina = nuevos.any { it.areaPreparacion != "barra" }
        val nuevosBarra = nuevos.any { it.areaPreparacion != "cocina" }

        val editada = comandaEditada
        if (comandaIdEdit != null && editada != null) {
            // Added products make the comanda pending again and alert the areas they go to.
            onConfirmEdicion(editada.copy(
                productos = productos, total = total, descuento = descuento, llevar = llevar,
                cliente = h.etCliente.text.toString().trim(), mesa = h.etClienteMesa.text.toString().trim(),
                notas = h.etNotasComanda.text.toString().trim(), notasBarra = h.etNotasBarraComanda.text.toString().trim(),
                montoLlevar = montoLlevar, opcionSinMonto = sinMonto, estado = "pendiente",
                tieneCocina = tieneCocina, tieneBarra = tieneBarra,
                estadoCocina = if (nuevosCocina) "pendiente" else editada.estadoCocina,
                estadoBarra = if (nuevosBarra) "pendiente" else editada.estadoBarra,
                alertaCocina = editada.alertaCocina || nuevosCocina, alertaBarra = editada.alertaBarra || nuevosBarra
            ))
            // Resets the edit state and the form, so the next send takes the new-comanda path.
            comandaEditada = null
            comandaIdEdit = null
            productosSeleccionadosOriginal = emptyList()
            limpiarHeader(h)
            return
        }

        // The comanda is stored under this waiter's key.
        val rutMesero = prefs.getString("rutMesero", "") ?: ""
        // Blocks a second send while the counter and the write are in flight; every outcome below
        // turns it back on.
        h.btnGuardarComanda.isEnabled = false
        // numero comes from a business-wide counter, so it is unique across waiters (transfers
        // move comandas between them under the same key).
        negocioRef.child("contadorComandas").runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                // A missing counter starts at 1; for example, 41 becomes 42.
                currentData.value = (currentData.getValue(Long::class.java) ?: 0L) + 1
                return Transaction.success(currentData)
            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                // The committed counter value is both id and numero, and the node's key.
                val numero = currentData?.getValue(Long::class.java)?.toString()
                // A failed, uncommitted or empty counter leaves the cart untouched so the send can
                // be retried.
                if (error != null || !committed || numero == null) {
                    h.btnGuardarComanda.isEnabled = true
                    Toast.makeText(context, "Error al enviar la comanda", Toast.LENGTH_SHORT).show()
                    return
                }
                // The date is the device's local time. The area flags and their "pendiente" states
                // are set only for the areas the products reach.
                val comanda = Comanda(
                    numero, numero, SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date()),
                    productos, total, "pendiente", "Local",
                    h.etNotasComanda.text.toString().trim(), h.etNotasBarraComanda.text.toString().trim(),
                    llevar, descuento, rutMesero, mesaId ?: "",
                    h.etClienteMesa.text.toString().trim(), h.etCliente.text.toString().trim(),
                    tieneCocina, tieneBarra, tieneCocina, tieneBarra,
                    if (tieneCocina) "pendiente" else null, if (tieneBarra) "pendiente" else null,
                    montoLlevar, sinMonto
                ).apply {
                    // Role, waiter name and table name come from the session and the constructor,
                    // not from the form.
                    rolUsuario = prefs.getString("rolUsuario", "Mesero")
                    meseroNombre = prefs.getString("nombreUsuario", "")
                    mesaNombre = this@SeleccionadosAdapter.mesaNombre ?: ""
                }
                // Written at comandas/{rutMesero}/{numero}, the path cargarComandaParaEdicion
                // scans.
                negocioRef.child("comandas").child(rutMesero).child(numero).setValue(comanda)
                    .addOnSuccessListener {
                        // The reserved stock now belongs to the comanda, so nothing is returned.
                        Toast.makeText(context, "Comanda #$numero enviada", Toast.LENGTH_SHORT).show()
                        // Opens the kitchen preview only when the toggle is on; its callback does
                        // nothing here.
                        if (imprimirCocina) PrintHelper(context).mostrarPreviewCocina(comanda) { }
                        // Clears the fragment's own list, so the fragment's screen empties too.
                        productosSeleccionados.clear()
                        limpiarHeader(h)
                        notifyDataSetChanged()
                        onTotalChange()
                        h.btnGuardarComanda.isEnabled = true
                    }
                    .addOnFailureListener { e ->
                        h.btnGuardarComanda.isEnabled = true
                        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            }
        })
    }
}
