/*
 * Checks, under Robolectric, that RutTextWatcher rewrites an EditText's text as a RUT whenever it
 * is set: nine digits become dotted groups with a dash before the last character, the cursor is
 * left at the end, and a single character or empty text stays as typed.
 */
package com.velvoria.decalle.Login

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RutTextWatcherTest {

    private fun campoRut() = EditText(RuntimeEnvironment.getApplication()).apply {
        addTextChangedListener(RutTextWatcher(this))
    }

    @Test
    fun formateaDigitosComoRutConPuntosYGuion() {
        val et = campoRut()
        et.setText("123456785")
        assertEquals("12.345.678-5", et.text.toString())
        // The watcher replaces the text while it is being set, so the cursor is checked to have
        // moved to the new end rather than stayed where the unformatted text left it.
        assertEquals(et.text.length, et.selectionStart)
        // typing over an already formatted RUT reformats it and keeps at most 9 characters
        et.setText("12.345.678-50")
        assertEquals("12.345.678-5", et.text.toString())
    }

    @Test
    fun unSoloCaracterQuedaComoDigitoVerificador() {
        val et = campoRut()
        et.setText("k")
        assertEquals("k", et.text.toString())
        et.setText("")
        assertEquals("", et.text.toString())
    }
}
