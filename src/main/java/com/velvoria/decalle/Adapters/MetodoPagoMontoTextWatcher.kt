/*
 * Formats and limits the amount typed for the first payment method, then shows what is left for
 * the second method. The shared current holder stores the last formatted text, which lets the
 * watcher ignore the edit that its own setText causes.
 */
package com.velvoria.decalle.Adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import java.text.NumberFormat
import kotlin.jvm.internal.Ref

class MetodoPagoMontoTextWatcher(
    private val current: Ref.ObjectRef<String>,
    private val etMontoMetodo1: EditText,
    private val tvMontoMetodo2: TextView,
    private val formatoCLP: NumberFormat,
    private val spinnerMetodo2: Spinner,
    private val switchPropina: Switch,
    private val spinnerPorcentaje: Spinner,
    private val etPropinaManual: EditText,
    private val totalComanda: Double,
    private val formatoNumeroConPuntos: NumberFormat
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No implementado
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // setText below fires this callback again; the new text equals current.element, so that
        // call does nothing, which stops endless recursion.
        if (s.toString() != current.element) {
            // All non-digit characters are dropped, so "12.5a00" parses as 12500 and an empty
            // field parses as 0.
            val cleanString = s.toString().replace("[^\\d]".toRegex(), "")
            var parsed = cleanString.toDoubleOrNull() ?: 0.0
            val totalConPropina = mostrarDialogoMetodoPagoCalcularTotalConPropina(
                switchPropina,
                spinnerPorcentaje,
                etPropinaManual,
                totalComanda
            )
            // The amount cannot exceed the total with tip; with a total of 10000, typing 12500
            // becomes 10000.
            if (parsed > totalConPropina) {
                parsed = totalConPropina
            }
            current.element = mostrarDialogoMetodoPagoFormatearNumeroConPuntos(formatoNumeroConPuntos, parsed)
            etMontoMetodo1.setText(current.element)
            // Moves the cursor to the end, since replacing the text would otherwise move it.
            etMontoMetodo1.setSelection(current.element.length)
            // With a total of 10000 and an entry of 4000, 6000 is shown for the second method.
            val montoRestante = (totalConPropina - parsed).coerceAtLeast(0.0)
            tvMontoMetodo2.text = formatoCLP.format(montoRestante)
            // When the first method covers everything, the second method's spinner is disabled.
            spinnerMetodo2.isEnabled = montoRestante > 0
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // No implementado
    }
}
