/*
 * Lets a user of one business change a password kept in Firebase Realtime Database under
 * negocios/<business>. The business id comes from the intent extra or, failing that, from the
 * "session" preferences. The RUT field is reformatted as the user types. On save, the fields are
 * validated, configuracion/admin is read to decide whether the RUT is the admin's, and the current
 * password is checked against either the admin node or usuarios/<RUT without dots or dash>. Only
 * then is the new password written, and a successful write returns to LoginActivity.
 */
package com.velvoria.decalle.Login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.R

class CambiarClaveActivity : AppCompatActivity() {

    private lateinit var etUsuario: EditText
    private lateinit var etClaveActual: EditText
    private lateinit var etNuevaClave: EditText
    private lateinit var etConfirmarClave: EditText
    private lateinit var btnGuardar: Button

    /**
     * Points at this business's node; it is set in onCreate, and every read and write below is a
     * child of it.
     */
    private lateinit var dbRef: DatabaseReference
    private lateinit var negocioActual: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cambiar_clave)

        // Recuperar negocio actual
        negocioActual = intent.getStringExtra("negocioActual")
            ?: getSharedPreferences("session", MODE_PRIVATE)
                .getString("negocioActual", "") ?: ""

        // Empty means neither the extra nor the preferences held a value. Finishing here, before
        // the views and listeners are set up, means no other method runs with an empty business
        // id.
        if (negocioActual.isEmpty()) {
            Toast.makeText(this, "Error: No se encontr\u00f3 negocio actual", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Referencias UI
        etUsuario = findViewById(R.id.etUsuario)
        etClaveActual = findViewById(R.id.etClaveActual)
        etNuevaClave = findViewById(R.id.etNuevaClave)
        etConfirmarClave = findViewById(R.id.etConfirmarClave)
        btnGuardar = findViewById(R.id.btnGuardar)

        // Referencia a Firebase
        val dbInstance = FirebaseDatabase.getInstance().reference
        val negociosRef = dbInstance.child("negocios")
        dbRef = negociosRef.child(negocioActual)

        // Formatear RUT en tiempo real
        etUsuario.addTextChangedListener(object : TextWatcher {
            // setText inside afterTextChanged fires this watcher again, so this flag stops the
            // nested call from reformatting a second time.
            private var isUpdating = false
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (isUpdating) return
                isUpdating = true
                // Example: typing "123456785" leaves clean "123456785", cuerpo "12345678" and dv
                // '5'. Reversing gives "87654321", which chunks to "876","543","21", joins as
                // "876.543.21", and reverses to "12.345.678". The result is "12.345.678-5".
                var clean = s.toString().replace(".", "").replace("-", "")
                if (clean.isEmpty()) { etUsuario.setText(""); isUpdating = false; return }
                // Input beyond nine digit characters is dropped.
                if (clean.length > 9) clean = clean.substring(0, 9)
                // The last character is always taken as the check digit; with only one character
                // it is shown alone, with no dash.
                val cuerpo = if (clean.length > 1) clean.substring(0, clean.length - 1) else ""
                val dv = clean.last()
                val formateado = cuerpo.reversed().chunked(3).joinToString(".").reversed()
                val resultado = if (cuerpo.isEmpty()) "$dv" else "$formateado-$dv"
                etUsuario.setText(resultado)
                // setText moves the cursor to the start, so it is put back at the end to keep
                // typing natural.
                etUsuario.setSelection(etUsuario.text.length)
                isUpdating = false
            }
        })

        btnGuardar.setOnClickListener { cambiarClaveMesero() }
    }

    // Función para transformar RUT al formato Firebase
    private fun sanitizeRutForFirebase(rut: String): String {
        // Only dots and dashes are removed, so "12.345.678-5" becomes "123456785", the key used
        // under usuarios.
        return rut.replace(".", "").replace("-", "")
    }

    private fun cambiarClaveMesero() {
        val rutIngresado = etUsuario.text.toString().trim()
        val claveActual = etClaveActual.text.toString().trim()
        val nuevaClave = etNuevaClave.text.toString().trim()
        val confirmar = etConfirmarClave.text.toString().trim()

        // Values are trimmed first, so a field holding only spaces counts as empty.
        if (rutIngresado.isEmpty() || claveActual.isEmpty() || nuevaClave.isEmpty() || confirmar.isEmpty()) {
            Toast.makeText(this, "Completa todos los campos", Toast.LENGTH_SHORT).show()
            return
        }
        // The length rule applies to the trimmed new password.
        if (nuevaClave.length < 4) {
            Toast.makeText(this, "La nueva clave debe tener al menos 4 caracteres", Toast.LENGTH_SHORT).show()
            return
        }
        if (nuevaClave != confirmar) {
            Toast.makeText(this, "La confirmaci\u00f3n no coincide", Toast.LENGTH_SHORT).show()
            return
        }

        val rutFirebase = sanitizeRutForFirebase(rutIngresado) // RUT sin puntos/guión

        // Verificar si es admin
        val adminRef = dbRef.child("configuracion").child("admin")
        // This is a single read, so no listener stays attached after the callback.
        adminRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val rutAdmin = snapshot.child("rutFormateado").getValue(String::class.java) ?: ""
                // The formatted text as shown is compared with rutFormateado, not the stripped
                // form. A missing rutFormateado becomes "", which non-empty input never equals, so
                // that case takes the normal-user path.
                if (rutIngresado == rutAdmin) {
                    cambiarClaveAdmin(claveActual, nuevaClave)
                } else {
                    cambiarClaveUsuarioNormal(rutFirebase, rutIngresado, claveActual, nuevaClave)
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@CambiarClaveActivity, "Error al verificar administrador", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Cambiar clave de usuario normal
    private fun cambiarClaveUsuarioNormal(rutFirebase: String, rutIngresado: String, claveActual: String, nuevaClave: String) {
        // Users are keyed by the RUT with dots and dash removed.
        val usuarioRef = dbRef.child("usuarios").child(rutFirebase)
        usuarioRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // An absent node means no user has that RUT in this business, and nothing is
                // written.
                if (!snapshot.exists()) {
                    Toast.makeText(this@CambiarClaveActivity, "Usuario no encontrado", Toast.LENGTH_SHORT).show()
                    return
                }
                val claveAlmacenada = snapshot.child("clave").getValue(String::class.java) ?: ""
                // The name is used only in the success message and falls back to "Usuario".
                val nombreUsuario = snapshot.child("nombre").getValue(String::class.java) ?: "Usuario"
                // A missing stored password becomes "", which the non-empty current password never
                // matches, so such a user cannot change it here.
                if (claveActual != claveAlmacenada) {
                    Toast.makeText(this@CambiarClaveActivity, "Contrase\u00f1a actual incorrecta", Toast.LENGTH_SHORT).show()
                    return
                }
                // Only the clave child is overwritten; the user's other fields are left as they
                // are.
                usuarioRef.child("clave").setValue(nuevaClave)
                    .addOnSuccessListener {
                        Toast.makeText(this@CambiarClaveActivity, "Contrase\u00f1a actualizada para $nombreUsuario", Toast.LENGTH_SHORT).show()
                        volverALogin()
                    }
                    .addOnFailureListener { e ->
                        Toast.makeText(this@CambiarClaveActivity, "Error al actualizar: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            }
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@CambiarClaveActivity, "Error de conexi\u00f3n: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The admin node is read again here to get its clave, since the caller's snapshot is not
     * passed down.
     */
    private fun cambiarClaveAdmin(claveActual: String, nuevaClave: String) {
        val adminRef = dbRef.child("configuracion").child("admin")
        adminRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Without an admin node there is no password to check against, so nothing is
                // written.
                if (!snapshot.exists()) {
                    Toast.makeText(this@CambiarClaveActivity, "Admin no configurado", Toast.LENGTH_SHORT).show()
                    return
                }
                val claveAdmin = snapshot.child("clave").getValue(String::class.java) ?: ""
                if (claveActual != claveAdmin) {
                    Toast.makeText(this@CambiarClaveActivity, "Contrase\u00f1a actual de admin incorrecta", Toast.LENGTH_SHORT).show()
                    return
                }
                // Only configuracion/admin/clave changes; rutFormateado stays, so the same RUT
                // still maps to the admin.
                adminRef.child("clave").setValue(nuevaClave)
                    .addOnSuccessListener {
                        Toast.makeText(this@CambiarClaveActivity, "Contrase\u00f1a de admin actualizada", Toast.LENGTH_SHORT).show()
                        volverALogin()
                    }
                    .addOnFailureListener { e ->
                        Toast.makeText(this@CambiarClaveActivity, "Error al actualizar admin: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            }
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@CambiarClaveActivity, "Error de conexi\u00f3n admin: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * CLEAR_TOP removes any activities above an existing LoginActivity in the task, and finish
     * drops this screen, so back does not return to the form.
     */
    private fun volverALogin() {
        val intent = Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
        finish()
    }
}
