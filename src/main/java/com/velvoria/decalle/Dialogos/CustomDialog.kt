/*
 * Shows a themed modal dialog whose title, optional message and accept, cancel and close buttons
 * are bound by fixed ids in a layout the caller chooses. Each button runs its callback, if it has
 * one, and then dismisses the dialog, and the Back key is swallowed.
 */
package com.velvoria.decalle.Dialogos

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.velvoria.decalle.R

class CustomDialog (
    context: Context,
    private val title: String,
    private val message: String,
    private val onAccept: () -> Unit,
    private val onCancel: (() -> Unit)? = null,
    private val showMessage: Boolean = true,
    private val layoutResId: Int = R.layout.dialog_custom,
    private val closeButtonId: Int? = R.id.btnCerrar
) : Dialog(context, R.style.CustomDialogTheme) {

    /**
     * Runs before onCreate, which matters because a window feature must be requested before
     * setContentView is called.
     */
    init {
        // Hace que el cuadro de diálogo no tenga título predeterminado
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(layoutResId)

        window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        // Returning true for the Back key's release consumes it, so Back does not close the
        // dialog. The press itself and all other keys return false and pass through.
        setOnKeyListener { _, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
        }

        // A null id skips this step. The close button only dismisses and calls neither callback.
        closeButtonId?.let { buttonId ->
            findViewById<View>(buttonId)?.setOnClickListener { dismiss() }
        }

        findViewById<TextView>(R.id.dialogTitle)?.text = title
        // Every lookup uses a safe call, so a custom layout that lacks one of these ids leaves
        // that part unbound. GONE also removes the message's space from the layout.
        findViewById<TextView>(R.id.dialogMessage)?.apply {
            if (showMessage) {
                text = message
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        findViewById<MaterialButton>(R.id.btnCancel)?.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
        findViewById<MaterialButton>(R.id.btnAccept)?.setOnClickListener {
            onAccept()
            dismiss()
        }

        onDialogCreated()
    }

    /**
     * Outside taps close the dialog only when it is cancelable, following the flag.
     */
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)

        setCanceledOnTouchOutside(cancelable)
    }

    protected fun onDialogCreated() {
    }
}
