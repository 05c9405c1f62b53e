/*
 * Shows a toast for the tapped entry in the top-products chart. The product name comes from the
 * entry's x value used as an index, and the sold count from its y value truncated to an integer.
 */
package com.velvoria.decalle.Fragments

import android.widget.Toast

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class TopProductosSeleccionListener(
    private val nombres: ArrayList<String>,
    private val fragment: TotalesComandasFragment
) : OnChartValueSelectedListener {

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        e ?: return
        val index = e.x.toInt()
        // An index outside the list falls back to the label "Producto".
        val nombre = nombres.getOrNull(index) ?: "Producto"
        val cantidad = e.y.toInt()

        // requireContext throws if the fragment is not attached when a value is selected.
        Toast.makeText(
            fragment.requireContext(),
            "$nombre: $cantidad vendidos",
            Toast.LENGTH_SHORT
        ).show()
    }


    /**
     * Clearing the selection does nothing.
     */
    override fun onNothingSelected() {

    }
}
