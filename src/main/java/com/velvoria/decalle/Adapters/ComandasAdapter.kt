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

class ComandasAdapter(
    private val context: Context,
    private val comandas: MutableList<Comanda>,
    private val meseroIdDelUsuarioActual: String,
    private val fragmento: ProductosFragment? = null,
    private val rolUsuario: String,
    private val onEstadoCambiado: (comandaId: String, nuevoEstado: String) -> Unit,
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
        return fragmento != null &&
                fragmento.isAdded &&
                !fragmento.isRemoving &&
                !fragmento.isDetached &&
                fragmento.view != null &&
                fragmento.context != null
    }

    private fun isActivitySafe(): Boolean {
        // A context that is not a FragmentActivity always counts as unsafe here.
        return context is FragmentActivity &&
                !(context as FragmentActivity).isFinishing &&
                !(context as FragmentActivity).isDestroyed
    }

    // showDialogSafe con protección de lifecycle
    private fun showDialogSafe(dialogBuilder: (AlertDialog.Builder) -> Unit) {
        // A dialog is shown if either the fragment or the activity is usable. With no fragment
        // passed, only the activity check counts.
        if (!isFragmentSafe() && !isActivitySafe()) {
            Log.w("COMANDAS_ADAPTER", "Context not safe, skipping dialog")
            return
        }

        try {
            // Re-checks the fragment because it may have detached since the first check.
            // requireContext() is only reached while the fragment is attached, otherwise the
            // adapter's own context is used.
            val currentContext = if (isFragmentSafe()) fragmento!!.requireContext() else context
            val builder = AlertDialog.Builder(currentContext)
            dialogBuilder(builder)
            builder.create().show()
        } catch (e: WindowManager.BadTokenException) {
            Log.e("COMANDAS_ADAPTER", "BadTokenException: ${e.message}")
        } catch (e: Exception) {
            Log.e("COMANDAS_ADAPTER", "Error showing dialog: ${e.message}")
        }
    }

    // HELPER para operaciones seguras
    private fun safeAction(action: () -> Unit) {
        // When neither the fragment nor the activity is usable, the action is skipped silently.
        // Exceptions it throws are logged and swallowed, never rethrown.
        if (!isFragmentSafe() && !isActivitySafe()) return

        try {
            action()
        } catch (e: Exception) {
            Log.e("COMANDAS_ADAPTER", "Error in safe action: ${e.message}")
        }
    }


    fun setModoCompartir(activo: Boolean, onSeleccion: ((Comanda) -> Unit)?) {
        modoCompartir = activo
        onComandaSeleccionada = onSeleccion
        // Entering or leaving share mode always starts with an empty selection.
        comandasSeleccionadas.clear()
        // Every row is rebound so that all rows reflect the new mode and selection.
        notifyDataSetChanged()
    }

    fun actualizarSeleccionadas(seleccionadas: Set<Comanda>) {
        comandasSeleccionadas.clear()
        // Replaces the current selection instead of merging into it.
        comandasSeleccionadas.addAll(seleccionadas)
        notifyDataSetChanged()
    }

    // PROPIEDADES ESPECÍFICAS
    private val clickDisabledMap = mutableMapOf<String, Boolean>()
    private val animatorsMap = mutableMapOf<String, ValueAnimator>()
    private val alertasActivas = mutableMapOf<String, AlertDialog>()
    private val alertasActivasBarra = mutableMapOf<String, AlertDialog>()
    private val holderAnimators = mutableMapOf<ComandaViewHolder, ValueAnimator>()
    private val alertasMeseroActivas = HashMap<String, AlertDialog>()
    private val comandasSeleccionadas = mutableSetOf<Comanda>()

    // Mapas para rastrear cambios de estado
    private val estadosCocinaPrevios = mutableMapOf<String, String>()
    private val estadosBarraPrevios = mutableMapOf<String, String>()

    // MediaPlayers para sonidos
    private var mediaPlayerGlobal: MediaPlayer? = null
    private var mediaPlayerMesero: MediaPlayer? = null

    // VARIABLES PARA ALERTAS
    private var alertaMesero = false
    private lateinit var prefs: SharedPreferences
    private var negocioActual: String
    private var alertasMeseroListener: ChildEventListener? = null
    private var meseroRef: DatabaseReference? = null

    private var alertasBarraListener: ChildEventListener? = null
    private var barraRef: DatabaseReference? = null

    private var alertasCocinaListener: ChildEventListener? = null
    private var cocinaRef: DatabaseReference? = null

    private var alertasClienteListener: ChildEventListener? = null
    private var clienteRef: DatabaseReference? = null

    init {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
        // A missing key becomes an empty string, so negocioActual is never null.
        negocioActual = prefs.getString("negocioActual", "") ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComandaViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comanda, parent, false)
        return ComandaViewHolder(view)
    }

}
