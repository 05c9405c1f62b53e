/*
 * Splash screen that waits 2.5 seconds and then routes the user. It goes to MainActivity when a
 * session is saved in the "session" preferences, passing the stored role and business along, and
 * to LoginActivity otherwise.
 */
package com.velvoria.decalle

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.velvoria.decalle.Login.LoginActivity

class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        // The main looper runs the delayed routing on the UI thread, where starting activities is
        // allowed.
        Handler(Looper.getMainLooper()).postDelayed({
            val prefs = getSharedPreferences("session", MODE_PRIVATE)
            // Both keys must be present; a session missing either one goes to login even if other
            // values are saved.
            val intent = if (prefs.contains("rutMesero") && prefs.contains("esAdmin")) {
                Intent(this, MainActivity::class.java).apply {
                    putExtra("esAdmin", prefs.getBoolean("esAdmin", false))
                    putExtra("rolUsuario", prefs.getString("rolUsuario", "Mesero"))
                    putExtra("negocioActual", prefs.getString("negocioActual", ""))
                }
            } else {
                Intent(this, LoginActivity::class.java)
            }

            startActivity(intent)
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()
        }, 2500)
    }
}
