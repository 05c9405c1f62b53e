/*
 * Reformats a RUT as the user types: it strips dots and dashes, then puts them back so the digits
 * appear in groups of three with a dash before the last character.
 */
package com.velvoria.decalle.Login

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class RutTextWatcher(
    private val etRut: EditText
) : TextWatcher {

    private var isUpdating = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // setText below fires this watcher again, and isUpdating makes that nested call return at
        // once.
        if (isUpdating || s == null) return

        isUpdating = true

        val clean = s.toString()
            .replace(".", "")
            .replace("-", "")

        // Characters past the ninth are dropped. Letters are not filtered, so a K in the final
        // position survives.
        val rutNumeros = clean
            .take(9) // 8 dígitos + DV máximo

        val body = if (rutNumeros.length > 1)
            rutNumeros.substring(0, rutNumeros.length - 1)
        else ""

        val dv = if (rutNumeros.isNotEmpty())
            rutNumeros.last().toString()
        else ""

        // For example, 123456785 gives body 12345678, which reversed is 87654321, chunked into
        // 876, 543 and 21, joined with dots and reversed to 12.345.678, producing 12.345.678-5. A
        // single character is shown alone, with no dash.
        val formateado = if (body.isNotEmpty())
            body.reversed()
                .chunked(3)
                .joinToString(".")
                .reversed() + "-" + dv
        else dv

        etRut.setText(formateado)
        // Moves the caret to the end, because setText would otherwise reset its position.
        etRut.setSelection(formateado.length)

        isUpdating = false
    }
}
