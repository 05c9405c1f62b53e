package com.velvoria.decalle.Adapters

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.card.MaterialCardView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R

class ComandasAdapter(
    private val context: Context,
    private val comandas: MutableList<com.velvoria.decalle.Modelos.Comanda>,
    private val rolUsuario: String
) : RecyclerView.Adapter<ComandasAdapter.ComandaViewHolder>() {

    /**
     * This must be assigned before any deletion, since every database path is built from it.
     * Reading it unset throws UninitializedPropertyAccessException.
     */
    private lateinit var negocioActual: String

    private fun eliminarComanda(holder: RecyclerView.ViewHolder, comanda: com.velvoria.decalle.Modelos.Comanda) {
        // Only the "Caja" role reaches the confirmation dialog. Any other role gets a toast and
        // nothing is deleted.
        if (rolUsuario != "Caja") {
            Toast.makeText(
                holder.itemView.context,
                "Solo los meseros pueden eliminar comandas.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        CustomDialog(
            holder.itemView.context,
            "Confirmar eliminación",
            "¿Seguro quieres eliminar la comanda #${comanda.numero}?",
            onConfirm = {
                // Primero obtener los productos para devolver su stock
                obtenerProductosComanda(comanda.id, comanda.meseroId) { productos ->
                    if (productos.isNotEmpty()) {
                        // The products are read from under the order's own node, so they are
                        // fetched and their stock restored before removeValue deletes that node.
                        devolverStockComanda(productos) { stockDevuelto ->
                            if (stockDevuelto) {
                                // Una vez devuelto el stock, ahora sí elimina la comanda
                                eliminarComandaDeFirebase(comanda)
                            } else {
                                Toast.makeText(holder.itemView.context, "Error al devolver stock", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // Si no hay productos, elimina directamente
                        eliminarComandaDeFirebase(comanda)
                    }
                }
            },
            onCancel = { }
        ).apply {
            setOnShowListener {
                findViewById<TextView>(R.id.dialogMessage)?.visibility = View.VISIBLE
            }
        }.show()
    }
    private fun obtenerProductosComanda(
        comandaId: String,
        meseroId: String,
        callback: (List<Producto>) -> Unit
    ) {
        val database = FirebaseDatabase.getInstance()
        val comandaRef = database
            .getReference("negocios").child(negocioActual)
            .child("comandas").child(meseroId).child(comandaId).child("productos")

        // This reads once. onCancelled passes an empty list, which the caller treats as an order
        // without products and deletes directly.
        comandaRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val listaProductos = mutableListOf<Producto>()

                for (productoSnapshot in snapshot.children) {
                    try {
                        val producto = productoSnapshot.getValue(Producto::class.java)
                        producto?.let {
                            // Asignar el ID del documento como ID del producto
                            val productoConId = it.copy(id = productoSnapshot.key ?: "")
                            listaProductos.add(productoConId)
                        }
                    } catch (e: Exception) {
                        Log.e("ComandasAdapter", "Error al convertir producto: ${e.message}")
                    }
                }

                callback(listaProductos)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("ComandasAdapter", "Error al obtener productos: ${error.message}")
                callback(emptyList())
            }
        })
    }
    private fun devolverStockComanda(
        productos: List<Producto>,
        callback: (Boolean) -> Unit
    ) {
        val database = FirebaseDatabase.getInstance()
        // Transactions finish asynchronously and in any order. This counter fires the callback
        // once, when the last product is done, whether that product was skipped as unlimited or
        // went through a transaction.
        var contadorProductosProcesados = 0
        val totalProductos = productos.size

        // An empty list reports success at once, because with no products the counter would never
        // reach the total.
        if (productos.isEmpty()) {
            callback(true)
            return
        }

        productos.forEach { producto ->
            // Los productos con stock ilimitado no devuelven stock
            if (producto.esStockIlimitado) {
                Log.d("ComandasAdapter", "No se devuelve stock de ${producto.id} porque es ilimitado")
                contadorProductosProcesados++
                if (contadorProductosProcesados == totalProductos) {
                    callback(true)
                }
                return@forEach
            }
            // Stock goes to the linked bread entry only when stock is not manual and a bread id is
            // set. Otherwise it goes to the product's own stock node.
            val stockRef = if (!producto.esStockManual && producto.panAsociadoId.isNotEmpty()) {
                // Si no es stock manual y tiene pan asociado, el stock va al pan
                database.getReference("negocios").child(negocioActual).child("panes")
                    .child(producto.panAsociadoId).child("stock")
            } else {
                database.getReference("negocios").child(negocioActual).child("productos")
                    .child(producto.id).child("stock")
            }

            // The amount to restore is units ordered times bread per unit. For example, cantidad 3
            // with cantidadPanPorUnidad 2 puts 6 back into the target stock.
            val cantidadADevolver = producto.cantidad * producto.cantidadPanPorUnidad

            // A transaction keeps concurrent changes to the same stock node from overwriting each
            // other. doTransaction may run more than once, so it only reads currentData. A missing
            // stock node counts as 0.0.
            stockRef.runTransaction(object : Transaction.Handler {
                override fun doTransaction(currentData: MutableData): Transaction.Result {
                    val currentStock = currentData.getValue(Double::class.java) ?: 0.0
                    currentData.value = currentStock + cantidadADevolver
                    return Transaction.success(currentData)
                }

                override fun onComplete(
                    error: DatabaseError?,
                    committed: Boolean,
                    snapshot: DataSnapshot?
                ) {
                    if (!committed) {
                        Log.e(
                            "ComandasAdapter",
                            "Error devolviendo stock para ${producto.id}: ${error?.message}"
                        )
                    }

                    // This counts whether or not the transaction committed. A failure is only
                    // logged.
                    contadorProductosProcesados++

                    // Todos los productos se han procesado
                    if (contadorProductosProcesados == totalProductos) {
                        callback(true)
                    }
                }
            })
        }
    }

    private fun eliminarComandaDeFirebase(comanda: com.velvoria.decalle.Modelos.Comanda) {
        // Customer orders (meseroId "cliente") are stored under comandas-cliente by id alone.
        // Waiter orders are nested under their meseroId.
        val esComandaCliente = comanda.meseroId == "cliente"
        val database = FirebaseDatabase.getInstance()
        val comandaRef = if (esComandaCliente) {
            // Para comandas de cliente
            database
                .getReference("negocios").child(negocioActual)
                .child("comandas-cliente").child(comanda.id)
        } else {
            // Para comandas normales de mesero
            database
                .getReference("negocios").child(negocioActual)
                .child("comandas").child(comanda.meseroId).child(comanda.id)
        }

        comandaRef.removeValue()
            .addOnSuccessListener {
                // The local list changes only after the server removal succeeds.
                eliminarComanda(comanda.id)
                Toast.makeText(
                    context,
                    "Comanda eliminada",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .addOnFailureListener { error ->
                Toast.makeText(
                    context,
                    "Error al eliminar comanda",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e("ComandasAdapter", "Error eliminando comanda", error)
            }
    }


    /**
     * This looks the order up by id instead of by adapter position, because positions can shift
     * while the asynchronous deletion runs. An unknown id changes nothing.
     */
    fun eliminarComanda(comandaId: String) {
        val position = comandas.indexOfFirst { it.id == comandaId }
        if (position != -1) {
            comandas.removeAt(position)
            notifyItemRemoved(position)
        }
    }


    inner class ComandaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNumero: TextView = view.findViewById(R.id.tvNumeroComanda)
        val tvFecha: TextView = view.findViewById(R.id.tvFechaComanda)
        val tvFechaEntrega: TextView = view.findViewById(R.id.tvFechaEntrega)
        val tvTotal: TextView = view.findViewById(R.id.tvTotalComanda)
        val tvOrigen: TextView = view.findViewById(R.id.tvClienteMesa)
        val tvEstado: TextView = view.findViewById(R.id.tvEstadoComanda)
        val tvMetodoPago: TextView = view.findViewById(R.id.tvMetodoPago)
        val tvCanalPorcentaje: TextView = view.findViewById(R.id.tvCanal)
        val tvMesero = view.findViewById<TextView>(R.id.tvMesero)
        val tvCliente = view.findViewById<TextView>(R.id.tvCliente)
        val btnListo: Button = view.findViewById(R.id.btnListo)
        val btnPreparando: Button = view.findViewById(R.id.btnPreparando)
        val btnEntregado: Button = view.findViewById(R.id.btnEntregado)
        val btnPagado: Button = view.findViewById(R.id.btnPagado)
        val layoutMiniaturas: LinearLayout = view.findViewById(R.id.layoutMiniaturas)
        val lottieAnimation: LottieAnimationView = view.findViewById(R.id.lottieAnimation)
        val btnPropina: Button = view.findViewById(R.id.btnPropina)
        val tvNota = view.findViewById<TextView>(R.id.tvNotaComanda)
        val checkBox = itemView.findViewById<CheckBox>(R.id.cbSeleccionarComanda)
        val tvEstadoCocina: TextView = view.findViewById(R.id.tvEstadoCocina)
        val tvEstadoBarra: TextView = view.findViewById(R.id.tvEstadoBarra)
        val cardNota = view.findViewById<MaterialCardView>(R.id.cardNota)
        val progressCocina = view.findViewById<ProgressBar>(R.id.progressCocina)
        val progressBarra = view.findViewById<ProgressBar>(R.id.progressBarra)
        val tvProgressCocina = view.findViewById<TextView>(R.id.tvProgressCocina)
        val tvProgressBarra = view.findViewById<TextView>(R.id.tvProgressBarra)
        val btnImprimir = itemView.findViewById<ImageView>(R.id.btnImprimir)
        val btnCompartirWhatsApp: ImageView = view.findViewById(R.id.btnCompartirWhatsApp)

    }

}
