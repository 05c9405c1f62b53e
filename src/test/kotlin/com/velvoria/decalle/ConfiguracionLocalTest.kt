/*
 * Drives the admin path from LoginActivity into ConfiguracionLocalActivity under Robolectric,
 * edits the phone number, the profile photo and Monday's opening hour, saves, and checks the
 * configuracion node that gets written. The intent that the login screen starts is reused to build
 * the settings activity. The gallery and the time picker are answered from the test: the gallery
 * through receiveResult with a temporary file Uri, and the time picker through its fragment. Each
 * click is followed by Soporte.esperar before its effects are read.
 */
package com.velvoria.decalle

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.timepicker.MaterialTimePicker
import com.velvoria.decalle.Login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J13: login in admin mode -> btnWeb -> phone, hours and profile photo -> configuracion, photo in Storage. */
@RunWith(RobolectricTestRunner::class)
class ConfiguracionLocalTest {

    @Test
    fun guardaTelefonoHorariosYFoto() {
        Soporte.reiniciar()
        Soporte.sembrarNegocio()
        // Both keys are written before LoginActivity is built, because its setup runs the full
        // lifecycle and reads them at that point.
        Soporte.negocioPrefs().edit().putString("negocioActual", Soporte.NEGOCIO).putBoolean("modoAdminActivo", true).commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btnWeb).performClick()
        // The settings activity is built from the intent that btnWeb started, so it receives
        // whatever extras the login screen put on it.
        val c = Robolectric.buildActivity(ConfiguracionLocalActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        Soporte.esperar()
        assertEquals("Local Demo", c.findViewById<TextView>(R.id.tv_nombre_local).text.toString())

        // Nine local digits are typed here; on save both telefono and whatsapp store them with the
        // +56 prefix, which gives "+56987654321".
        c.findViewById<EditText>(R.id.et_telefono).setText("987654321")
        // the gallery answers with a picture
        c.findViewById<View>(R.id.btn_cambiar_perfil).performClick()
        val foto = File.createTempFile("perfil", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The request that the activity started for a result is answered with RESULT_OK and a file
        // Uri to the bytes 1, 2, 3, and the final assertion compares the stored photo against
        // those bytes.
        shadowOf(c).receiveResult(shadowOf(c).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(foto)))
        // Monday opens at 08:30
        val lunes = c.findViewById<LinearLayout>(R.id.container_horarios).getChildAt(0)
        lunes.findViewById<View>(R.id.btn_hora_abre).performClick()
        // The picker is shown as a fragment under the tag "timepicker", so the looper has to
        // settle before findFragmentByTag can find it.
        Soporte.esperar()
        val picker = c.supportFragmentManager.findFragmentByTag("timepicker") as MaterialTimePicker
        picker.hour = 8; picker.minute = 30
        picker.requireView().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        // Only the opening time changes; the closing time keeps its earlier value of 18:00.
        assertEquals("08:30 - 18:00", lunes.findViewById<TextView>(R.id.horario_texto).text.toString())

        c.findViewById<View>(R.id.btn_guardar).performClick()
        Soporte.esperar()
        val conf = Soporte.leer("configuracion")!!
        assertEquals("+56987654321", conf.child("telefono").value)
        assertEquals("+56987654321", conf.child("whatsapp").value)
        assertEquals("08:30", conf.child("horarios/lunes/apertura").value)
        // Saturday was not edited but is still written with the rest of the hours.
        assertEquals("22:00", conf.child("horarios/sabado/cierre").value)
        assertEquals("Admin", conf.child("admin/rol").value) // sibling data kept
        assertTrue(File(Uri.parse(conf.child("fotoPerfilUrl").value as String).path!!).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        // A successful save finishes the activity.
        assertTrue(c.isFinishing)
    }
}
