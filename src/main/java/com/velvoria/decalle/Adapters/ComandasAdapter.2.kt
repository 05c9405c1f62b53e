package com.velvoria.decalle.Adapters

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Fragments.ComandasFragment
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.PrintHelper
import java.text.NumberFormat
import java.util.Locale

/**
 * Adapter for the comanda list. rolUsuario decides which progress bars, state buttons and totals
 * each row shows: "Cocina", "Barra", "Mesero", "Caja" or "Admin". A null or unknown role hides the
 * progress bars and every state button.
 */
class ComandasAdapter(
    private val comandas: MutableList<Comanda>,
    private val rolUsuario: String? = null,
    private val onComandaClick: (Comanda) -> Unit,
    private val permitirEliminar: Boolean = false,
    private var modoCompartir: Boolean = false,
    private var onComandaSeleccionada: ((Comanda) -> Unit)? = null,
    private val mostrarBotonWhatsApp: Boolean = true,
    private val onCompartirWhatsAppClick: ((Comanda) -> Unit)? = null,
    private val printHelper: PrintHelper? = null
) : RecyclerView.Adapter<ComandasAdapter.ComandaViewHolder>() {

    /**
     * Holds at most one running border animator per holder. Holders are recycled, so the next bind
     * of the same holder must find and cancel it. Otherwise an infinite animator keeps repainting
     * a row that now shows another comanda.
     */
    private val holderAnimators = mutableMapOf<ComandaViewHolder, ValueAnimator>()

    /**
     * Read only in share mode to decide each row's checked state and dimming. Lookups depend on
     * Comanda equality. onComandaSeleccionada handles the actual toggling.
     */
    private val comandasSeleccionadas = mutableSetOf<Comanda>()

    /**
     * Keyed by comanda id, not by holder, so the flag follows the comanda across rebinds. A
     * missing key counts as enabled.
     */
    private val clickDisabledMap = mutableMapOf<String, Boolean>()

    override fun onBindViewHolder(holder: ComandaViewHolder, position: Int) {
        val comanda = comandas[position]

        // 🔹 Botón WhatsApp
        holder.btnCompartirWhatsApp.visibility = if (mostrarBotonWhatsApp) View.VISIBLE else View.GONE
        // Does nothing when onCompartirWhatsAppClick is null, even though the button may still be
        // visible.
        holder.btnCompartirWhatsApp.setOnClickListener {
            onCompartirWhatsAppClick?.invoke(comanda)
        }

        // Chilean peso currency format, used for the total and each payment amount.
        val formatoPesos = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        val context = holder.itemView.context
        val tvEstado = holder.tvEstado

        // 🔹 Manejo de progresos
        val itemsCocina = comanda.productos.filter { it.areaPreparacion.equals("Cocina", ignoreCase = true) }
        val itemsBarra = comanda.productos.filter { it.areaPreparacion.equals("Barra", ignoreCase = true) }

        // Integer percentage of items marked "listo", multiplied before dividing so small ratios
        // don't truncate to 0. Example: 2 of 3 kitchen items → 200 / 3 = 66. An area with no items
        // gives 0, so the 100 check below never fires for it.
        val progresoCocina = if (itemsCocina.isEmpty()) 0 else
            itemsCocina.count { it.estadoCocina.equals("listo", ignoreCase = true) } * 100 / itemsCocina.size

        val progresoBarra = if (itemsBarra.isEmpty()) 0 else
            itemsBarra.count { it.estadoBarra.equals("listo", ignoreCase = true) } * 100 / itemsBarra.size

        // Runs on every bind. The comparison with "listo" keeps it from writing again once the
        // comanda-level state already matches. Item states are compared ignoring case; this
        // comparison is exact.
        if (progresoCocina == 100 && comanda.estadoCocina != "listo") {
            actualizarEstadoComanda(comanda, "estadoCocina", "listo")
        }
        if (progresoBarra == 100 && comanda.estadoBarra != "listo") {
            actualizarEstadoComanda(comanda, "estadoBarra", "listo")
        }

        // Cocina sees only the kitchen bar and Barra only the bar one. Mesero, Caja and Admin see
        // both. Each bar is shown only when the comanda has items for that area (tieneCocina /
        // tieneBarra).
        when (rolUsuario) {
            "Cocina" -> {
                if (comanda.tieneCocina) {
                    holder.progressCocina.visibility = View.VISIBLE
                    holder.tvProgressCocina.visibility = View.VISIBLE
                    holder.progressCocina.progress = progresoCocina
                    holder.tvProgressCocina.text = "Cocina: $progresoCocina%"
                } else {
                    holder.progressCocina.visibility = View.GONE
                    holder.tvProgressCocina.visibility = View.GONE
                }
                holder.progressBarra.visibility = View.GONE
                holder.tvProgressBarra.visibility = View.GONE
            }

            "Barra" -> {
                if (comanda.tieneBarra) {
                    holder.progressBarra.visibility = View.VISIBLE
                    holder.tvProgressBarra.visibility = View.VISIBLE
                    holder.progressBarra.progress = progresoBarra
                    holder.tvProgressBarra.text = "Barra: $progresoBarra%"
                } else {
                    holder.progressBarra.visibility = View.GONE
                    holder.tvProgressBarra.visibility = View.GONE
                }
                holder.progressCocina.visibility = View.GONE
                holder.tvProgressCocina.visibility = View.GONE
            }

            "Mesero", "Caja", "Admin" -> {
                if (comanda.tieneCocina) {
                    holder.progressCocina.visibility = View.VISIBLE
                    holder.tvProgressCocina.visibility = View.VISIBLE
                    holder.progressCocina.progress = progresoCocina
                    holder.tvProgressCocina.text = "Cocina: $progresoCocina%"
                } else {
                    holder.progressCocina.visibility = View.GONE
                    holder.tvProgressCocina.visibility = View.GONE
                }

                if (comanda.tieneBarra) {
                    holder.progressBarra.visibility = View.VISIBLE
                    holder.tvProgressBarra.visibility = View.VISIBLE
                    holder.progressBarra.progress = progresoBarra
                    holder.tvProgressBarra.text = "Barra: $progresoBarra%"
                } else {
                    holder.progressBarra.visibility = View.GONE
                    holder.tvProgressBarra.visibility = View.GONE
                }
            }

            else -> {
                holder.progressCocina.visibility = View.GONE
                holder.tvProgressCocina.visibility = View.GONE
                holder.progressBarra.visibility = View.GONE
                holder.tvProgressBarra.visibility = View.GONE
            }
        }

        // 🔹 Datos básicos
        holder.tvNumero.text = "N: ${comanda.numero}"
        // A null or blank timestamp shows "No disponible" instead of an empty label.
        holder.tvFecha.text = "Entrada: ${if (!comanda.fechaHora.isNullOrBlank()) comanda.fechaHora else "No disponible"}"

        val totalTexto = "Salida: ${if (!comanda.fechaEntregada.isNullOrBlank()) comanda.fechaEntregada else "No disponible"}"
        holder.tvFechaEntrega.text = totalTexto

        // Rounded with redondearADecena before formatting, the same as each payment amount below.
        val total = redondearADecena(comanda.total)
        // Hidden only for Cocina and Barra. A null role still shows the total.
        holder.tvTotal.visibility = if (rolUsuario !in listOf("Cocina", "Barra")) View.VISIBLE else View.GONE
        if (holder.tvTotal.visibility == View.VISIBLE) {
            holder.tvTotal.text = "Total: ${formatoPesos.format(total)}"
        }

        // Replaced below in both branches of comanda.llevar, so this text is never what the row
        // ends up showing.
        holder.tvCanalPorcentaje.text = "Canal: ${comanda.canal}"

        holder.tvMesero?.let { tvMesero ->
            tvMesero.text = when (comanda.rolUsuario) {
                "Mesero" -> "Mesero: ${comanda.meseroNombre ?: "N/A"}"
                "Caja" -> "Caja: ${comanda.meseroNombre ?: "N/A"}"
                else -> "Caja: ${comanda.meseroNombre ?: "N/A"}"
            }
        }

        // 🔹 Cliente / Origen o Mesa
        holder.tvCliente?.let { tvCliente ->
            tvCliente.text = "Cliente: ${comanda.cliente ?: "N/A"}"
        }

        // Also replaced below: takeaway rows show the canal as "Entrega", others show the table.
        holder.tvOrigen.text = "Mesa: ${comanda.mesa ?: "No definida"}"

        if (comanda.llevar) {
            holder.tvCanalPorcentaje.text = "\uD83D\uDECD Para llevar"
            holder.tvCanalPorcentaje.setBackgroundResource(R.drawable.bg_llevar_badge)
            holder.tvCanalPorcentaje.setTextColor(ContextCompat.getColor(context, android.R.color.white))

            holder.tvOrigen.text = "Entrega: ${comanda.canal ?: "No definida"}"
        } else {
            holder.tvCanalPorcentaje.text = "\uD83C\uDF7D\uFE0F Para servir"
            holder.tvCanalPorcentaje.setBackgroundResource(R.drawable.bg_local_badge)
            holder.tvCanalPorcentaje.setTextColor(ContextCompat.getColor(context, android.R.color.white))

            holder.tvOrigen.text = "Mesa: ${comanda.mesa ?: "No definida"}"
        }


        // 🔹 Métodos de pago
        if (comanda.metodoPago.isNotEmpty()) {
            holder.tvMetodoPago.visibility = View.VISIBLE
            // Each entry becomes "Method: amount". The first letter is upper-cased and the amount
            // is rounded and formatted in pesos, e.g. "efectivo" → "Efectivo: " followed by the
            // formatted amount. Entries are joined with ", ".
            val detallePagos = comanda.metodoPago.entries.joinToString(", ") { (metodo, monto) ->
                val montoRedondeado = redondearADecena(monto.toDouble())
                "${metodo.replaceFirstChar { it.uppercase() }}: ${formatoPesos.format(montoRedondeado)}"
            }
            holder.tvMetodoPago.text = "Método pago: $detallePagos"
        } else {
            holder.tvMetodoPago.visibility = View.GONE
        }

        // A pending transfer dims the row and disables the item view. In share mode, the alpha set
        // further down replaces this dimming.
        if (comanda.estadoTransferencia == "pendiente") {
            holder.itemView.alpha = 0.5f
            holder.itemView.isEnabled = false
        } else {
            holder.itemView.alpha = 1.0f
            holder.itemView.isEnabled = true
        }

        // 🔹 Nota con animación
        val notaTexto = obtenerNotaSegunRol(comanda)
        // Flashes the note card from red to white and back once: 800 ms each way, about 1.6 s in
        // total. Text is white during the first half of the fraction and black after. This
        // animator is not kept in holderAnimators, so it is not cancelled on rebind; it just ends
        // on its own.
        if (notaTexto.isNotEmpty()) {
            holder.tvNota.text = notaTexto
            holder.cardNota.visibility = View.VISIBLE
            val colorRojo = ContextCompat.getColor(holder.itemView.context, R.color.rojo)
            val colorBlanco = ContextCompat.getColor(holder.itemView.context, android.R.color.white)
            val animator = ValueAnimator.ofObject(ArgbEvaluator(), colorRojo, colorBlanco)
            animator.duration = 800
            animator.repeatCount = 1
            animator.repeatMode = ValueAnimator.REVERSE
            animator.addUpdateListener { anim ->
                val color = anim.animatedValue as Int
                holder.cardNota.setCardBackgroundColor(color)
                if (anim.animatedFraction < 0.5f) {
                    holder.tvNota.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
                } else {
                    holder.tvNota.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.black))
                }
            }
            animator.start()
        } else {
            holder.tvNota.text = ""
            holder.cardNota.visibility = View.GONE
        }

        // 🔹 Animación del borde
        holderAnimators[holder]?.cancel()
        holderAnimators.remove(holder)
        holder.lottieAnimation.cancelAnimation()
        holder.lottieAnimation.visibility = View.GONE
        holder.itemView.background = null

        holder.btnPreparando.visibility = View.GONE
        holder.btnListo.visibility = View.GONE
        holder.btnEntregado.visibility = View.GONE
        holder.btnPagado.visibility = View.GONE
        // Hidden here even if set visible above. Only the "pagado" branch shows it again.
        holder.tvMetodoPago.visibility = View.GONE
        holder.btnPropina.visibility = View.GONE

        // Cocina and Barra follow their own area state and fall back to the general state when
        // that is null. Every other role uses the general state.
        val estado = when (rolUsuario) {
            "Cocina" -> comanda.estadoCocina ?: comanda.estado
            "Barra" -> comanda.estadoBarra ?: comanda.estado
            else -> comanda.estado
        }

        // Se evalúa una sola vez al enlazar; los listeners usan este mismo valor
        val controlaTodo = cajaControlaTodo()
        // Caja changes states itself only when cajaControlaTodo() held at bind time.
        val soyCajaControla = rolUsuario == "Caja" && controlaTodo
        // Entregado is offered to Caja and Mesero. Pagado and Propina (next flag) only to Caja.
        val mostrarBotonesCaja = rolUsuario == "Caja" || rolUsuario == "Mesero"
        val mostrarBotonesCajaFinal = rolUsuario == "Caja"

        // Matched in lower case. Any other value falls to else, which leaves the row with no
        // border, no animation and no state buttons.
        when (estado.lowercase()) {
            "preparando" -> {
                // Each branch mutates the label background before tinting, so the tint stays on
                // this view and doesn't spread to other views sharing the same drawable.
                tvEstado.text = "Preparando"
                (tvEstado.background)?.mutate()?.let { mutado ->
                    val wrapped = DrawableCompat.wrap(mutado)
                    DrawableCompat.setTint(
                        wrapped,
                        ContextCompat.getColor(context, R.color.orange)
                    )
                    tvEstado.background = wrapped
                }

                // Mutated so the animated tint on this row doesn't change other rows using
                // comanda_naranja. When the resource is missing, the drawable is null and the
                // update listener receives null.
                val drawable = ContextCompat.getDrawable(context, R.drawable.comanda_naranja)?.mutate()
                holder.itemView.background = drawable

                // Loops orange ↔ white, 1 s each way, forever. It is stored in holderAnimators
                // right after starting so the next bind of this holder cancels it.
                val animation = ValueAnimator.ofArgb(
                    ContextCompat.getColor(context, R.color.orange),
                    ContextCompat.getColor(context, android.R.color.white)
                )
                animation.duration = 1000
                animation.repeatMode = ValueAnimator.REVERSE
                animation.repeatCount = ValueAnimator.INFINITE
                animation.addUpdateListener { pintarAnimacionPreparando(drawable, holder, it) }
                animation.start()
                holderAnimators[holder] = animation

                holder.lottieAnimation.visibility = View.VISIBLE
                holder.lottieAnimation.setAnimation(R.raw.preparando)
                holder.lottieAnimation.repeatCount = LottieDrawable.INFINITE
                holder.lottieAnimation.playAnimation()

                holder.btnPreparando.visibility = View.GONE
                // Listo is offered by Cocina, Barra, or Caja when it controls everything.
                holder.btnListo.visibility = if (rolUsuario in listOf("Cocina", "Barra") || soyCajaControla) View.VISIBLE else View.GONE
                holder.btnEntregado.visibility = View.GONE
                holder.btnPagado.visibility = View.GONE
                holder.tvMetodoPago.visibility = View.GONE
                holder.btnPropina.visibility = View.GONE
            }

            "pagado" -> {
                tvEstado.text = "Pagado"
                (tvEstado.background)?.mutate()?.let { mutado ->
                    val wrapped = DrawableCompat.wrap(mutado)
                    DrawableCompat.setTint(
                        wrapped,
                        ContextCompat.getColor(context, R.color.green_dark)
                    )
                    tvEstado.background = wrapped
                }

                holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.btn_green_dark_rounded)
                holder.lottieAnimation.visibility = View.GONE
                holder.btnPreparando.visibility = View.GONE
                holder.btnListo.visibility = View.GONE
                holder.btnEntregado.visibility = View.GONE
                holder.btnPagado.visibility = View.GONE
                holder.btnPropina.visibility = View.GONE
                holder.tvMetodoPago.visibility = View.VISIBLE
            }

            "entregado" -> {
                tvEstado.text = "Entregado"
                (tvEstado.background)?.mutate()?.let { mutado ->
                    val wrapped = DrawableCompat.wrap(mutado)
                    DrawableCompat.setTint(
                        wrapped,
                        ContextCompat.getColor(context, R.color.green_dark)
                    )
                    tvEstado.background = wrapped
                }

                holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.btn_green_dark_rounded)
                holder.lottieAnimation.visibility = View.GONE
                holder.btnPreparando.visibility = View.GONE
                holder.btnListo.visibility = View.GONE
                holder.btnEntregado.visibility = View.GONE
                // Once delivered, only Caja can charge it or add a tip.
                holder.btnPagado.visibility = if (mostrarBotonesCajaFinal) View.VISIBLE else View.GONE
                holder.btnPropina.visibility = if (mostrarBotonesCajaFinal) View.VISIBLE else View.GONE
                holder.tvMetodoPago.visibility = View.GONE
            }

            "listo" -> {
                tvEstado.text = "Listo"
                (tvEstado.background)?.mutate()?.let { mutado ->
                    val wrapped = DrawableCompat.wrap(mutado)
                    DrawableCompat.setTint(
                        wrapped,
                        ContextCompat.getColor(context, R.color.green_dark)
                    )
                    tvEstado.background = wrapped
                }

                holder.lottieAnimation.visibility = View.VISIBLE
                holder.lottieAnimation.setAnimation(R.raw.animationcheck)
                holder.lottieAnimation.playAnimation()
                holder.lottieAnimation.repeatCount = LottieDrawable.INFINITE
                holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.btn_green_dark_rounded)

                holder.btnPreparando.visibility = View.GONE
                holder.btnListo.visibility = View.GONE
                holder.btnPropina.visibility = View.GONE
                // Caja and Mesero mark a ready comanda as delivered.
                holder.btnEntregado.visibility = if (mostrarBotonesCaja) View.VISIBLE else View.GONE
                holder.btnPagado.visibility = View.GONE
                holder.tvMetodoPago.visibility = View.GONE
            }
            "pendiente" -> {
                tvEstado.text = "Pendiente"
                (tvEstado.background)?.mutate()?.let { mutado ->
                    val wrapped = DrawableCompat.wrap(mutado)
                    DrawableCompat.setTint(
                        wrapped,
                        ContextCompat.getColor(context, R.color.rojo)
                    )
                    tvEstado.background = wrapped
                }

                val drawable = ContextCompat.getDrawable(context, R.drawable.comanda_roja)?.mutate()
                holder.itemView.background = drawable

                // Same looping pattern as "preparando", red ↔ white, and registered for
                // cancellation the same way.
                val animation = ValueAnimator.ofArgb(
                    ContextCompat.getColor(context, R.color.rojo),
                    ContextCompat.getColor(context, android.R.color.white)
                )
                animation.duration = 1000
                animation.repeatMode = ValueAnimator.REVERSE
                animation.repeatCount = ValueAnimator.INFINITE
                animation.addUpdateListener { pintarAnimacionPendiente(drawable, holder, it) }
                animation.start()
                holderAnimators[holder] = animation

                holder.lottieAnimation.visibility = View.VISIBLE
                holder.lottieAnimation.setAnimation(R.raw.pendiente)
                holder.lottieAnimation.playAnimation()
                holder.lottieAnimation.repeatCount = LottieDrawable.INFINITE

                holder.btnListo.visibility = View.GONE
                // From pending, the next step offered is Preparando, for the same roles that can
                // mark Listo.
                holder.btnPreparando.visibility = if (rolUsuario in listOf("Cocina", "Barra") || soyCajaControla) View.VISIBLE else View.GONE

                holder.btnEntregado.visibility = View.GONE
                holder.btnPagado.visibility = View.GONE
                holder.tvMetodoPago.visibility = View.GONE
                holder.btnPropina.visibility = View.GONE
            }

            else -> {
                holder.itemView.background = null
                holder.lottieAnimation.visibility = View.GONE
                holder.btnPreparando.visibility = View.GONE
                holder.btnListo.visibility = View.GONE
                holder.btnEntregado.visibility = View.GONE
                holder.btnPagado.visibility = View.GONE
                holder.btnPropina.visibility = View.GONE
                holder.tvMetodoPago.visibility = View.GONE
            }
        }

        // 🔹 Etiquetas de estado Cocina/Barra
        if (rolUsuario in listOf("Cocina", "Barra")) {
            holder.tvEstadoCocina.visibility = View.GONE
            holder.tvEstadoBarra.visibility = View.GONE
        } else {
            if (!comanda.estadoCocina.isNullOrEmpty()) {
                holder.tvEstadoCocina.visibility = View.GONE
                holder.tvEstadoCocina.text = when (comanda.estadoCocina) {
                    "preparando" -> "Cocina: Preparando"
                    "listo" -> "Cocina: Listo"
                    "pendiente" -> "Cocina: Pendiente"
                    else -> "Cocina: ${comanda.estadoCocina}"
                }
                val colorBgCocina = when (comanda.estadoCocina) {
                    "preparando" -> ContextCompat.getColor(context, R.color.orange)
                    "listo" -> ContextCompat.getColor(context, R.color.green_dark)
                    "pendiente" -> ContextCompat.getColor(context, R.color.rojo)
                    else -> ContextCompat.getColor(context, R.color.gray)
                }
                // Dereferences the label background without a null check, so the layout must give
                // tvEstadoCocina a background. The same applies to tvEstadoBarra below.
                holder.tvEstadoCocina.background.mutate().setTint(colorBgCocina)
            } else {
                holder.tvEstadoCocina.visibility = View.GONE
            }

            if (!comanda.estadoBarra.isNullOrEmpty()) {
                holder.tvEstadoBarra.visibility = View.GONE
                holder.tvEstadoBarra.text = when (comanda.estadoBarra) {
                    "preparando" -> "Barra: Preparando"
                    "listo" -> "Barra: Listo"
                    "pendiente" -> "Barra: Pendiente"
                    else -> "Barra: ${comanda.estadoBarra}"
                }
                val colorBgBarra = when (comanda.estadoBarra) {
                    "preparando" -> ContextCompat.getColor(context, R.color.orange)
                    "listo" -> ContextCompat.getColor(context, R.color.green_dark)
                    "pendiente" -> ContextCompat.getColor(context, R.color.rojo)
                    else -> ContextCompat.getColor(context, R.color.gray)
                }
                holder.tvEstadoBarra.background.mutate().setTint(colorBgBarra)
            } else {
                holder.tvEstadoBarra.visibility = View.GONE
            }
        }

        // 🔹 Listeners
        holder.btnPreparando.setOnClickListener {
            // The flag is set and cleared inside the same click. A second tap is ignored only
            // while the flag is still set.
            if (clickDisabledMap[comanda.id] == true) return@setOnClickListener
            clickDisabledMap[comanda.id] = true
            // Mesero, Admin and other roles fall through with no update. Caja updates the general
            // state only if controlaTodo held at bind time.
            when (rolUsuario) {
                "Cocina" -> actualizarEstadoComanda(comanda, "estadoCocina", "preparando")
                "Barra" -> actualizarEstadoComanda(comanda, "estadoBarra", "preparando")
                "Caja" -> {
                    if (controlaTodo) {
                        actualizarEstadoComanda(comanda, "estado", "preparando")
                    }
                }
            }
            clickDisabledMap[comanda.id] = false
        }

        holder.btnListo.setOnClickListener {
            if (clickDisabledMap[comanda.id] == true) return@setOnClickListener
            clickDisabledMap[comanda.id] = true
            when (rolUsuario) {
                "Cocina" -> actualizarEstadoComanda(comanda, "estadoCocina", "listo")
                "Barra" -> actualizarEstadoComanda(comanda, "estadoBarra", "listo")
                "Caja" -> {
                    if (controlaTodo) {
                        actualizarEstadoComanda(comanda, "estado", "listo")
                    }
                }
            }
            clickDisabledMap[comanda.id] = false
        }

        holder.btnEntregado.setOnClickListener {
            if (clickDisabledMap[comanda.id] == true) return@setOnClickListener
            clickDisabledMap[comanda.id] = true
            // Only Caja and Mesero change the state. For other roles the click just toggles the
            // flag.
            if (rolUsuario == "Caja" || rolUsuario == "Mesero") {
                actualizarEstadoComanda(comanda, "estado", "entregado")
            }
            clickDisabledMap[comanda.id] = false
        }

        // 🔹 Botón Propina
        holder.btnPropina.setOnClickListener {
            // Only Caja. The flag set here is not cleared in this listener.
            if (rolUsuario != "Caja" || clickDisabledMap[comanda.id] == true) return@setOnClickListener
            clickDisabledMap[comanda.id] = true
            mostrarDialogoPropina(holder.itemView, comanda) { comandaActualizada ->
                val activity = context as? FragmentActivity ?: return@mostrarDialogoPropina
                val fragment =
                    activity.supportFragmentManager.findFragmentById(R.id.contenedorFragmento) as? ComandasFragment
                fragment?.mostrarPreviewTicket(activity, comandaActualizada) { }
            }
        }


        // 🔹 Botón Pagado: valida si se puede cobrar antes de elegir el método de pago
        holder.btnPagado.setOnClickListener {
            // The flag is set only after validarSiPuedeCobrar lets the charge proceed. It is
            // cleared when the payment dialog's callback runs.
            if (rolUsuario != "Caja" || clickDisabledMap[comanda.id] == true) return@setOnClickListener

            validarSiPuedeCobrar(holder.itemView.context) {
                clickDisabledMap[comanda.id] = true
                mostrarDialogoMetodoPago(holder.itemView, comanda) {
                    clickDisabledMap[comanda.id] = false
                }
            }
        }

        // 🔹 Botón Imprimir
        holder.btnImprimir?.let { btnImprimir ->
            if (rolUsuario.equals("caja", ignoreCase = true)) {
                btnImprimir.visibility = View.VISIBLE
                btnImprimir.setOnClickListener {
                    // With no printHelper, the button is shown but a click does nothing.
                    printHelper?.mostrarPreviewTicket(comanda) { impreso ->
                        if (impreso) {
                            Toast.makeText(context, "✅ Ticket impreso", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, "❌ Error al imprimir", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } else {
                btnImprimir.visibility = View.GONE
            }
        }

        // 🔹 Modo compartir
        if (modoCompartir) {
            // Selected rows are dimmed to 0.5. This replaces any alpha set earlier for a pending
            // transfer.
            val seleccionada = comandasSeleccionadas.contains(comanda)
            Log.d("COMPARTIR_DEBUG", "Comanda ${comanda.numero} seleccionada: $seleccionada")

            // Efecto visual de selección
            holder.itemView.alpha = if (seleccionada) 0.5f else 1.0f

            holder.checkBox.visibility = View.VISIBLE
            holder.checkBox.isChecked = seleccionada
            holder.checkBox.isEnabled = true
            holder.checkBox.alpha = 1.0f
            // Jumps the checkbox drawable straight to its current state, so a recycled row shows
            // the new checked value at once.
            holder.checkBox.apply {
                // Forzar actualización visual
                jumpDrawablesToCurrentState()
            }


            holder.checkBox.setOnClickListener {
                // Pressed state is toggled around the callback only for the visual effect. The
                // selection change itself happens in onComandaSeleccionada.
                it.isPressed = true // forzar estado visual
                Log.d("COMPARTIR_DEBUG", "Click en checkbox de comanda ${comanda.numero}")
                onComandaSeleccionada?.invoke(comanda)
                it.isPressed = false
            }

            // In share mode, a tap anywhere on the row toggles selection instead of opening the
            // comanda.
            holder.itemView.setOnClickListener {
                Log.d("COMPARTIR_DEBUG", "Click en item de comanda ${comanda.numero}")
                onComandaSeleccionada?.invoke(comanda)
            }
        } else {
            // Restaurar estilo normal
            holder.itemView.alpha = 1.0f
            holder.checkBox.visibility = View.GONE
            // Cleared so a recycled holder doesn't keep the share-mode checkbox handler.
            holder.checkBox.setOnClickListener(null)
            holder.itemView.setOnClickListener {
                onComandaClick(comanda)
            }
        }

        // ---- Click normal
        holder.itemView.findViewById<LinearLayout>(R.id.layoutItemComanda).setOnClickListener {
            onComandaClick(comanda)
        }

        // ---- Opciones (editar / eliminar / agregar)
        holder.itemView.findViewById<LinearLayout>(R.id.layoutItemComanda).setOnLongClickListener {
            // Returning false when neither option applies leaves the long press unconsumed.
            when {
                rolUsuario == "Mesero" -> {
                    // Accept stores comandaEditarId in the "session" preferences and switches the
                    // bottom navigation to nav_comanda. The cast to FragmentActivity throws if the
                    // context is not one.
                    val dialog = CustomDialog(
                        context = holder.itemView.context,
                        title = "Comanda #${comanda.numero}",
                        message = "¿Deseas agregar más productos?",
                        onAccept = {
                            val activity = holder.itemView.context as FragmentActivity
                            val sharedPref = activity.getSharedPreferences("session", Context.MODE_PRIVATE)
                            Log.d("AGREGAR", "ID=${comanda.id}")
                            Log.d("AGREGAR", "NUMERO=${comanda.numero}")
                            sharedPref.edit().putString("comandaEditarId", comanda.id).apply()

                            val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
                            bottomNav.selectedItemId = R.id.nav_comanda
                        },
                        onCancel = { /* no se muestra */ }
                    )

                    // Dialog buttons are looked up only once it is shown. Safe calls skip any the
                    // layout lacks. Cancel is hidden, so the dialog closes through btnCerrar.
                    dialog.setOnShowListener {
                        val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                        val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
                        val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)
                        val btnCerrar = dialog.findViewById<ImageView>(R.id.btnCerrar)

                        btnAccept?.text = "Agregar"
                        btnCancel?.text = "Cancelar"
                        btnCancel?.visibility = View.GONE
                        btnCerrar?.visibility = View.VISIBLE
                        btnOpcional?.visibility = View.GONE
                    }

                    dialog.show()
                    true
                }
                permitirEliminar -> {
                    // Accept opens the comanda for editing, the same way as the Mesero branch.
                    // Cancel deletes it through eliminarComanda. configurarDialogoEliminar adjusts
                    // the buttons once shown.
                    CustomDialog(
                        context = holder.itemView.context,
                        title = "Opciones Comanda #${comanda.numero}",
                        message = "¿Qué deseas hacer?",
                        onAccept = {
                            val activity = holder.itemView.context as FragmentActivity
                            val sharedPref = activity.getSharedPreferences("session", Context.MODE_PRIVATE)
                            Log.d("EDITAR", "ID=${comanda.id}")
                            Log.d("EDITAR", "NUMERO=${comanda.numero}")
                            sharedPref.edit().putString("comandaEditarId", comanda.id).apply()

                            val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
                            bottomNav.selectedItemId = R.id.nav_comanda
                        },
                        onCancel = { eliminarComanda(holder, comanda) }
                    ).apply {
                        setOnShowListener {
                            configurarDialogoEliminar(this, context, holder, comanda, it)
                        }
                        show()
                    }
                    true
                }
                else -> false
            }
        }

        // 🔹 Miniaturas
        holder.layoutMiniaturas.removeAllViews()
        val context2 = context
        // The container is cleared first, since a recycled holder would otherwise keep adding
        // thumbnails to those of its previous comanda.
        comanda.productos.forEach { producto ->
            val imageView = ShapeableImageView(context2)
            // 80 × 80 with 8 horizontal margins, in pixels rather than dp, so the real size varies
            // with screen density.
            val params = LinearLayout.LayoutParams(80, 80)
            params.setMargins(8, 0, 8, 0)
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.shapeAppearanceModel = ShapeAppearanceModel()
                .toBuilder()
                .setAllCornerSizes(12f)
                .build()
            imageView.strokeColor = ContextCompat.getColorStateList(context2, R.color.black)
            imageView.strokeWidth = 3f

            // The same drawable is used while loading and when the image fails to load.
            Glide.with(context2)
                .load(producto.imagenUrl)
                .placeholder(R.drawable.imagen_chat_falla)
                .error(R.drawable.imagen_chat_falla)
                .into(imageView)

            holder.layoutMiniaturas.addView(imageView)
        }
    }

}
