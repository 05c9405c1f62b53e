/*
 * Shows each label from opciones through ArrayAdapter's default row and adds a black-tinted icon.
 * The icon is chosen by an exact, case-sensitive match on the entry at the same position in tipos.
 */
package com.velvoria.decalle.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velvoria.decalle.R

/**
 * tipos must have at least as many entries as opciones, or getView throws for the extra positions.
 */
class TipoImpresoraAdapter(
    context: Activity,
    private val tipos: List<String>,
    opciones: List<String>,
    layoutId: Int,
    resourceId: Int
) : ArrayAdapter<String>(context, layoutId, resourceId, opciones) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base adapter inflates or reuses the row and sets its text, so only the icon is
        // handled here.
        val view = super.getView(position, convertView, parent)
        val tv = view.findViewById<TextView>(R.id.txtOpcion)

        val size = (24 * context.resources.displayMetrics.density).toInt()

        // Matching is exact: "Wifi" or "bluetooth" gets no icon.
        val icono = when (tipos[position]) {
            "Bluetooth" -> ContextCompat.getDrawable(context, R.drawable.ic_bluetooth)
            "USB"       -> ContextCompat.getDrawable(context, R.drawable.ic_usb)
            "WIFI"      -> ContextCompat.getDrawable(context, R.drawable.ic_wifi)
            "diagnostico" -> ContextCompat.getDrawable(context, R.drawable.ic_settings)
            "buscar" -> ContextCompat.getDrawable(context, R.drawable.ic_buscar)
            else -> null
        }

        // The tint turns every icon black, whatever its drawable's own colour.
        icono?.setTint(ContextCompat.getColor(context, R.color.black))

        icono?.setBounds(0, 0, size, size)

        tv.setCompoundDrawables(icono, null, null, null)
        tv.compoundDrawablePadding = 16

        return view
    }
}
