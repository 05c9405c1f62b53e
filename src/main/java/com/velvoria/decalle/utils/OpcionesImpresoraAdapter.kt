/*
 * Fills a list of printer options with one card per string and puts an icon before the text. The
 * icon is chosen by a case-insensitive substring of the label.
 */
package com.velvoria.decalle.utils

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velvoria.decalle.R

class OpcionesImpresoraAdapter(
    activity: Activity,
    private val opciones: List<String>,
    layoutId: Int,
    textViewId: Int
) : ArrayAdapter<String>(activity, layoutId, textViewId, opciones) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is. Otherwise item_dialog_card is inflated, so that layout
        // must contain txtOpcion.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_dialog_card, parent, false)

        val tv = view.findViewById<TextView>(R.id.txtOpcion)

        tv.text = opciones[position]

        // 24 dp in pixels. At density 2.0 this is 48 px.
        val size = (24 * context.resources.displayMetrics.density).toInt()

        // The checks run in order and the first match wins. For example, "Buscar impresora
        // Bluetooth" gets the search icon. A label with no keyword gets null, which also clears
        // the icon a recycled row may still show.
        val icono: Drawable? = when {
            opciones[position].contains("Diagnóstico", ignoreCase = true) ->
                ContextCompat.getDrawable(context, R.drawable.ic_settings)

            opciones[position].contains("Buscar", ignoreCase = true) ->
                ContextCompat.getDrawable(context, R.drawable.ic_buscar)

            opciones[position].contains("USB", ignoreCase = true) ->
                ContextCompat.getDrawable(context, R.drawable.ic_usb)

            opciones[position].contains("Bluetooth", ignoreCase = true) ->
                ContextCompat.getDrawable(context, R.drawable.ic_bluetooth)

            else -> null
        }

        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
        // zero size and not show.
        icono?.setBounds(0, 0, size, size)

        tv.setCompoundDrawables(icono, null, null, null)
        // Given in raw pixels, not dp.
        tv.compoundDrawablePadding = 16

        return view
    }
}
