/*
 * Shows one order (Comanda) in a dialog with its header, role-dependent status, totals, notes and
 * product list, and lets kitchen or bar users mark products as done in Firebase Realtime Database.
 * newInstance packs the order, viewer role and business key into the fragment arguments.
 * onCreateDialog builds the view through crearVistaDetalle, which reads those arguments back,
 * fills the text views, filters the products for the role and hands them to
 * AdaptadorProductosComanda. actualizarEstadoProductoFirebase is called from outside with that
 * adapter and a product list, and depends on comanda and negocioActual, which crearVistaDetalle
 * sets, so it must not run earlier. swipeEnProceso is a flag shared with the swipe classes that
 * blocks a second swipe while one update is pending.
 */
package com.velvoria.decalle.Fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.google.firebase.database.FirebaseDatabase
import com.velvoria.decalle.Adaptadores.AdaptadorProductosComanda
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.ProductoResumen
import com.velvoria.decalle.R

import java.text.NumberFormat
import java.util.Locale

class DetalleComandaDialog : DialogFragment() {

    /**
     * Rounds to the nearest multiple of ten by dividing, rounding and multiplying back: 1234.0 →
     * 123.4 → 123 → 1230, and 1235.0 → 123.5 → 124 → 1240, since Math.round rounds halves up.
     */
    private fun redondearADecena(valor: Double): Double {
        return (Math.round(valor / 10.0) * 10.0)
    }

    /**
     * Assigned in crearVistaDetalle from the arguments; SwipeCallback and
     * actualizarEstadoProductoFirebase read it, so they must only run after the view has been
     * created.
     */
    lateinit var comanda: Comanda

    companion object {
        /**
         * Inputs go into the arguments Bundle rather than fields so the fragment framework can
         * restore them when the dialog is re-created; putSerializable requires Comanda to be
         * Serializable.
         */
        fun newInstance(comanda: Comanda, rolUsuario: String, negocioActual: String): DetalleComandaDialog {

            val args = Bundle().apply {
                putSerializable("comanda", comanda)
                putString("rolUsuario", rolUsuario)
                putString("negocioActual", negocioActual)
            }

            val dialog = DetalleComandaDialog()
            dialog.arguments = args

            return dialog
        }
    }

    /**
     * Firebase key of the business under "negocios"; stays empty until crearVistaDetalle reads it,
     * and while empty actualizarEstadoProductoFirebase writes nothing and only clears
     * swipeEnProceso.
     */
    private var negocioActual: String = ""

    /**
     * Wraps the detail view in an AlertDialog with no buttons, so closing goes through btnCerrar
     * or the dialog's own cancel behaviour.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val view = crearVistaDetalle(context)
        return AlertDialog.Builder(requireActivity(), R.style.RoundedDialog)
            .setView(view)
            .create()
    }

    /**
     * Inflates and fills the whole detail layout from the fragment arguments and returns its root,
     * also setting comanda and negocioActual as a side effect.
     */
    fun crearVistaDetalle(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_detalle_comanda, null)
        // The cast throws when the "comanda" argument is missing, so instances must come from
        // newInstance.
        this.comanda = arguments?.getSerializable("comanda") as Comanda
        val rolUsuario = arguments?.getString("rolUsuario") ?: ""

        negocioActual = arguments?.getString("negocioActual") ?: ""

        Log.d("COMANDA_DEBUG", "Negocio recibido -> $negocioActual")

