/*
 * Lets a user reach a business by scanning its QR code or typing its code, finds that business in
 * Firebase Realtime Database, and then checks an admin RUT and password against the values stored
 * for it. Control runs from the QR button through the camera permission check and the scanner to
 * buscarNegocioPorCodigo, then to the credentials dialog, whose button makes chained single-value
 * reads of the admin node and then the membership node. An active membership saves the business id
 * in the "session" preferences and opens LoginActivity. Any other outcome opens MembresiaActivity
 * with the id. Every query starts from the shared db root reference.
 */
package com.velvoria.decalle.Login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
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
import com.velvoria.decalle.utils.CapturePortrait
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

class SuperAdminActivity : AppCompatActivity() {

    val db: DatabaseReference = FirebaseDatabase.getInstance().reference

    private lateinit var btnIngresarQR: MaterialButton
    private lateinit var btnCrearCuenta: MaterialButton

    /**
     * Registered as a property so the launcher exists before the activity starts, as
     * registerForActivityResult requires. Null contents means the scanner closed without reading a
     * code, so the manual entry dialog is offered instead.
     */
    private val qrLauncher = registerForActivityResult(ScanContract()) { result ->
        if (result.contents != null) {
            buscarNegocioPorCodigo(result.contents.trim())
        } else {
            Toast.makeText(this, "Escaneo cancelado", Toast.LENGTH_SHORT).show()
            mostrarDialogIngresoCodigo()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_admin)

        btnIngresarQR = findViewById(R.id.btnIngresarQR)
        btnCrearCuenta = findViewById(R.id.btnCrearCuenta)

        btnCrearCuenta.setOnClickListener {
            startActivity(Intent(this, CrearNegocioActivity::class.java))
        }

        btnIngresarQR.setOnClickListener {
            iniciarEscaneoQR()
        }
    }

    /**
     * Scanning needs the camera permission first.
     */
    private fun iniciarEscaneoQR() {
        val permiso = android.Manifest.permission.CAMERA
        // When the permission is missing, it is requested with code 100 and the method returns
        // without scanning, so the user has to tap the button again once it is granted.
        if (checkSelfPermission(permiso) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(permiso), 100)
            return
        }

        // The scanner uses CapturePortrait as its capture screen and locks the orientation, with a
        // prompt and a beep on a successful read.
        val options = ScanOptions().apply {
            setPrompt("Escanea el QR del negocio")
            setBeepEnabled(true)
            setOrientationLocked(true)
            setCaptureActivity(CapturePortrait::class.java)
        }

