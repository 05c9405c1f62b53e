/*
 * Shows a plain list dialog of products labelled "titulo - categoria". Tapping an entry passes the
 * product at that position to the selection callback and closes the dialog. Cancel closes it
 * without calling the callback. The callback must be set before the user picks an entry.
 */
package com.velvoria.decalle.Dialogos

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velvoria.decalle.Modelos.Producto

class DialogSeleccionarProducto(private val productos: List<Producto> = emptyList()) : DialogFragment() {

    /**
     * The system rebuilds a shown dialog through the empty constructor after a rotation, without
     * its products or callback, so that copy closes at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    private var onProductoSeleccionadoListener: ((Producto) -> Unit)? = null

    fun setOnProductoSeleccionadoListener(listener: (Producto) -> Unit) {
        onProductoSeleccionadoListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        // Labels are built in the same order as productos, so the tapped index maps straight back
        // to its product. An empty list shows only the title and Cancel.
        val productosArray = productos.map { "${it.titulo} - ${it.categoria}" }.toTypedArray()

        builder.setTitle("Seleccionar Producto")
            .setItems(productosArray) { _, index ->
                val productoSeleccionado = productos[index]
                onProductoSeleccionadoListener?.invoke(productoSeleccionado)
                // The dialog closes after the callback has run, whether or not a callback was set.
                dismiss()
            }
            .setNegativeButton("Cancelar") { _, _ -> dismiss() }
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // The dialog spans the full screen width, and its height follows the list.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
