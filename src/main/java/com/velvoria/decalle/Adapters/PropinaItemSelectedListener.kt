/*
 * Reacts to a choice in the tip-percentage spinner of the tip dialog. It shows the manual tip
 * field only for the option "Otro", then calls mostrarDialogoPropinaActualizarTotales with the tip
 * widgets, the total card and the order total.
 */
package com.velvoria.decalle.Adapters

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import java.text.NumberFormat

class PropinaItemSelectedListener(
    private val etPropinaManual: EditText,
    private val opcionesPorcentaje: List<String>,
    private val tvTotalConPropina: TextView,
    private val formatoCLP: NumberFormat,
    private val tvMontoMetodo2: TextView,
    private val switchPropina: Switch,
    private val totalComanda: Double,
    private val cardTotalPropina: CardView,
    private val spinnerPorcentaje: Spinner
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // getOrNull lets a position past the end of opcionesPorcentaje hide the field rather than
        // throw.
        etPropinaManual.visibility = if (opcionesPorcentaje.getOrNull(position) == "Otro") View.VISIBLE else View.GONE
        // Visibility is updated before the totals, so the helper sees whether the manual field is
        // showing.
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

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
