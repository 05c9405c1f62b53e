/*
 * Reacts to a choice in the tip-percentage spinner of the payment-method dialog. It shows the
 * manual tip field only when the chosen option's text is "Otro", then passes every related widget,
 * the order total and the shared formatted-amount holder to
 * mostrarDialogoMetodoPagoActualizarTotales to refresh the totals.
 */
package com.velvoria.decalle.Adapters

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import java.text.NumberFormat
import kotlin.jvm.internal.Ref

class MetodoPagoItemSelectedListener(
    private val etPropinaManual: EditText,
    private val opcionesPorcentaje: List<String>,
    private val tvTotalConPropina: TextView,
    private val switchPropina: Switch,
    private val formatoCLP: NumberFormat,
    private val etMontoMetodo1: EditText,
    private val totalComanda: Double,
    private val current: Ref.ObjectRef<String>,
    private val tvMontoMetodo2: TextView,
    private val spinnerMetodo2: Spinner,
    private val spinnerPorcentaje: Spinner,
    private val formatoNumeroConPuntos: NumberFormat
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // getOrNull means a position outside opcionesPorcentaje hides the manual field instead of
        // throwing.
        etPropinaManual.visibility = if (opcionesPorcentaje.getOrNull(position) == "Otro") View.VISIBLE else View.GONE
        // Visibility is set first, so the totals helper sees the field's new state.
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

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
