/*
 * Turns a right swipe on a product row into marking that product ready; dragging rows is disabled.
 * onChildDraw paints a background behind the inner card and slides the card up to 70% of the row
 * width. onSwiped checks the viewer's order status and the dialog's swipeEnProceso flag, sets the
 * flag, slides the card out and plays a Lottie check whose end listener,
 * SwipeAnimationEndListener, performs the update. clearView restores a row only when no swipe is
 * pending and the row is the one last dragged; mainHandler is shared with that listener for its
 * delayed cleanup.
 */
package com.velvoria.decalle.Fragments

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.velvoria.decalle.Adaptadores.AdaptadorProductosComanda
import com.velvoria.decalle.Modelos.ProductoResumen
import com.velvoria.decalle.R

class SwipeCallback(
    private val context: Context,
    private val listaProductos: MutableList<ProductoResumen>,
    private val dialog: DetalleComandaDialog,
    private val rolUsuario: String,
    private val adapter: AdaptadorProductosComanda
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

    /**
     * Row most recently dragged by a finger; clearView restores only this row and then resets it
     * to NO_POSITION, which is the same -1 it starts with.
     */
    private var swipePosition: Int = -1 // control de posición activa para swipe
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * No drag directions are enabled and this returns false, so rows can never be reordered.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        val position = viewHolder.adapterPosition

        // Solo controlamos su swipe si está activo
        if (isCurrentlyActive && position != RecyclerView.NO_POSITION) {
            swipePosition = position
        }

        // The card moves at most 70% of the row width: for a 1000 px row the threshold is 700, a
        // dX of 900 is clamped to 700, a negative dX becomes 0 and draws nothing, and the label
        // appears once the distance passes 210 px.
        val swipeThreshold = itemView.width * 0.7f
        val swipeDistance = dX.coerceIn(0f, swipeThreshold)

        if (swipeDistance > 0) {
            val background = ContextCompat.getDrawable(context, R.drawable.bg_mesa_button)
            background?.setBounds(
                itemView.left,
                itemView.top,
                itemView.left + swipeDistance.toInt(),
                itemView.bottom
            )
            background?.draw(c)

            val tvAccion = itemView.findViewById<TextView>(R.id.tvAccionListo)
            tvAccion?.visibility = if (swipeDistance > swipeThreshold * 0.3) View.VISIBLE else View.GONE
        }

        // Movemos la card con el dedo del usuario
        itemView.findViewById<View>(R.id.cardProducto)?.translationX = swipeDistance
    }

    /**
     * A swipe is accepted only when the viewer is kitchen or bar and that area's order status is
     * "preparando"; any other role gets a null status here and is always refused.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        if (position == RecyclerView.NO_POSITION || position >= listaProductos.size) {
            return
        }

        // Validación estado comanda según rol
        val estadoComanda = when (rolUsuario) {
            "Cocina" -> dialog.comanda.estadoCocina?.lowercase()
            "Barra" -> dialog.comanda.estadoBarra?.lowercase()
            else -> null
        }

        if (estadoComanda != "preparando") {
            // Rebinding the row makes the swiped item reappear, since the item stays in the list
            // and no removal is reported.
            adapter.notifyItemChanged(position)
            Toast.makeText(dialog.requireContext(),
                "Primero debes marcar la comanda como PREPARANDO",
                Toast.LENGTH_SHORT
            ).show()
            dialog.swipeEnProceso = false
            return
        }

        // While another product's update is pending, the new swipe is simply undone by rebinding;
        // the flag is left as it is.
        if (dialog.swipeEnProceso) {
            adapter.notifyItemChanged(position)
            return
        }

        dialog.swipeEnProceso = true
        // The product and position are captured now because the listener runs only after the slide
        // and the Lottie animation have finished.
        val productoResumen = listaProductos[position]

        val itemView = viewHolder.itemView
        val animationView = itemView.findViewById<LottieAnimationView>(R.id.lottieCheck)
        val tvAccion = itemView.findViewById<TextView>(R.id.tvAccionListo)
        val cardProducto = itemView.findViewById<View>(R.id.cardProducto)
        val swipeBackground = itemView.findViewById<LinearLayout>(R.id.swipeBackground)
        val swipeFlecha = itemView.findViewById<ImageView>(R.id.ivFlechaSwipe)

        // Ocultar flecha
        swipeFlecha?.visibility = View.GONE

        // Mostrar textos
        animationView?.visibility = View.VISIBLE
        animationView?.bringToFront()
        tvAccion?.visibility = View.VISIBLE
        tvAccion?.text = "¡LISTO!"
        tvAccion?.bringToFront()

        swipeBackground?.setBackgroundColor(ContextCompat.getColor(dialog.requireContext(), R.color.white))

        // Animación fluida de deslizamiento
        cardProducto?.animate()
            ?.translationX(itemView.width.toFloat())
            ?.setDuration(200)
            ?.withEndAction {
                // Reproducir Lottie
                animationView?.playAnimation()
                // Old listeners are removed before adding the new one, so a reused row view's
                // animation triggers only this product's update.
                animationView?.removeAllAnimatorListeners()
                animationView?.addAnimatorListener(
                    SwipeAnimationEndListener(
                        dialog,
                        productoResumen,
                        rolUsuario,
                        adapter,
                        listaProductos,
                        this,
                        position
                    )
                )
            }
            ?.start()
    }

    /**
     * Skips the reset while a swipe is pending so the check animation is not hidden mid-play;
     * otherwise slides the last dragged row's card back to 0 and hides the check and label.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (dialog.swipeEnProceso) return // solo limpia si no se está reproduciendo Lottie
        if (viewHolder.adapterPosition == swipePosition) { // solo limpiar si es el item que realmente hizo swipe
            val itemView = viewHolder.itemView
            val cardProducto = itemView.findViewById<View>(R.id.cardProducto)
            val animationView = itemView.findViewById<LottieAnimationView>(R.id.lottieCheck)
            val tvAccion = itemView.findViewById<TextView>(R.id.tvAccionListo)

            // Retornar suavemente la card
            cardProducto?.animate()
                ?.translationX(0f)
                ?.setDuration(200)
                ?.withEndAction {
                    animationView?.visibility = View.GONE
                    tvAccion?.visibility = View.GONE
                }
                ?.start()

            swipePosition = RecyclerView.NO_POSITION
        }
    }

    /**
     * Half the row width counts as a completed swipe, which is below the 70% cap used when
     * drawing.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.5f
}