        // Chilean peso currency format used for every amount in this view.
        val formatoPeso = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        val tvNumeroComanda = view.findViewById<TextView>(R.id.tvNumeroComanda)
        val tvFechaComanda = view.findViewById<TextView>(R.id.tvFechaComanda)
        val tvFechaEntregada = view.findViewById<TextView>(R.id.tvFechaEntregada)
        val tvEstadoComanda = view.findViewById<TextView>(R.id.tvEstadoComanda)
        val tvSubtotalSinPropina = view.findViewById<TextView>(R.id.tvSubtotalSinPropina)
        val tvPropina = view.findViewById<TextView>(R.id.tvPropina)
        val tvTotalComanda = view.findViewById<TextView>(R.id.tvTotalComanda)
        val tvCanalComanda = view.findViewById<TextView>(R.id.tvCanalComanda)
        val tvRecargoCanal = view.findViewById<TextView>(R.id.tvRecargoCanal)
        val tvMetodo = view.findViewById<TextView>(R.id.tvMetodo)
        val tvMesero = view.findViewById<TextView>(R.id.tvMesero)
        val tvCliente = view.findViewById<TextView>(R.id.tvCliente)
        val tvClienteMesa = view.findViewById<TextView>(R.id.tvClienteMesa)
        val tvLlevarRetirar = view.findViewById<TextView>(R.id.tvLlevarRetirar)
        val cardNota = view.findViewById<MaterialCardView>(R.id.cardNota)
        val tvNotaComanda = view.findViewById<TextView>(R.id.tvNotaComanda)
        val btnCerrar = view.findViewById<ImageView>(R.id.btnCerrar)
        // When the view is shown inside the dialog it dismisses it; when the view is used without
        // a dialog it just hides itself.
        btnCerrar.setOnClickListener {
            if (this@DetalleComandaDialog.dialog != null) {
                dismiss()
            } else {
                view.visibility = View.GONE
            }
        }
        // The sum of precio × cantidad is only a fallback: two items at 1500 give 3000, but any
        // nonzero stored total, say 3200, replaces it.
        var totalCart = comanda.productos.sumOf { it.precio * it.cantidad }
        if (comanda.total != 0.0) totalCart = comanda.total

        val propina = comanda.propina

        // 🔥 redondeos
        val totalRedondeado = redondearADecena(totalCart)
        val propinaRedondeada = redondearADecena(propina)
        // The total with tip is rounded from the raw sum, not from the two rounded parts, so it
        // can differ from the shown subtotal plus tip: 1234 + 1234 = 2468 → 2470, while 1230 +
        // 1230 = 2460.
        val totalConPropinaRedondeado = redondearADecena(totalCart + propina)