        qrLauncher.launch(options)
    }

    // 🔹 Diálogo de ingreso manual del código
    private fun mostrarDialogIngresoCodigo() {
        val context: Context = this

        val viewCodigo = LayoutInflater.from(context)
            .inflate(R.layout.dialog_codigo_qr, null)

        val etCodigoQR = viewCodigo.findViewById<TextInputEditText>(R.id.etCodigoQR)
        val btnContinuarQR = viewCodigo.findViewById<MaterialButton>(R.id.btnContinuarQR)

        val builderCodigo = AlertDialog.Builder(context)
            .setView(viewCodigo)
            .setCancelable(true)

        val dialogCodigo = builderCodigo.create()
        // The window can be null, hence the safe call; the drawable gives the dialog a rounded
        // background.
        dialogCodigo.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        // Empty input only shows a toast and leaves the dialog open. Otherwise the lookup starts
        // and the dialog closes at once, without waiting for the database result.
        btnContinuarQR.setOnClickListener {
            val codigo = etCodigoQR.text.toString().trim()
            if (codigo.isEmpty()) {
                Toast.makeText(this, "Ingresa código", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            buscarNegocioPorCodigo(codigo)
            dialogCodigo.dismiss()
        }

        dialogCodigo.show()
    }

    // 🔹 Buscar negocio por código
    private fun buscarNegocioPorCodigo(codigo: String) {
        // Adds the "MP-" prefix when it is missing, so "1234" becomes "MP-1234" and "MP-1234"
        // stays the same. The check is case-sensitive, so "mp-1234" becomes "MP-mp-1234".
        val codigoCompleto = if (codigo.startsWith("MP-")) codigo else "MP-$codigo"

        // An exact match on the codigoNegocio child under "negocios". The snapshot holds every
        // business with that code, keyed by business id.
        db.child("negocios")
            .orderByChild("codigoNegocio")
            .equalTo(codigoCompleto)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (!snapshot.exists()) {
                        Toast.makeText(this@SuperAdminActivity, "Código no válido", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Only the first child with a non-null key is used. Any other business that
                    // shares the same code is ignored.
                    for (negocioSnap in snapshot.children) {
                        val negocioId = negocioSnap.key ?: continue
                        mostrarDialogCredenciales(negocioId)
                        break
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Toast.makeText(this@SuperAdminActivity, "Error", Toast.LENGTH_SHORT).show()
                }
            })
    }

    // 🔹 Mostrar diálogo RUT + Clave
    private fun mostrarDialogCredenciales(negocioId: String) {
        val context: Context = this

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_credenciales, null)
        val etUser = view.findViewById<TextInputEditText>(R.id.etUser)
        val etPass = view.findViewById<TextInputEditText>(R.id.etPass)
        val btnEntrar = view.findViewById<MaterialButton>(R.id.btnEntrar)
        val tvError = view.findViewById<TextView>(R.id.tvError)

        // 🔹 TextWatcher para RUT
        etUser.addTextChangedListener(object : TextWatcher {
            // Guards against recursion, because setText inside afterTextChanged fires this watcher
            // again.
            private var isUpdating = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (isUpdating || s == null) return
                isUpdating = true

                // Strips dots and hyphens and rebuilds the RUT. For "123456785", the body is kept,
                // the check digit is "5" and the rest is "12345678". Reversed, that is "87654321",
                // chunked into "876", "543" and "21", joined with dots and reversed back to
                // "12.345.678", giving "12.345.678-5".
                val rut = s.toString().replace(".", "").replace("-", "")
                if (rut.isEmpty()) { etUser.setText(""); isUpdating = false; return }

                val sb = StringBuilder()
                // Input longer than nine characters is cut to its first nine. A single character
                // such as "5" leaves cuerpoSinDV empty, so only "5" is shown.
                val cuerpo = if (rut.length > 9) rut.substring(0,9) else rut
                val dv = cuerpo.last().toString()
                val cuerpoSinDV = if (cuerpo.length > 1) cuerpo.substring(0, cuerpo.length-1) else ""

                cuerpoSinDV.reversed().chunked(3).joinToString(".").reversed()
                    .let { sb.append(if (it.isEmpty()) dv else it + "-" + dv) }

                etUser.setText(sb.toString())
                // setText resets the cursor, so it is moved to the end. Editing in the middle of
                // the text therefore makes the cursor jump to the end.
                etUser.setSelection(etUser.text?.length ?: 0)
                isUpdating = false
            }
        })

        val builder = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(true)

        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        // Both fields are trimmed and compared for exact equality with rutFormateado and clave.
        // The watcher formats the typed RUT, so it is built to match the stored formatted value.
        btnEntrar.setOnClickListener {
            val user = etUser.text.toString().trim()
            val pass = etPass.text.toString().trim()

            db.child("negocios")
                .child(negocioId)
                .child("configuracion")
                .child("admin")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // With no admin node under configuracion, the error shows inside the
                        // dialog, which stays open so the user can try again.
                        if (!snapshot.exists()) {
                            tvError.visibility = View.VISIBLE
                            tvError.text = "Administrador no configurado"
                            return
                        }

                        // Missing stored values become empty strings.
                        val rutGuardado = snapshot.child("rutFormateado").getValue(String::class.java) ?: ""
                        val claveGuardada = snapshot.child("clave").getValue(String::class.java) ?: ""

                        if (user == rutGuardado && pass == claveGuardada) {

                            // Membership is read only after the credentials match.
                            db.child("negocios")
                                .child(negocioId)
                                .child("membresia")
                                .addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(snapshot: DataSnapshot) {
                                        if (snapshot.exists()) {
                                            val estado = snapshot.child("estado")
                                                .getValue(String::class.java)
                                            // Only the exact string "activa" grants access. A
                                            // null, missing or different estado goes to the else
                                            // branch, which opens MembresiaActivity.
                                            if (estado == "activa") {
                                                val prefs = getSharedPreferences(
                                                    "session",
                                                    MODE_PRIVATE
                                                )
                                                // apply writes to disk in the background but updates
                                                // the in-memory preferences at once, so
                                                // negocioActual can already be read from the
                                                // "session" preferences when LoginActivity opens.
                                                prefs.edit().putString("negocioActual", negocioId)
                                                    .apply()
                                                Toast.makeText(
                                                    this@SuperAdminActivity,
                                                    "Acceso correcto",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                dialog.dismiss()
                                                startActivity(
                                                    Intent(
                                                        this@SuperAdminActivity,
                                                        LoginActivity::class.java
                                                    )
                                                )
                                                // Finishing removes this screen from the back stack,
                                                // so pressing back from LoginActivity does not
                                                // return here.
                                                finish()
                                            } else {
                                                dialog.dismiss()
                                                val intent = Intent(
                                                    this@SuperAdminActivity,
                                                    MembresiaActivity::class.java
                                                )
                                                // MembresiaActivity receives the business id as the
                                                // "negocioId" extra.
                                                intent.putExtra("negocioId", negocioId)
                                                startActivity(intent)
                                                finish()
                                            }
                                        } else {
                                            // A business with no membresia node is treated the
                                            // same way as an inactive membership.
                                            dialog.dismiss()
                                            val intent = Intent(
                                                this@SuperAdminActivity,
                                                MembresiaActivity::class.java
                                            )
                                            intent.putExtra("negocioId", negocioId)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }

                                    // A failed membership read leaves the dialog open and shows
                                    // the error text, so the button can be pressed again.
                                    override fun onCancelled(error: DatabaseError) {
                                        tvError.visibility = View.VISIBLE
                                        tvError.text = "Error al verificar membresía"
                                    }
                                })

                        } else {
                            tvError.visibility = View.VISIBLE
                            tvError.text = "Credenciales incorrectas"
                        }
                    }

                    // A failed admin read is reported in the same dialog error text and does not
                    // close the dialog.
                    override fun onCancelled(error: DatabaseError) {
                        tvError.visibility = View.VISIBLE
                        tvError.text = "Error al validar administrador"
                    }
                })
        }

        dialog.show()
    }
}
