/*
 * Formats the manual tip typed into the payment-method dialog and then refreshes the totals
 * through mostrarDialogoMetodoPagoActualizarTotales. Two shared holders are used: currentPropina
 * keeps the last formatted tip so the watcher can skip its own writes, and current, the
 * first-method amount holder, is passed on to the totals helper.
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

class MetodoPagoPropinaTextWatcher(
    private val currentPropina: Ref.ObjectRef<String>,
    private val etPropinaManual: EditText,
    private val formatoNumeroConPuntos: NumberFormat,
    private val tvTotalConPropina: TextView,
    private val switchPropina: Switch,
    private val formatoCLP: NumberFormat,
    private val etMontoMetodo1: EditText,
    private val totalComanda: Double,
    private val current: Ref.ObjectRef<String>,
    private val tvMontoMetodo2: TextView,
    private val spinnerMetodo2: Spinner,
    private val spinnerPorcentaje: Spinner
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No implementado
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The setText below fires this callback again with text equal to currentPropina.element,
        // which this check ignores; without it the watcher would call itself over and over.
        if (s.toString() != currentPropina.element) {
            // Only digits are kept, so "1.500" parses as 1500 and text with no digits parses as 0.
            val cleanString = s.toString().replace("[^\\d]".toRegex(), "")
            val parsed = cleanString.toDoubleOrNull() ?: 0.0
            currentPropina.element = mostrarDialogoMetodoPagoFormatearNumeroConPuntos(formatoNumeroConPuntos, parsed)
            etPropinaManual.setText(currentPropina.element)
            // The cursor is put back at the end after the field's text is replaced.
            etPropinaManual.setSelection(currentPropina.element.length)
            // Totals are refreshed only after the tip field holds its formatted text, since the
            // field is passed to the helper.
            mostrarDialogoMetodoPagoActualizarTotales(
                tvTotalConPropina,
                switchPropina,
                formatoCLP,
                etMontoMetodo1,
                totalComanda,
                current,
                tvMontoMetodo2,
                spinnerMetodo2,
                spinnerPorcentaje,
                etPropinaManual,
                formatoNumeroConPuntos
            )
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // No implementado
    }
}
