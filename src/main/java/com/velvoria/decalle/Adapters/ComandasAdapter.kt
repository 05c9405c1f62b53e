package com.velvoria.decalle.Adapters

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.animation.ValueAnimator
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DatabaseReference
import com.velvoria.decalle.Fragments.ProductosFragment
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.PrintHelper
import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Fragments.ComandasFragment
import com.velvoria.decalle.Modelos.NotificacionCliente
import com.velvoria.decalle.Modelos.Producto
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The adapter works on the caller's comandas list directly: eliminarComanda removes from it, so
 * the caller sees the removal too. rolUsuario is fixed for the adapter's life and picks which
 * progress bars, buttons and alert listeners apply. meseroIdDelUsuarioActual is written as
 * meseroId when Caja records a payment and as meseroAtendio when a client call is answered.
 * modoCompartir and onComandaSeleccionada change only through setModoCompartir, and with a null
 * printHelper the print button does nothing.
 */
class ComandasAdapter(
    private val context: Context,
    private val comandas: MutableList<Comanda>,
    private val meseroIdDelUsuarioActual: String,
    private val fragmento: ProductosFragment? = null,
    private val rolUsuario: String,
    internal val onEstadoCambiado: (comandaId: String, nuevoEstado: String) -> Unit,
    private val onComandaClick: (Comanda) -> Unit,
    private var onComandaLongPress: ((View, Comanda) -> Unit)? = null,
    private val permitirEliminar: Boolean = true,
    private var modoCompartir: Boolean = false,
    private var onComandaSeleccionada: ((Comanda) -> Unit)? = null,
    private val mostrarBotonWhatsApp: Boolean = true,
    private val onCompartirWhatsAppClick: ((Comanda) -> Unit)? = null,
    private val printHelper: PrintHelper? = null
) : RecyclerView.Adapter<ComandasAdapter.ComandaViewHolder>() {

    // CONTROL DE ESTADO DEL FRAGMENT
    private fun isFragmentSafe(): Boolean {
        // True only when fragmento is present and every lifecycle check holds at once: attached,
        // not being removed, not detached, with a view and a context. A null fragmento fails the
        // first check, which is why the later requireContext call can assert non-null.
        return fragmento != null &&
                fragmento.isAdded &&
                !fragmento.isRemoving &&
                !fragmento.isDetached &&
                fragmento.view != null &&
                fragmento.context != null
    }

    /**
     * Only a FragmentActivity context can pass; an application or service context always returns
     * false here.
     */
    private fun isActivitySafe(): Boolean {
        return context is FragmentActivity &&
                !context.isFinishing &&
                !context.isDestroyed
    }

    // showDialogSafe con protección de lifecycle
    private fun showDialogSafe(dialogBuilder: (AlertDialog.Builder) -> Unit) {
        // A dialog goes ahead if either the fragment or the activity is usable; it is skipped,
        // with a warning, only when both fail.
        if (!isFragmentSafe() && !isActivitySafe()) {
            Log.w("COMANDAS_ADAPTER", "Context not safe, skipping dialog")
            return
        }

        try {
            // The fragment's context is preferred while the fragment still passes its checks;
            // otherwise the adapter's context is used, which at this point has passed
            // isActivitySafe.
            val currentContext = if (isFragmentSafe()) fragmento!!.requireContext() else context
            val builder = AlertDialog.Builder(currentContext)
            dialogBuilder(builder)
            builder.create().show()
        } catch (e: WindowManager.BadTokenException) {
            // A BadTokenException arises when the window the dialog would attach to is no longer
            // valid; it and any other exception are only logged, so the caller gets no signal that
            // the dialog was not shown.
            Log.e("COMANDAS_ADAPTER", "BadTokenException: ${e.message}")
        } catch (e: Exception) {
            Log.e("COMANDAS_ADAPTER", "Error showing dialog: ${e.message}")
        }
    }

    // HELPER para operaciones seguras
    private fun safeAction(action: () -> Unit) {
        // Same gate as showDialogSafe; any exception thrown by action is logged and swallowed, so
        // a half-finished action leaves no trace beyond the log.
        if (!isFragmentSafe() && !isActivitySafe()) return

        try {
            action()
        } catch (e: Exception) {
            Log.e("COMANDAS_ADAPTER", "Error in safe action: ${e.message}")
        }
    }


    /**
     * Switching the mode always drops the current selection and rebinds every card, because each
     * card's checkbox visibility and click routing depend on modoCompartir.
     */
    fun setModoCompartir(activo: Boolean, onSeleccion: ((Comanda) -> Unit)?) {
        modoCompartir = activo
        onComandaSeleccionada = onSeleccion
        comandasSeleccionadas.clear()
        notifyDataSetChanged()
    }

    /**
     * The adapter never toggles selection itself: the owner passes the full set after handling
     * onComandaSeleccionada, and the rebind checks each card with contains, which relies on
     * Comanda's equals.
     */
    fun actualizarSeleccionadas(seleccionadas: Set<Comanda>) {
        comandasSeleccionadas.clear()
        comandasSeleccionadas.addAll(seleccionadas)
        notifyDataSetChanged()
    }

    // PROPIEDADES ESPECÍFICAS
    private val clickDisabledMap = mutableMapOf<String, Boolean>()
    /**
     * Comanda-id keyed animators; limpiarAnimaciones cancels all of them and
     * limpiarAnimacionesNoVisibles those whose id has left the list. clickDisabledMap, just above,
     * holds a per-comanda-id flag that the button handlers test with == true, so a missing key
     * counts as not blocked.
     */
    private val animatorsMap = mutableMapOf<String, ValueAnimator>()
    /**
     * Open kitchen alert dialogs by comanda id. An entry means the dialog is already on screen,
     * which is how the listeners avoid stacking a second dialog for the same comanda;
     * detenerAlerta removes the entry and stops mediaPlayerGlobal once the map is empty.
     */
    private val alertasActivas = mutableMapOf<String, AlertDialog>()
    /**
     * Bar counterpart of alertasActivas, emptied by detenerAlertaBarra. On one adapter only one of
     * the two maps fills, since the kitchen and bar listeners each run only for their own
     * rolUsuario.
     */
    private val alertasActivasBarra = mutableMapOf<String, AlertDialog>()
    /**
     * Keyed by view holder, not by comanda, because the same holder is rebound to other comandas:
     * each bind cancels the holder's previous pulse before deciding whether to start a new one.
     */
    private val holderAnimators = mutableMapOf<ComandaViewHolder, ValueAnimator>()
    /**
     * Shared by two kinds of waiter alert: comanda status alerts keyed by comanda id and client
     * calls keyed by notification id. Both use mediaPlayerMesero, which is stopped only when this
     * map becomes empty.
     */
    private val alertasMeseroActivas = HashMap<String, AlertDialog>()
    /**
     * Current share-mode selection, replaced wholesale by actualizarSeleccionadas and cleared by
     * setModoCompartir.
     */
    private val comandasSeleccionadas = mutableSetOf<Comanda>()

    // Mapas para rastrear cambios de estado
    private val estadosCocinaPrevios = mutableMapOf<String, String>()
    /**
     * Together with estadosCocinaPrevios, holds the last kitchen and bar state seen per comanda id
     * for detectarAreaPorCambio; a comanda with no entry is treated as having been "pendiente".
     */
    private val estadosBarraPrevios = mutableMapOf<String, String>()

    // MediaPlayers para sonidos
    private var mediaPlayerGlobal: MediaPlayer? = null
    /**
     * mediaPlayerGlobal loops the alert sound for kitchen and bar dialogs, this one for waiter and
     * client dialogs. Each is created by the first alert of its kind and released when its dialog
     * map empties, so a null value means no sound of that kind is playing.
     */
    private var mediaPlayerMesero: MediaPlayer? = null

    // VARIABLES PARA ALERTAS
    private var alertaMesero = false
    /**
     * Both prefs and negocioActual are set in init. negocioActual is read once, as "" when the key
     * is absent, and every Firebase path built from this field keeps that value for the adapter's
     * life; the tip dialog's direct field writes and validarSiPuedeCobrar read negocioActual from
     * the preferences again instead.
     */
    private lateinit var prefs: SharedPreferences
    private var negocioActual: String
    /**
     * Each listener is kept with the reference it was attached to, because removeEventListener
     * must be called on that same reference; the escuchar methods remove the old pair before
     * attaching a new one, and removeFirebaseListeners clears both.
     */
    private var alertasMeseroListener: ChildEventListener? = null
    private var meseroRef: DatabaseReference? = null

    private var alertasBarraListener: ChildEventListener? = null
    private var barraRef: DatabaseReference? = null

    private var alertasCocinaListener: ChildEventListener? = null
    private var cocinaRef: DatabaseReference? = null

    private var alertasClienteListener: ChildEventListener? = null
    private var clienteRef: DatabaseReference? = null

    init {
        // "session" is the same preferences file this class later reads for rutMesero, rolUsuario
        // and nombreUsuario and writes comandaEditarId into.
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
        negocioActual = prefs.getString("negocioActual", "") ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComandaViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the root's layout params apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comanda, parent, false)
        return ComandaViewHolder(view)
    }

    /**
     * Holders are reused, so every view whose look depends on the comanda must be set again here;
     * anything a branch leaves alone keeps the previous comanda's state. Order matters: later
     * blocks overwrite earlier ones for tvCanalPorcentaje, tvOrigen, the visibility of
     * tvMetodoPago and the item's alpha and click listener.
     */
    override fun onBindViewHolder(holder: ComandaViewHolder, position: Int) {
        val comanda = comandas[position]

        // 🔹 Botón WhatsApp
        holder.btnCompartirWhatsApp.visibility = if (mostrarBotonWhatsApp) View.VISIBLE else View.GONE
        // The click listener captures this bind's comanda, so a recycled holder gets a new
        // listener on each bind instead of keeping one for an earlier comanda.
        holder.btnCompartirWhatsApp.setOnClickListener {
            onCompartirWhatsAppClick?.invoke(comanda)
        }

        // es-CL currency format, built on each bind; amounts are rounded to tens before it is
        // applied.
        val formatoPesos = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        // From here on context means the item view's context, shadowing the adapter's constructor
        // parameter inside this method.
        val context = holder.itemView.context
        val tvEstado = holder.tvEstado

        // 🔹 Manejo de progresos
        val itemsCocina = comanda.productos.filter { it.areaPreparacion.equals("Cocina", ignoreCase = true) }
        // Products are split by areaPreparacion, compared without case; a product in any other
        // area counts toward neither progress bar.
        val itemsBarra = comanda.productos.filter { it.areaPreparacion.equals("Barra", ignoreCase = true) }

        // Integer percent, truncated: with 3 kitchen products of which 2 have estadoCocina
        // "listo", 2 * 100 / 3 gives 66. No kitchen products gives 0, which avoids dividing by
        // zero.
        val progresoCocina = if (itemsCocina.isEmpty()) 0 else
            itemsCocina.count { it.estadoCocina.equals("listo", ignoreCase = true) } * 100 / itemsCocina.size

        val progresoBarra = if (itemsBarra.isEmpty()) 0 else
            itemsBarra.count { it.estadoBarra.equals("listo", ignoreCase = true) } * 100 / itemsBarra.size

        // Binding itself writes to Firebase when every product of a section is ready but the
        // comanda-level field is not exactly "listo". The write does not change the local comanda,
        // so each rebind repeats it until the list is refreshed with the stored value.
        if (progresoCocina == 100 && comanda.estadoCocina != "listo") {
            actualizarEstadoComanda(comanda, "estadoCocina", "listo")
        }
        if (progresoBarra == 100 && comanda.estadoBarra != "listo") {
            actualizarEstadoComanda(comanda, "estadoBarra", "listo")
        }

        // Cocina sees only the kitchen bar, Barra only the bar one, Mesero, Caja and Admin both,
        // and any other role none; each bar also needs tieneCocina or tieneBarra on the comanda.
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
        // Null or blank fechaHora shows "No disponible"; fechaEntregada below follows the same
        // rule.
        holder.tvFecha.text = "Entrada: ${if (!comanda.fechaHora.isNullOrBlank()) comanda.fechaHora else "No disponible"}"

        val totalTexto = "Salida: ${if (!comanda.fechaEntregada.isNullOrBlank()) comanda.fechaEntregada else "No disponible"}"
        holder.tvFechaEntrega.text = totalTexto

        // Rounded to the nearest ten before display: 12345 becomes 12350 and 12344 becomes 12340.
        val total = redondearADecena(comanda.total)
        // Cocina and Barra never see money; the text is set only for the roles that see it.
        holder.tvTotal.visibility = if (rolUsuario !in listOf("Cocina", "Barra")) View.VISIBLE else View.GONE
        if (holder.tvTotal.visibility == View.VISIBLE) {
            holder.tvTotal.text = "Total: ${formatoPesos.format(total)}"
        }

        // This canal text is replaced just below, in both branches of the llevar check.
        holder.tvCanalPorcentaje.text = "Canal: ${comanda.canal}"

        // tvMesero may be absent from the layout, hence the safe call. The label reads "Mesero"
        // only when the comanda's rolUsuario is "Mesero"; any other value, null included, shows
        // "Caja".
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

        // Overwritten in both branches below; for takeaway orders the same view shows the delivery
        // channel instead of the table.
        holder.tvOrigen.text = "Mesa: ${comanda.mesa ?: "No definida"}"

        // llevar decides the badge, and its background and white text are set in both branches so
        // a recycled holder never keeps the other badge.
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
            // Entries are joined in the map's order, each method name capitalized (efectivo
            // becomes Efectivo) and each amount rounded to ten (2345 becomes 2350) and written as
            // es-CL currency. The visibility set here is set again by the state block below, which
            // shows this view only for "pagado".
            holder.tvMetodoPago.visibility = View.VISIBLE
            val detallePagos = comanda.metodoPago.entries.joinToString(", ") { (metodo, monto) ->
                val montoRedondeado = redondearADecena(monto)
                "${metodo.replaceFirstChar { it.uppercase() }}: ${formatoPesos.format(montoRedondeado)}"
            }
            holder.tvMetodoPago.text = "Método pago: $detallePagos"
        } else {
            holder.tvMetodoPago.visibility = View.GONE
        }

        // A transfer still "pendiente" disables the card view; its alpha is set again by the
        // share-mode block further down.
        if (comanda.estadoTransferencia == "pendiente") {
            holder.itemView.alpha = 0.5f
            holder.itemView.isEnabled = false
        } else {
            holder.itemView.alpha = 1.0f
            holder.itemView.isEnabled = true
        }

        // 🔹 Nota con animación
        val notaTexto = obtenerNotaSegunRol(comanda)
        // The text comes from obtenerNotaSegunRol, so each role sees only the notes meant for it;
        // an empty result hides the note card.
        if (notaTexto.isNotEmpty()) {
            holder.tvNota.text = notaTexto
            holder.cardNota.visibility = View.VISIBLE
            val colorRojo = ContextCompat.getColor(holder.itemView.context, R.color.rojo)
            val colorBlanco = ContextCompat.getColor(holder.itemView.context, android.R.color.white)
            // One flash: 800 ms from red to white and, with repeatCount 1 and REVERSE, 800 ms back
            // to red, about 1.6 s in all.
            val animator = ValueAnimator.ofObject(ArgbEvaluator(), colorRojo, colorBlanco)
            animator.duration = 800
            animator.repeatCount = 1
            animator.repeatMode = ValueAnimator.REVERSE
            animator.addUpdateListener { anim ->
                val color = anim.animatedValue as Int
                holder.cardNota.setCardBackgroundColor(color)
                // The text switches between white and black at the midpoint of each 800 ms pass,
                // as the card color crosses between red and white.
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
        // The pulse from this holder's previous bind has just been cancelled and is now dropped
        // from the map; without this the old animator would keep repainting the background with
        // the previous comanda's color. Lottie and the background are reset for the same reason.
        holderAnimators.remove(holder)
        holder.lottieAnimation.cancelAnimation()
        holder.lottieAnimation.visibility = View.GONE
        holder.itemView.background = null

        // All action buttons start hidden; each state branch below turns on only the ones its
        // state allows.
        holder.btnPreparando.visibility = View.GONE
        holder.btnListo.visibility = View.GONE
        holder.btnEntregado.visibility = View.GONE
        holder.btnPagado.visibility = View.GONE
        holder.tvMetodoPago.visibility = View.GONE
        holder.btnPropina.visibility = View.GONE

        // Kitchen and bar users follow their own section's state, falling back to the general
        // estado when that section state is null; other roles always follow estado.
        val estado = when (rolUsuario) {
            "Cocina" -> comanda.estadoCocina ?: comanda.estado
            "Barra" -> comanda.estadoBarra ?: comanda.estado
            else -> comanda.estado
        }

        // Se evalúa una sola vez al enlazar; los listeners usan este mismo valor
        val controlaTodo = cajaControlaTodo()
        // controlaTodo comes from the session preferences at bind time and the button handlers
        // below capture it, so a change in those preferences applies from the next bind. With it,
        // Caja can move a comanda through preparando and listo itself.
        val soyCajaControla = rolUsuario == "Caja" && controlaTodo
        // Entregado is offered to Caja and Mesero on "listo"; Pagado and Propina only to Caja on
        // "entregado".
        val mostrarBotonesCaja = rolUsuario == "Caja" || rolUsuario == "Mesero"
        val mostrarBotonesCajaFinal = rolUsuario == "Caja"

        // Lowercased first, so "Listo" and "listo" take the same branch; an unknown state clears
        // the card's decoration and hides every button.
        when (estado.lowercase()) {
            "preparando" -> {
                tvEstado.text = "Preparando"
                (tvEstado.background)?.mutate()?.let { mutado ->
                    val wrapped = DrawableCompat.wrap(mutado)
                    // The label's background is mutated before tinting so the tint does not spread
                    // to other views sharing that drawable's state; wrapping lets the tint apply
                    // on older API levels.
                    DrawableCompat.setTint(
                        wrapped,
                        ContextCompat.getColor(context, R.color.orange)
                    )
                    tvEstado.background = wrapped
                }

                // Mutating gives this card its own drawable, which actualizarTintaFondo retints on
                // every frame of the pulse.
                val drawable = ContextCompat.getDrawable(context, R.drawable.comanda_naranja)?.mutate()
                holder.itemView.background = drawable

                // Endless orange-white pulse, 1 s each way; it is kept in holderAnimators so the
                // next bind of this holder, or limpiarAnimaciones, can cancel it.
                val animation = ValueAnimator.ofArgb(
                    ContextCompat.getColor(context, R.color.orange),
                    ContextCompat.getColor(context, android.R.color.white)
                )
                animation.duration = 1000
                animation.repeatMode = ValueAnimator.REVERSE
                animation.repeatCount = ValueAnimator.INFINITE
                animation.addUpdateListener { actualizarTintaFondo(drawable, holder, it) }
                animation.start()
                holderAnimators[holder] = animation

                holder.lottieAnimation.visibility = View.VISIBLE
                holder.lottieAnimation.setAnimation(R.raw.preparando)
                holder.lottieAnimation.repeatCount = LottieDrawable.INFINITE
                holder.lottieAnimation.playAnimation()

                holder.btnPreparando.visibility = View.GONE
                // Listo is offered to Cocina and Barra, and to Caja only when it controls
                // everything.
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

                // Paid comandas get a fixed green background with no animation and no buttons;
                // only the payment methods stay visible.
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
                // From "entregado" only Caja can charge or add a tip.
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

                // Check animation repeated indefinitely while the comanda waits for delivery.
                holder.lottieAnimation.visibility = View.VISIBLE
                holder.lottieAnimation.setAnimation(R.raw.animationcheck)
                holder.lottieAnimation.playAnimation()
                holder.lottieAnimation.repeatCount = LottieDrawable.INFINITE
                holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.btn_green_dark_rounded)

                holder.btnPreparando.visibility = View.GONE
                holder.btnListo.visibility = View.GONE
                holder.btnPropina.visibility = View.GONE
                // Caja and Mesero can deliver; Cocina and Barra see no button here.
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

                // Same pulse as "preparando" but red, on a mutated copy of the red background.
                val drawable = ContextCompat.getDrawable(context, R.drawable.comanda_roja)?.mutate()
                holder.itemView.background = drawable

                val animation = ValueAnimator.ofArgb(
                    ContextCompat.getColor(context, R.color.rojo),
                    ContextCompat.getColor(context, android.R.color.white)
                )
                animation.duration = 1000
                animation.repeatMode = ValueAnimator.REVERSE
                animation.repeatCount = ValueAnimator.INFINITE
                animation.addUpdateListener { actualizarTintaFondo(drawable, holder, it) }
                animation.start()
                holderAnimators[holder] = animation

                holder.lottieAnimation.visibility = View.VISIBLE
                holder.lottieAnimation.setAnimation(R.raw.pendiente)
                holder.lottieAnimation.playAnimation()
                holder.lottieAnimation.repeatCount = LottieDrawable.INFINITE

                holder.btnListo.visibility = View.GONE
                // Preparando is the only step offered from "pendiente", to the same roles that can
                // mark "listo".
                holder.btnPreparando.visibility = if (rolUsuario in listOf("Cocina", "Barra") || soyCajaControla) View.VISIBLE else View.GONE

                holder.btnEntregado.visibility = View.GONE
                holder.btnPagado.visibility = View.GONE
                holder.tvMetodoPago.visibility = View.GONE
                holder.btnPropina.visibility = View.GONE
            }

            else -> {
                // Unknown states get no background and no animation.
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
            // Kitchen and bar users already see their own state in tvEstado, so the section labels
            // are hidden for them.
            holder.tvEstadoCocina.visibility = View.GONE
            holder.tvEstadoBarra.visibility = View.GONE
        } else {
            // The label's text and tint follow the kitchen state, with gray for any value other
            // than the three known ones; the bar label below works the same way.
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
                // Assumes the layout gives the label a background; mutate keeps the tint on this
                // view's drawable only.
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
            // Cocina writes estadoCocina, Barra estadoBarra, and Caja the general estado only when
            // it controls everything; Mesero and Admin write nothing. The flag is lowered as soon
            // as the write has been started, before Firebase answers, and actualizarEstadoComanda
            // also lowers it on failure.
            if (clickDisabledMap[comanda.id] == true) return@setOnClickListener
            clickDisabledMap[comanda.id] = true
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

        // Same pattern as Preparando, with "listo" as the new value.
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
            // Writing estado "entregado" also makes actualizarEstadoComanda mark every product
            // still "pendiente" as "entregado".
            if (rolUsuario == "Caja" || rolUsuario == "Mesero") {
                actualizarEstadoComanda(comanda, "estado", "entregado")
            }
            clickDisabledMap[comanda.id] = false
        }

        // 🔹 Botón Propina
        holder.btnPropina.setOnClickListener {
            // Only Caja, and only while no other flow holds this comanda's flag; the flag raised
            // here is lowered by the tip dialog's Cancel button, its dismiss listener, the Ticket
            // handling or guardarPropina.
            if (rolUsuario != "Caja" || clickDisabledMap[comanda.id] == true) return@setOnClickListener
            clickDisabledMap[comanda.id] = true
            // The callback opens a ticket preview through the ComandasFragment in
            // contenedorFragmento; if the context is not a FragmentActivity, or the fragment there
            // is of another type, nothing is shown.
            mostrarDialogoPropina(holder.itemView, comanda) { comandaActualizada ->
                val activity = context as? FragmentActivity ?: return@mostrarDialogoPropina
                val fragment =
                    activity.supportFragmentManager.findFragmentById(R.id.contenedorFragmento) as? ComandasFragment
                fragment?.mostrarPreviewTicket(activity, comandaActualizada) { }
            }
        }


        // 🔹 Botón Pagado: valida si se puede cobrar antes de elegir el método de pago
        holder.btnPagado.setOnClickListener {
            // The flag is tested first but raised only after validarSiPuedeCobrar allows the
            // charge, so a refused charge leaves the card clickable.
            if (rolUsuario != "Caja" || clickDisabledMap[comanda.id] == true) return@setOnClickListener

            // validarSiPuedeCobrar may answer only after a Firebase read, so the payment dialog
            // can open a moment after the tap.
            validarSiPuedeCobrar(holder.itemView.context) {
                clickDisabledMap[comanda.id] = true
                mostrarDialogoMetodoPago(holder.itemView, comanda) {
                    // Runs whenever the payment dialog closes, by any path, because
                    // mostrarDialogoMetodoPago calls onFinish from its dismiss listener.
                    clickDisabledMap[comanda.id] = false
                }
            }
        }

        // 🔹 Botón Imprimir
        holder.btnImprimir?.let { btnImprimir ->
            if (rolUsuario.equals("caja", ignoreCase = true)) {
                // The print button is optional in the layout, hence the safe call above; the role
                // match here ignores case, unlike the exact role matches elsewhere in this method.
                btnImprimir.visibility = View.VISIBLE
                btnImprimir.setOnClickListener {
                    // The callback receives whether printing succeeded, and the Toast uses the
                    // item view's context.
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
            // A tap only reports the comanda through onComandaSeleccionada; the card's look
            // changes after the owner passes the new set back through actualizarSeleccionadas.
            val seleccionada = comandasSeleccionadas.contains(comanda)
            Log.d("COMPARTIR_DEBUG", "Comanda ${comanda.numero} seleccionada: $seleccionada")

            // Efecto visual de selección
            holder.itemView.alpha = if (seleccionada) 0.5f else 1.0f

            // The checkbox is forced visible, enabled and opaque because a holder coming from
            // normal mode arrives with it hidden.
            holder.checkBox.visibility = View.VISIBLE
            holder.checkBox.isChecked = seleccionada
            holder.checkBox.isEnabled = true
            holder.checkBox.alpha = 1.0f
            // Skips the checkbox's state-change animation, so a rebound card shows its check at
            // once instead of animating from the previous comanda's value.
            holder.checkBox.apply {
                // Forzar actualización visual
                jumpDrawablesToCurrentState()
            }


            // The pressed state is set around the callback only for the visual; the toggle the
            // click makes is overwritten at the next bind from comandasSeleccionadas.
            holder.checkBox.setOnClickListener {
                it.isPressed = true // forzar estado visual
                Log.d("COMPARTIR_DEBUG", "Click en checkbox de comanda ${comanda.numero}")
                onComandaSeleccionada?.invoke(comanda)
                it.isPressed = false
            }

            holder.itemView.setOnClickListener {
                Log.d("COMPARTIR_DEBUG", "Click en item de comanda ${comanda.numero}")
                onComandaSeleccionada?.invoke(comanda)
            }
        } else {
            // Restaurar estilo normal
            holder.itemView.alpha = 1.0f
            // Clearing the listener keeps a hidden checkbox from holding a callback for an earlier
            // comanda.
            holder.checkBox.visibility = View.GONE
            holder.checkBox.setOnClickListener(null)
            holder.itemView.setOnClickListener {
                onComandaClick(comanda)
            }
        }

        // ---- Click normal
        holder.itemView.findViewById<LinearLayout>(R.id.layoutItemComanda).setOnClickListener {
            // Setting a listener makes the inner layout clickable, so it takes taps inside its
            // bounds before itemView does; it routes them the same way as the itemView listeners
            // above. The lookup assumes item_comanda contains layoutItemComanda.
            if (modoCompartir) onComandaSeleccionada?.invoke(comanda) else onComandaClick(comanda)
        }

        // ---- Opciones (editar / eliminar / agregar)
        holder.itemView.findViewById<LinearLayout>(R.id.layoutItemComanda).setOnLongClickListener {
            // Mesero always gets the add-products dialog; other roles get the edit/delete dialog
            // only when permitirEliminar is true, and otherwise the long press returns false and
            // is not consumed.
            when {
                rolUsuario == "Mesero" -> {
                    // Accepting stores the comanda id under comandaEditarId in the session
                    // preferences and selects nav_comanda in the bottom navigation; the cast
                    // requires the item's context to be a FragmentActivity.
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

                    // CustomDialog's buttons exist only once it is shown, so they are adjusted in
                    // the show listener: Cancelar is hidden, leaving Agregar and the close icon.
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
                    // The accept action is the same as for Mesero; onCancel runs the delete flow,
                    // and configurarBotonesDialogo labels the cancel button "Eliminar".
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
                        // it is the DialogInterface being shown, and this is the CustomDialog
                        // inside apply.
                        setOnShowListener {
                            configurarBotonesDialogo(this, context, holder, comanda, it)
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
        // Thumbnails are rebuilt from scratch on each bind, after the previous comanda's were
        // removed: one rounded, outlined image per product.
        comanda.productos.forEach { producto ->
            val imageView = ShapeableImageView(context)
            // 80 and 8 are raw pixels, not dp, so the thumbnails' physical size changes with
            // screen density.
            val params = LinearLayout.LayoutParams(80, 80)
            params.setMargins(8, 0, 8, 0)
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.shapeAppearanceModel = ShapeAppearanceModel()
                .toBuilder()
                .setAllCornerSizes(12f)
                .build()
            imageView.strokeColor = ContextCompat.getColorStateList(context, R.color.black)
            imageView.strokeWidth = 3f

            // Glide shows the same drawable while loading and when loading fails.
            Glide.with(context)
                .load(producto.imagenUrl)
                .placeholder(R.drawable.imagen_chat_falla)
                .error(R.drawable.imagen_chat_falla)
                .into(imageView)

            holder.layoutMiniaturas.addView(imageView)
        }
    }

    /**
     * Opens the tip dialog for one comanda. The switch and spinner drive live totals through
     * mostrarDialogoPropinaActualizarTotales; the Ticket button stores the tip fields on the
     * comanda, writes them to Firebase, squeezes the card and asks whether to scan a measure, and
     * onFinish may then be reached through procesarComandaConItems or finishComandaFlow. The
     * direct field writes in this method go to comandas/<meseroId>/<id> under the business read
     * from the session preferences.
     */
    private fun mostrarDialogoPropina(
        anchorView: View,
        comanda: Comanda,
        onFinish: (Comanda) -> Unit
    ) {
        // Inflar layout
        val dialogView = LayoutInflater.from(anchorView.context)
            .inflate(R.layout.dialog_propina, null)

        // Views come from dialog_propina; these locals have declared non-null types, so a missing
        // id throws as soon as it is looked up.
        val switchPropina: Switch = dialogView.findViewById(R.id.switchPropina2)
        val tvTotalConPropina: TextView = dialogView.findViewById(R.id.tvTotalConPropina)
        val layoutCambio: CardView = dialogView.findViewById(R.id.cardTotalPropina)
        val tvCambio: TextView = dialogView.findViewById(R.id.tvMontoMetodo2)
        val spinnerPropina: Spinner = dialogView.findViewById(R.id.spinnerPropina2)
        val etPropinaManual: EditText = dialogView.findViewById(R.id.etPropinaManual2)

        // Spinner
        val opciones = listOf("10%", "20%", "30%", "40%", "50%", "Otro")
        // "Otro" reads the manual field; the other entries are percentages read by dropping "%",
        // so "20%" means 20.
        spinnerPropina.adapter = ArrayAdapter(
            anchorView.context,
            android.R.layout.simple_spinner_dropdown_item,
            opciones
        )

        // Both stay hidden until the switch is turned on.
        spinnerPropina.visibility = View.GONE
        etPropinaManual.visibility = View.GONE

        // The tip is computed on the unrounded total; the helpers round to tens later.
        val totalComanda = comanda.total

        // Formato moneda con puntos sin decimales
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        // Whole numbers with es-CL grouping, which separates thousands with dots: 15000 is written
        // "15.000".
        val miles = NumberFormat.getNumberInstance(Locale("es", "CL")).apply {
            maximumFractionDigits = 0
            isGroupingUsed = true
        }

        // Función de cálculo actualizada
        fun actualizarTotales() = mostrarDialogoPropinaActualizarTotales(tvTotalConPropina, currencyFormat, tvCambio, switchPropina, totalComanda, layoutCambio, spinnerPropina, etPropinaManual)

        // Listeners
        switchPropina.setOnCheckedChangeListener { _, checked ->
            spinnerPropina.visibility = if (checked) View.VISIBLE else View.GONE
            // Toggling the switch always hides the manual field; it shows again only when the
            // spinner reports "Otro" as a new selection.
            etPropinaManual.visibility = View.GONE
            actualizarTotales()
        }

        // onItemSelected also fires once after the adapter is set and laid out, which runs another
        // totals update for the first option.
        spinnerPropina.onItemSelectedListener =
            object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: android.widget.AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // Picking "Otro" shows the manual field and the totals then use its digits,
                    // while "30%" hides it and applies 30 percent.
                    etPropinaManual.visibility = if (opciones[pos] == "Otro") View.VISIBLE else View.GONE
                    actualizarTotales()
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
            }

        // ref keeps the last text this watcher wrote. setText inside onTextChanged notifies
        // watchers again, so the listener is removed for the write and the ref check skips text it
        // produced itself. Typing "15000" leaves "15.000" with the cursor at the end; clearing the
        // field gives "0", since no digits parse as 0.
        var ref = ""
        etPropinaManual.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ref != etPropinaManual.text.toString()) {
                    etPropinaManual.removeTextChangedListener(this)
                    // Everything but digits is dropped before parsing, so "$ 2.500" becomes 2500.
                    val cleanString = etPropinaManual.text.toString().replace("[^\\d]".toRegex(), "")
                    val parsed = cleanString.toLongOrNull() ?: 0L
                    val formatted = miles.format(parsed)
                    ref = formatted
                    etPropinaManual.setText(formatted)
                    etPropinaManual.setSelection(formatted.length)
                    etPropinaManual.addTextChangedListener(this)
                    actualizarTotales()
                }
            }
        })

        // Inicialización
        actualizarTotales()
        // Crear AlertDialog
        val dialog = AlertDialog.Builder(anchorView.context, R.style.RoundedDialog)
            .setView(dialogView)
            .create()

        // Mostrar diálogo antes de obtener botones
        dialog.setOnShowListener {
            // Looked up inside the show listener, once the dialog's content view is attached;
            // btnAccept is relabelled "Ticket".
            val btnAccept = dialogView.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btnCancel)

            btnAccept.text = "Ticket"
            btnCancel.text = "Cancelar"

            // Example with total 12000 at "10%": montoPropina is 1200 and montoConPropina 13200,
            // both stored on the comanda as es-CL currency text. With the switch off the tip is 0,
            // montoConPropina is the total rounded to ten and aceptoPropina is false.
            btnAccept.setOnClickListener {
                // Zoom in / zoom out con duración ajustada
                val montoPropina = calcularPropina(
                    switchPropina,
                    spinnerPropina,
                    etPropinaManual,
                    totalComanda
                )
                // The spinner keeps a selection while hidden, so propinaTexto is taken from it
                // even when no tip was accepted.
                val indexSpinner = spinnerPropina.selectedItemPosition
                val itemSelectedSpinner = spinnerPropina.getItemAtPosition(indexSpinner)
                val montoConPropinaSwitchAndSpinner =
                    calcularTotalConPropina(switchPropina,spinnerPropina,etPropinaManual,total = comanda.total)
                val montoConPropinaSwitch =
                    calcularTotalConPropina(switchPropina,spinnerPropina,etPropinaManual,totalComanda)
                // The two accepted branches assign the same four fields; only the spinner text
                // stored differs between "Otro" and a percentage.
                if (switchPropina.isChecked) { // aceptó propina
                    if (itemSelectedSpinner == "Otro"){ // seleccionó otro
                        comanda.montoPropina = formatearNumeroConPuntos(currencyFormat,montoPropina)
                        comanda.montoConPropina = formatearNumeroConPuntos(currencyFormat,montoConPropinaSwitchAndSpinner)
                        comanda.propinaTexto = itemSelectedSpinner
                        comanda.aceptoPropina = true
                    }else{ // seleccionó % de porcentaje
                        comanda.montoPropina = formatearNumeroConPuntos(currencyFormat,montoPropina)
                        comanda.montoConPropina = formatearNumeroConPuntos(currencyFormat,montoConPropinaSwitchAndSpinner)
                        comanda.propinaTexto = itemSelectedSpinner
                        comanda.aceptoPropina = true
                    }
                }else{ // no aceptó propina
                    comanda.montoPropina = formatearNumeroConPuntos(currencyFormat,montoPropina)
                    comanda.montoConPropina = formatearNumeroConPuntos(currencyFormat,montoConPropinaSwitch)
                    comanda.propinaTexto = itemSelectedSpinner
                    comanda.aceptoPropina = false
                }
                // totalTextView may be absent from the card, hence the safe call; the total is
                // shown as the raw Double, with the tip line only when a tip was accepted.
                anchorView.findViewById<TextView>(R.id.totalTextView)?.text = "Total: ${comanda.total}${if (comanda.aceptoPropina) "\nCon propina: ${comanda.montoConPropina}" else ""}"

                // 🔥 Guardar en Firebase
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.meseroId)
                    .child(comanda.id)
                    .child("montoPropina")
                    .setValue(comanda.montoPropina)
                // Each field is a separate setValue with no completion handling, so some can be
                // stored while others fail.
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.meseroId)
                    .child(comanda.id)
                    .child("aceptoPropina")
                    .setValue(comanda.aceptoPropina)
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.meseroId)
                    .child(comanda.id)
                    .child("propinaTexto")
                    .setValue(comanda.propinaTexto)
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.meseroId)
                    .child(comanda.id)
                    .child("montoConPropina")
                    .setValue(comanda.montoConPropina)
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.meseroId)
                    .child(comanda.id)
                    .child("propinaTexto")
                    .setValue(comanda.propinaTexto)
                // The stored escanearMedida is the comanda's current value; only on success is the
                // local field replaced by medidaChecked, and on failure a Toast is shown and the
                // local value kept.
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(
                        context.getSharedPreferences("session", MODE_PRIVATE)
                            .getString("negocioActual", "")!!
                    )
                    .child("comandas")
                    .child(comanda.meseroId)
                    .child(comanda.id)
                    .child("escanearMedida")
                    .setValue(comanda.escanearMedida)
                    .addOnSuccessListener {
                        // Actualiza el valor en memoria SOLO si se guardó bien
                        comanda.escanearMedida = medidaChecked
                    }
                    .addOnFailureListener {
                        // Si falla, NO se actualiza el valor local
                        Toast.makeText(context,"Error al guardar 'escanearMedida'",Toast.LENGTH_SHORT).show()
                    }
                // The number propina, which the ticket and the cash view read.
                guardarPropina(comanda, this@ComandasAdapter, switchPropina, spinnerPropina, etPropinaManual, totalComanda,
                    currencyFormat, anchorView, { comanda.propina = it.propina }, dialog, dialogView)

                // Comprime la card con animación
                val animator = ValueAnimator.ofFloat(1f, 0.9f).apply {
                    // Card squeeze: 100 ms down to 90 percent, then, once that ends, 100 ms back
                    // to full size.
                    duration = 100
                    addUpdateListener {
                        val scale = it.animatedValue as Float
                        anchorView.scaleX = scale
                        anchorView.scaleY = scale
                    }
                }
                // Everything inside runs only when the shrink ends, so the measure-scan decision
                // comes about 200 ms after the tap, while the code after animator.start runs at
                // once.
                animator.doOnEnd {
                    // Luego expande con animación
                    ValueAnimator.ofFloat(0.9f, 1f).apply {
                        duration = 100
                        addUpdateListener {
                            val scale = it.animatedValue as Float
                            anchorView.scaleX = scale
                            anchorView.scaleY = scale
                        }
                        doOnEnd {
                            // 🔹 Master ON (fuerza escaneo siempre)
                            val masterOn = context.getSharedPreferences("escanearMedidas", Context.MODE_PRIVATE)
                                .getBoolean("escanearTodos", false)

                            // seccionEstaEnVivoEscaneo is true when the comanda's seccion, or ""
                            // when null, is in the seccionesEscaneoVivo set of the escanearMedidas
                            // preferences.
                            fun siguiente(escanear: Boolean) {
                                val seccionEstaEnVivoEscaneo = context.getSharedPreferences("escanearMedidas", Context.MODE_PRIVATE)
                                    .getStringSet("seccionesEscaneoVivo", emptySet())?.contains(comanda.seccion.orEmpty()) == true

                                // True when the number of listed comandas sharing this pedido is
                                // anything other than one, zero included, or when both
                                // PreferenciasMedida checks and the section check pass.
                                val debeMostrarVivo =
                                    (comandas.count { it.pedido == comanda.pedido } != 1) ||
                                            (PreferenciasMedida.isVivoQuickOn(context) && PreferenciasMedida.isDecagramaOn(context) && seccionEstaEnVivoEscaneo)

                                // The scan path returns here, so procesarComandaConItems and
                                // onFinish are not reached on it.
                                if (escanear && debeMostrarVivo) {
                                    abrirIA(comanda.id)
                                    return
                                }
                                // Both PreferenciasMedida checks must pass for
                                // abrirSheetQuickAssist; either way the flow then continues.
                                if (PreferenciasMedida.isVivoQuickOn(context) && PreferenciasMedida.isDecagramaOff(context)) {
                                    abrirSheetQuickAssist(comanda)
                                }
                                // ComandaUiBus.refrescarTodo runs before the comanda is handed on.
                                ComandaUiBus.refrescarTodo()
                                // The comanda is looked up by id in the adapter's list, so if it
                                // has been removed meanwhile onFinish is skipped.
                                procesarComandaConItems(
                                    anchorView.context,
                                    s = comanda.seccion ?: "",
                                    idComanda = comanda.id,
                                    onFinish = { onFinish(it) }
                                )
                            }

                            // return@doOnEnd leaves only this end callback.
                            if (masterOn) {
                                siguiente(escanear = true)
                                return@doOnEnd
                            }

                            // 🔹 Menú “Si / No”
                            val actions = arrayOf("Sí", "No")
                            // Picking an item runs siguiente with Sí as true. migestorAutoNo then
                            // watches the shown menu: if nothing is picked before
                            // MenuAutoNoSheet.DEFAULT_AUTO_NO_MS elapses, it closes the menu and
                            // runs siguiente(false) once, while a pick closes the menu first,
                            // which cancels that timer.
                            val builder = AlertDialog.Builder(anchorView.context)
                                .setTitle("¿Escanear medida..?")
                                .setItems(actions) { _, which ->
                                    siguiente(escanear = (which == 0))
                                }
                                .show()

                            // 🔹 Auto “No” a los N segundos si no hay toque
                            migestorAutoNo.scheduleAutoNo(
                                dialog = builder,
                                timeoutMs = MenuAutoNoSheet.DEFAULT_AUTO_NO_MS,
                                onAutoNo = { siguiente(escanear = false) },
                                onManualChoice = { _ -> }
                            )
                        }

                        // start here belongs to the expand animator; the shrink animator is
                        // started below.
                        start()
                    }
                }
                // animator.start returns at once, so the role handling below runs before the card
                // has finished shrinking.
                animator.start()
                // Caja: the flag is lowered, the dialog closes and disableComandaCard leaves the
                // card enabled and paints it green.
                if (rolUsuario == "Caja"){
                    clickDisabledMap[comanda.id] = false
                    dialog.dismiss()
                    disableComandaCard(anchorView, comanda, clickDisabledMap, forceGreen = true)
                } else {
                    // Other roles: the flag is raised, so disableComandaCard disables the card;
                    // closing the dialog then runs its dismiss listener, which lowers the flag
                    // again while the card stays disabled.
                    clickDisabledMap[comanda.id] = true
                    disableComandaCard(anchorView, comanda, clickDisabledMap, forceGreen = false)
                    dialog.dismiss()
                    // finishComandaFlow calls onFinish at once, and the device then vibrates for
                    // 50 ms.
                    finishComandaFlow(comanda) {
                        onFinish.invoke(comanda)
                    }
                    (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(50)
                }
            }

            // Cancel releases the comanda's flag before closing.
            btnCancel.setOnClickListener {
                clickDisabledMap[comanda.id] = false // 🔹 Permitir clic nuevamente
                dialog.dismiss()
            }
        }

        // Al cerrar el diálogo, vuelve a permitir el clic en la comanda
        dialog.setOnDismissListener {
            // Covers closes that skip both buttons, such as back or a touch outside, so the
            // comanda never stays blocked after the dialog is gone.
            if (clickDisabledMap[comanda.id] == true) {
                clickDisabledMap[comanda.id] = false
            }
        }

        // Mostrar
        dialog.show()
    }

    /**
     * Called on every frame of a pulse: the mutated drawable takes the current animated color and
     * is set as the card background again; a null drawable leaves the card with no background.
     */
    private fun actualizarTintaFondo(
        ghostOverlay: Drawable?,
        holder: ComandaViewHolder,
        animator: ValueAnimator
    ) {
        ghostOverlay?.setTint(animator.animatedValue as Int)
        holder.itemView.background = ghostOverlay
    }

    // ---------------------------------
    // 🔹 CONFIGURAR BOTONES DEL DIÁLOGO
    // ---------------------------------
    private fun configurarBotonesDialogo(
        dialog: CustomDialog,
        context: Context,
        holder: ComandaViewHolder,
        comanda: Comanda,
        di: DialogInterface
    ) {
        // Adjusts the edit/delete dialog once shown: btnAccept reads "Editar", btnCancel
        // "Eliminar" and the close icon shows. Every lookup is nullable, so a layout without one
        // of these views is tolerated. The optional ticket button is hidden but still gets its
        // icon and click handler, which opens the ticket preview and closes this dialog when the
        // preview reports back.
        val btnAccept = dialog.findViewById<MaterialButton?>(R.id.btnAccept)
        val btnCancel = dialog.findViewById<MaterialButton?>(R.id.btnCancel)
        val btnOpcional = dialog.findViewById<MaterialButton?>(R.id.btnOpcional)

        // 🔁 Este es el ícono ✖️ del CustomDialog (puede estar ausente en algunos XML)
        val btnCerrar = dialog.findViewById<ImageView?>(R.id.btnCerrar)

        // Texto de botones principales (si existen)
        btnAccept?.text = "Editar"
        btnCancel?.text = "Eliminar"

        // Mostrar la X SOLO si realmente existe en el layout
        btnCerrar?.apply {
            visibility = View.VISIBLE
        }

        // Configuración del botón opcional (Ticket)
        btnOpcional?.apply {
            visibility = View.GONE
            text = null
            setIcon(ContextCompat.getDrawable(context, R.drawable.ic_print))
            setOnClickListener {
                val activity = holder.itemView.context as? FragmentActivity
                val fragment = activity?.supportFragmentManager
                    ?.findFragmentById(R.id.contenedorFragmento) as? ComandasFragment
                if (activity != null) {
                    fragment?.mostrarPreviewTicket(activity, comanda) {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Reads the shared list directly, so removals by eliminarComanda are reflected at once
     * together with their notifyItemRemoved.
     */
    override fun getItemCount(): Int = comandas.size

    // 🔥 Detiene animaciones cuando una vista se recicla
    override fun onViewRecycled(holder: ComandaViewHolder) {
        // Stops the Lottie animation and clears the background when a holder leaves the screen;
        // its pulse animator stays in holderAnimators until the holder is bound again or
        // limpiarAnimaciones runs.
        super.onViewRecycled(holder)
        holder.lottieAnimation.cancelAnimation()
        holder.lottieAnimation.visibility = View.GONE
        holder.itemView.background = null
    }

// ---------------------------------

    // 🔹 Verifica si el negocio tiene cocina o barra
    private fun negocioTieneCocinaOBarra(): Boolean {
        // Missing keys read as false, and any exception also returns false, which makes Caja
        // control every step.
        return try {
            val sp = context.getSharedPreferences("session", Context.MODE_PRIVATE)
            val cocina = sp.getBoolean("negocioTieneCocina", false)
            val barra = sp.getBoolean("negocioTieneBarra", false)
            cocina || barra
        } catch (_: Exception) {
            false
        }
    }

    // ---------------------------------

    // 🔹 Si no tiene cocina ni barra → Caja controla todo
    private fun cajaControlaTodo(): Boolean {
        // Example: negocioTieneCocina and negocioTieneBarra both false gives true, so Caja gets
        // the Preparando and Listo buttons; either flag true gives false.
        return !negocioTieneCocinaOBarra()
    }

    // ---------------------------------

    // 🔹 Limpia todas las animaciones en ejecución
    fun limpiarAnimaciones() {
        // Cancels and forgets every animator in both maps; pulses return only when the cards are
        // bound again. removeFirebaseListeners calls this as its last step.
        animatorsMap.values.forEach { it.cancel() }
        animatorsMap.clear()
        holderAnimators.values.forEach { it.cancel() }
        holderAnimators.clear()
    }

    // ---------------------------------

    // 🔥 Valida si Caja puede cobrar
    private fun validarSiPuedeCobrar(context: Context, onPermitido: () -> Unit) {
        // Reads the session preferences afresh, so the role checked is the stored rolUsuario
        // rather than the adapter's. The order is: session present, role Caja or Admin, Admin
        // allowed at once, Caja only after checking its own caja.
        val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
        val rutMesero = prefs.getString("rutMesero", null).orEmpty()
        val rolActual = prefs.getString("rolUsuario", null).orEmpty()
        val negocioActual = prefs.getString("negocioActual", null).orEmpty()

        // A missing rutMesero or negocioActual ends the check with a Toast, and onPermitido never
        // runs.
        if (rutMesero.isEmpty() || negocioActual.isEmpty()) {
            Toast.makeText(context, "No se pudo validar la sesión actual", Toast.LENGTH_SHORT).show()
            return
        }

        if (rolActual != "Caja" && rolActual != "Admin") {
            Toast.makeText(context, "Solo Caja o Admin pueden aceptar pagos", Toast.LENGTH_LONG).show()
            return
        }

        // ✅ ADMIN puede cobrar sin abrir caja
        if (rolActual == "Admin") {
            // Admin is allowed synchronously, so the payment dialog opens in the same tap.
            onPermitido()
            return
        }

        // ✅ CAJA necesita tener su caja abierta
        val cajaRef = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("usuarios")
            .child(rutMesero)
            .child("cajaCerrada")

        // One read of usuarios/<rutMesero>/cajaCerrada: false allows the charge, true or a missing
        // value refuses it, and a cancelled read refuses it with its own Toast.
        cajaRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val cajaCerrada = snapshot.getValue(Boolean::class.java) ?: true
                if (cajaCerrada) {
                    Toast.makeText(context, "Debes abrir caja para aceptar pagos", Toast.LENGTH_LONG).show()
                } else {
                    onPermitido()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(context, "No se pudo validar el estado de caja", Toast.LENGTH_LONG).show()
            }
        })
    }

// ---------------------------------

    // 🔧 Obtiene la nota según el rol del usuario
    private fun obtenerNotaSegunRol(comanda: Comanda): String {
        // Example: with notas "sin sal" and notasBarra empty, Mesero, Caja and Admin see "Cocina:
        // sin sal", Cocina sees "sin sal" and Barra sees nothing, so the note card is hidden for
        // Barra.
        return when (rolUsuario) {

            // En estos casos se muestra todas las notas concatenadas
            "Mesero", "Caja", "Admin" -> {
                val notaCocina = comanda.notas.orEmpty()
                val notaBarra = comanda.notasBarra.orEmpty()
                when {
                    notaCocina.isNotEmpty() && notaBarra.isNotEmpty() ->
                        "Cocina: $notaCocina\nBarra: $notaBarra"

                    notaCocina.isNotEmpty() ->
                        "Cocina: $notaCocina"

                    notaBarra.isNotEmpty() ->
                        "Barra: $notaBarra"

                    else -> "" // sin notas
                }
            }

            // 👨‍🍳 Si el usuario es de cocina
            "Cocina" -> comanda.notas.orEmpty()

            // 🍹 Si el usuario es de barra
            "Barra" -> comanda.notasBarra.orEmpty()

            // Otro rol → no mostrar notas
            else -> ""
        }
    }

    // ---------------------------------

    // 🔥 VERIFICAR MESERO ACTIVO
    private fun verificarMeseroActivo(
        meseroId: String?,
        callback: (Boolean) -> Unit
    ) {
        // A null or empty id answers false at once without reading Firebase. Otherwise one read of
        // usuarios/<meseroId> passes its activo child to the callback, with false when it is
        // missing or the read is cancelled.
        if (meseroId.isNullOrEmpty()) {
            callback(false)
            return
        }

        val ref = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("usuarios")
            .child(meseroId)

        ref.addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                val activo = snapshot.child("activo")
                    .getValue(Boolean::class.java) ?: false
                callback(activo)
            }

            override fun onCancelled(error: DatabaseError) {
                callback(false)
            }
        })
    }

    // ---------------------------------
    // 🔹 FUNCIÓN PARA LIMPIAR ANIMACIONES DE COMANDAS NO VISIBLES
    // ---------------------------------
    private fun limpiarAnimacionesNoVisibles() {
        // Visible here means still present in the comandas list, not on screen: animators of
        // comandas removed from the list are cancelled.
        val idsVisibles = comandas.map { it.id }.toSet()
        // The keys are copied first because the loop removes entries from the map it would
        // otherwise be iterating.
        val idsAnimaciones = animatorsMap.keys.toList()

        idsAnimaciones.forEach { id ->
            if (!idsVisibles.contains(id)) {
                animatorsMap[id]?.cancel()
                animatorsMap.remove(id)
            }
        }
    }

    // ---------------------------------
    // 🔹 FUNCIÓN PARA REFRESCAR LISTA CON LIMPIEZA
    // ---------------------------------
    fun notifyDataSetChangedConAnimaciones() {
        // Pruning first stops animators of removed comandas before the full rebind.
        limpiarAnimacionesNoVisibles()
        notifyDataSetChanged()
    }

    // ---------------------------------
    // 🔹 APOYO DEL DIÁLOGO DE PROPINA (escaneo de medida)
    // ---------------------------------
    // Value stored in escanearMedida once the write succeeds; nothing sets it yet.
    private var medidaChecked = false

    // Answers "No" for the user when the menu is still open after timeoutMs.
    private val migestorAutoNo = object {
        // scheduleAutoNo takes over the dialog's dismiss listener, replacing any set before.
        fun scheduleAutoNo(
            dialog: AlertDialog,
            timeoutMs: Long,
            onAutoNo: () -> Unit,
            onManualChoice: (DialogInterface) -> Unit
        ) {
            // Main-looper handler, so the automatic answer runs on the UI thread just as a tap
            // would.
            val handler = Handler(Looper.getMainLooper())
            val autoNo = Runnable {
                // The dismiss listener is cleared first so the automatic dismiss does not also
                // report a manual choice.
                dialog.setOnDismissListener(null)
                dialog.dismiss()
                onAutoNo()
            }
            // Picking an option closes the menu first, which cancels the automatic answer.
            dialog.setOnDismissListener {
                handler.removeCallbacks(autoNo)
                onManualChoice(it)
            }
            // timeoutMs is a delay in milliseconds.
            handler.postDelayed(autoNo, timeoutMs)
        }
    }

    // No measurement scan screen exists in the app; the request is only logged.
    private fun abrirIA(comandaId: String) {
        Log.d("COMANDAS_ADAPTER", "abrirIA: escanear medida de comanda $comandaId")
    }

    // No quick-assist sheet exists in the app; the request is only logged.
    private fun abrirSheetQuickAssist(comanda: Comanda) {
        Log.d("COMANDAS_ADAPTER", "abrirSheetQuickAssist: comanda ${comanda.id}")
    }

    // Hands the listed comanda, with its products, to onFinish.
    private fun procesarComandaConItems(context: Context, s: String, idComanda: String, onFinish: (Comanda) -> Unit) {
        // If no listed comanda has that id, onFinish is not called.
        comandas.find { it.id == idComanda }?.let(onFinish)
    }

    // The card stays enabled only while its click is not blocked; forceGreen paints it as paid.
    private fun disableComandaCard(card: View, comanda: Comanda, clickDisabledMap: MutableMap<String, Boolean>, forceGreen: Boolean) {
        // Example: with the flag true the card is disabled; with false or no entry it stays
        // enabled.
        card.isEnabled = clickDisabledMap[comanda.id] != true
        if (forceGreen) card.background = ContextCompat.getDrawable(card.context, R.drawable.btn_green_dark_rounded)
    }

    private fun finishComandaFlow(comanda: Comanda, onFinish: () -> Unit) {
        // Runs onFinish at once on the calling thread; the comanda argument does not change what
        // happens.
        onFinish()
    }

    // ===============================
    // 5. MÉTODOS PARA ACTUALIZAR ESTADOS EN FIREBASE
    // ===============================

    private fun actualizarEstadoComanda(comanda: Comanda, campo: String, nuevoEstado: String) {
        // Writes one field of one comanda. The node is comandas-cliente/<id> when meseroId is
        // "cliente" and comandas/<meseroId>/<id> otherwise, and the same rule picks the node in
        // the other writers below. The comanda's own field is not updated locally and
        // onEstadoCambiado is not called here.
        val database = FirebaseDatabase.getInstance()
        val comandaRef = if (comanda.meseroId == "cliente") {
            database.getReference("negocios").child(negocioActual)
                .child("comandas-cliente/${comanda.id}")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("comandas/${comanda.meseroId}/${comanda.id}")
        }

        // Actualizar campo en Firebase
        comandaRef.child(campo).setValue(nuevoEstado)
            .addOnSuccessListener {
                // Follow-up work starts only after the first write succeeds, so a failed write
                // triggers neither the product cascade nor the waiter alert.
                Log.d("EstadoComanda", "$campo actualizado a: $nuevoEstado")

                // Si se marca como entregado, actualizar todos los productos a entregado
                if (campo == "estado" && nuevoEstado == "entregado") {
                    // One read of the productos children: each with estadoProducto "pendiente"
                    // gets a "productos/<key>/estadoProducto" entry, so a single updateChildren
                    // changes them all together. Example: keys 0, 1 and 2 holding pendiente, listo
                    // and pendiente give two entries.
                    comandaRef.child("productos").get().addOnSuccessListener { productosSnapshot ->
                        val updates = mutableMapOf<String, Any>()

                        // Marcar como entregado cada producto pendiente
                        productosSnapshot.children.forEach { snapshot ->
                            val estadoActual = snapshot.child("estadoProducto").getValue(String::class.java)
                            if (estadoActual == "pendiente") {
                                updates["productos/${snapshot.key}/estadoProducto"] = "entregado"
                            }
                        }

                        // Aplicar todas las actualizaciones en una sola operación
                        if (updates.isNotEmpty()) {
                            // The write is not awaited: the local products change right away and
                            // the whole list is rebound. With no pending products nothing is
                            // written or rebound.
                            comandaRef.updateChildren(updates)

                            // Actualizar la lista de productos localmente
                            comanda.productos.forEach { producto ->
                                if (producto.estadoProducto == "pendiente") {
                                    producto.estadoProducto = "entregado"
                                }
                            }

                            // Notificar cambios
                            notifyDataSetChanged()
                        }
                    }
                }

                // Si se cambia estadoCocina o estadoBarra, activar alerta para el mesero
                if (campo == "estadoCocina" || campo == "estadoBarra") {
                    // alertaMesero true is the value the waiter's listener in
                    // escucharAlertasMesero reacts to.
                    comandaRef.child("alertaMesero").setValue(true)
                        .addOnSuccessListener {
                            Log.d("AlertaMesero", "Alerta activada para el mesero por cambio en $campo")
                        }

                    // Verificar si todas las secciones están en "listo"
                    verificarEstadoGeneral(comanda)
                }
            }
            .addOnFailureListener { e ->
                Log.e("EstadoComanda", "Error al actualizar $campo: ${e.message}")
                clickDisabledMap[comanda.id] = false
            }
    }

    /**
     * Reads the comanda once and, when estadoCocina, estadoBarra and estado are each "listo" or
     * absent, sets estado to "entregado". Example: cocina "listo", no barra field and estado
     * "listo" gives entregado; estado "preparando" leaves it unchanged. This direct write does not
     * run the product cascade of actualizarEstadoComanda.
     */
    private fun verificarEstadoGeneral(comanda: Comanda) {
        val database = FirebaseDatabase.getInstance()
        val comandaRef = if (comanda.meseroId == "cliente") {
            database.getReference("negocios").child(negocioActual)
                .child("comandas-cliente/${comanda.id}")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("comandas/${comanda.meseroId}/${comanda.id}")
        }

        // Verificar todos los estados: comida, cocina y barra
        comandaRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val estadoCocina = snapshot.child("estadoCocina").getValue(String::class.java)
                val estadoBarra = snapshot.child("estadoBarra").getValue(String::class.java)
                val estadoComida = snapshot.child("estado").getValue(String::class.java)

                // Verificar si todas las secciones tienen productos y si todos están en "listo"
                // Un valor null significa "no hay productos de esa categoría", lo consideramos como "listo"
                val todoListo = (estadoCocina == "listo" || estadoCocina == null) &&
                        (estadoBarra == "listo" || estadoBarra == null) &&
                        (estadoComida == "listo" || estadoComida == null)

                // A failure lowers the click flag, as a failure of the first write does.
                if (todoListo) {
                    // Cambiar estado de la comida a "entregado"
                    comandaRef.child("estado").setValue("entregado")
                        .addOnSuccessListener {
                            Log.d("EstadoComanda", "Estado de comida cambiado automáticamente a entregado")
                        }
                        .addOnFailureListener { e ->
                            Log.e("EstadoComanda", "Error al cambiar automáticamente el estado de comida: ${e.message}")
                            clickDisabledMap[comanda.id] = false
                        }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("EstadoComanda", "Error al verificar estados: ${error.message}")
            }
        })
    }

    // ===============================
    // 6. MÉTODOS PARA MANEJAR ALERTAS DE COCINA Y BARRA
    // ===============================

    private fun marcarAlertaAtendida(comandaId: String, meseroId: String) {
        // Only alertaCocina is set to false; kitchen listeners see the change and close the
        // matching dialog and sound on the devices listening. Nothing reports the result.
        val database = FirebaseDatabase.getInstance()

        // Referencia a la alerta de cocina de la comanda
        val comandaRef = if (meseroId == "cliente") {
            database.getReference("negocios").child(negocioActual)
                .child("comandas-cliente/$comandaId/alertaCocina")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("comandas/$meseroId/$comandaId/alertaCocina")
        }

        comandaRef.setValue(false)
    }

    /**
     * Bar counterpart of marcarAlertaAtendida, clearing alertaBarra.
     */
    private fun marcarAlertaAtendidaBarra(comandaId: String, meseroId: String) {
        val database = FirebaseDatabase.getInstance()

        // Referencia a la alerta de barra de la comanda
        val comandaRef = if (meseroId == "cliente") {
            database.getReference("negocios").child(negocioActual)
                .child("comandas-cliente/$comandaId/alertaBarra")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("comandas/$meseroId/$comandaId/alertaBarra")
        }

        comandaRef.setValue(false)
    }

    /**
     * Clears alertaMesero at the same node as the other writers; success and failure are only
     * logged.
     */
    private fun marcarAlertaMeseroAtendida(comandaId: String, meseroId: String) {
        val comandaRef = if (meseroId == "cliente") {
            FirebaseDatabase.getInstance().getReference("negocios")
                .child(negocioActual)
                .child("comandas-cliente/$comandaId/alertaMesero")
        } else {
            FirebaseDatabase.getInstance().getReference("negocios")
                .child(negocioActual)
                .child("comandas/$meseroId/$comandaId/alertaMesero")
        }

        comandaRef.setValue(false)
            .addOnSuccessListener {
                Log.d("AlertaMesero", "alertaMesero desactivada para comanda $comandaId")
            }
            .addOnFailureListener { e ->
                Log.e("AlertaMesero", "Error al desactivar alertaMesero: ${e.message}")
            }
    }

    // ===============================
    // 7. LISTENERS PARA ALERTAS DE MESERO
    // ===============================

    fun escucharAlertasMesero(meseroId: String) {
        // Solo configurar para meseros
        if (rolUsuario != "Mesero") return

        // Limpiar listener anterior si existe
        meseroRef?.let { ref ->
            alertasMeseroListener?.let { listener ->
                ref.removeEventListener(listener)
            }
        }

        // Crear nueva referencia para mesero
        meseroRef = FirebaseDatabase.getInstance().getReference("negocios")
            .child(negocioActual)
            .child("comandas/$meseroId")

        // Crear listener para escuchar cambios en alertaMesero
        alertasMeseroListener = object : ChildEventListener {
            // escucharAlertasMesero runs only for Mesero, drops any previous listener and listens
            // on comandas/<meseroId>, where each child is one comanda. onChildAdded fires once for
            // every comanda already there when the listener attaches, so alerts left active pop up
            // at once.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                // Verifica que el contexto siga siendo válido
                if (!isContextValid()) return

                // Snapshots without a key, or that do not map to Comanda, are skipped.
                snapshot.key?.let { comandaId ->
                    val comanda = snapshot.getValue(Comanda::class.java)
                    comanda?.let {
                        Log.d("AlertaMesero", "ChildAdded - Comanda $comandaId, alertaMesero: ${it.alertaMesero}")

                        // Si ya existe una alerta para esta comanda, no hacemos nada
                        if (it.alertaMesero && !alertasMeseroActivas.containsKey(comandaId)) {
                            // Shown only when alertaMesero is true and no dialog is open for this
                            // comanda yet.
                            mostrarAlertaEstadoComanda(it, comandaId, meseroId)
                        }
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                // Verifica que el contexto siga siendo válido
                if (!isContextValid()) return

                snapshot.key?.let { comandaId ->
                    val comanda = snapshot.getValue(Comanda::class.java)
                    comanda?.let {
                        // Reads alertaMesero straight from the snapshot, with false when the child
                        // is missing.
                        val alertaActiva = snapshot.child("alertaMesero").getValue(Boolean::class.java) ?: false
                        Log.d("AlertaMesero", "ChildChanged - Comanda $comandaId, alertaMesero: $alertaActiva")

                        // True opens a dialog if none is open; false closes an open one and, if it
                        // was the last, stops the waiter sound.
                        if (alertaActiva) {
                            // Si hay una nueva alerta y no existe en mapa, mostrarla
                            if (!alertasMeseroActivas.containsKey(comandaId)) {
                                mostrarAlertaEstadoComanda(it, comandaId, meseroId)
                            }
                        } else {
                            // Si la alerta fue desactivada, cerrarla
                            if (alertasMeseroActivas.containsKey(comandaId)) {
                                detenerAlertaMesero(comandaId)
                            }
                        }
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                // A deleted comanda closes its alert, if any.
                val comandaId = snapshot.key ?: return
                detenerAlertaMesero(comandaId)
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

            override fun onCancelled(error: DatabaseError) {
                Log.e("AlertaMesero", "Error: ${error.message}")
            }
        }

        // Asociar el listener a la referencia
        meseroRef?.addChildEventListener(alertasMeseroListener!!)

        // También configurar listener para alertas de clientes
        escucharAlertasCliente(meseroId)

        // The client-call listener is attached by the same call, so a Mesero adapter listens to
        // both.
        Log.d("COMANDAS_ADAPTER", "✅ Listener de mesero configurado")
    }

    /**
     * guardarPropina lives in the companion object and takes the adapter as a parameter, through
     * which it still reaches the private negocioActual and clickDisabledMap.
     */
    companion object {
        // Guarda la propina calculada en la comanda y cierra el diálogo
        private fun guardarPropina(
            comanda: Comanda,
            adapter: ComandasAdapter,
            switchPropina: Switch,
            spinnerPorcentajes: Spinner,
            campoTextoPropina: EditText,
            totalConsumoBase: Double,
            numberFormat: NumberFormat,
            itemView: View,
            onPropinaUpdated: (Comanda) -> Unit,
            dialog: AlertDialog,
            view: View
        ) {
            // Rounded to ten before storing: 10 percent of 12345 is 1234.5, and Math.round(123.45)
            // gives 123, so 1230 is stored.
            val propina = redondearADecena(
                calcularPropina(
                    switchPropina,
                    spinnerPorcentajes,
                    campoTextoPropina,
                    totalConsumoBase
                )
            )

            val database = FirebaseDatabase.getInstance()
            val comandaRef = if (comanda.meseroId == "cliente") {
                database.getReference("negocios").child(adapter.negocioActual)
                    .child("comandas-cliente/${comanda.id}")
            } else {
                database.getReference("negocios").child(adapter.negocioActual)
                    .child("comandas/${comanda.meseroId}/${comanda.id}")
            }

            // The node follows the same "cliente" rule as actualizarEstadoComanda, and only
            // propina is written.
            comandaRef.updateChildren(mapOf("propina" to propina))
                .addOnSuccessListener {
                    // The copy carries the new propina; onPropinaUpdated receives it, and the
                    // caller copies that propina onto the original comanda.
                    val comandaActualizada = comanda.copy(propina = propina)
                    val mensaje = "Propina de ${numberFormat.format(propina)} guardada correctamente"
                    Toast.makeText(itemView.context, mensaje, Toast.LENGTH_SHORT).show()

                    // Importante: Re-habilitar el estado de clic
                    adapter.clickDisabledMap[comanda.id] = false

                    // Notificar la comanda actualizada
                    onPropinaUpdated(comandaActualizada)

                    // Cerrar el diálogo
                    dialog.dismiss()
                }
                .addOnFailureListener {
                    // On failure the flag is lowered but the dialog stays open, so the user can
                    // try again.
                    Toast.makeText(itemView.context, "Error al guardar la propina", Toast.LENGTH_SHORT).show()

                    adapter.clickDisabledMap[comanda.id] = false
                }
        }
    }

    // Sets up the Firebase listeners for kitchen, bar and client alerts, shows alert dialogs and sounds,
    // and tears down listeners, sounds and dialogs.

    // Función para escuchar alertas en cocina
    fun escucharAlertasCocina() {
        // Kitchen alerts run only for Cocina; the previous listener is removed first so repeated
        // calls do not stack listeners.
        if (rolUsuario != "Cocina") return

        cocinaRef?.let { ref ->
            alertasCocinaListener?.let { listener ->
                ref.removeEventListener(listener)
            }
        }

        val database = FirebaseDatabase.getInstance()
        // The listener sits on comandas, whose children are groups per meseroId, so each event
        // carries a whole group that is scanned comanda by comanda. Comandas under
        // comandas-cliente are outside this path.
        val comandasRef = database.getReference("negocios")
            .child(negocioActual)
            .child("comandas")

        cocinaRef = comandasRef

        alertasCocinaListener = object : ChildEventListener {
            // Fires once per existing group at attach time, so alerts already raised open their
            // dialogs at start.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { meseroId ->
                    for (ds in snapshot.children) {
                        // Entries without a key, or that do not map to Comanda, are skipped.
                        val comandaId = ds.key ?: continue
                        val comanda = ds.getValue(Comanda::class.java) ?: continue
                        if (comanda.alertaCocina && !alertasActivas.containsKey(comandaId)) {
                            mostrarAlertaComanda(comanda, comandaId, meseroId)
                        }
                    }
                }
            }

            // Any change in a group re-scans all of its comandas: a raised alertaCocina opens a
            // dialog if none is open, and a cleared one closes the dialog, which does nothing when
            // there is none.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { meseroId ->
                    for (ds in snapshot.children) {
                        val comandaId = ds.key ?: continue
                        val comanda = ds.getValue(Comanda::class.java) ?: continue
                        if (comanda.alertaCocina) {
                            if (!alertasActivas.containsKey(comandaId)) {
                                mostrarAlertaComanda(comanda, comandaId, meseroId)
                            }
                        } else {
                            detenerAlerta(comandaId)
                            alertasActivas.remove(comandaId)
                        }
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {
                Log.e("COMANDAS_ADAPTER", "Error en alertas cocina: ${error.message}")
            }
        }

        comandasRef.addChildEventListener(alertasCocinaListener!!)
        Log.d("COMANDAS_ADAPTER", "✅ Listener de cocina configurado")
    }

    // Función para escuchar alertas en barra
    fun escucharAlertasBarra() {
        // Same structure as escucharAlertasCocina, for Barra, alertaBarra and alertasActivasBarra.
        if (rolUsuario != "Barra") return

        barraRef?.let { ref ->
            alertasBarraListener?.let { listener ->
                ref.removeEventListener(listener)
            }
        }

        val database = FirebaseDatabase.getInstance()
        val comandasRef = database.getReference("negocios")
            .child(negocioActual)
            .child("comandas")

        barraRef = comandasRef

        alertasBarraListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { meseroId ->
                    for (ds in snapshot.children) {
                        val comandaId = ds.key ?: continue
                        val comanda = ds.getValue(Comanda::class.java) ?: continue
                        if (comanda.alertaBarra && !alertasActivasBarra.containsKey(comandaId)) {
                            mostrarAlertaComandaBarra(comanda, comandaId, meseroId)
                        }
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { meseroId ->
                    for (ds in snapshot.children) {
                        val comandaId = ds.key ?: continue
                        val comanda = ds.getValue(Comanda::class.java) ?: continue
                        if (comanda.alertaBarra) {
                            if (!alertasActivasBarra.containsKey(comandaId)) {
                                mostrarAlertaComandaBarra(comanda, comandaId, meseroId)
                            }
                        } else {
                            detenerAlertaBarra(comandaId)
                            alertasActivasBarra.remove(comandaId)
                        }
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {
                Log.e("COMANDAS_ADAPTER", "Error en alertas barra: ${error.message}")
            }
        }

        comandasRef.addChildEventListener(alertasBarraListener!!)
        Log.d("COMANDAS_ADAPTER", "✅ Listener de barra configurado")
    }

    /**
     * Listens to the business's notificaciones, where each child is a NotificacionCliente keyed by
     * its id. Only entries of tipo "llamada_mesero" count, and they are not filtered by waiter, so
     * every listening device reacts to every call.
     */
    private fun escucharAlertasCliente(meseroId: String) {
        clienteRef?.let { ref ->
            alertasClienteListener?.let { listener ->
                ref.removeEventListener(listener)
            }
        }

        val notificacionesRef = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("notificaciones")

        clienteRef = notificacionesRef

        alertasClienteListener = object : ChildEventListener {
            // Active calls already present when the listener attaches are shown at once.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { id ->
                    snapshot.getValue(NotificacionCliente::class.java)?.let { alerta ->
                        if (alerta.tipo == "llamada_mesero" && alerta.activa) {
                            // Notification ids share alertasMeseroActivas with comanda ids, so an
                            // open call keeps the waiter sound going even after the last comanda
                            // alert closes.
                            if (!alertasMeseroActivas.containsKey(id)) {
                                mostrarAlertaCliente(alerta, id)
                            }
                        }
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { id ->
                    snapshot.getValue(NotificacionCliente::class.java)?.let { alerta ->
                        if (alerta.tipo == "llamada_mesero") {
                            // Clearing activa from any device closes this device's dialog, and
                            // removing the notification does the same.
                            if (alerta.activa) {
                                if (!alertasMeseroActivas.containsKey(id)) {
                                    mostrarAlertaCliente(alerta, id)
                                }
                            } else {
                                detenerAlertaMesero(id)
                            }
                        }
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                snapshot.key?.let { id -> detenerAlertaMesero(id) }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

            override fun onCancelled(error: DatabaseError) {
                Log.e("AlertaMesero", "Error: ${error.message}")
            }
        }

        notificacionesRef.addChildEventListener(alertasClienteListener!!)
    }
    /**
     * Only an Activity context can fail: for a non-activity context the cast gives null, null is
     * never equal to true, and the method returns true.
     */
    private fun isContextValid(): Boolean {
        // Verificar si el contexto es una Activity y está en un estado válido
        return (context as? FragmentActivity)?.isDestroyed != true &&
                (context as? FragmentActivity)?.isFinishing != true
    }

    private fun mostrarAlertaCliente(alerta: NotificacionCliente, alertaId: String) {
        // Repeated events for an open call are ignored.
        if (alertasMeseroActivas.containsKey(alertaId)) return

        // The sound starts only with the first alert while none plays; later alerts share it.
        if (mediaPlayerMesero == null) {
            mediaPlayerMesero = MediaPlayer.create(context, R.raw.alert_sound)
            mediaPlayerMesero?.isLooping = true
            mediaPlayerMesero?.start()
        }

        // The current user's id is what the Atender button records as meseroAtendio.
        mostrarDialogoMeseroCliente(alerta, alertaId, meseroIdDelUsuarioActual)
    }

    private fun mostrarAlertaComanda(comanda: Comanda, comandaId: String, meseroId: String) {
        // Skips a comanda whose kitchen dialog is already open.
        if (alertasActivas.containsKey(comandaId)) return

        // MediaPlayer.create returns null on failure, leaving the field null, so the next alert
        // tries again.
        if (mediaPlayerGlobal == null) {
            mediaPlayerGlobal = MediaPlayer.create(context, R.raw.alert_sound)
            mediaPlayerGlobal?.isLooping = true
            mediaPlayerGlobal?.start()
        }

        // Obtener referencia del mesero
        val database = FirebaseDatabase.getInstance()
        // One read of the waiter's record at usuarios/<meseroId>, handed to
        // MostrarAlertaComandaListener together with the comanda, this adapter and both ids.
        val meseroReference = database.getReference("negocios")
            .child(negocioActual)
            .child("usuarios/$meseroId")

        meseroReference.addListenerForSingleValueEvent(
            MostrarAlertaComandaListener(comanda, this, comandaId, meseroId)
        )
    }

    /**
     * Bar counterpart of mostrarAlertaComanda, sharing mediaPlayerGlobal with it.
     */
    private fun mostrarAlertaComandaBarra(comanda: Comanda, comandaId: String, meseroId: String) {
        if (alertasActivasBarra.containsKey(comandaId)) return

        if (mediaPlayerGlobal == null) {
            mediaPlayerGlobal = MediaPlayer.create(context, R.raw.alert_sound)
            mediaPlayerGlobal?.isLooping = true
            mediaPlayerGlobal?.start()
        }

        val database = FirebaseDatabase.getInstance()
        val meseroReference = database.getReference("negocios")
            .child(negocioActual)
            .child("usuarios/$meseroId")

        meseroReference.addListenerForSingleValueEvent(
            MostrarAlertaComandaBarraListener(comanda, this, comandaId, meseroId)
        )
    }

    /**
     * Teardown in four steps: detach the four child listeners, stop and release both sounds,
     * dismiss every tracked dialog, cancel all animators. Each listener and reference pair is
     * cleared only when both are set, and each step logs and carries on after an exception. The
     * escuchar methods can attach fresh listeners afterwards.
     */
    fun removeFirebaseListeners() {
        Log.d("COMANDAS_ADAPTER", "🟠 removeFirebaseListeners() llamado - ${hashCode()}")

        cocinaRef?.let { ref ->
            alertasCocinaListener?.let { listener ->
                try {
                    ref.removeEventListener(listener)
                    Log.d("COMANDAS_ADAPTER", "✅ Listener de cocina removido")
                } catch (e: Exception) {
                    Log.e("COMANDAS_ADAPTER", "Error removiendo listener cocina: ${e.message}")
                }
                alertasCocinaListener = null
                cocinaRef = null
            }
        }

        barraRef?.let { ref ->
            alertasBarraListener?.let { listener ->
                try {
                    ref.removeEventListener(listener)
                    Log.d("COMANDAS_ADAPTER", "✅ Listener de barra removido")
                } catch (e: Exception) {
                    Log.e("COMANDAS_ADAPTER", "Error removiendo listener barra: ${e.message}")
                }
                alertasBarraListener = null
                barraRef = null
            }
        }

        meseroRef?.let { ref ->
            alertasMeseroListener?.let { listener ->
                try {
                    ref.removeEventListener(listener)
                    Log.d("COMANDAS_ADAPTER", "✅ Listener de mesero removido")
                } catch (e: Exception) {
                    Log.e("COMANDAS_ADAPTER", "Error removiendo listener mesero: ${e.message}")
                }
                alertasMeseroListener = null
                meseroRef = null
            }
        }

        clienteRef?.let { ref ->
            alertasClienteListener?.let { listener ->
                try {
                    ref.removeEventListener(listener)
                    Log.d("COMANDAS_ADAPTER", "✅ Listener de cliente removido")
                } catch (e: Exception) {
                    Log.e("COMANDAS_ADAPTER", "Error removiendo listener cliente: ${e.message}")
                }
                alertasClienteListener = null
                clienteRef = null
            }
        }

        // Released players are set to null so the next alert creates a new one.
        try {
            mediaPlayerGlobal?.stop()
            mediaPlayerGlobal?.release()
            mediaPlayerGlobal = null
            mediaPlayerMesero?.stop()
            mediaPlayerMesero?.release()
            mediaPlayerMesero = null
            alertaMesero = false
            Log.d("COMANDAS_ADAPTER", "✅ Sonidos detenidos")
        } catch (e: Exception) {
            Log.e("COMANDAS_ADAPTER", "Error deteniendo sonidos: ${e.message}")
        }

        // Dialogs are dismissed and the maps cleared, so listeners attached later show their
        // alerts again.
        try {
            alertasActivas.values.forEach { it.dismiss() }
            alertasActivas.clear()

            alertasActivasBarra.values.forEach { it.dismiss() }
            alertasActivasBarra.clear()

            alertasMeseroActivas.values.forEach { it.dismiss() }
            alertasMeseroActivas.clear()

            Log.d("COMANDAS_ADAPTER", "✅ Diálogos cerrados")
        } catch (e: Exception) {
            Log.e("COMANDAS_ADAPTER", "Error cerrando diálogos: ${e.message}")
        }

        limpiarAnimaciones()

        Log.d("COMANDAS_ADAPTER", "🟢 removeFirebaseListeners() COMPLETADO")
    }

    private fun mostrarAlertaEstadoComanda(
        comanda: Comanda,
        comandaId: String,
        meseroId: String
    ) {
        // Guards against a second dialog for the same comanda and against snapshots where
        // alertaMesero is already false.
        if (alertasMeseroActivas.containsKey(comandaId)) {
            Log.d("AlertaMesero", "Ya hay un diálogo activo para comanda $comandaId")
            return
        }

        if (!comanda.alertaMesero) {
            Log.d("AlertaMesero", "alertaMesero es false, no se muestra alerta")
            return
        }

        Log.d("AlertaMesero", "Mostrando alerta para comanda $comandaId")

        // alertaMesero is raised with the first waiter sound and lowered when that sound stops.
        if (mediaPlayerMesero == null) {
            mediaPlayerMesero = android.media.MediaPlayer.create(context, R.raw.alert_sound).apply {
                isLooping = true
                start()
            }
            alertaMesero = true
        }

        // mostrarDialogoMesero returns without a dialog when the context is not a live Activity.
        mostrarDialogoMesero(comanda, comandaId, meseroId)
    }


    /**
     * Needs an Activity that is neither finishing nor destroyed. The dialog cannot be cancelled,
     * so only Atender closes it: detenerAlerta dismisses it, drops its entry and stops the sound
     * if it was the last, then alertaCocina is cleared in Firebase. The dialog is recorded in
     * alertasActivas only after show.
     */
    internal fun mostrarDialogoCocina(comanda: Comanda, comandaId: String, rutMesero: String, nombreMesero: String) {
        val activityCocina = context as? Activity
        if (activityCocina == null || activityCocina.isFinishing || activityCocina.isDestroyed) return

        val inflater = LayoutInflater.from(activityCocina)
        val dialogView = inflater.inflate(R.layout.dialog_alerta_comanda, null)

        val tvDetalle = dialogView.findViewById<TextView>(R.id.tvDetalle)
        val tvArea = dialogView.findViewById<TextView>(R.id.tvArea)
        val btnAtender = dialogView.findViewById<Button>(R.id.btnAtender)

        tvArea.text = "Cocina"
        // Three lines: the comanda number, the table or N/A, and the comanda's rolUsuario, or Caja
        // when null, followed by nombreMesero.
        tvDetalle.text = "Comanda #${comanda.numero}\nMesa: ${comanda.mesa ?: "N/A"}\n${comanda.rolUsuario ?: "Caja"}: $nombreMesero"

        val dialogCocina = AlertDialog.Builder(activityCocina)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogCocina.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        btnAtender.setOnClickListener {
            detenerAlerta(comandaId)
            marcarAlertaAtendida(comandaId, rutMesero)
            // detenerAlerta has already dismissed the dialog, so isShowing is normally false by
            // now.
            if (dialogCocina.isShowing) dialogCocina.dismiss()  // Seguridad adicional
        }

        dialogCocina.show()
        alertasActivas[comandaId] = dialogCocina
    }

    /**
     * Bar counterpart of mostrarDialogoCocina, recording in alertasActivasBarra and clearing
     * alertaBarra.
     */
    internal fun mostrarDialogoBarra(comanda: Comanda, comandaId: String, rutMesero: String, nombreMesero: String) {
        val activityBarra = context as? Activity
        if (activityBarra == null || activityBarra.isFinishing || activityBarra.isDestroyed) return

        val inflater = LayoutInflater.from(activityBarra)
        val dialogView = inflater.inflate(R.layout.dialog_alerta_comanda, null)

        val tvDetalle = dialogView.findViewById<TextView>(R.id.tvDetalle)
        val tvArea = dialogView.findViewById<TextView>(R.id.tvArea)
        val btnAtender = dialogView.findViewById<Button>(R.id.btnAtender)

        tvArea.text = "Barra"
        tvDetalle.text = "Comanda #${comanda.numero}\nMesa: ${comanda.mesa ?: "N/A"}\n${comanda.rolUsuario ?: "Caja"}: $nombreMesero"

        val dialogBarra = AlertDialog.Builder(activityBarra)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogBarra.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        btnAtender.setOnClickListener {
            detenerAlertaBarra(comandaId)
            marcarAlertaAtendidaBarra(comandaId, rutMesero)
            if (dialogBarra.isShowing) dialogBarra.dismiss()
        }

        dialogBarra.show()
        alertasActivasBarra[comandaId] = dialogBarra
    }

    /**
     * Takes the area and state from detectarAreaPorCambio, sets the animation, title and text for
     * preparando, listo or any other state, and shows a non-cancelable dialog. Atender clears
     * alertaMesero, closes the dialog and clears the alert of the area that changed; with area
     * "Sistema" no area alert is cleared.
     */
    private fun mostrarDialogoMesero(
        comanda: Comanda,
        comandaId: String,
        meseroId: String
    ) {
        val activityMesero = context as? Activity
        if (activityMesero == null || activityMesero.isFinishing || activityMesero.isDestroyed) return

        val inflater = LayoutInflater.from(activityMesero)
        val dialogView = inflater.inflate(R.layout.dialog_alerta_comanda, null)

        val lottieAnim = dialogView.findViewById<LottieAnimationView>(R.id.lottieAnim)
        val tvTitulo = dialogView.findViewById<TextView>(R.id.tvTitulo)
        val tvDetalle = dialogView.findViewById<TextView>(R.id.tvDetalle)
        val tvArea = dialogView.findViewById<TextView>(R.id.tvArea)
        val btnAtender = dialogView.findViewById<Button>(R.id.btnAtender)

        // 🎯 Detectar qué área cambió y cuál es su estado actual
        val (areaModificada, estadoActual) = detectarAreaPorCambio(comanda, comandaId)

        // Configurar UI según estado
        when {
            // Any state other than preparando and listo falls to the last branch, which shows the
            // raw state.
            estadoActual == "preparando" -> {
                lottieAnim.setAnimation(R.raw.preparando)
                tvTitulo.text = if (areaModificada == "Cocina")
                    "🍳 Cocina: Comanda en Preparación"
                else
                    "🍸 Barra: Comanda en Preparación"

                // trimIndent strips the raw string's common indentation.
                tvDetalle.text = """
            Comanda #${comanda.numero}
            Mesa: ${comanda.mesa ?: "N/A"}
            Estado: En Preparación
            El área de $areaModificada está trabajando en tu pedido
        """.trimIndent()
            }

            estadoActual == "listo" -> {
                lottieAnim.setAnimation(R.raw.animationcheck)
                tvTitulo.text = if (areaModificada == "Cocina")
                    "✅ Cocina: Comanda Lista"
                else
                    "✅ Barra: Comanda Lista"

                tvDetalle.text = """
            Comanda #${comanda.numero}
            Mesa: ${comanda.mesa ?: "N/A"}
            Estado: Listo para Servir
            ¡Tu pedido de $areaModificada está listo para entregar!
        """.trimIndent()
            }

            else -> {
                lottieAnim.setAnimation(R.raw.pendiente)
                tvTitulo.text = "📋 $areaModificada: Actualización de Comanda"
                tvDetalle.text = """
            Comanda #${comanda.numero}
            Mesa: ${comanda.mesa ?: "N/A"}
            Estado: $estadoActual
        """.trimIndent()
            }
        }

        tvArea.text = "Área: $areaModificada"
        lottieAnim.playAnimation()
        lottieAnim.loop(true)

        val dialogMesero = AlertDialog.Builder(activityMesero)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogMesero.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        btnAtender.setOnClickListener {
            // Marcar como atendida la alerta del mesero
            marcarAlertaMeseroAtendida(comandaId, meseroId)
            // detenerAlertaMesero dismisses the dialog and drops its entry before the area alert
            // is cleared.
            detenerAlertaMesero(comandaId)

            // También marcar la alerta original del área
            if (areaModificada == "Cocina") {
                marcarAlertaAtendida(comandaId, meseroId)
            } else if (areaModificada == "Barra") {
                marcarAlertaAtendidaBarra(comandaId, meseroId)
            }

            if (dialogMesero.isShowing) dialogMesero.dismiss()
        }

        dialogMesero.show()
        // Recorded after show, so the listeners' containsKey checks see this dialog only from here
        // on.
        alertasMeseroActivas[comandaId] = dialogMesero
    }

    /**
     * Same dialog layout, used for a client call. The entry goes into alertasMeseroActivas before
     * show, and the dismiss listener removes it again however the dialog closes. Atender writes
     * activa false, meseroAtendio and horaAtencion in one updateChildren, then stops the call's
     * alert locally.
     */
    private fun mostrarDialogoMeseroCliente(
        alerta: NotificacionCliente,
        alertaId: String,
        meseroId: String
    ) {

        val activityCliente = context as? Activity
        if (activityCliente == null || activityCliente.isFinishing || activityCliente.isDestroyed) return

        // Repeats the caller's check, keeping an existing dialog for this id.
        if (alertasMeseroActivas.containsKey(alertaId)) {
            Log.d("ALERTA_CLIENTE", "Ya existe diálogo: $alertaId")
            return
        }

        val inflater = LayoutInflater.from(activityCliente)
        val dialogView = inflater.inflate(R.layout.dialog_alerta_comanda, null)

        val lottieAnim = dialogView.findViewById<LottieAnimationView>(R.id.lottieAnim)
        val tvTitulo = dialogView.findViewById<TextView>(R.id.tvTitulo)
        val tvDetalle = dialogView.findViewById<TextView>(R.id.tvDetalle)
        val tvArea = dialogView.findViewById<TextView>(R.id.tvArea)
        val btnAtender = dialogView.findViewById<Button>(R.id.btnAtender)

        lottieAnim.setAnimation(R.raw.animationcheck)
        lottieAnim.playAnimation()
        lottieAnim.loop(true)

        tvTitulo.text = "🔔 Cliente Solicita Asistencia"

        tvDetalle.text = "Mesa: ${alerta.mesa ?: "N/A"}\n\n${alerta.mensaje ?: "Cliente necesita asistencia"}"

        tvArea.text = "Llamado desde QR / Web"

        val dialogCliente = AlertDialog.Builder(activityCliente)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogCliente.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        // Guardar referencia
        alertasMeseroActivas[alertaId] = dialogCliente

        btnAtender.setOnClickListener {

            // horaAtencion is the device clock in milliseconds since the epoch.
            val updates = hashMapOf<String, Any>(
                "activa" to false,
                "meseroAtendio" to meseroId,
                "horaAtencion" to System.currentTimeMillis()
            )

            FirebaseDatabase.getInstance().getReference("negocios")
                .child(negocioActual)
                .child("notificaciones")
                .child(alertaId)
                .updateChildren(updates)

            // detenerAlertaCliente closes the dialog and, if no waiter alert remains, stops the
            // sound; it does not wait for the write.
            detenerAlertaCliente(alertaId)

            if (dialogCliente.isShowing) dialogCliente.dismiss()
        }

        dialogCliente.setOnDismissListener {
            alertasMeseroActivas.remove(alertaId)
        }

        dialogCliente.show()
        Log.d("ALERTA_CLIENTE", "✅ Dialog mostrado: $alertaId")
    }

    /**
     * Compares each section's state with the last one recorded for this comanda and records the
     * new ones, so a second call with the same states reports no change. Example: a first alert
     * with estadoCocina "Listo" and no estadoBarra gives ("Cocina", "listo"), since both previous
     * values default to "pendiente"; the same states again give ("Sistema", estado). When both
     * sections changed, Cocina is reported.
     */
    private fun detectarAreaPorCambio(comanda: Comanda, comandaId: String): Pair<String, String> {
        val estadoCocinaPrevio = estadosCocinaPrevios[comandaId] ?: "pendiente"
        val estadoBarraPrevio = estadosBarraPrevios[comandaId] ?: "pendiente"

        val estadoCocinaNuevo = comanda.estadoCocina?.lowercase() ?: "pendiente"
        val estadoBarraNuevo = comanda.estadoBarra?.lowercase() ?: "pendiente"

        // Actualizar estados previos
        estadosCocinaPrevios[comandaId] = estadoCocinaNuevo
        estadosBarraPrevios[comandaId] = estadoBarraNuevo

        Log.d("CambioEstado", "Cocina: $estadoCocinaPrevio → $estadoCocinaNuevo | Barra: $estadoBarraPrevio → $estadoBarraNuevo")

        return when {
            // Cocina cambió
            estadoCocinaPrevio != estadoCocinaNuevo -> Pair("Cocina", estadoCocinaNuevo)
            // Barra cambió
            estadoBarraPrevio != estadoBarraNuevo -> Pair("Barra", estadoBarraNuevo)
            // Ninguno cambió (alerta genérica)
            else -> Pair("Sistema", comanda.estado ?: "pendiente")
        }
    }

    /**
     * Kitchen and bar share mediaPlayerGlobal, but each listener runs only for its own role, so
     * this map emptying means no kitchen dialog is left.
     */
    private fun detenerAlerta(comandaId: String) {
        alertasActivas[comandaId]?.dismiss()
        alertasActivas.remove(comandaId)

        if (alertasActivas.isEmpty()) {
            mediaPlayerGlobal?.stop()
            mediaPlayerGlobal?.release()
            mediaPlayerGlobal = null
        }
    }

    /**
     * Bar counterpart of detenerAlerta.
     */
    private fun detenerAlertaBarra(comandaId: String) {
        alertasActivasBarra[comandaId]?.dismiss()
        alertasActivasBarra.remove(comandaId)

        if (alertasActivasBarra.isEmpty()) {
            mediaPlayerGlobal?.stop()
            mediaPlayerGlobal?.release()
            mediaPlayerGlobal = null
        }
    }

    /**
     * Stops the waiter sound only when no comanda alert and no client call remain open.
     */
    private fun detenerAlertaMesero(comandaId: String) {
        alertasMeseroActivas[comandaId]?.dismiss()
        alertasMeseroActivas.remove(comandaId)

        if (alertasMeseroActivas.isEmpty()) {
            mediaPlayerMesero?.stop()
            mediaPlayerMesero?.release()
            mediaPlayerMesero = null
            alertaMesero = false
        }
    }

    /**
     * Same steps as detenerAlertaMesero, used for client calls.
     */
    private fun detenerAlertaCliente(alertaId: String) {
        alertasMeseroActivas[alertaId]?.dismiss()
        alertasMeseroActivas.remove(alertaId)

        if (alertasMeseroActivas.isEmpty()) {
            mediaPlayerMesero?.stop()
            mediaPlayerMesero?.release()
            mediaPlayerMesero = null
            alertaMesero = false
        }
    }

    /**
     * Payment dialog for one comanda. The tip controls work as in the tip dialog; the amount for
     * the first method is pre-filled with the total and may be lowered, the rest going to a
     * second, different method. Aceptar validates, writes estado "pagado" with the amounts rounded
     * to tens and the cashier's data, and on success removes the card from the list. onFinish runs
     * whenever the dialog is dismissed.
     */
    private fun mostrarDialogoMetodoPago(view: View, comanda: Comanda, onFinish: () -> Unit) {
        val inflater = LayoutInflater.from(view.context)
        val dialogView = inflater.inflate(R.layout.dialog_metodo_pago_multiple, null)

        // All views come from dialog_metodo_pago_multiple; these lookups are not checked, so a
        // missing id fails at its first use.
        val spinnerMetodo1 = dialogView.findViewById<Spinner>(R.id.spinnerMetodo1)
        val spinnerMetodo2 = dialogView.findViewById<Spinner>(R.id.spinnerMetodo2)
        val etMontoMetodo1 = dialogView.findViewById<EditText>(R.id.etMontoMetodo1)
        val tvMontoMetodo2 = dialogView.findViewById<TextView>(R.id.tvMontoMetodo2)

        // Propina UI
        val switchPropina = dialogView.findViewById<Switch>(R.id.switchPropina)
        val tvTotalConPropina = dialogView.findViewById<TextView>(R.id.tvTotalConPropina)
        val spinnerPropina = dialogView.findViewById<Spinner>(R.id.spinnerPropina)
        val etPropinaManual = dialogView.findViewById<EditText>(R.id.etPropinaManual)

        // Opciones de propina
        val opcionesPropina = listOf("10%", "20%", "30%", "40%", "50%", "Otro")
        val adapterPropina = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, opcionesPropina)
        spinnerPropina.adapter = adapterPropina

        // Inicialmente propina invisible
        spinnerPropina.visibility = View.GONE
        // Tip controls start hidden, as in the tip dialog.
        etPropinaManual.visibility = View.GONE

        // Every total below starts from this unrounded comanda.total.
        val totalOriginal = comanda.total
        // format writes currency for the labels; formatoNumero writes plain grouped whole numbers
        // into the editable amount fields.
        val format = java.text.NumberFormat.getCurrencyInstance(java.util.Locale("es","CL"))
        val formatoNumero = java.text.NumberFormat.getNumberInstance(java.util.Locale("es", "CL"))
        formatoNumero.maximumFractionDigits = 0
        formatoNumero.isGroupingUsed = true

        // Último texto formateado que se escribió en el monto del método 1
        var current = ""

        // Listener del switch
        switchPropina.setOnCheckedChangeListener { _, isChecked ->
            spinnerPropina.visibility = if (isChecked) View.VISIBLE else View.GONE
            // Turning the switch on or off recomputes the totals and may refill the first amount,
            // as actualizarTotales decides.
            etPropinaManual.visibility = View.GONE
            actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { texto -> current = texto }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)
        }

        // Listener del spinner de propina
        spinnerPropina.setOnItemSelectedListener(object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, viewSpinner: View?, position: Int, id: Long) {
                val seleccionado = opcionesPropina[position]
                // "Otro" shows the manual tip field; any percentage hides it.
                etPropinaManual.visibility = if (seleccionado == "Otro") View.VISIBLE else View.GONE
                actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { texto -> current = texto }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        })

        // Listener del propina manual
        var textoPropinaAnterior = ""
        // textoPropinaAnterior holds the last text this watcher formatted; setText calls
        // afterTextChanged again, and the equality check ends that second pass. Example: typing
        // "2500" leaves "2.500".
        etPropinaManual.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val textoActual = s.toString()
                // Evita procesar de nuevo el texto que se acaba de formatear
                if (textoActual == textoPropinaAnterior) return

                // Aplicar formato a los números
                if (textoActual.isNotEmpty()) {
                    // An empty field skips formatting but still updates the totals, with a tip of
                    // 0 for "Otro".
                    val numeroLimpio = limpiarFormatoNumero(textoActual)
                    val textoFormateado = formatearNumeroConPuntos(formatoNumero, numeroLimpio)
                    
                    if (textoFormateado != textoActual) {
                        textoPropinaAnterior = textoFormateado
                        etPropinaManual.setText(textoFormateado)
                        etPropinaManual.setSelection(textoFormateado.length)
                    }
                }

                // Runs on every edit, including ones that needed no reformatting.
                actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { texto -> current = texto }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)
            }
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Calcular valores iniciales
        actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { texto -> current = texto }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)

        // Configurar métodos de pago con opción de débito
        val metodos = listOf("Efectivo", "Débito", "Transferencia")
        // Three methods; the second spinner's list is rebuilt below whenever the first changes.
        val adapterConDebito = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, metodos)
        spinnerMetodo1.adapter = adapterConDebito
        spinnerMetodo2.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, metodos)

        spinnerMetodo1.setOnItemSelectedListener(object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, selectedView: View?, position: Int, id: Long) {
                val metodoSeleccionado = parent.getItemAtPosition(position).toString()
                // Example: choosing "Efectivo" leaves "Débito" and "Transferencia" for the second
                // method. Setting a new adapter resets the second spinner to its first item.
                val metodosRestantes = metodos.filterNot { it == metodoSeleccionado }

                val nuevoAdapter = ArrayAdapter(
                    view.context,
                    android.R.layout.simple_spinner_dropdown_item,
                    metodosRestantes
                )
                spinnerMetodo2.adapter = nuevoAdapter
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        })

        etMontoMetodo1.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                // All non-digits are dropped, so "13.200" reads as 13200.
                val monto1 = s.toString().replace(Regex("[^\\d]"), "").toDoubleOrNull() ?: 0.0

                // Calcular total con propina
                val totalConPropina = calcularTotalConPropina(switchPropina, spinnerPropina, etPropinaManual, totalOriginal)

                // Calcular restante
                val restante = (totalConPropina - monto1).coerceAtLeast(0.0)
                // Example: a total with tip of 13200 and 10000 typed leave 3200 for the second
                // method, which stays enabled; 13200 typed leaves 0 and disables it.
                tvMontoMetodo2.text = format.format(restante)

                // Habilitar o deshabilitar metodo2 según corresponda
                spinnerMetodo2.isEnabled = restante > 0.0

                // Validación de monto mayor al total
                if (monto1 > totalConPropina) {
                    // An amount above the total is replaced by the total; the setText runs this
                    // watcher again with an equal amount, which changes nothing more.
                    current = formatearNumeroConPuntos(formatoNumero, totalConPropina)
                    etMontoMetodo1.setText(current)
                    etMontoMetodo1.setSelection(current.length)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val dialog = AlertDialog.Builder(view.context, R.style.RoundedDialog)
            .setTitle("Selecciona métodos y montos")
            .setView(dialogView)
            .create()

        // The buttons belong to the inflated layout, not to the dialog's own button bar, so their
        // listeners are set on the views directly.
        val btnAceptar = dialogView.findViewById<MaterialButton>(R.id.btnAccept)
        val btnCancelar = dialogView.findViewById<MaterialButton>(R.id.btnCancel)

        // Reads the amounts again rather than relying on the watchers, then checks that the first
        // amount does not exceed the total and, when a remainder exists, that the two methods
        // differ.
        btnAceptar.setOnClickListener {
            val montoIngresado = etMontoMetodo1.text.toString().replace(Regex("[^\\d]"), "").toDoubleOrNull() ?: 0.0
            val totalConPropina = calcularTotalConPropina(switchPropina, spinnerPropina, etPropinaManual, totalOriginal)
            val restante = (totalConPropina - montoIngresado).coerceAtLeast(0.0)

            // Method names are lowercased for storage, so "Débito" is saved as "débito".
            val metodo1 = spinnerMetodo1.selectedItem.toString().lowercase()
            val metodo2 = spinnerMetodo2.selectedItem.toString().lowercase()

            if (montoIngresado > totalConPropina) {
                Toast.makeText(view.context, "El monto no puede ser mayor al total", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (restante > 0 && metodo1 == metodo2) {
                Toast.makeText(view.context, "Los métodos de pago deben ser diferentes", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Local device time in the device's default locale, stored next to the epoch timestamp
            // below.
            val fechaEntregada = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())
            val timestampEntregado = System.currentTimeMillis()

            // Determinar la ruta correcta según el tipo de comanda
            val esComandaCliente = comanda.meseroId == "cliente"
            // The node follows the "cliente" rule; the path uses the comanda's stored meseroId
            // even though a new meseroId is written into the node below.
            val rutaComanda = if (esComandaCliente) {
                // Para comandas del cliente: negocios/{negocioActual}/comandas-cliente/{comandaId}
                FirebaseDatabase.getInstance().getReference("negocios")
                    .child(negocioActual)
                    .child("comandas-cliente")
                    .child(comanda.id)
            } else {
                // Para comandas de mesero: negocios/{negocioActual}/comandas/{meseroId}/{comandaId}
            FirebaseDatabase.getInstance().getReference("negocios")
                .child(negocioActual)
                .child("comandas")
                    .child(comanda.meseroId)
                .child(comanda.id)
            }

            // Calcular propina primero
            val propinaCalculada = if (switchPropina.isChecked) {
                // The tip is computed again here from the controls: "Otro" uses the manual field's
                // digits, a percentage applies to totalOriginal, and an option that does not parse
                // falls back to 10. Example: 10 percent of 12345 is 1234.5, stored as 1230 after
                // rounding.
                when (val opcion = spinnerPropina.selectedItem?.toString()) {
                    "Otro" -> {
                        val textoLimpio = etPropinaManual.text.toString().replace(Regex("[^\\d]"), "")
                        textoLimpio.toDoubleOrNull() ?: 0.0
                    }
                    else -> {
                        val porcentaje = opcion?.replace("%", "")?.toDoubleOrNull() ?: 10.0
                        porcentaje * totalOriginal / 100
                    }
                }
            } else {
                0.0
            }

            // No eliminar todavía - se eliminará después de guardar en Firebase

            // Obtener información del usuario actual para pagadoPorId
            val sharedPref = view.context.getSharedPreferences("session", Context.MODE_PRIVATE)
            // Cashier data comes from the session preferences, with "" for any missing key.
            val pagadoPorId = sharedPref.getString("rutMesero", "") ?: ""
            val pagadoPorNombre = sharedPref.getString("nombreUsuario", "") ?: ""
            val pagadoPorRol = sharedPref.getString("rolUsuario", "") ?: ""

            // Redondear todos los valores numéricos antes de guardar
            val montoIngresadoRedondeado = redondearADecena(montoIngresado)
            // Everything is rounded to tens just before the update is built; totalConPropina is
            // already rounded, so rounding it again leaves it as it is.
            val restanteRedondeado = redondearADecena(restante)
            val totalConPropinaRedondeado = redondearADecena(totalConPropina)
            val propinaCalculadaRedondeada = redondearADecena(propinaCalculada)
            val totalOriginalRedondeado = redondearADecena(totalOriginal)

            // Construir mapa de métodos de pago
            val metodoPago = if (restanteRedondeado > 0) {
                // Example: total 13580 with 10000 in cash and débito second gives {efectivo:
                // 10000, débito: 3580}. A remainder that rounds to 0, such as 4, keeps only the
                // first method.
                mapOf(metodo1 to montoIngresadoRedondeado, metodo2 to restanteRedondeado)
            } else {
                mapOf(metodo1 to montoIngresadoRedondeado)
            }

            // Guardar en Firebase con datos del cajero
            val updates = mutableMapOf<String, Any>(
                "estado" to "pagado",
                "fechaEntregada" to fechaEntregada,
                "timestampEntregado" to timestampEntregado,
                "metodoPago" to metodoPago,
                "conPropina" to switchPropina.isChecked,
                "totalOriginal" to totalOriginalRedondeado,
                "totalConPropina" to totalConPropinaRedondeado,
                "propina" to propinaCalculadaRedondeada,
                "total" to totalOriginalRedondeado,
                "cajeroId" to pagadoPorId,
                "cajeroNombre" to pagadoPorNombre,
                "pagadoPorRol" to pagadoPorRol,
                "fechaPago" to System.currentTimeMillis() // Timestamp real de cuándo se pagó
            )
            // Solo agregar meseroId si no es cliente
            if (comanda.meseroId != "cliente") {
                // For mesero comandas, meseroId is set to the current user's id.
                updates["meseroId"] = meseroIdDelUsuarioActual
            }

            // One updateChildren writes every field together. On success the card leaves the local
            // list, a Toast reports the result, onFinish runs and the dialog closes, which runs
            // onFinish again through the dismiss listener; on failure the dialog stays open.
            rutaComanda.updateChildren(updates)
                .addOnSuccessListener {
                    eliminarComanda(comanda.id)
                    Toast.makeText(view.context, if (switchPropina.isChecked) "Comanda marcada como pagada con propina" else "Comanda marcada como pagada", Toast.LENGTH_SHORT).show()
                    onFinish()
                    dialog.dismiss()
                }
                .addOnFailureListener {
                    Toast.makeText(view.context, "Error al guardar los métodos de pago", Toast.LENGTH_SHORT).show()
                }
        }

        btnCancelar.setOnClickListener { dialog.dismiss() }
        // Every close, including Cancelar, back and a successful save, runs onFinish, which in
        // onBindViewHolder lowers the comanda's click flag.
        dialog.setOnDismissListener { onFinish() }
        dialog.show()
    }

    private fun eliminarComanda(holder: RecyclerView.ViewHolder, comanda: com.velvoria.decalle.Modelos.Comanda) {
        // Only Caja gets past the role check. After confirmation the products are read, their
        // stock returned and only then is the comanda node removed; if returning stock fails the
        // comanda stays and a Toast is shown, and an empty product list deletes directly.
        if (rolUsuario != "Caja") {
            Toast.makeText(
                holder.itemView.context,
                "Solo los meseros pueden eliminar comandas.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        CustomDialog(
            holder.itemView.context,
            "Confirmar eliminación",
            "¿Seguro quieres eliminar la comanda #${comanda.numero}?",
            onAccept = {
                // Primero obtener los productos para devolver su stock
                obtenerProductosComanda(comanda.id, comanda.meseroId) { productos ->
                    if (productos.isNotEmpty()) {
                        devolverStockComanda(productos) { stockDevuelto ->
                            if (stockDevuelto) {
                                // Una vez devuelto el stock, ahora sí elimina la comanda
                                eliminarComandaDeFirebase(comanda)
                            } else {
                                Toast.makeText(holder.itemView.context, "Error al devolver stock", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // Si no hay productos, elimina directamente
                        eliminarComandaDeFirebase(comanda)
                    }
                }
            },
            onCancel = { }
        ).apply {
            // The confirmation message view is forced visible once the dialog is shown.
            setOnShowListener {
                findViewById<TextView>(R.id.dialogMessage)?.visibility = View.VISIBLE
            }
        }.show()
    }
    /**
     * One read of the comanda's productos, following the "cliente" rule for the path. A product
     * that cannot be converted is logged and left out, and a cancelled read hands back an empty
     * list.
     */
    private fun obtenerProductosComanda(
        comandaId: String,
        meseroId: String,
        callback: (List<Producto>) -> Unit
    ) {
        val database = FirebaseDatabase.getInstance()
        val comandaRef = if (meseroId == "cliente") {
            database
                .getReference("negocios").child(negocioActual)
                .child("comandas-cliente").child(comandaId).child("productos")
        } else {
            database
                .getReference("negocios").child(negocioActual)
                .child("comandas").child(meseroId).child(comandaId).child("productos")
        }

        comandaRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val listaProductos = mutableListOf<Producto>()

                for (productoSnapshot in snapshot.children) {
                    try {
                        val producto = productoSnapshot.getValue(Producto::class.java)
                        producto?.let {
                            // The products are stored as a list, so the key is a position; the
                            // stored id names the product whose stock comes back
                            listaProductos.add(it)
                        }
                    } catch (e: Exception) {
                        Log.e("ComandasAdapter", "Error al convertir producto: ${e.message}")
                    }
                }

                callback(listaProductos)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("ComandasAdapter", "Error al obtener productos: ${error.message}")
                callback(emptyList())
            }
        })
    }
    /**
     * Returns stock with one transaction per product and calls callback once, after the last
     * product is processed: true only if every transaction committed. The counter is touched only
     * in callbacks Firebase runs on the main thread, so its updates never overlap. An empty list
     * answers true at once.
     */
    private fun devolverStockComanda(
        productos: List<Producto>,
        callback: (Boolean) -> Unit
    ) {
        val database = FirebaseDatabase.getInstance()
        var contadorProductosProcesados = 0
        var huboFallo = false
        val totalProductos = productos.size

        if (productos.isEmpty()) {
            callback(true)
            return
        }

        productos.forEach { producto ->
            // Los productos con stock ilimitado no devuelven stock
            if (producto.esStockIlimitado) {
                // Unlimited-stock products count as processed without a transaction; when one
                // comes last it triggers the callback itself.
                Log.d("ComandasAdapter", "No se devuelve stock de ${producto.id} porque es ilimitado")
                contadorProductosProcesados++
                if (contadorProductosProcesados == totalProductos) {
                    callback(true)
                }
                return@forEach
            }
            // Stock goes back to the linked pan when the product has a panAsociadoId and is not
            // managed manually; otherwise to productos/<id>/stock.
            val stockRef = if (!producto.esStockManual && producto.panAsociadoId.isNotEmpty()) {
                // Si no es stock manual y tiene pan asociado, el stock va al pan
                database.getReference("negocios").child(negocioActual).child("panes")
                    .child(producto.panAsociadoId).child("stock")
            } else {
                database.getReference("negocios").child(negocioActual).child("productos")
                    .child(producto.id).child("stock")
            }

            // Example: 2 units with cantidadPanPorUnidad 3 return 6 to the stock node.
            val cantidadADevolver = producto.cantidad * producto.cantidadPanPorUnidad

            // A transaction reads and writes atomically, and Firebase reruns doTransaction when
            // the value changed meanwhile, so concurrent stock changes are not overwritten.
            stockRef.runTransaction(object : Transaction.Handler {
                override fun doTransaction(currentData: MutableData): Transaction.Result {
                    // doTransaction may first run before any value is cached, in which case the
                    // stock is read as 0.0.
                    val currentStock = currentData.getValue(Double::class.java) ?: 0.0
                    currentData.value = currentStock + cantidadADevolver
                    return Transaction.success(currentData)
                }

                override fun onComplete(
                    error: DatabaseError?,
                    committed: Boolean,
                    snapshot: DataSnapshot?
                ) {
                    if (!committed) {
                        Log.e(
                            "ComandasAdapter",
                            "Error devolviendo stock para ${producto.id}: ${error?.message}"
                        )
                        huboFallo = true
                    }

                    // This counts whether or not the transaction committed. A failure is logged
                    // and reported once every product is done.
                    contadorProductosProcesados++

                    // Todos los productos se han procesado
                    if (contadorProductosProcesados == totalProductos) {
                        // Fires once, when the counter reaches the number of products.
                        callback(!huboFallo)
                    }
                }
            })
        }
    }

    /**
     * Removes the comanda node, following the "cliente" rule, and on success drops the card from
     * the list; a failure gives only a Toast and a log entry.
     */
    private fun eliminarComandaDeFirebase(comanda: com.velvoria.decalle.Modelos.Comanda) {
        val esComandaCliente = comanda.meseroId == "cliente"
        val database = FirebaseDatabase.getInstance()
        val comandaRef = if (esComandaCliente) {
            // Para comandas de cliente
            database
                .getReference("negocios").child(negocioActual)
                .child("comandas-cliente").child(comanda.id)
        } else {
            // Para comandas normales de mesero
            database
                .getReference("negocios").child(negocioActual)
                .child("comandas").child(comanda.meseroId).child(comanda.id)
        }

        comandaRef.removeValue()
            .addOnSuccessListener {
                eliminarComanda(comanda.id)
                Toast.makeText(
                    context,
                    "Comanda eliminada",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .addOnFailureListener { error ->
                Toast.makeText(
                    context,
                    "Error al eliminar comanda",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e("ComandasAdapter", "Error eliminando comanda", error)
            }
    }


    fun eliminarComanda(comandaId: String) {
        // Removes only the first comanda with that id and notifies just its position; an unknown
        // id changes nothing. It edits the caller's list, so the owner sees the removal.
        val position = comandas.indexOfFirst { it.id == comandaId }
        if (position != -1) {
            comandas.removeAt(position)
            notifyItemRemoved(position)
        }
    }


    /**
     * Finds every view once per holder. Fields declared with a view type, such as tvNumero, throw
     * at creation if the id is missing from item_comanda, while the untyped lookups can hold null,
     * which is why onBindViewHolder uses safe calls on tvMesero, tvCliente and btnImprimir.
     */
    inner class ComandaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNumero: TextView = view.findViewById(R.id.tvNumeroComanda)
        val tvFecha: TextView = view.findViewById(R.id.tvFechaComanda)
        val tvFechaEntrega: TextView = view.findViewById(R.id.tvFechaEntrega)
        val tvTotal: TextView = view.findViewById(R.id.tvTotalComanda)
        val tvOrigen: TextView = view.findViewById(R.id.tvClienteMesa)
        val tvEstado: TextView = view.findViewById(R.id.tvEstadoComanda)
        val tvMetodoPago: TextView = view.findViewById(R.id.tvMetodoPago)
        val tvCanalPorcentaje: TextView = view.findViewById(R.id.tvCanal)
        val tvMesero = view.findViewById<TextView>(R.id.tvMesero)
        val tvCliente = view.findViewById<TextView>(R.id.tvCliente)
        val btnListo: Button = view.findViewById(R.id.btnListo)
        val btnPreparando: Button = view.findViewById(R.id.btnPreparando)
        val btnEntregado: Button = view.findViewById(R.id.btnEntregado)
        val btnPagado: Button = view.findViewById(R.id.btnPagado)
        val layoutMiniaturas: LinearLayout = view.findViewById(R.id.layoutMiniaturas)
        val lottieAnimation: LottieAnimationView = view.findViewById(R.id.lottieAnimation)
        val btnPropina: Button = view.findViewById(R.id.btnPropina)
        val tvNota = view.findViewById<TextView>(R.id.tvNotaComanda)
        /**
         * Looked up through itemView, which is the same view passed to the constructor.
         */
        val checkBox = itemView.findViewById<CheckBox>(R.id.cbSeleccionarComanda)
        val tvEstadoCocina: TextView = view.findViewById(R.id.tvEstadoCocina)
        val tvEstadoBarra: TextView = view.findViewById(R.id.tvEstadoBarra)
        val cardNota = view.findViewById<MaterialCardView>(R.id.cardNota)
        val progressCocina = view.findViewById<ProgressBar>(R.id.progressCocina)
        val progressBarra = view.findViewById<ProgressBar>(R.id.progressBarra)
        val tvProgressCocina = view.findViewById<TextView>(R.id.tvProgressCocina)
        val tvProgressBarra = view.findViewById<TextView>(R.id.tvProgressBarra)
        val btnImprimir = itemView.findViewById<ImageView>(R.id.btnImprimir)
        val btnCompartirWhatsApp: ImageView = view.findViewById(R.id.btnCompartirWhatsApp)

    }

}

// Helpers of the tip and payment dialogs. They use no adapter state, so they sit outside the
// class: the adapter calls them by these names, the extracted listeners by the names below.
private fun calcularPropina(
    switchPropina: Switch,
    spinnerPropina: Spinner,
    etPropinaManual: EditText,
    total: Double
): Double {
    // Tip amount only, not the total. Example: total 12000 at "20%" gives 2400. "Otro" uses the
    // manual field's digits, 0 when there are none; a percentage text that does not parse,
    // including "null" when nothing is selected, falls back to 10 percent. With the switch off the
    // tip is 0.
    return if (switchPropina.isChecked) {
        when (spinnerPropina.selectedItem.toString()) {
            "Otro" -> etPropinaManual.text.toString()
                .replace("[^\\d]".toRegex(), "")
                .toDoubleOrNull() ?: 0.0
            else -> {
                val pct = spinnerPropina.selectedItem.toString()
                    .replace("%", "")
                    .toDoubleOrNull() ?: 10.0
                total * (pct / 100.0) // ✅ Retornar solo el monto de la propina
            }
        }
    } else {
        0.0 // ✅ No hay propina
    }
}

// ---------------------------------

private fun calcularTotalConPropina(
    switchPropina: Switch,
    spinnerPropina: Spinner,
    etPropinaManual: EditText,
    total: Double
): Double {
    // Total with tip, rounded to ten at the end. Example: 12345 at "10%" is 13579.5, rounded to
    // 13580; with "Otro" and "2.000" it is 14345, rounded to 14350; with the switch off 12345
    // becomes 12350.
    val totalFinal = when {
        switchPropina.isChecked -> {
            if ((spinnerPropina.selectedItem?.toString() ?: "") == "Otro") {
                val propinaManual = etPropinaManual.text.toString()
                    .replace("[^\\d]".toRegex(), "")
                    .toDoubleOrNull() ?: 0.0
                total + propinaManual
            } else {
                val pct = (spinnerPropina.selectedItem?.toString()
                    ?.replace("%", "")
                    ?.toDoubleOrNull()) ?: 10.0
                total * (1 + pct / 100)
            }
        }

        else -> total
    }

    return redondearADecena(totalFinal)
}

// ---------------------------------

private fun formatearNumeroConPuntos(format: NumberFormat, numero: Double): String {
    // Only delegates; the dots come from the es-CL format the caller passes in.
    return format.format(numero)
}

// ---------------------------------

private fun redondearADecena(monto: Double): Double {
    // Math.round rounds halves up: 1235 becomes 1240, 1234 becomes 1230, and -15 becomes -10,
    // since Math.round(-1.5) is -1.
    return (Math.round(monto / 10.0) * 10).toDouble()
}

// Función helper para limpiar formato de números (remover puntos y parsear)
private fun limpiarFormatoNumero(texto: String): Double {
    // Drops every non-digit, a decimal comma included, so "1.234,5" reads as 12345; text without
    // digits reads as 0.
    return texto.replace(Regex("[^\\d]"), "").toDoubleOrNull() ?: 0.0
}

// Función auxiliar para calcular y actualizar los totales de forma correcta con propina
private fun actualizarTotales(
    tvTotalConPropina: TextView,
    switchPropina: Switch,
    format: java.text.NumberFormat,
    etMontoMetodo1: EditText,
    totalOriginal: Double,
    setCurrent: (String) -> Unit,
    tvMontoMetodo2: TextView,
    spinnerMetodo2: Spinner,
    spinnerPropina: Spinner,
    etPropinaManual: EditText,
    formatoNumero: java.text.NumberFormat
) {
    // Refreshes the payment dialog's totals. The first amount is refilled with the new total when
    // it is empty or 0, equals the original total without tip, or its field lacks focus; otherwise
    // the typed amount is kept but capped at the total, and the second method shows the rest.
    // Example: total 12000 at 10 percent gives 13200, "12.000" in the field is replaced by
    // "13.200" and the second method shows 0.
    val totalFinal = calcularTotalConPropina(switchPropina, spinnerPropina, etPropinaManual, totalOriginal)
    tvTotalConPropina.text =
        "Total " + (if (switchPropina.isChecked) "con propina" else "sin propina") + ": " + format.format(totalFinal)

    // Rellenar etMontoMetodo1 si está vacío, si coincide con el total original o si no tiene el foco
    val textoActual = etMontoMetodo1.text.toString()
    val montoActual = limpiarFormatoNumero(textoActual)
    // setText here also runs the first amount's own watcher, which recomputes the remainder with
    // the same result.
    if (montoActual == 0.0 || montoActual == totalOriginal || !etMontoMetodo1.hasFocus()) {
        val textoFormateado = formatearNumeroConPuntos(formatoNumero, totalFinal)
        setCurrent(textoFormateado)
        etMontoMetodo1.setText(textoFormateado)
        etMontoMetodo1.setSelection(textoFormateado.length)
    }

    // Calcular y actualizar montoMetodo2
    val montoMetodo1 = limpiarFormatoNumero(etMontoMetodo1.text.toString())
    // Example: 15000 typed against a total of 13200 is capped to 13200 and rewritten into the
    // field.
    val montoValido = montoMetodo1.coerceAtMost(totalFinal)
    
    // Actualizar el campo si el monto fue ajustado
    if (montoMetodo1 != montoValido && textoActual.isNotEmpty()) {
        val textoFormateado = formatearNumeroConPuntos(formatoNumero, montoValido)
        setCurrent(textoFormateado)
        etMontoMetodo1.setText(textoFormateado)
        etMontoMetodo1.setSelection(textoFormateado.length)
    }
    
    val montoMetodo2 = (totalFinal - montoValido).coerceAtLeast(0.0)
    tvMontoMetodo2.text = format.format(montoMetodo2)
    // The second method can be chosen only while something remains to pay.
    spinnerMetodo2.isEnabled = montoMetodo2 > 0.0
}

/**
 * Refreshes the tip dialog's labels: the total with tip in tvTotalConPropina, and in tvCambio
 * either that total or the plain comanda total, depending on the switch.
 */
fun mostrarDialogoPropinaActualizarTotales(
    tvTotalConPropina: TextView,
    currencyFormat: NumberFormat,
    tvCambio: TextView,
    switchPropina: Switch,
    totalComanda: Double,
    layoutCambio: CardView,
    spinnerPropina: Spinner,
    etPropinaManual: EditText
) {
    val montoConPropina = calcularTotalConPropina(
        switchPropina,
        spinnerPropina,
        etPropinaManual,
        totalComanda
    )
    val montoPropina = calcularPropina(
        switchPropina,
        spinnerPropina,
        etPropinaManual,
        totalComanda
    )

    // With the switch off this label still shows calcularTotalConPropina's result, which is then
    // the total rounded to ten.
    tvTotalConPropina.text = "Total con propina: ${currencyFormat.format(montoConPropina)}"
    tvCambio.text = if (switchPropina.isChecked){
        "Monto con propina: ${currencyFormat.format(montoConPropina)}"

    }else{
        "Monto sin propina: ${currencyFormat.format(totalComanda)}"
    }

    // El CardView queda siempre oculto
    layoutCambio.visibility = if (switchPropina.isChecked) View.GONE else View.GONE
}

/**
 * Public name for formatearNumeroConPuntos, which is private to this file.
 */
fun mostrarDialogoPropinaFormatearNumeroConPuntos(format: NumberFormat, numero: Double) = formatearNumeroConPuntos(format, numero)

/**
 * Same delegation, under the payment dialog's name.
 */
fun mostrarDialogoMetodoPagoFormatearNumeroConPuntos(format: NumberFormat, numero: Double) = formatearNumeroConPuntos(format, numero)

/**
 * Public name for calcularTotalConPropina, with the same rounding to tens.
 */
fun mostrarDialogoMetodoPagoCalcularTotalConPropina(switchPropina: Switch, spinnerPropina: Spinner, etPropinaManual: EditText, total: Double) =
    calcularTotalConPropina(switchPropina, spinnerPropina, etPropinaManual, total)

/**
 * Same as actualizarTotales, but the last formatted amount goes into a Ref.ObjectRef so the caller
 * can read it after the call.
 */
fun mostrarDialogoMetodoPagoActualizarTotales(
    tvTotalConPropina: TextView,
    switchPropina: Switch,
    format: NumberFormat,
    etMontoMetodo1: EditText,
    totalOriginal: Double,
    current: Ref.ObjectRef<String>,
    tvMontoMetodo2: TextView,
    spinnerMetodo2: Spinner,
    spinnerPropina: Spinner,
    etPropinaManual: EditText,
    formatoNumero: NumberFormat
) = actualizarTotales(tvTotalConPropina, switchPropina, format, etMontoMetodo1, totalOriginal, { current.element = it }, tvMontoMetodo2, spinnerMetodo2, spinnerPropina, etPropinaManual, formatoNumero)
