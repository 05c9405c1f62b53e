/*
 * Opens a form for creating a business record, checks that none of its five fields is blank after
 * trimming, and then creates a unique code with `generarCodigoUnico`. The code is checked against
 * the `negocios` node of the Realtime Database. The record is then pushed with a default inactive
 * membership, and the same node is queried by the code to find the new child key. The key and name
 * are passed to `MembresiaActivity`, and this screen is cleared and closed. The create button
 * stays disabled while these callbacks are pending and is re-enabled on the error paths.
 */
package com.velvoria.decalle.Login

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.R

class CrearNegocioActivity : AppCompatActivity() {

    private lateinit var etNombreNegocio: TextInputEditText
    private lateinit var etDireccion: TextInputEditText
    private lateinit var etTelefono: TextInputEditText
    private lateinit var etCategoria: TextInputEditText
    private lateinit var etEmailAdmin: TextInputEditText
    private lateinit var btnCrearNegocio: MaterialButton
    private lateinit var btnVolver: MaterialButton

    /**
     * Root reference shared by the code lookup, the write and the post-write query, all under
     * `negocios`.
     */
    private val db: DatabaseReference = FirebaseDatabase.getInstance().reference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crear_negocio)

        etNombreNegocio = findViewById(R.id.etNombreNegocio)
        etDireccion = findViewById(R.id.etDireccion)
        etTelefono = findViewById(R.id.etTelefono)
        etCategoria = findViewById(R.id.etCategoria)
        etEmailAdmin = findViewById(R.id.etEmailAdmin)
        btnCrearNegocio = findViewById(R.id.btnCrearNegocio)
        btnVolver = findViewById(R.id.btnVolver)

        btnVolver.setOnClickListener { finish() }
        btnCrearNegocio.setOnClickListener { crearNegocio() }
    }

    private fun crearNegocio() {
        val nombre = etNombreNegocio.text.toString().trim()
        val direccion = etDireccion.text.toString().trim()
        val telefono = etTelefono.text.toString().trim()
        val categoria = etCategoria.text.toString().trim()
        val emailAdmin = etEmailAdmin.text.toString().trim()

        // If any field is empty, only a toast is shown; nothing is read from or written to the
        // database.
        if (nombre.isEmpty() || direccion.isEmpty() ||
            telefono.isEmpty() || categoria.isEmpty() ||
            emailAdmin.isEmpty()) {
            Toast.makeText(this, "Completa todos los campos", Toast.LENGTH_SHORT).show()
            return
        }

        // Disabling here keeps repeated taps from starting a second lookup and write while the
        // first is still pending.
        btnCrearNegocio.isEnabled = false
        btnCrearNegocio.text = "Generando código..."

        generarCodigoUnico { codigo ->
            if (codigo == null) {
                Toast.makeText(this, "Error generando código", Toast.LENGTH_SHORT).show()
                btnCrearNegocio.isEnabled = true
                btnCrearNegocio.text = "Crear Negocio"
                return@generarCodigoUnico
            }

            // A new business starts with membership type "ninguna", state "inactiva" and both
            // dates set to 0.
            val negocioData = mapOf(
                "nombre" to nombre,
                "direccion" to direccion,
                "telefono" to telefono,
                "categoria" to categoria,
                "emailAdmin" to emailAdmin,
                "codigoNegocio" to codigo,
                "membresia" to mapOf(
                    "tipo" to "ninguna",
                    "estado" to "inactiva",
                    "fechaInicio" to 0,
                    "fechaFin" to 0
                )
            )

            // `push()` creates a new child under `negocios`, so each successful create adds one
            // record.
            db.child("negocios").push().setValue(negocioData)
                .addOnSuccessListener {
                    Toast.makeText(
                        this,
                        "Negocio creado ✅ Código: $codigo",
                        Toast.LENGTH_LONG
                    ).show()

                    // Despues de crear negocio mandamos a comprar membresia
                    // y le decimos quien eres
                    db.child("negocios")
                        .orderByChild("codigoNegocio")
                        .equalTo(codigo)
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            // Only the first child matching the code is used; `break` stops after
                            // navigation. If no child matches, nothing runs and the screen stays
                            // open with the button disabled.
                            override fun onDataChange(snapshot: DataSnapshot) {
                                for (negocio in snapshot.children) {
                                    // A null key returns from `onDataChange` without navigating.
                                    val negocioId = negocio.key ?: return
                                    val intent = Intent(
                                        this@CrearNegocioActivity,
                                        MembresiaActivity::class.java
                                    )
                                    intent.putExtra("negocioId", negocioId)
                                    intent.putExtra("negocioNombre", nombre)
                                    startActivity(intent)
                                    limpiarFormulario()
                                    finish()
                                    break
                                }
                            }
                            // A cancelled lookup still clears and closes the form, but
                            // `MembresiaActivity` is not opened.
                            override fun onCancelled(error: DatabaseError) {
                                limpiarFormulario()
                                finish()
                            }
                        })
                }
                .addOnFailureListener {
                    // Restoring the button lets the user retry with the same field values.
                    Toast.makeText(this, "Error al crear negocio", Toast.LENGTH_SHORT).show()
                    btnCrearNegocio.isEnabled = true
                    btnCrearNegocio.text = "Crear Negocio"
                }
        }
    }

    /**
     * The range is inclusive, so the code is always "MP-" plus seven digits, e.g. "MP-4821937". On
     * a match, it calls itself with a fresh random value, with no retry limit. It reports null
     * only when the query is cancelled.
     */
    private fun generarCodigoUnico(callback: (String?) -> Unit) {
        val codigo = "MP-${(1000000..9999999).random()}"
        db.child("negocios")
            .orderByChild("codigoNegocio")
            .equalTo(codigo)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // An existing child with this code means a collision, so the method tries
                    // again.
                    if (snapshot.exists()) {
                        generarCodigoUnico(callback)
                    } else {
                        callback(codigo)
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                    callback(null)
                }
            })
    }

    /**
     * Resets the fields and restores the button label, so the form is usable again if it is shown
     * after a create.
     */
    private fun limpiarFormulario() {
        etNombreNegocio.text?.clear()
        etDireccion.text?.clear()
        etTelefono.text?.clear()
        etCategoria.text?.clear()
        etEmailAdmin.text?.clear()
        btnCrearNegocio.isEnabled = true
        btnCrearNegocio.text = "Crear Negocio"
    }
}
