package com.velvoria.decalle.Fragments

import android.widget.FrameLayout
import android.widget.ImageView

// Quita la imagen temporal de la vista raíz al terminar la animación
class AnimacionCarritoListener(
    private val rootView: FrameLayout,
    private val imagenTemp: ImageView
) : android.animation.AnimatorListenerAdapter() {

    /**
     * Detaching only at the end keeps the temporary image visible for the whole animation.
     */
    override fun onAnimationEnd(animation: android.animation.Animator) {
        rootView.removeView(imagenTemp)
    }
}
