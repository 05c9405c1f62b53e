/*
 * Chart axis formatter that truncates the value to an index into the month labels, for example 2.7
 * to 2, and returns an empty label when the index is out of range.
 */
package com.velvoria.decalle.Fragments

import com.github.mikephil.charting.formatter.ValueFormatter

class MesFormatter(private val meses: List<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return meses.getOrNull(value.toInt()) ?: ""
    }
}
