/*
 * Shows a themed confirmation dialog with a title, a message and two buttons. Each button runs its
 * optional callback first and then closes the dialog. The message is a CharSequence, so styled
 * text can be passed in.
 */
package com.velvoria.decalle.Dialogos

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.velvoria.decalle.R

class StockDialog(
    context: Context,
    private val title: String,
    private val message: CharSequence,
    private val onAccept: (() -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null
) : Dialog(context, R.style.CustomDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)
        // Android requires requestWindowFeature to run before setContentView. Calling it
        // afterwards throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_stock_scroll)

        val dialogTitle = findViewById<TextView>(R.id.dialogTitle)
        val dialogMessage = findViewById<TextView>(R.id.dialogMessage)
        val btnAccept = findViewById<MaterialButton>(R.id.btnAccept)
        val btnCancel = findViewById<MaterialButton>(R.id.btnCancel)

        dialogTitle.text = title
        dialogMessage.text = message

        btnAccept.setOnClickListener {
            // A null callback is skipped, and the dialog still closes.
            onAccept?.invoke()
            dismiss()
        }
        btnCancel.setOnClickListener {
            // Only the cancel button runs onCancel. Closing the dialog any other way does not call
            // it.
            onCancel?.invoke()
            dismiss()
        }
    }
}
