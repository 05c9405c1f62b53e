/*
 * Runs after the users list is read. If the list already holds at least limiteUsuarios children,
 * it shows the activity's limit dialog; otherwise it opens a dialog to create a user. On Crear,
 * the three fields are checked, the RUT is sanitized into a key, and that key is read first. A new
 * user is written only if the key is absent, and the dialog closes only after that write succeeds.
 */
package com.velvoria.decalle.Login

import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.R
import com.velvoria.decalle.databinding.DialogCrearUsuarioBinding

class CrearUsuarioListener(
    private val limiteUsuarios: Int,
    private val activity: LoginActivity,
    private val tipoMembresia: String,
    private val view: View
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // For example, a limit of 5 with 5 existing users shows the limit dialog and never opens
        // the form.
        if (snapshot.childrenCount >= limiteUsuarios) {
            activity.mostrarDialogoLimiteAlcanzado(tipoMembresia, limiteUsuarios)
            return
        }

        val binding = DialogCrearUsuarioBinding.inflate(LayoutInflater.from(view.context))
        // RutTextWatcher is attached to the RUT field as it is typed.
        binding.etRut.addTextChangedListener(RutTextWatcher(binding.etRut))
        // The role spinner offers exactly these four roles; admin is not among them.
        binding.spinnerRol.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, listOf("Mesero", "Caja", "Cocina", "Barra"))

        val dialog = AlertDialog.Builder(activity).setView(binding.root).create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        binding.btnCrear.setOnClickListener {
            val rut = binding.etRut.text.toString().trim()
            val nombre = binding.etNombre.text.toString().trim()
            val clave = binding.etClave.text.toString().trim()
            // All three fields are trimmed and must be non-empty.
            if (rut.isEmpty() || nombre.isEmpty() || clave.isEmpty()) { Toast.makeText(view.context, "Completa todos los campos", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            // The fields the login (UsuarioLoginListener, CajaStatusListener) and the session readers read
            val usuarioData = hashMapOf<String, Any>(
                "nombre" to nombre, "clave" to clave, "rol" to binding.spinnerRol.selectedItem.toString(),
                "esAdmin" to false, "activo" to false, "fcmToken" to "", "cajaCerrada" to true
            )
            // The sanitized RUT is the node key under usuarios.
            val usuarioRef = activity.dbRef.child("usuarios").child(activity.sanitizeRutForFirebase(rut))
            // An existing key stops creation with a toast, so an account is never overwritten from
            // this dialog.
            usuarioRef.get().addOnSuccessListener { existente ->
                if (existente.exists()) { Toast.makeText(view.context, "Ya existe un usuario con ese RUT", Toast.LENGTH_SHORT).show(); return@addOnSuccessListener }
                usuarioRef.setValue(usuarioData)
                    .addOnSuccessListener { Toast.makeText(view.context, "Usuario $nombre creado correctamente", Toast.LENGTH_SHORT).show(); dialog.dismiss() }
                    .addOnFailureListener { e -> Toast.makeText(view.context, "Error al crear usuario: ${e.message}", Toast.LENGTH_SHORT).show() }
            }.addOnFailureListener { e -> Toast.makeText(view.context, "Error al crear usuario: ${e.message}", Toast.LENGTH_SHORT).show() }
        }
        // Cancel closes the dialog without writing anything.
        binding.btnCancelar.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onCancelled(error: DatabaseError) {
        Toast.makeText(view.context, "Error al cargar usuarios", Toast.LENGTH_SHORT).show()
    }
}
