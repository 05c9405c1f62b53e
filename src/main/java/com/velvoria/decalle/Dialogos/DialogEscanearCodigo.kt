/*
 * Lets the user supply a product code by scanning it with the camera or by typing it, then passes
 * the code and the current mode to the listener and closes. The mode picks the title when the view
 * is built, so setModo and the listener must be set before the dialog is shown. Both are held only
 * in fields, not in arguments, so a recreated fragment returns to "nuevo" with no listener.
 */
package com.velvoria.decalle.Dialogos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.CaptureActivityPortrait
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

class DialogEscanearCodigo : DialogFragment() {

    private var listener: OnCodigoEscaneadoListener? = null
    private var modo: String = "nuevo"
    private lateinit var btnEscanear: MaterialButton
    private lateinit var etCodigoManual: EditText
    private lateinit var btnConfirmar: MaterialButton
    /**
     * Registered in the property initializer because result launchers must be registered before
     * the fragment starts. Null contents means the scan ended without a result: a toast is shown
     * and the dialog stays open.
     */
    private val scanLauncher: ActivityResultLauncher<ScanOptions> = registerForActivityResult(ScanContract()) { result: ScanIntentResult ->
        val contenido = result.contents
        if (contenido != null) {
            listener?.onCodigoEscaneado(contenido, modo)
            dismiss()
        } else {
            Toast.makeText(context, "Escaneo cancelado", Toast.LENGTH_SHORT).show()
        }
    }

    fun setOnCodigoEscaneadoListener(listener: OnCodigoEscaneadoListener) {
        this.listener = listener
    }

    fun setModo(modo: String) {
        this.modo = modo
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_escanear_codigo, container, false)

        // Encontrar vistas
        btnEscanear = view.findViewById(R.id.btnEscanear)
        etCodigoManual = view.findViewById(R.id.etCodigoManual)
        btnConfirmar = view.findViewById(R.id.btnConfirmar)

        // Configurar el título según el modo
        val titulo = when (modo) {
            "nuevo" -> "📷 Escáner - Producto Nuevo"
            "existente" -> "🔗 Escáner - Producto Existente"
            else -> "🔍 Buscar Producto por Código"
        }
        // "nuevo" and "existente" each get their own title, and any other mode gets the search
        // title.
        dialog?.setTitle(titulo)

        // Configurar botón de escanear
        btnEscanear.setOnClickListener {
            iniciarEscaner()
        }

        // Configurar botón de confirmación manual
        btnConfirmar.setOnClickListener {
            // Trimming sends "  123 " as "123", and input made only of spaces is rejected with a
            // toast.
            val codigoManual = etCodigoManual.text.toString().trim()
            if (codigoManual.isNotEmpty()) {
                listener?.onCodigoEscaneado(codigoManual, modo)
                dismiss()
            } else {
                Toast.makeText(context, "Ingrese un código válido", Toast.LENGTH_SHORT).show()
            }
        }
        return view
    }

    private fun iniciarEscaner() {
        try {
            val options = ScanOptions()
            options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
            options.setPrompt("Escanea un código de barras")
            // Uses camera 0, locks the orientation and opens CaptureActivityPortrait instead of
            // the library's default capture activity.
            options.setCameraId(0)
            options.setBeepEnabled(true)
            options.setBarcodeImageEnabled(true)
            options.setOrientationLocked(true)
            options.setCaptureActivity(CaptureActivityPortrait::class.java)
            scanLauncher.launch(options)

        } catch (ex: Exception) {
            // Any failure while launching is shown in a toast, and the dialog stays open.
            Toast.makeText(context, "Error al iniciar el escáner: ${ex.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Receives the code together with the mode that was active, so one listener can serve every
     * mode.
     */
    interface OnCodigoEscaneadoListener {
        fun onCodigoEscaneado(codigo: String, modo: String)
    }
}
