package com.velvoria.decalle.Adapters

import android.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.Comanda
import java.text.NumberFormat

// This file shows part 4 of 8 of the ComandasAdapter class. This part covers tip saving,
// order status updates, the waiter alert flags and the waiter alert listener.
// Members used here but declared in other parts:
//   private fun redondearADecena(d: Double): Double
//   private fun calcularPropina(switchPropina: Switch, spinner: Spinner, campoTexto: EditText, d: Double): Double
//   private fun escucharAlertasCliente(meseroId: String)
//   private fun isContextValid(): Boolean
//   private fun mostrarAlertaEstadoComanda(comanda: Comanda, comandaId: String, meseroId: String)
//   private fun detenerAlertaMesero(comandaId: String)
class ComandasAdapter(
    private val rolUsuario: String,  // Rol del usuario
    private val clickDisabledMap: MutableMap<String, Boolean>,  // Mapa para controlar el estado de click por comanda
    private val alertasMeseroActivas: HashMap<String, AlertDialog>  // Diálogos activos
) : RecyclerView.Adapter<ComandasAdapter.ComandaViewHolder>() {

    // Negocio actual
    private lateinit var negocioActual: String

    // Listener para alertas del mesero
    private var meseroRef: DatabaseReference? = null
    /**
     * Kept together with meseroRef so that the old listener can be detached before a new one is
     * attached.
     */
    private var alertasMeseroListener: ChildEventListener? = null

    // ===============================
    // 5. MÉTODOS PARA ACTUALIZAR ESTADOS EN FIREBASE
    // ===============================

    private fun actualizarEstadoComanda(comanda: Comanda, campo: String, nuevoEstado: String) {
        // negocioActual must be set before this call. Reading a lateinit property before it is
        // assigned throws an exception.
        val database = FirebaseDatabase.getInstance()
        // Orders placed by customers are stored under comandas-cliente/{id}. All other orders are
        // stored under comandas/{meseroId}/{id}. The other methods in this file pick the path by
        // the same rule.
        val comandaRef = if (comanda.meseroId == "cliente") {
            database.getReference("negocios").child(negocioActual)
                .child("comandas-cliente/${comanda.id}")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("comandas/${comanda.meseroId}/${comanda.id}")
        }

        // Actualizar campo en Firebase
        comandaRef.child(campo).setValue(nuevoEstado)
            .addOnSuccessListener {
                Log.d("EstadoComanda", "$campo actualizado a: $nuevoEstado")

                // Si se marca como entregado, actualizar todos los productos a entregado
                if (campo == "estado" && nuevoEstado == "entregado") {
                    // Runs only after the estado write succeeds. The keys are relative to
                    // comandaRef, so every pending product changes in a single updateChildren
                    // call. Products in any other state are left as they are.
                    comandaRef.child("productos").get().addOnSuccessListener { productosSnapshot ->
                        val updates = mutableMapOf<String, Any>()

                        // Marcar como entregado cada producto pendiente
                        productosSnapshot.children.forEach { snapshot ->
                            val estadoActual = snapshot.child("estadoProducto").getValue(String::class.java)
                            if (estadoActual == "pendiente") {
                                updates["productos/${snapshot.key}/estadoProducto"] = "entregado"
                            }
                        }

                        // Aplicar todas las actualizaciones en una sola operación
                        if (updates.isNotEmpty()) {
                            comandaRef.updateChildren(updates)

                            // Actualizar la lista de productos localmente
                            comanda.productos.forEach { producto ->
                                if (producto.estadoProducto == "pendiente") {
                                    producto.estadoProducto = "entregado"
                                }
                            }

                            // Notificar cambios
                            notifyDataSetChanged()
                        }
                    }
                }

                // Si se cambia estadoCocina o estadoBarra, activar alerta para el mesero
                if (campo == "estadoCocina" || campo == "estadoBarra") {
                    // Set to true on every estadoCocina or estadoBarra change, whatever the new
                    // value is, including values other than "listo".
                    comandaRef.child("alertaMesero").setValue(true)
                        .addOnSuccessListener {
                            Log.d("AlertaMesero", "Alerta activada para el mesero por cambio en $campo")
                        }

                    // Verificar si todas las secciones están en "listo"
                    verificarEstadoGeneral(comanda)
                }
            }
            .addOnFailureListener { e ->
                Log.e("EstadoComanda", "Error al actualizar $campo: ${e.message}")
                // Only the failure path re-enables clicks for this order. On success,
                // clickDisabledMap is left as it is.
                clickDisabledMap[comanda.id] = false
            }
    }

    private fun verificarEstadoGeneral(comanda: Comanda) {
        val database = FirebaseDatabase.getInstance()
        val comandaRef = if (comanda.meseroId == "cliente") {
            database.getReference("negocios").child(negocioActual)
                .child("comandas-cliente/${comanda.id}")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("comandas/${comanda.meseroId}/${comanda.id}")
        }

        // Verificar todos los estados: comida, cocina y barra
        comandaRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val estadoCocina = snapshot.child("estadoCocina").getValue(String::class.java)
                val estadoBarra = snapshot.child("estadoBarra").getValue(String::class.java)
                val estadoComida = snapshot.child("estado").getValue(String::class.java)

                // Verificar si todas las secciones tienen productos y si todos están en "listo"
                // Un valor null significa "no hay productos de esa categoría", lo consideramos como "listo"
                val todoListo = (estadoCocina == "listo" || estadoCocina == null) &&
                        (estadoBarra == "listo" || estadoBarra == null) &&
                        (estadoComida == "listo" || estadoComida == null)

                if (todoListo) {
                    // Cambiar estado de la comida a "entregado"
                    comandaRef.child("estado").setValue("entregado")
                        .addOnSuccessListener {
                            Log.d("EstadoComanda", "Estado de comida cambiado automáticamente a entregado")
                        }
                        .addOnFailureListener { e ->
                            Log.e("EstadoComanda", "Error al cambiar automáticamente el estado de comida: ${e.message}")
                            clickDisabledMap[comanda.id] = false
                        }
                }
            }

            // Only logs the error. clickDisabledMap is not reset when the read is cancelled.
            override fun onCancelled(error: DatabaseError) {
                Log.e("EstadoComanda", "Error al verificar estados: ${error.message}")
            }
        })
    }

    // ===============================
    // 6. MÉTODOS PARA MANEJAR ALERTAS DE COCINA Y BARRA
    // ===============================

    private fun marcarAlertaAtendida(comandaId: String, meseroId: String) {
        val database = FirebaseDatabase.getInstance()

        // Referencia a la alerta de cocina de la comanda
        val comandaRef = if (meseroId == "cliente") {
            database.getReference("negocios").child(negocioActual)
                .child("comandas-cliente/$comandaId/alertaCocina")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("comandas/$meseroId/$comandaId/alertaCocina")
        }

        // Fire-and-forget. A failed write is neither logged nor retried.
        comandaRef.setValue(false)
    }

    private fun marcarAlertaAtendidaBarra(comandaId: String, meseroId: String) {
        val database = FirebaseDatabase.getInstance()

        // Referencia a la alerta de barra de la comanda
        val comandaRef = if (meseroId == "cliente") {
            database.getReference("negocios").child(negocioActual)
                .child("comandas-cliente/$comandaId/alertaBarra")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("comandas/$meseroId/$comandaId/alertaBarra")
        }

        comandaRef.setValue(false)
    }

    private fun marcarAlertaMeseroAtendida(comandaId: String, meseroId: String) {
        val comandaRef = if (meseroId == "cliente") {
            FirebaseDatabase.getInstance().getReference("negocios")
                .child(negocioActual)
                .child("comandas-cliente/$comandaId/alertaMesero")
        } else {
            FirebaseDatabase.getInstance().getReference("negocios")
                .child(negocioActual)
                .child("comandas/$meseroId/$comandaId/alertaMesero")
        }

        // Clears the flag that onChildChanged watches. When the write succeeds, the open dialog
        // for this order is closed there.
        comandaRef.setValue(false)
            .addOnSuccessListener {
                Log.d("AlertaMesero", "alertaMesero desactivada para comanda $comandaId")
            }
            .addOnFailureListener { e ->
                Log.e("AlertaMesero", "Error al desactivar alertaMesero: ${e.message}")
            }
    }

    // ===============================
    // 7. LISTENERS PARA ALERTAS DE MESERO
    // ===============================

    fun escucharAlertasMesero(meseroId: String) {
        // Solo configurar para meseros
        if (rolUsuario != "Mesero") return

        // Limpiar listener anterior si existe
        meseroRef?.let { ref ->
            alertasMeseroListener?.let { listener ->
                ref.removeEventListener(listener)
            }
        }

        // Crear nueva referencia para mesero
        meseroRef = FirebaseDatabase.getInstance().getReference("negocios")
            .child(negocioActual)
            .child("comandas/$meseroId")

        // Crear listener para escuchar cambios en alertaMesero
        alertasMeseroListener = object : ChildEventListener {
            // Firebase calls this once for each existing child when the listener is attached, so
            // alerts that are already raised show up at startup. The map check keeps a second
            // dialog from opening for the same order.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                // Verifica que el contexto siga siendo válido
                if (!isContextValid()) return

                snapshot.key?.let { comandaId ->
                    val comanda = snapshot.getValue(Comanda::class.java)
                    comanda?.let {
                        Log.d("AlertaMesero", "ChildAdded - Comanda $comandaId, alertaMesero: ${it.alertaMesero}")

                        // Si ya existe una alerta para esta comanda, no hacemos nada
                        if (it.alertaMesero && !alertasMeseroActivas.containsKey(comandaId)) {
                            mostrarAlertaEstadoComanda(it, comandaId, meseroId)
                        }
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                // Verifica que el contexto siga siendo válido
                if (!isContextValid()) return

                snapshot.key?.let { comandaId ->
                    val comanda = snapshot.getValue(Comanda::class.java)
                    comanda?.let {
                        // Reads the raw child, so an order without the alertaMesero field counts
                        // as having no alert.
                        val alertaActiva = snapshot.child("alertaMesero").getValue(Boolean::class.java) ?: false
                        Log.d("AlertaMesero", "ChildChanged - Comanda $comandaId, alertaMesero: $alertaActiva")

                        if (alertaActiva) {
                            // Si hay una nueva alerta y no existe en mapa, mostrarla
                            if (!alertasMeseroActivas.containsKey(comandaId)) {
                                mostrarAlertaEstadoComanda(it, comandaId, meseroId)
                            }
                        } else {
                            // Si la alerta fue desactivada, cerrarla
                            if (alertasMeseroActivas.containsKey(comandaId)) {
                                detenerAlertaMesero(comandaId)
                            }
                        }
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                // Removing an order always calls detenerAlertaMesero, even if no dialog is open
                // for it.
                val comandaId = snapshot.key ?: return
                detenerAlertaMesero(comandaId)
            }

            // The order of children does not affect alerts.
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

            override fun onCancelled(error: DatabaseError) {
                Log.e("AlertaMesero", "Error: ${error.message}")
            }
        }

        // Asociar el listener a la referencia
        meseroRef?.addChildEventListener(alertasMeseroListener!!)

        // También configurar listener para alertas de clientes
        escucharAlertasCliente(meseroId)

        Log.d("COMANDAS_ADAPTER", "✅ Listener de mesero configurado")
    }

    /**
     * Declared inside the class, so guardarPropina can read the adapter's private members through
     * the adapter parameter.
     */
    companion object {
        // Guarda la propina calculada en la comanda y cierra el diálogo
        private fun guardarPropina(
            comanda: Comanda,
            adapter: ComandasAdapter,
            switchPropina: Switch,
            spinnerPorcentajes: Spinner,
            campoTextoPropina: EditText,
            totalConsumoBase: Double,
            numberFormat: NumberFormat,
            itemView: View,
            onPropinaUpdated: (Comanda) -> Unit,
            dialog: AlertDialog,
            view: View
        ) {
            // The tip is calculated first and then rounded. The rounded amount is the value that
            // gets stored and shown.
            val propina = adapter.redondearADecena(
                adapter.calcularPropina(
                    switchPropina,
                    spinnerPorcentajes,
                    campoTextoPropina,
                    totalConsumoBase
                )
            )

            val database = FirebaseDatabase.getInstance()
            val comandaRef = if (comanda.meseroId == "cliente") {
                database.getReference("negocios").child(adapter.negocioActual)
                    .child("comandas-cliente/${comanda.id}")
            } else {
                database.getReference("negocios").child(adapter.negocioActual)
                    .child("comandas/${comanda.meseroId}/${comanda.id}")
            }

            // Changes only the propina field. All other fields of the order stay as they are.
            comandaRef.updateChildren(mapOf("propina" to propina))
                .addOnSuccessListener {
                    // The local copy carries the tip only after the server confirms the write.
                    val comandaActualizada = comanda.copy(propina = propina)
                    val mensaje = "Propina de ${numberFormat.format(propina)} guardada correctamente"
                    Toast.makeText(itemView.context, mensaje, Toast.LENGTH_SHORT).show()

                    // Importante: Re-habilitar el estado de clic
                    adapter.clickDisabledMap[comanda.id] = false

                    // Notificar la comanda actualizada
                    onPropinaUpdated(comandaActualizada)

                    // Cerrar el diálogo
                    dialog.dismiss()
                }
                .addOnFailureListener {
                    Toast.makeText(itemView.context, "Error al guardar la propina", Toast.LENGTH_SHORT).show()

                    // Clicks are re-enabled on failure as well, so the order does not stay locked.
                    adapter.clickDisabledMap[comanda.id] = false
                }
        }
    }
}
