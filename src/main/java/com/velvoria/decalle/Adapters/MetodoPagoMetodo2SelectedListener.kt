/*
 * When the first payment method changes, rebuilds the second method's spinner so it offers every
 * method except the one just chosen.
 */
package com.velvoria.decalle.Adapters

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

class MetodoPagoMetodo2SelectedListener(
    private val metodos: List<String>,
    private val spinnerMetodo2: Spinner,
    private val view: View
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, selectedView: View?, position: Int, id: Long) {
        // The position indexes metodos, so the first spinner must list the same entries in the
        // same order.
        val metodo1 = metodos[position]
        // filter drops every entry equal to the chosen method, duplicates included.
        val opcionesFiltradas = metodos.filter { it != metodo1 }
        spinnerMetodo2.adapter = ArrayAdapter(
            view.context,
            android.R.layout.simple_spinner_dropdown_item,
            opcionesFiltradas
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // No implementado
    }
}
