/*
 * Runs when the check-mark animation started by SwipeCallback ends: it starts the dialog's
 * Firebase update for the product, then 200 ms later on SwipeCallback's main-thread handler
 * removes the row at the swiped position if that index still exists and clears the dialog's
 * swipeEnProceso flag.
 */
package com.velvoria.decalle.Fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import com.velvoria.decalle.Adaptadores.AdaptadorProductosComanda
import com.velvoria.decalle.Modelos.ProductoResumen

class SwipeAnimationEndListener(
    private val dialog: DetalleComandaDialog,
    private val producto: ProductoResumen,
    private val rolUsuario: String,
    private val adapter: AdaptadorProductosComanda,
    private val listaProductos: MutableList<ProductoResumen>,
    private val swipeCallback: SwipeCallback,
    private val position: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // This only starts the asynchronous Firebase query and write and returns right away; their
        // results arrive later through the dialog's listeners.
        dialog.actualizarEstadoProductoFirebase(producto, rolUsuario, adapter, listaProductos)

        // Desbloquear swipeEnProceso tras un breve retraso
        swipeCallback.mainHandler.postDelayed({
            // Eliminar el producto asegurando que el índice siga siendo válido
            if (position < listaProductos.size) {
                listaProductos.removeAt(position)
                adapter.notifyItemRemoved(position)
            }
            dialog.swipeEnProceso = false
        }, 200)
    }
}