        // The badge shows only whether the order is take-away or served; both branches use white
        // text on a different background.
        if (comanda.llevar) {
            tvNumeroComanda.text = "🛍 Para llevar"
            tvNumeroComanda.setBackgroundResource(R.drawable.bg_llevar_badge)
            tvNumeroComanda.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            tvNumeroComanda.text = "🍽 Para servir"
            tvNumeroComanda.setBackgroundResource(R.drawable.bg_local_badge)
            tvNumeroComanda.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        // Fecha de la comanda
        tvFechaComanda.text = comanda.fechaHora?.let { "E: $it" } ?: "Fecha no disponible"

        // Fecha de entrega
        tvFechaEntregada.text = comanda.fechaEntregada?.let { "S: $it" } ?: "Fecha no disponible"

        // Kitchen and bar see their own area status and fall back to the general estado, then to
        // "pendiente"; other roles see only estado; the first letter is capitalised.
        tvEstadoComanda.text = when (rolUsuario) {
            "Cocina" -> "Estado Cocina: ${
                (comanda.estadoCocina ?: comanda.estado ?: "pendiente")
                    .replaceFirstChar { it.uppercase() }
            }"
            "Barra" -> "Estado Barra: ${
                (comanda.estadoBarra ?: comanda.estado ?: "pendiente")
                    .replaceFirstChar { it.uppercase() }
            }"
            else -> "Estado: ${
                (comanda.estado ?: "pendiente")
                    .replaceFirstChar { it.uppercase() }
            }"
        }

        // Each payment method becomes "Method: amount" with its own amount rounded to tens, joined
        // by " + "; a missing map gives null and an empty map gives an empty string, and both hide
        // tvMetodo below.
        val metodoPago = comanda.metodoPago?.entries?.joinToString(" + ") { (metodo, monto) ->
            val montoRedondeado = redondearADecena(monto) // redondea cada monto
            "${metodo.replaceFirstChar { it.uppercase() }}: ${formatoPeso.format(montoRedondeado)}"
        }

        // The label is the role stored on the order, defaulting to "Caja", not the role of the
        // person viewing it.
        tvMesero.text = "${comanda.rolUsuario ?: "Caja"}: ${comanda.meseroNombre ?: "N/A"}"
        tvCliente.text = "Cliente: ${comanda.cliente ?: "N/A"}"
        tvClienteMesa.text = if (comanda.llevar) "Entrega: Para llevar" else "Mesa: ${comanda.mesa ?: "N/A"}"
        // A local channel matched case-insensitively becomes "Delivery Local" when the order is
        // take-away; the when below matches exact strings, so a stored lowercase "local" that is
        // not take-away produces no extra text.
        var canal = comanda.canal ?: "Local"
        if (canal.equals("local", ignoreCase = true)) {
            if (comanda.llevar) {
                canal = "Delivery Local"
            }
        }
        tvCanalComanda.text = "Canal: $canal"
        tvLlevarRetirar.text = when (canal) {
            "Local" -> if (comanda.llevar) "Pedido para llevar" else ""
            "Rappi" -> "Pedido Delivery Rappi"
            "PedidosYa" -> "Pedido Delivery PedidosYa"
            "Delivery Local" -> "Pedido Delivery Local"
            else -> ""
        }
        // Kitchen and bar views hide every amount, payment and take-away line and keep only the
        // channel visible.
        if (rolUsuario == "Cocina" || rolUsuario == "Barra") {

            // Ocultas todo lo que no debe verse
            tvSubtotalSinPropina.visibility = View.GONE
            tvPropina.visibility = View.GONE
            tvTotalComanda.visibility = View.GONE
            tvMetodo.visibility = View.GONE
            tvRecargoCanal.visibility = View.GONE
            tvLlevarRetirar.visibility = View.GONE
            tvCanalComanda.visibility = View.VISIBLE
        } else {
            // 🔥 MÉTODO
            if (!metodoPago.isNullOrEmpty()) {
                tvMetodo.visibility = View.VISIBLE
                tvMetodo.text = "Método de pago: $metodoPago"
            } else {
                tvMetodo.visibility = View.GONE
            }

            // 🔥 TOTALES
            tvSubtotalSinPropina.text = "Subtotal: ${formatoPeso.format(totalRedondeado)}"
            tvSubtotalSinPropina.visibility = View.VISIBLE

            // Tip is shown only when positive; a zero or negative tip hides the line but is still
            // added into the total above.
            if (propina > 0) {
                tvPropina.text = "Propina: ${formatoPeso.format(propinaRedondeada)}"
                tvPropina.visibility = View.VISIBLE
            } else {
                tvPropina.visibility = View.GONE
            }

            tvTotalComanda.text = "Total: ${formatoPeso.format(totalConPropinaRedondeado)}"
            tvTotalComanda.visibility = View.VISIBLE

            // 🔥 RECARGOS
            tvRecargoCanal.text = when (canal.lowercase()) {
                "rappi" -> "Incluye recargo"
                "pedidosya" -> "Incluye recargo"
                "delivery local" -> "Incluye recargo delivery"
                else -> "Sin recargo"
            }
            tvRecargoCanal.visibility = View.GONE

            // 🔥 LLEVAR / RETIRAR
            tvLlevarRetirar.visibility = if (tvLlevarRetirar.text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // 🔥 NOTAS
        val notasFinal = when (rolUsuario) {
            "Cocina" -> comanda.notas?.takeIf { it.isNotEmpty() }?.let { "Nota Cocina: ${comanda.notas}" }
            "Barra"  -> comanda.notasBarra?.takeIf { it.isNotEmpty() }?.let { "Nota Barra: ${comanda.notasBarra}" }
            else     -> {
                // Roles other than kitchen and bar see both notes, each labelled and on its own
                // line; when both are empty the result is null and the note card is hidden.
                val partes = mutableListOf<String>()
                if (!comanda.notas.isNullOrEmpty()) partes.add("Cocina: ${comanda.notas}")
                if (!comanda.notasBarra.isNullOrEmpty()) partes.add("Barra: ${comanda.notasBarra}")
                if (partes.isNotEmpty()) partes.joinToString("\n") else null
            }
        }

        if (!notasFinal.isNullOrEmpty()) {
            tvNotaComanda.text = notasFinal
            cardNota.visibility = View.VISIBLE
        } else {
            cardNota.visibility = View.GONE
        }

        val rvProductos = view.findViewById<RecyclerView>(R.id.rvProductosComanda)
        rvProductos.layoutManager = LinearLayoutManager(context)

        val productosFiltrados = comanda.productos
            .filter { producto ->

                // Normalización de estados y área
                val cocina = producto.estadoCocina?.trim()?.lowercase()
                val barra = producto.estadoBarra?.trim()?.lowercase()
                val area = producto.areaPreparacion?.lowercase()

                // Kitchen keeps products whose area is "cocina" or "mixto" and whose kitchen
                // status, trimmed and lowercased, is not "listo"; bar does the same with "barra"
                // and the bar status; a null area is dropped for both, a null status counts as not
                // ready, and other roles see every product.
                when (rolUsuario) {

                    "Cocina" -> {
                        (area == "cocina" || area == "mixto") &&
                                (cocina != "listo")
                    }

                    "Barra" -> {
                        (area == "barra" || area == "mixto") &&
                                (barra != "listo")
                    }

                    else -> true
                }
            }
            .map { producto ->
                Log.d("ESTADO_DIALOG", "${producto.titulo} -> ${producto.estadoProducto}")
                // Subtotal uses the unrounded unit price; the unit price shown is rounded to two
                // decimals, e.g. 1234.567 → 123456.7 → 123457 → 1234.57, with kotlin.math.round
                // sending exact halves to the even neighbour.
                val subTotal = producto.precio * producto.cantidad
                val precioRedondeado = kotlin.math.round(producto.precio * 100) / 100
                // A missing area defaults to "cocina" and is stored as both canal and
                // areaPreparacion, so actualizarEstadoProductoFirebase later treats such a product
                // as a kitchen item.
                val canalFinal = producto.areaPreparacion ?: "cocina"

                Log.d("PRODUCTO_DEBUG", "------------------------")
                Log.d("PRODUCTO_DEBUG", "Producto: ${producto.titulo}")
                Log.d("PRODUCTO_DEBUG", "areaPreparacion original: ${producto.areaPreparacion}")
                Log.d("PRODUCTO_DEBUG", "esStockManual: ${producto.esStockManual}")
                Log.d("PRODUCTO_DEBUG", "esStockIlimitado: ${producto.esStockIlimitado}")
                Log.d("PRODUCTO_DEBUG", "canalFinal calculado: $canalFinal")

                ProductoResumen(
                    nombre = producto.titulo ?: "Sin nombre",
                    canal = canalFinal,
                    descripcion = producto.descripcion ?: "",
                    imagenUrl = producto.imagenUrl ?: "",
                    precioUnitario = precioRedondeado,
                    cantidad = producto.cantidad,
                    subtotal = subTotal,
                    id = producto.id ?: "",
                    estadoCocina = producto.estadoCocina,
                    estadoBarra = producto.estadoBarra,
                    estadoProducto = producto.estadoProducto ?: "",
                    areaPreparacion = canalFinal
                )
            }

        // A mutable list is passed to the adapter so products can be taken out of it one by one as
        // they are marked ready.
        val productosMutable = productosFiltrados.toMutableList()

        val adaptador = AdaptadorProductosComanda(
            productosMutable,
            rolUsuario
        )
        rvProductos.adapter = adaptador

        view.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        return view
    }
    /**
     * Set by SwipeCallback when a swipe starts; while true further swipes are rejected. The paths
     * in actualizarEstadoProductoFirebase that log or finish, the delayed handler in
     * SwipeAnimationEndListener and onDestroyView set it back to false.
     */
    var swipeEnProceso = false

    /**
     * Marks one product ready: builds the path
     * negocios/<negocio>/comandas/<meseroId>/<comandaId>/productos, queries the child whose "id"
     * equals producto.id, writes "listo" into the estado field chosen from area and role, and on
     * success removes the product from listaProductos and notifies the adapter of that index.
     */
    fun actualizarEstadoProductoFirebase(
        producto: ProductoResumen,
        rolUsuario: String,
        adapter: AdaptadorProductosComanda,
        listaProductos: MutableList<ProductoResumen>
    ) {

        if (negocioActual.isEmpty()) {
            Log.e("ESTADO_DEBUG", "❌ negocioActual vacío")
            swipeEnProceso = false
            return
        }

        // "barra" and "cocina" map to a field, and "mixto" maps by role. Any other value writes
        // nothing and releases the lock.
        val area = producto.areaPreparacion?.trim()?.lowercase()

        val campoEstado = when (area) {
            "barra" -> "estadoBarra"
            "cocina" -> "estadoCocina"
            "mixto" -> when (rolUsuario) {
                "Cocina" -> "estadoCocina"
                "Barra" -> "estadoBarra"
                else -> {
                    Log.e("ESTADO_DEBUG", "❌ rol sin área para mixto: $rolUsuario")
                    swipeEnProceso = false
                    return
                }
            }
            else -> {
                Log.e("ESTADO_DEBUG", "❌ areaPreparacion inválida: $area")
                swipeEnProceso = false
                return
            }
        }

        val db = FirebaseDatabase.getInstance().reference

        // Orders are stored per waiter, so both meseroId and the order id must be present; the !!
        // operators throw before any query starts when either is null.
        val productosRef = db.child("negocios")
            .child(negocioActual)
            .child("comandas")
            .child(comanda.meseroId!!)
            .child(comanda.id!!)
            .child("productos")

        // The lookup goes through the stored "id" field with a query, so it does not depend on how
        // the children are keyed, and it may return more than one child.
        productosRef.orderByChild("id")
            .equalTo(producto.id)
            .get()
            .addOnSuccessListener { snapshot ->

                if (!snapshot.exists()) {
                    Log.e("ESTADO_DEBUG", "❌ Producto no encontrado en Firebase: ${producto.id}")
                    swipeEnProceso = false
                    return@addOnSuccessListener
                }

                // If several children match, each gets its own write; every success looks the
                // product up again by id, so after the first removal the rest find index -1 and
                // remove nothing.
                for (child in snapshot.children) {
                    child.ref.child(campoEstado).setValue("listo")
                        .addOnSuccessListener {
                            Log.d(
                                "ESTADO_DEBUG",
                                "✅ Producto ${producto.nombre} actualizado a 'listo' en $campoEstado"
                            )

                            // Remover de lista local
                            val index =
                                listaProductos.indexOfFirst { it.id == producto.id }

                            if (index != -1) {
                                listaProductos.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }

                            swipeEnProceso = false
                        }
                        .addOnFailureListener {
                            Log.e(
                                "ESTADO_DEBUG",
                                "❌ Error actualizando producto ${producto.id}: ${it.message}"
                            )
                            swipeEnProceso = false
                        }
                }
            }
            .addOnFailureListener {
                Log.e("ESTADO_DEBUG", "❌ Error buscando producto en Firebase: ${it.message}")
                swipeEnProceso = false
            }
    }

    /**
     * Clears the flag when the view is torn down, so reopening the dialog does not start with
     * swipes blocked.
     */
    override fun onDestroyView() {
        swipeEnProceso = false
        super.onDestroyView()
    }
}
