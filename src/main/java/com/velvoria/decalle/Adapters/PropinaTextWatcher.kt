/*
 * Formats the manual tip typed into the tip dialog and refreshes the totals through
 * mostrarDialogoPropinaActualizarTotales. The shared currentPropina holder keeps the last
 * formatted text, so the watcher can tell its own writes from the user's typing.
 */
package com.velvoria.decalle.Adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import java.text.NumberFormat
import kotlin.jvm.internal.Ref

class PropinaTextWatcher(
    private val currentPropina: Ref.ObjectRef<String>,
    private val etPropinaManual: EditText,
    private val formatoNumeroConPuntos: NumberFormat,
    private val tvTotalConPropina: TextView,
    private val formatoCLP: NumberFormat,
    private val tvMontoMetodo2: TextView,
    private val switchPropina: Switch,
    private val totalComanda: Double,
    private val cardTotalPropina: CardView,
    private val spinnerPorcentaje: Spinner
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No implementado
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The setText below fires this callback again; because that text equals
        // currentPropina.element, the second call returns at once instead of recursing.
        if (s.toString() != currentPropina.element) {
            // Non-digit characters are removed, so "2.000" parses as 2000 and text with no digits
            // parses as 0.
            val cleanString = s.toString().replace("[^\\d]".toRegex(), "")
            val parsed = cleanString.toDoubleOrNull() ?: 0.0
            // The formatted text is saved before setText, which is what lets the guard above skip
            // the echo.
            currentPropina.element = mostrarDialogoPropinaFormatearNumeroConPuntos(formatoNumeroConPuntos, parsed)
            etPropinaManual.setText(currentPropina.element)
            // The cursor moves to the end after the text is replaced.
            etPropinaManual.setSelection(currentPropina.element.length)
            // Unlike the payment-method watcher, this one puts no upper limit on the tip before
            // the totals are refreshed.
            mostrarDialogoPropinaActualizarTotales(
                tvTotalConPropina,
                formatoCLP,
                tvMontoMetodo2,
                switchPropina,
                totalComanda,
                cardTotalPropina,
                spinnerPorcentaje,
                etPropinaManual
            )
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // No implementado
    }
}
