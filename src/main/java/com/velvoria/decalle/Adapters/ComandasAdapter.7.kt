package com.velvoria.decalle.Adapters

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.firebase.database.FirebaseDatabase
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The list is mutable so that paid orders can be removed from it. meseroIdDelUsuarioActual is
 * written into waiter orders when they are paid.
 */
class ComandasAdapter(
    private val comandaList: MutableList<Comanda>,
    private val modoFinalizar: Boolean = false,
    private val isClienteMode: Boolean = false,
    private val meseroIdDelUsuarioActual: String = ""
) : RecyclerView.Adapter<ComandasAdapter.ComandaViewHolder>() {

    /**
     * This must be assigned before a payment is accepted. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var negocioActual: String

    /**
     * Splits a payment across up to two methods with an optional tip. The order is marked paid in
     * Firebase only when the accept button passes validation.
     */
    private fun mostrarDialogoMetodoPago(view: View, comanda: Comanda, onFinish: () -> Unit) {
        val inflater = LayoutInflater.from(view.context)
        val dialogView = inflater.inflate(R.layout.dialog_metodo_pago_multiple, null)

        val spinnerMetodo1 = dialogView.findViewById<Spinner>(R.id.spinnerMetodo1)
        val spinnerMetodo2 = dialogView.findViewById<Spinner>(R.id.spinnerMetodo2)
        val etMontoMetodo1 = dialogView.findViewById<EditText>(R.id.etMontoMetodo1)
        val tvMontoMetodo2 = dialogView.findViewById<TextView>(R.id.tvMontoMetodo2)

        // Propina UI
        val switchPropina = dialogView.findViewById<Switch>(R.id.switchPropina)
        val tvTotalConPropina = dialogView.findViewById<TextView>(R.id.tvTotalConPropina)
        val spinnerPropina = dialogView.findViewById<Spinner>(R.id.spinnerPropina)
        val etPropinaManual = dialogView.findViewById<EditText>(R.id.etPropinaManual)

        // Opciones de propina
        val opcionesPropina = listOf("10%", "20%", "30%", "40%", "50%", "Otro")
        val adapterPropina = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, opcionesPropina)
        spinnerPropina.adapter = adapterPropina

        // Inicialmente propina invisible
        spinnerPropina.visibility = View.GONE
        etPropinaManual.visibility = View.GONE

        val totalOriginal = comanda.total
        // Amounts are shown as Chilean pesos. The es-CL locale puts dots in the thousands.
        val format = java.text.NumberFormat.getCurrencyInstance(java.util.Locale("es","CL"))
        // With es-CL grouping and no decimals, 12345 is shown as "12.345". This matches what
        // limpiarFormatoNumero strips back out.
        val formatoNumero = java.text.NumberFormat.getNumberInstance(java.util.Locale("es", "CL"))
        formatoNumero.maximumFractionDigits = 0
        formatoNumero.isGroupingUsed = true

        // Último texto formateado que se escribió en el monto del método 1
        var current = ""

        // Listener del switch
        switchPropina.setOnCheckedChangeListener { _, isChecked ->
            spinnerPropina.visibility = if (isChecked) View.VISIBLE else View.GONE
            // Toggling the switch always hides the manual tip field. Only a spinner selection of
            // "Otro" shows it again.
            etPropinaManual.visibility = View.GONE
            actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { texto -> current = texto }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)
        }

        // Listener del spinner de propina
        spinnerPropina.setOnItemSelectedListener(object : android.widget.AdapterView.OnItemSelectedListener {
            // Android also calls this once when the adapter is first laid out, with position 0.
            override fun onItemSelected(parent: android.widget.AdapterView<*>, viewSpinner: View?, position: Int, id: Long) {
                val seleccionado = opcionesPropina[position]
                etPropinaManual.visibility = if (seleccionado == "Otro") View.VISIBLE else View.GONE
                actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { texto -> current = texto }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        })

        // Listener del propina manual
        var textoPropinaAnterior = ""
        etPropinaManual.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val textoActual = s.toString()
                // Evita procesar de nuevo el texto que se acaba de formatear
                if (textoActual == textoPropinaAnterior) return

                // Aplicar formato a los números
                if (textoActual.isNotEmpty()) {
                    // Every non-digit is stripped, so "1.234" reads as 1234. A typed decimal
                    // separator would merge its digits into the integer.
                    val numeroLimpio = limpiarFormatoNumero(textoActual)
                    val textoFormateado = formatearNumeroConPuntos(formatoNumero, numeroLimpio)
                    
                    if (textoFormateado != textoActual) {
                        textoPropinaAnterior = textoFormateado
                        etPropinaManual.setText(textoFormateado)
                        etPropinaManual.setSelection(textoFormateado.length)
                    }
                }

                actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { texto -> current = texto }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)
            }
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Calcular valores iniciales
        actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { texto -> current = texto }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)

        // Configurar métodos de pago con opción de débito
        val metodos = listOf("Efectivo", "Débito", "Transferencia")
        val adapterConDebito = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, metodos)
        spinnerMetodo1.adapter = adapterConDebito
        spinnerMetodo2.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, metodos)

        spinnerMetodo1.setOnItemSelectedListener(object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, selectedView: View?, position: Int, id: Long) {
                val metodoSeleccionado = parent.getItemAtPosition(position).toString()
                val metodosRestantes = metodos.filterNot { it == metodoSeleccionado }

                val nuevoAdapter = ArrayAdapter(
                    view.context,
                    android.R.layout.simple_spinner_dropdown_item,
                    metodosRestantes
                )
                spinnerMetodo2.adapter = nuevoAdapter
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        })

        etMontoMetodo1.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                val monto1 = s.toString().replace(Regex("[^\\d]"), "").toDoubleOrNull() ?: 0.0

                // Calcular total con propina
                val totalConPropina = calcularTotalConPropina(switchPropina, spinnerPropina, etPropinaManual, totalOriginal)

                // Calcular restante
                val restante = (totalConPropina - monto1).coerceAtLeast(0.0)
                tvMontoMetodo2.text = format.format(restante)

                // Habilitar o deshabilitar metodo2 según corresponda
                spinnerMetodo2.isEnabled = restante > 0.0

                // Validación de monto mayor al total
                if (monto1 > totalConPropina) {
                    // setText re-enters this watcher. On that pass monto1 equals totalConPropina,
                    // so the clamp does not repeat.
                    current = formatearNumeroConPuntos(formatoNumero, totalConPropina)
                    etMontoMetodo1.setText(current)
                    etMontoMetodo1.setSelection(current.length)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val dialog = AlertDialog.Builder(view.context, R.style.RoundedDialog)
            .setTitle("Selecciona métodos y montos")
            .setView(dialogView)
            .create()

        val btnAceptar = dialogView.findViewById<MaterialButton>(R.id.btnAccept)
        val btnCancelar = dialogView.findViewById<MaterialButton>(R.id.btnCancel)

        btnAceptar.setOnClickListener {
            // This is read again from the field instead of relying on the watchers, so the saved
            // values match what is visible when accept is pressed.
            val montoIngresado = etMontoMetodo1.text.toString().replace(Regex("[^\\d]"), "").toDoubleOrNull() ?: 0.0
            val totalConPropina = calcularTotalConPropina(switchPropina, spinnerPropina, etPropinaManual, totalOriginal)
            val restante = (totalConPropina - montoIngresado).coerceAtLeast(0.0)

            // The lowercased labels become the keys of metodoPago, for example "débito".
            val metodo1 = spinnerMetodo1.selectedItem.toString().lowercase()
            val metodo2 = spinnerMetodo2.selectedItem.toString().lowercase()

            if (montoIngresado > totalConPropina) {
                Toast.makeText(view.context, "El monto no puede ser mayor al total", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Equal methods are rejected only when part of the amount is left for the second
            // method.
            if (restante > 0 && metodo1 == metodo2) {
                Toast.makeText(view.context, "Los métodos de pago deben ser diferentes", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The date string uses the device time zone and locale. timestampEntregado and
            // fechaPago are separate clock reads, so they can differ by a few milliseconds.
            val fechaEntregada = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())
            val timestampEntregado = System.currentTimeMillis()

            // Determinar la ruta correcta según el tipo de comanda
            val esComandaCliente = comanda.meseroId == "cliente"
            // A meseroId of "cliente" marks an order stored directly under the business. Every
            // other order sits under its waiter's id.
            val rutaComanda = if (esComandaCliente) {
                // Para comandas del cliente: negocios/{negocioActual}/comandas-cliente/{comandaId}
                FirebaseDatabase.getInstance().getReference("negocios")
                    .child(negocioActual)
                    .child("comandas-cliente")
                    .child(comanda.id)
            } else {
                // Para comandas de mesero: negocios/{negocioActual}/comandas/{meseroId}/{comandaId}
            FirebaseDatabase.getInstance().getReference("negocios")
                .child(negocioActual)
                .child("comandas")
                    .child(comanda.meseroId)
                .child(comanda.id)
            }

            // Calcular propina primero
            val propinaCalculada = if (switchPropina.isChecked) {
                when (val opcion = spinnerPropina.selectedItem?.toString()) {
                    "Otro" -> {
                        val textoLimpio = etPropinaManual.text.toString().replace(Regex("[^\\d]"), "")
                        textoLimpio.toDoubleOrNull() ?: 0.0
                    }
                    else -> {
                        val porcentaje = opcion?.replace("%", "")?.toDoubleOrNull() ?: 10.0
                        porcentaje * totalOriginal / 100
                    }
                }
            } else {
                0.0
            }

            // No eliminar todavía - se eliminará después de guardar en Firebase

            // Obtener información del usuario actual para pagadoPorId
            val sharedPref = view.context.getSharedPreferences("session", Context.MODE_PRIVATE)
            // The session's rutMesero is recorded as the cashier id. Missing preferences are
            // stored as empty strings.
            val pagadoPorId = sharedPref.getString("rutMesero", "") ?: ""
            val pagadoPorNombre = sharedPref.getString("nombreUsuario", "") ?: ""
            val pagadoPorRol = sharedPref.getString("rolUsuario", "") ?: ""

            // Redondear todos los valores numéricos antes de guardar
            val montoIngresadoRedondeado = redondearADecena(montoIngresado)
            val restanteRedondeado = redondearADecena(restante)
            val totalConPropinaRedondeado = redondearADecena(totalConPropina)
            val propinaCalculadaRedondeada = redondearADecena(propinaCalculada)
            val totalOriginalRedondeado = redondearADecena(totalOriginal)

            // Construir mapa de métodos de pago
            val metodoPago = if (restanteRedondeado > 0) {
                mapOf(metodo1 to montoIngresadoRedondeado, metodo2 to restanteRedondeado)
            } else {
                mapOf(metodo1 to montoIngresadoRedondeado)
            }

            // Guardar en Firebase con datos del cajero
            val updates = mutableMapOf<String, Any>(
                "estado" to "pagado",
                "fechaEntregada" to fechaEntregada,
                "timestampEntregado" to timestampEntregado,
                "metodoPago" to metodoPago,
                "conPropina" to switchPropina.isChecked,
                "totalOriginal" to totalOriginalRedondeado,
                "totalConPropina" to totalConPropinaRedondeado,
                "propina" to propinaCalculadaRedondeada,
                "total" to totalOriginalRedondeado,
                "cajeroId" to pagadoPorId,
                "cajeroNombre" to pagadoPorNombre,
                "pagadoPorRol" to pagadoPorRol,
                "fechaPago" to System.currentTimeMillis() // Timestamp real de cuándo se pagó
            )
            // Solo agregar meseroId si no es cliente
            if (comanda.meseroId != "cliente") {
                // The order's meseroId is replaced with the id of the user taking the payment.
                updates["meseroId"] = meseroIdDelUsuarioActual
            }

            // The order is removed only after the write succeeds. On failure the dialog stays open
            // so the payment can be retried.
            rutaComanda.updateChildren(updates)
                .addOnSuccessListener {
                    eliminarComanda(comanda.id)
                    Toast.makeText(view.context, if (switchPropina.isChecked) "Comanda marcada como pagada con propina" else "Comanda marcada como pagada", Toast.LENGTH_SHORT).show()
                    onFinish()
                    dialog.dismiss()
                }
                .addOnFailureListener {
                    Toast.makeText(view.context, "Error al guardar los métodos de pago", Toast.LENGTH_SHORT).show()
                }
        }

        btnCancelar.setOnClickListener { dialog.dismiss() }
        // onFinish runs on every dismissal: cancel, an outside tap, or after a successful payment.
        dialog.setOnDismissListener { onFinish() }
        dialog.show()
    }

    // Función para redondear números a la decena más cercana
    private fun redondearADecena(numero: Double): Double {
        // Math.round returns a Long and rounds halves up. 12345 gives 1234.5, then 1235, then
        // 12350; 12344 gives 12340; 5 gives 10.
        return Math.round(numero / 10) * 10.0
    }

    private fun calcularTotalConPropina(switchPropina: Switch, spinnerPropina: Spinner, etPropinaManual: EditText, totalOriginal: Double): Double {
        return if (switchPropina.isChecked) {
            val opcion = spinnerPropina.selectedItem?.toString()
            if (opcion == "Otro") {
                val textoLimpio = etPropinaManual.text.toString().replace(Regex("[^\\d]"), "")
                val propinaExtra = textoLimpio.toDoubleOrNull() ?: 0.0
                redondearADecena(totalOriginal + propinaExtra)
            } else {
                // Obtener porcentaje (10%, 20%, etc.)
                val porcentaje = opcion?.replace("%", "")?.toDoubleOrNull() ?: 10.0
                // Percentage options scale the whole total before rounding. At 10%, 12345 * 1.1 =
                // 13579.5, which rounds to 13580. An "Otro" tip is added as a fixed amount
                // instead. A null selection falls back to 10%.
                redondearADecena(totalOriginal * (1 + (porcentaje / 100)))
            }
        } else {
            redondearADecena(totalOriginal)
        }
    }

    // Función helper para formatear números con puntos
    private fun formatearNumeroConPuntos(formatoNumero: java.text.NumberFormat, numero: Double): String {
        return formatoNumero.format(numero)
    }

    // Función helper para limpiar formato de números (remover puntos y parsear)
    private fun limpiarFormatoNumero(texto: String): Double {
        return texto.replace(Regex("[^\\d]"), "").toDoubleOrNull() ?: 0.0
    }

    // Función auxiliar para calcular y actualizar los totales de forma correcta con propina
    private fun actualizarTotales(
        tvTotalConPropina: TextView,
        switchPropina: Switch,
        format: java.text.NumberFormat,
        etMontoMetodo1: EditText,
        totalOriginal: Double,
        setCurrent: (String) -> Unit,
        tvMontoMetodo2: TextView,
        spinnerMetodo2: Spinner,
        spinnerPropina: Spinner,
        etPropinaManual: EditText,
        formatoNumero: java.text.NumberFormat
    ) {
        val totalFinal = calcularTotalConPropina(switchPropina, spinnerPropina, etPropinaManual, totalOriginal)
        tvTotalConPropina.text =
            "Total " + (if (switchPropina.isChecked) "con propina" else "sin propina") + ": " + format.format(totalFinal)

        // Rellenar etMontoMetodo1 si está vacío, si coincide con el total original o si no tiene el foco
        val textoActual = etMontoMetodo1.text.toString()
        val montoActual = limpiarFormatoNumero(textoActual)
        // The field is overwritten when it is empty or zero, when it equals the unrounded original
        // total, or when it lacks focus. Typed partial amounts survive only while the user is
        // editing.
        if (montoActual == 0.0 || montoActual == totalOriginal || !etMontoMetodo1.hasFocus()) {
            val textoFormateado = formatearNumeroConPuntos(formatoNumero, totalFinal)
            setCurrent(textoFormateado)
            // Once the amount watcher is attached, this setText also triggers it and recomputes
            // the remaining amount.
            etMontoMetodo1.setText(textoFormateado)
            etMontoMetodo1.setSelection(textoFormateado.length)
        }

        // Calcular y actualizar montoMetodo2
        val montoMetodo1 = limpiarFormatoNumero(etMontoMetodo1.text.toString())
        // The first method's amount is capped at the total, so the second method's amount is never
        // negative.
        val montoValido = montoMetodo1.coerceAtMost(totalFinal)
        
        // Actualizar el campo si el monto fue ajustado
        if (montoMetodo1 != montoValido && textoActual.isNotEmpty()) {
            val textoFormateado = formatearNumeroConPuntos(formatoNumero, montoValido)
            setCurrent(textoFormateado)
            etMontoMetodo1.setText(textoFormateado)
            etMontoMetodo1.setSelection(textoFormateado.length)
        }
        
        val montoMetodo2 = (totalFinal - montoValido).coerceAtLeast(0.0)
        tvMontoMetodo2.text = format.format(montoMetodo2)
        spinnerMetodo2.isEnabled = montoMetodo2 > 0.0
    }

}
