/*
 * Chart axis formatter that truncates the value to an index into the product names and returns an
 * empty string when the index is out of range.
 */
package com.velvoria.decalle.Fragments

import com.github.mikephil.charting.formatter.ValueFormatter

class NombreProductoFormatter(
    private val nombres: ArrayList<String>
) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return nombres.getOrNull(value.toInt()) ?: ""
    }
}
