/*
 * Shows a business's live orders (comandas) from Firebase Realtime Database, filtered by the
 * session role and by a table picked from a row of buttons, and lets waiters hand orders to one
 * another. onViewCreated reads the session from SharedPreferences, builds both lists and calls
 * cargarComandas. That method loads user names once and then keeps a value listener on
 * negocios/<negocio>/comandas; each snapshot is parsed, compared with comandasCache and passed
 * through actualizarLista, filtrarComandasPorMesa, the adapter and the total. Waiters also get
 * child listeners on their own orders and on transferenciasPendientes, plus a share mode whose
 * selections become pending transfers; the receiver accepts or rejects them with multi-path
 * updates. Tickets can be drawn into a PNG in the cache and sent through a share chooser, and
 * onDestroyView removes the listeners this fragment registered and empties both lists.
 */
package com.velvoria.decalle.Fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Adapters.ComandasAdapter
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.Modelos.UsuarioInfo
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.AudioPlayer
import com.velvoria.decalle.utils.PrintHelper

import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every role branch compares rolUsuario against the exact strings Caja, Admin, Mesero, Cocina and
 * Barra. Any other value falls into the else branches, which list every order the way Caja does.
 * Only Mesero gets share mode and transfer listeners, and only Caja may delete.
 */
class ComandasFragment : Fragment() {

    private lateinit var printHelper: PrintHelper
    private lateinit var recyclerComandas: RecyclerView
    private lateinit var recyclerMesas: RecyclerView
    private lateinit var vistaVacia: LinearLayout
    private lateinit var tvTotal: TextView
    private lateinit var layoutTotal: LinearLayout
    private lateinit var btnCompartir: Button
    private lateinit var btnCancelarCompartir: MaterialButton
    private lateinit var tvSeleccionadas: TextView
    private lateinit var layoutCompartir: LinearLayout
    private lateinit var btnCompartirSeleccionadas: MaterialButton

    /**
     * Full list for the current role after the last applied snapshot, sorted with
     * DescendingFechaComparator and with pagado orders removed by actualizarLista;
     * filtrarComandasPorMesa derives comandasFiltradas from it.
     */
    private val comandas = mutableListOf<Comanda>()
    /**
     * The list handed to ComandasAdapter at construction. The fragment never reassigns it. It only
     * clears and refills it in place and then notifies the adapter, so the adapter keeps being
     * given the same list object.
     */
    private val comandasFiltradas = mutableListOf<Comanda>()
    /**
     * Labels for the table buttons: "todas" first, then "llevar" once actualizarListaMesas has
     * run, then the table names in numeric order; mesaSeleccionada must be one of them or it is
     * reset to "todas".
     */
    private val mesasDisponibles = mutableListOf<String>()
    /**
     * Default only; onViewCreated overwrites it from the session preferences before any listener
     * or filter reads it.
     */
    internal var rolUsuario = "Caja"
    private var negocioActual = ""
    /**
     * True while the waiter is picking orders to share; taps on an order then toggle its selection
     * instead of opening the detail.
     */
    private var modoCompartirActivo = false
    /**
     * Orders picked in share mode. Membership follows Comanda's own equality, and the set is
     * cleared whenever share mode is entered or left.
     */
    private val comandasSeleccionadas = mutableSetOf<Comanda>()
    /**
     * Last list accepted from a snapshot. cargarComandas empties it so the next snapshot always
     * counts as a change, and sonListasDiferentes compares every later snapshot against it to skip
     * redraws that would change nothing.
     */
    internal var comandasCache: List<Comanda> = emptyList()
    internal var rutMesero = ""
    private var esAdmin = false
    /**
     * "todas" shows every table, "llevar" in any letter case shows only take-away orders, and any
     * other value keeps non-take-away orders whose mesa equals it exactly.
     */
    private var mesaSeleccionada = "todas"
    /**
     * Child listener on the waiter's own orders node, kept so escucharCambiosTransferencia can
     * replace it and onDestroyView can remove it from the same path.
     */
    private var cambiosTransferenciaListener: ChildEventListener? = null

    private var clientesListener: ValueEventListener? = null

    /**
     * Lowercase category names. construirComandaData declares local sets with this same name, so
     * inside that method the local sets are read, not this field.
     */
    internal val categoriasCocina = setOf(
        "sandwichs", "completos", "as", "hamburguesas", "picoteos",
        "agregados", "snack y dulces", "papas fritas", "promociones",
        "pollos", "entradas", "ensaladas", "sopas", "sushi",
        "pizza", "carnes", "pescados y mariscos", "pastas",
        "parrilladas", "vegano", "menú del día", "postres", "helados",
        "bebidas", "energeticas", "cervezas", "vinos", "cocteles",
        "licores", "cafe caliente", "te e infusiones", "chocolate caliente",
        "frappes y smoothies", "jugos naturales", "limonadas", "muffins y galletas", "croissants"
    )

    internal val categoriasBarra = setOf("")

    private lateinit var comandasAdapter: ComandasAdapter
    private lateinit var databaseRef: DatabaseReference

    /**
     * Value listener on the whole comandas node. cargarComandas removes the previous one before
     * creating and attaching a new one, so this field holds at most one attached listener.
     */
    private var comandasListener: ValueEventListener? = null
    private var transferenciasListener: ChildEventListener? = null
    private var transferenciasPendientesListener: ChildEventListener? = null
    private var databaseListener: ValueEventListener? = null

    /**
     * Overlay shown while orders load. onViewCreated and cargarComandas show it;
     * ocultarLoaderYMostrarContenido fades it out, and the listener's onCancelled hides it at
     * once.
     */
    lateinit var layoutLoading: FrameLayout

    companion object {
        /**
         * Stores esAdmin and rolUsuario in the arguments bundle. onViewCreated takes both values
         * from the "session" preferences instead, so those preferences decide the role this screen
         * uses.
         */
        fun newInstance(esAdmin: Boolean, rolUsuario: String = "Mesero"): ComandasFragment {
            return ComandasFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("esAdmin", esAdmin)
                    putString("rolUsuario", rolUsuario)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comandas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All session values come from the private "session" preferences. Missing keys give
        // esAdmin false, an empty waiter rut, the role Mesero and an empty negocio.
        val sharedPref = requireContext().getSharedPreferences("session", Context.MODE_PRIVATE)
        esAdmin = sharedPref.getBoolean("esAdmin", false)
        rutMesero = sharedPref.getString("rutMesero", "") ?: ""
        rolUsuario = sharedPref.getString("rolUsuario", "Mesero") ?: "Mesero"
        negocioActual = sharedPref.getString("negocioActual", "") ?: ""

        // Every database path here starts under negocios/<negocio>, so setup stops when no
        // business is selected. The lateinit views, adapter and databaseRef then stay unassigned,
        // which is why onDestroyView checks isInitialized before touching databaseRef and
        // comandasAdapter.
        if (negocioActual.isEmpty()) {
            Toast.makeText(requireContext(), "Error: No se ha seleccionado un negocio", Toast.LENGTH_LONG).show()
            return
        }

        printHelper = PrintHelper(requireContext())

        layoutLoading = view.findViewById(R.id.layoutLoading)
        layoutLoading.visibility = View.VISIBLE

        recyclerComandas = view.findViewById(R.id.rvComandas)
        recyclerMesas = view.findViewById(R.id.rvMesas)
        vistaVacia = view.findViewById(R.id.vistaVacia)
        tvTotal = view.findViewById(R.id.tvTotalComandas)

        // Ocultar total para Cocina y Barra
        if(rolUsuario == "Cocina" || rolUsuario == "Barra") {
            tvTotal.visibility = View.GONE
        } else {
            tvTotal.visibility = View.VISIBLE
        }

        layoutTotal = view.findViewById(R.id.layoutTotal)
        btnCompartir = view.findViewById(R.id.btnCompartir)
        btnCancelarCompartir = view.findViewById(R.id.btnCancelarCompartir)
        tvSeleccionadas = view.findViewById(R.id.tvComandasSeleccionadas)
        layoutCompartir = view.findViewById(R.id.layoutCompartir)
        btnCompartirSeleccionadas = view.findViewById(R.id.btnCompartirSeleccionadas)

        // configurarModoCompartir uses the share buttons and bar found just above, so it must run
        // after these findViewById calls.
        configurarModoCompartir()

        // smallestScreenWidthDp does not change with rotation, so a device of 600 dp or more
        // counts as a tablet in both orientations. Only the tablet and landscape combination
        // stacks the table buttons vertically; every other case scrolls them horizontally.
        val isTablet = resources.configuration.smallestScreenWidthDp >= 600
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // En tablet horizontal las mesas se listan en columna
        val useVertical = isTablet && isLandscape

        recyclerMesas.layoutManager = LinearLayoutManager(
            requireContext(),
            if (useVertical) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL,
            false
        )

        // Seeds the bar with "todas" so one button exists before the first snapshot arrives.
        // actualizarListaMesas later rebuilds the whole list, adding "llevar" and the tables.
        mesasDisponibles.add("todas")
        // The table bar uses an inline adapter reading mesasDisponibles directly. Each row is a
        // plain MaterialButton sized to its text, so any change to mesasDisponibles must be
        // followed by a notify call on this adapter.
        recyclerMesas.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val boton = MaterialButton(parent.context)
                boton.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                return object : RecyclerView.ViewHolder(boton) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val mesa = mesasDisponibles[position]
                val boton = holder.itemView as MaterialButton
                boton.text = mesa
                // The selected table is drawn at full opacity and the others at half. This is
                // decided from mesaSeleccionada at bind time, so the buttons only change look when
                // they are rebound.
                boton.alpha = if (mesa == mesaSeleccionada) 1f else 0.5f
                // A tap stores the table, refilters the orders, and then rebinds every button so
                // the old choice fades and the new one brightens.
                boton.setOnClickListener {
                    mesaSeleccionada = mesa
                    filtrarComandasPorMesa()
                    notifyDataSetChanged()
                }
            }

            override fun getItemCount(): Int = mesasDisponibles.size
        }

        // Admin passes the literal "todas" to the adapter. Caja and every other role pass the
        // session rut, or a fixed fallback literal when that rut is empty.
        val rutMeseroParaAdapter = when {
            rolUsuario == "Caja" -> rutMesero.takeIf { it.isNotEmpty() } ?: "12345"
            rolUsuario == "Admin" -> "todas"
            else -> rutMesero.takeIf { it.isNotEmpty() } ?: "12345"
        }

        // The adapter gets comandasFiltradas itself, delete rights only for Caja, and callbacks
        // that send status changes, taps and ticket sharing back into this fragment.
        comandasAdapter = ComandasAdapter(
            context = requireContext(),
            comandas = comandasFiltradas,
            meseroIdDelUsuarioActual = rutMeseroParaAdapter,
            rolUsuario = rolUsuario,
            onEstadoCambiado = { comandaId, nuevoEstado ->
                val index = comandas.indexOfFirst { it.id == comandaId }
                if (index != -1) {
                    // The new status is written into comandas and, when the order is also in the
                    // filtered list, into that entry too, and only that row is redrawn. An order
                    // hidden by the table filter is updated in comandas alone, and nothing is
                    // redrawn.
                    comandas[index].estado = nuevoEstado
                    val indexFiltrado = comandasFiltradas.indexOfFirst { it.id == comandaId }
                    if (indexFiltrado != -1) {
                        comandasFiltradas[indexFiltrado].estado = nuevoEstado
                        comandasAdapter.notifyItemChanged(indexFiltrado)
                    }
                }
            },
            onComandaClick = { comanda ->
                if (modoCompartirActivo) {
                    // In share mode a tap selects or unselects the order and never opens its
                    // detail.
                    toggleSeleccionComanda(comanda)
                } else {
                    // Detectar si estamos en modo tablet (hay contenedor de detalle)
                    val contenedorDetalle = view.findViewById<FrameLayout?>(R.id.contenedorDetalle)
                    // When the inflated layout contains contenedorDetalle, the detail view is
                    // built into that side panel. Otherwise it opens as a dialog through
                    // mostrarDetalleComanda.
                    if (contenedorDetalle != null) {
                        mostrarDetalleEnPanel(comanda)
                    } else {
                        mostrarDetalleComanda(comanda)
                    }
                }
            },
            permitirEliminar = rolUsuario == "Caja",
            onCompartirWhatsAppClick = { comanda ->
                compartirTicketComandaWhatsApp(requireContext(), comanda)
            },
            printHelper = printHelper
        )

        recyclerComandas.adapter = comandasAdapter
        recyclerComandas.layoutManager = LinearLayoutManager(recyclerComandas.context)

        // Alert listening starts per role: Mesero by its own rut, and Cocina and Barra with no
        // rut. Caja, Admin and other roles start none. onDestroyView later calls
        // limpiarAnimaciones and removeFirebaseListeners on the adapter.
        when (rolUsuario) {
            "Mesero" -> comandasAdapter.escucharAlertasMesero(rutMesero)
            "Cocina" -> comandasAdapter.escucharAlertasCocina()
            "Barra" -> comandasAdapter.escucharAlertasBarra()
        }

        // databaseRef points at the same comandas path that cargarComandas listens on, which lets
        // onDestroyView remove comandasListener through it.
        databaseRef = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("comandas")

        cargarComandas()

        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshComandas)
        // The pull-to-refresh spinner stops straight away. cargarComandas shows its own overlay
        // until the next snapshot clears it.
        swipeRefreshLayout.setOnRefreshListener {
            cargarComandas()
            swipeRefreshLayout.isRefreshing = false
        }

        // Only waiters send and receive transfers, so only they listen for incoming transfer
        // records and for transfer changes on their own orders.
        if (rolUsuario == "Mesero") {
            escucharTransferenciasPendientes()
            escucharCambiosTransferencia()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("COMANDAS_FRAG", "🟠 onDestroyView - INICIANDO LIMPIEZA (${hashCode()})")

        // 1. Remover listener principal de comandas
        if (::databaseRef.isInitialized) {
            // databaseRef stays unassigned when onViewCreated stopped early for a missing negocio,
            // hence the isInitialized guard around this removal.
            comandasListener?.let {
                databaseRef.removeEventListener(it)
                Log.d("COMANDAS_FRAG", "✅ Listener principal de comandas removido")
            }
            comandasListener = null
        }

        // 2. Remover listener de clientes
        clientesListener?.let {
            FirebaseDatabase.getInstance()
                .getReference("negocios")
                .child(negocioActual)
                .child("comandas-cliente")
                .removeEventListener(it)
            clientesListener = null
            Log.d("COMANDAS_FRAG", "✅ Listener de clientes removido")
        }

        // 3. Remover listener de cambios en transferencia
        cambiosTransferenciaListener?.let { listener ->
            try {
                // The path is rebuilt from negocioActual and rutMesero because the removal must
                // target the node escucharCambiosTransferencia added the listener to. With either
                // value empty, no reference is built and the removal is skipped.
                val databaseRef = if (negocioActual.isNotEmpty() && rutMesero.isNotEmpty()) {
                    FirebaseDatabase.getInstance()
                        .getReference("negocios")
                        .child(negocioActual)
                        .child("comandas")
                        .child(rutMesero)
                } else null
                databaseRef?.removeEventListener(listener)
                Log.d("COMANDAS_FRAG", "✅ Listener de cambios transferencia removido")
            } catch (e: Exception) {
                Log.e("COMANDAS_FRAG", "Error removiendo cambiosTransferenciaListener: ${e.message}")
            }
        }
        // Cleared outside the try, so the reference is dropped even when the removal threw.
        cambiosTransferenciaListener = null

        // 4. Remover listener de transferencias pendientes
        transferenciasPendientesListener?.let { listener ->
            try {
                // Same rebuild as above, for the transferenciasPendientes/<rut> node that
                // escucharTransferenciasPendientes listens on.
                val databaseRef = if (negocioActual.isNotEmpty() && rutMesero.isNotEmpty()) {
                    FirebaseDatabase.getInstance()
                        .getReference("negocios")
                        .child(negocioActual)
                        .child("transferenciasPendientes")
                        .child(rutMesero)
                } else null
                databaseRef?.removeEventListener(listener)
                Log.d("COMANDAS_FRAG", "✅ Listener de transferencias pendientes removido")
            } catch (e: Exception) {
                Log.e("COMANDAS_FRAG", "Error removiendo transferenciasPendientesListener: ${e.message}")
            }
        }
        // Dropped unconditionally, so a later escucharTransferenciasPendientes call starts without
        // an old listener to remove.
        transferenciasPendientesListener = null

        // 5. Remover todos los listeners del adapter y detener animaciones
        if (::comandasAdapter.isInitialized) {
            // Each adapter cleanup runs inside one try, so a failure in limpiarAnimaciones skips
            // removeFirebaseListeners but still lets the rest of onDestroyView run.
            comandasAdapter.let { adapter ->
                try {
                    adapter.limpiarAnimaciones()
                    adapter.removeFirebaseListeners()
                    Log.d("COMANDAS_FRAG", "✅ Listeners del adapter removidos")
                } catch (e: Exception) {
                    Log.e("COMANDAS_FRAG", "Error limpiando adapter: ${e.message}")
                }
            }
        }

        // 6. Limpiar audio si está activo
        try {
            AudioPlayer.stopSound()
            Log.d("COMANDAS_FRAG", "✅ Audio detenido")
        } catch (e: Exception) {
            Log.e("COMANDAS_FRAG", "Error deteniendo audio: ${e.message}")
        }

        // 7. Limpiar listas
        comandas.clear()
        // Both lists are emptied here. The next cargarComandas also resets comandasCache, so the
        // first snapshot after a new view refills them.
        comandasFiltradas.clear()

        Log.d("COMANDAS_FRAG", "🟢 onDestroyView - LIMPIEZA COMPLETADA (${hashCode()})")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with RESULT_OK is handled here. After a toast, the printer dialog
        // is shown again one second later on the main looper.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Bluetooth activado, buscar impresoras
            android.widget.Toast.makeText(
                requireContext(),
                "Bluetooth activado",
                android.widget.Toast.LENGTH_SHORT
            ).show()

            // Reintentar mostrar diálogo
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                printHelper.mostrarDialogImpresoras()
            }, 1000)
        }
    }

    override fun onDetach() {
        super.onDetach()
        Log.d("COMANDAS_FRAG", "Fragment detached - limpiando recursos")

        // Removes transferenciasListener from the comandas root through databaseRef, guarded for
        // the case where databaseRef was never assigned.
        transferenciasListener?.let {
            if (::databaseRef.isInitialized) {
                databaseRef.removeEventListener(it)
            }
        }
    }

    // Verificar si el fragment está en buen estado para operaciones UI
    private fun isFragmentSafe(): Boolean {
        // All four checks must hold: attached, with a context, not being removed and not detached.
        // Firebase and dialog callbacks can arrive after any of these has changed.
        return isAdded && context != null && !isRemoving && !isDetached
    }

    // Mostrar toast de forma segura
    internal fun showSafeToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // Shows nothing while the fragment is not in a usable state, and logs any exception from
        // the toast instead of throwing it.
        if (isFragmentSafe()) {
            try {
                Toast.makeText(requireContext(), message, duration).show()
            } catch (e: Exception) {
                Log.e("COMANDAS_FRAG", "Error showing toast: ${e.message}")
            }
        }
    }

    // Ejecutar acción segura en UI
    internal fun safeAction(action: () -> Unit) {
        // Runs the action only while isFragmentSafe holds, and logs any exception instead of
        // letting it escape into the Firebase or dialog callback that called it. Code inside uses
        // return@safeAction to leave early.
        if (isFragmentSafe()) {
            try {
                action()
            } catch (e: Exception) {
                Log.e("COMANDAS_FRAG", "Error in safe action: ${e.message}")
            }
        }
    }

    // Usar PrintHelper para el preview del ticket
    fun mostrarPreviewTicket(context: Context, comanda: Comanda, callback: (Boolean) -> Unit) {
        // Hands the comanda and callback to printHelper, which shows the preview and reports the
        // outcome through the callback.
        printHelper.mostrarPreviewTicket(comanda, callback)
    }

    private fun filtrarComandasPorMesa() {
        // Works in two stages, role then table. Example: a Mesero with rut A, orders from waiters
        // A and B, and table "3" selected keeps only A's non-take-away orders whose mesa is
        // exactly "3".
        Log.d("MESAS_DEBUG", "🎯 filtrarComandasPorMesa - Mesa seleccionada: $mesaSeleccionada - Rol: $rolUsuario")

        comandasFiltradas.clear()

        // Cocina keeps orders flagged tieneCocina or whose area is "cocina" in any letter case,
        // and Barra does the same with tieneBarra and "barra". Mesero keeps only orders whose
        // meseroId equals its rut. Caja, Admin and any other role keep everything.
        val comandasPorRol = when (rolUsuario) {
            "Cocina" -> {
                comandas.filter { comanda ->
                    comanda.tieneCocina || comanda.area.equals("cocina", ignoreCase = true)
                }
            }
            "Barra" -> {
                comandas.filter { comanda ->
                    comanda.tieneBarra || comanda.area.equals("barra", ignoreCase = true)
                }
            }
            "Mesero" -> {
                comandas.filter { it.meseroId == rutMesero }
            }
            "Caja" -> {
                comandas // Caja ve todas las comandas
            }
            "Admin" -> {
                comandas // Admin ve todas las comandas
            }
            else -> {
                comandas // Otros roles ven todas las comandas
            }
        }

        // Only the keyword is lowercased. "LLEVAR" still selects take-away orders, but table names
        // are compared exactly, so a stored mesa of "3 " would not match the trimmed button label
        // "3" built by actualizarListaMesas.
        val comandasFiltradasPorMesa = when (mesaSeleccionada.lowercase()) {
            "todas" -> {
                // Para "todas" no se filtra por mesa
                comandasPorRol
            }
            "llevar" -> comandasPorRol.filter { it.llevar }
            else -> comandasPorRol.filter { !it.llevar && it.mesa == mesaSeleccionada }
        }

        comandasFiltradas.addAll(comandasFiltradasPorMesa)

        Log.d("FILTRO_DEBUG", "Rol: $rolUsuario - Total filtradas: ${comandasFiltradas.size}")
        Log.d("FILTRO_DEBUG", "Mesa seleccionada: $mesaSeleccionada")

        // Every refilter refreshes the adapter, then the total, then the empty view, so the three
        // always describe the same list.
        comandasAdapter.notifyDataSetChangedConAnimaciones()
        actualizarTotal()
        actualizarVisibilidad()
    }

    private fun actualizarTotal() {
        // No mostrar total para Cocina y Barra
        if (rolUsuario == "Cocina" || rolUsuario == "Barra") {
            // Kitchen and bar screens never show money, so the whole total bar is hidden and no
            // sum is computed.
            layoutTotal.visibility = View.GONE
            return
        }

        val total = comandasFiltradas.sumOf { it.total }
        // Rounds to the nearest ten. Math.round of total/10 gives a Long, and multiplying by 10.0
        // turns it back into a Double: a sum of 4567.0 becomes round(456.7) = 457, shown as 4570
        // in Chilean peso format.
        val totalRedondeado = Math.round(total / 10) * 10.0
        val formatter = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        tvTotal.text = formatter.format(totalRedondeado)
        layoutTotal.visibility = View.VISIBLE
    }

    private fun actualizarVisibilidad() {
        // For Cocina and Barra the empty view depends on comandas, the list before table
        // filtering. Other roles use comandasFiltradas, so a table with no orders shows the empty
        // view.
        val listaAMostrar = if (rolUsuario == "Cocina" || rolUsuario == "Barra") {
            comandas
        } else {
            comandasFiltradas
        }

        val listaVacia = listaAMostrar.isEmpty()
        vistaVacia.visibility = if (listaVacia) View.VISIBLE else View.GONE
        recyclerComandas.visibility = if (listaVacia) View.GONE else View.VISIBLE
    }

    private fun actualizarListaMesas(comandas: List<Comanda>) {
        // Builds the table buttons from non-take-away orders. Example: mesas " 10", "3", "3",
        // "N/A", "" and "Terraza" are trimmed to 10, 3 and Terraza, the blank and "N/A" entries
        // are dropped, duplicates removed, and the result sorted numerically with non-numbers last
        // through Int.MAX_VALUE: 3, 10, Terraza.
        val mesasActuales = comandas
            .filter { !it.llevar }
            .mapNotNull { it.mesa?.trim() }
            .filter { it.isNotBlank() && it != "N/A" }
            .distinct()
            .sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }

        // The current choice is saved before the list is rebuilt so it can be checked against the
        // new labels.
        val mesaActual = mesaSeleccionada

        mesasDisponibles.clear()
        mesasDisponibles.add("todas")
        mesasDisponibles.add("llevar")
        mesasDisponibles.addAll(mesasActuales)

        // A table that no longer has orders falls back to "todas", so the filter that follows
        // never hides every order behind a stale button. "llevar" is always re-added, so that
        // choice always survives.
        if (mesaActual != "todas" && !mesasDisponibles.contains(mesaActual)) {
            mesaSeleccionada = "todas"
        }

        // The bar's adapter is notified of the whole list, so every button is rebound with the
        // possibly reset selection.
        recyclerMesas.adapter?.notifyDataSetChanged()

        Log.d("MESAS_DEBUG", "📊 Mesas disponibles: $mesasDisponibles")
        Log.d("MESAS_DEBUG", "📊 Mesa seleccionada: $mesaSeleccionada")
    }

    private fun configurarModoCompartir() {
        // Only waiters see the share button, and its three click handlers are set once here. Other
        // roles just have the button hidden.
        if (rolUsuario == "Mesero") {
            btnCompartir.visibility = View.VISIBLE

            btnCompartir.setOnClickListener {
                activarModoCompartir()
            }

            btnCancelarCompartir.setOnClickListener {
                desactivarModoCompartir()
            }

            btnCompartirSeleccionadas.setOnClickListener {
                // Repeats the empty check made by actualizarContadorSeleccionadas, which also
                // disables this button when nothing is selected.
                if (comandasSeleccionadas.isNotEmpty()) {
                    mostrarDialogoCompartir()
                } else {
                    Toast.makeText(requireContext(), "Selecciona comandas primero", Toast.LENGTH_SHORT).show()
                }
            }

        } else {
            btnCompartir.visibility = View.GONE
        }
    }

    private fun activarModoCompartir() {
        // Entering share mode first drops any earlier selection, swaps the share button for the
        // share bar, resets the counter and gives the adapter a selection callback.
        modoCompartirActivo = true
        comandasSeleccionadas.clear()
        layoutCompartir.visibility = View.VISIBLE
        btnCompartir.visibility = View.GONE
        actualizarContadorSeleccionadas()

        comandasAdapter.setModoCompartir(true) { comanda ->
            toggleSeleccionComanda(comanda)
        }

        Toast.makeText(requireContext(), "Selecciona las comandas a compartir", Toast.LENGTH_SHORT).show()
    }

    private fun desactivarModoCompartir() {
        // Leaving share mode clears the selection, gives the adapter a null callback, and then
        // rebinds every row so no selection mark stays visible.
        modoCompartirActivo = false
        comandasSeleccionadas.clear()
        layoutCompartir.visibility = View.GONE
        btnCompartir.visibility = View.VISIBLE

        comandasAdapter.setModoCompartir(false, null)
        comandasAdapter.notifyDataSetChanged()
    }

    private fun toggleSeleccionComanda(comanda: Comanda) {
        // An order already offered to another waiter cannot be picked again until that transfer
        // ends. That state is set by compartirComandas and cleared by rechazarTransferencia.
        if (comanda.estadoTransferencia == "pendiente") {
            Toast.makeText(
                requireContext(),
                "Esta comanda está pendiente de ser aceptada por otro mesero",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Compares estado exactly with "pagado", while list filtering trims and lowercases it
        // first.
        if (comanda.estado == "pagado") {
            Toast.makeText(
                requireContext(),
                "No se pueden compartir comandas pagadas",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Tapping a selected order unselects it, and tapping any other eligible order adds it.
        val wasSelected = comandasSeleccionadas.contains(comanda)
        if (wasSelected) {
            comandasSeleccionadas.remove(comanda)
            Log.d("COMPARTIR_DEBUG", "❌ Deseleccionando comanda ${comanda.numero}")
        } else {
            comandasSeleccionadas.add(comanda)
            Log.d("COMPARTIR_DEBUG", "✅ Seleccionando comanda ${comanda.numero}")
        }

        // After each toggle the whole set goes to the adapter, then the counter and button state
        // are updated.
        comandasAdapter.actualizarSeleccionadas(comandasSeleccionadas)
        actualizarContadorSeleccionadas()
    }

    private fun escucharCambiosTransferencia() {
        // Listens on negocios/<negocio>/comandas/<rut>, the waiter's own orders, to learn when a
        // shared order is unlocked or taken. An empty rut means there is no node to listen on.
        if (!isFragmentSafe()) return

        if (rutMesero.isEmpty()) return

        val transferRef = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("comandas")
            .child(rutMesero)

        // Any earlier listener is removed from the same path first, so repeated calls keep only
        // one attached.
        cambiosTransferenciaListener?.let { transferRef.removeEventListener(it) }

        cambiosTransferenciaListener = object : ChildEventListener {
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                safeAction {
                    // The changed child's field names are collected only for the log line in the
                    // else branch.
                    val fieldsChanged = snapshot.children.map { it.key }.toSet()
                    val estadoTransferencia = snapshot.child("estadoTransferencia").getValue(String::class.java)

                    // Only a change of estadoTransferencia against the comanda on screen counts.
                    if (comandas.find { it.id == snapshot.key }?.let { it.estadoTransferencia != estadoTransferencia } == true) {
                        // Example: the local order has estadoTransferencia "pendiente" and the
                        // snapshot has none, so the value read is null. The two differ and the
                        // order is handled below. A change to any other field leaves the two
                        // values equal and goes to the else branch.
                        val comandaId = snapshot.key ?: return@safeAction
                        Log.d("TRANSFERENCIA", "Cambio en estadoTransferencia: $comandaId -> $estadoTransferencia")

                        val comanda = comandas.find { it.id == comandaId }

                        comanda?.let {
                            // The local order takes the server value so later comparisons and
                            // toggleSeleccionComanda see it.
                            it.estadoTransferencia = estadoTransferencia

                            // rechazarTransferencia writes null to this field under the sender's
                            // order, so a null here means the order is unlocked. It is taken out
                            // of the selection and the waiter is told by number.
                            if (estadoTransferencia == null) {
                                if (comandasSeleccionadas.contains(it)) {
                                    comandasSeleccionadas.remove(it)
                                    comandasAdapter.actualizarSeleccionadas(comandasSeleccionadas)
                                    actualizarContadorSeleccionadas()
                                }
                                showSafeToast("La comanda ${it.numero} ha sido desbloqueada")
                            }

                            // Only the visible row is updated and redrawn. An order hidden by the
                            // table filter changes only in comandas.
                            val indexFiltrado = comandasFiltradas.indexOfFirst { c -> c.id == comandaId }
                            if (indexFiltrado != -1) {
                                comandasFiltradas[indexFiltrado].estadoTransferencia = estadoTransferencia
                                comandasAdapter.notifyItemChanged(indexFiltrado)
                            }
                        }
                    } else {
                        Log.d("Transferencia", "Cambio ignorado - campos: $fieldsChanged")
                    }
                }
            }

            // Firebase calls onChildAdded once for each child already present when the listener
            // attaches, and then for each new one. Here it only logs.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                safeAction {
                    val comandaId = snapshot.key ?: return@safeAction
                    val estadoTransferencia = snapshot.child("estadoTransferencia").getValue(String::class.java)
                    Log.d("TRANSFERENCIA", "Comanda agregada: $comandaId, estadoTransferencia: $estadoTransferencia")
                }
            }

            // aceptarTransferencia deletes the order from the sender's node, and that arrives here
            // as a removal. The order is taken out of the selection, while the value listener in
            // cargarComandas refreshes the list itself.
            override fun onChildRemoved(snapshot: DataSnapshot) {
                safeAction {
                    val comandaId = snapshot.key ?: return@safeAction
                    Log.d("TRANSFERENCIA", "Comanda eliminada: $comandaId")

                    val comanda = comandas.find { it.id == comandaId }
                    if (comanda != null && comandasSeleccionadas.contains(comanda)) {
                        comandasSeleccionadas.remove(comanda)
                        comandasAdapter.actualizarSeleccionadas(comandasSeleccionadas)
                        actualizarContadorSeleccionadas()
                    }
                }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled listener stays detached, so transfer changes stop arriving until the
                // view is created again.
                Log.e("COMANDAS_FRAG", "Error escuchando cambios en transferencias: ${error.message}")
                showSafeToast("Error al escuchar cambios en transferencias")
            }
        }

        // The listener was assigned just above, so the non-null assertion always holds here.
        transferRef.addChildEventListener(cambiosTransferenciaListener!!)
    }

    private fun actualizarContadorSeleccionadas() {
        // Text and button state follow the set size: 0 disables the share button at half opacity
        // with grey text, and 1 or more enables it at full opacity with white text.
        val cantidad = comandasSeleccionadas.size
        tvSeleccionadas.text = "$cantidad comanda(s) seleccionada(s)"
        btnCompartirSeleccionadas.isEnabled = cantidad > 0

        if (cantidad > 0) {
            btnCompartirSeleccionadas.alpha = 1f
            btnCompartirSeleccionadas.setTextColor(
                ContextCompat.getColor(requireContext(), android.R.color.white)
            )
        } else {
            btnCompartirSeleccionadas.alpha = 0.5f
            btnCompartirSeleccionadas.setTextColor(
                ContextCompat.getColor(requireContext(), android.R.color.darker_gray)
            )
        }
    }

    private fun mostrarDialogoCompartir() {
        // Nothing is fetched when the selection is empty.
        if (comandasSeleccionadas.isEmpty()) {
            Toast.makeText(requireContext(), "Selecciona al menos una comanda", Toast.LENGTH_SHORT).show()
            return
        }

        // The empty callback and hidden buttons turn this CustomDialog into a non-cancelable
        // progress message that stays until cargarListaMeseros answers, on success or on failure.
        val loadingDialog = CustomDialog(requireContext(), "Cargando", "Buscando meseros disponibles...", {})
        loadingDialog.setCancelable(false)
        loadingDialog.setOnShowListener {
            loadingDialog.findViewById<TextView>(R.id.dialogMessage)?.visibility = View.VISIBLE
            loadingDialog.findViewById<MaterialButton>(R.id.btnAccept)?.visibility = View.GONE
            loadingDialog.findViewById<MaterialButton>(R.id.btnCancel)?.visibility = View.GONE
            loadingDialog.findViewById<MaterialButton>(R.id.btnOpcional)?.visibility = View.GONE
        }
        loadingDialog.show()

        cargarListaMeseros { meseros ->
            loadingDialog.dismiss()

            // An empty map also comes back when the users read was cancelled, so a read error
            // shows the same message as having no other waiters.
            if (meseros.isEmpty()) {
                Toast.makeText(requireContext(), "No hay otros meseros disponibles", Toast.LENGTH_LONG).show()
                return@cargarListaMeseros
            }

            // Names are sorted, and ruts are taken in the same order, so a list position maps to
            // the rut of the name shown there. Two waiters with the same name were already merged
            // into one entry by cargarListaMeseros.
            val nombresMeseros = meseros.keys.sorted().toTypedArray()
            val rutMeseros = nombresMeseros.map { meseros[it] }.toTypedArray()

            val dialog = CustomDialog(
                requireContext(),
                "Seleccionar mesero",
                "Elige un mesero para compartir las comandas",
                { /* El click real lo manejamos abajo */ }
            )

            dialog.setOnShowListener {
                val dialogMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
                val listView = dialog.findViewById<ListView>(R.id.listViewDialog)
                val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
                val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)

                dialogMessage?.visibility = View.VISIBLE
                listView?.visibility = View.VISIBLE
                btnCancel?.visibility = View.GONE
                btnAccept?.visibility = View.VISIBLE
                btnOpcional?.visibility = View.GONE

                // The accept button is relabelled CANCELAR and only closes the dialog. Choosing a
                // name is the only way forward.
                btnAccept?.text = "CANCELAR"

                val adapter = ArrayAdapter(
                    requireContext(),
                    R.layout.item_dialog_card,
                    R.id.txtOpcion,
                    nombresMeseros
                )
                listView?.adapter = adapter

                // Picking a name closes the list and asks for confirmation before anything is
                // written. getOrNull guards the rut lookup against a position outside the array.
                listView?.setOnItemClickListener { _, _, position, _ ->
                    val rutSeleccionado = rutMeseros.getOrNull(position) ?: return@setOnItemClickListener
                    val nombreSeleccionado = nombresMeseros[position]
                    dialog.dismiss()
                    mostrarConfirmacionCompartir(nombreSeleccionado, rutSeleccionado)
                }

                btnAccept?.setOnClickListener {
                    dialog.dismiss()
                }
            }

            dialog.show()
        }
    }

    // Escuchar transferencias pendientes con manejo de errores
    private fun escucharTransferenciasPendientes() {
        // Listens on negocios/<negocio>/transferenciasPendientes/<rut>, where compartirComandas on
        // the sender's device writes one record per shared order.
        if(!isFragmentSafe()) return

        val transferenciasRef = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("transferenciasPendientes")
            .child(rutMesero)

        // Any earlier listener is removed from the same path first, so records do not trigger two
        // dialogs.
        transferenciasPendientesListener?.let {
            transferenciasRef.removeEventListener(it)
        }

        transferenciasPendientesListener = object : ChildEventListener {
            // onChildAdded also fires for records already present when the listener attaches, so
            // transfers still pending from earlier show their dialog again each time the view is
            // created.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                safeAction {
                    try {
                        // A record whose comanda is not a map is logged and skipped. The unchecked
                        // cast expects the map built by construirComandaData.
                        val comandaData = snapshot.child("comanda").value as? Map<String, Any> ?: run {
                            Log.e("COMANDAS_FRAG", "Comanda data is null")
                            return@safeAction
                        }

                        // rutOrigen and numero default to empty strings when missing. numero is
                        // passed as the number parameter of mostrarDialogoTransferencia, and the
                        // record key becomes the transferId used for deletion.
                        val rutOrigen = snapshot.child("rutOrigen").getValue(String::class.java) ?: ""
                        val comandaId = snapshot.child("numero").getValue(String::class.java) ?: ""
                        val transferId = snapshot.key ?: return@safeAction
                        mostrarDialogoTransferencia(comandaData, rutOrigen, comandaId, transferId)
                    } catch (e: Exception) {
                        Log.e("COMANDAS_FRAG", "Error processing transfer: ${e.message}")
                    }
                }
            }

            // Edits to an existing record only log, so a changed record does not show a second
            // dialog.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                safeAction {
                    Log.d("TRANSFERENCIA", "ChildChanged en transferencias pendientes")
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                safeAction {
                    try {
                        val transferId = snapshot.key ?: return@safeAction
                        Log.d("TRANSFERENCIA", "Transferencia eliminada: $transferId")
                    } catch (e: Exception) {
                        Log.e("COMANDAS_FRAG", "Error en onChildRemoved: ${e.message}")
                    }
                }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

            // A cancelled listener stays detached, so incoming transfers stop until the view is
            // created again.
            override fun onCancelled(error: DatabaseError) {
                Log.e("COMANDAS_FRAG", "Transfer listener cancelled: ${error.message}")
                showSafeToast("Error al escuchar transferencias: ${error.message}")
            }
        }

        transferenciasRef.addChildEventListener(transferenciasPendientesListener!!)
    }
    private fun mostrarDetalleEnPanel(comanda: Comanda) {
        // DetalleComandaDialog builds its view here without being shown as a dialog. The view goes
        // on a white background inside the black panel.
        val detalleDialog = DetalleComandaDialog.newInstance(comanda, rolUsuario, negocioActual)
        val viewDetalle = detalleDialog.crearVistaDetalle(requireContext())
        viewDetalle.setBackgroundColor(Color.WHITE)

        // Obtener la referencia en tiempo de ejecución
        val contenedor = view?.findViewById<FrameLayout>(R.id.contenedorDetalle)

        // The panel is emptied first, so it only ever shows the last order tapped. With no view or
        // no panel nothing is shown.
        contenedor?.let {
            it.removeAllViews()
            it.setBackgroundColor(Color.BLACK)
            it.addView(viewDetalle)
        }
    }

    // Mostrar diálogo de transferencia con protección
    private fun mostrarDialogoTransferencia(
        comandaData: Map<String, Any>,
        rutOrigen: String,
        numero: String,
        transferId: String
    ) {
        // The incoming-transfer flow is a non-cancelable loading dialog, then a one-time read of
        // the sender's user record, then an accept or reject prompt that uses the sender's name.
        if (!isFragmentSafe()) {
            Log.w("COMANDAS_FRAG", "Cannot show dialog - fragment not in valid state")
            return
        }

        // Creating the loading dialog is wrapped so a failure gives null, and every later dismiss
        // goes through ?. on that nullable value.
        val loadingDialog = try {
            CustomDialog(
                requireContext(),
                "📩 Comanda entrante",
                "Obteniendo información del mesero...",
                {}
            ).apply {
                setCancelable(false)
                setOnShowListener {
                    safeAction {
                        findViewById<TextView>(R.id.dialogMessage)?.visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.btnAccept)?.visibility = View.GONE
                        findViewById<MaterialButton>(R.id.btnCancel)?.visibility = View.GONE
                        findViewById<MaterialButton>(R.id.btnOpcional)?.visibility = View.GONE
                    }
                }
                show()
            }
        } catch (e: Exception) {
            Log.e("COMANDAS_FRAG", "Error creating loading dialog: ${e.message}")
            null
        }

        // The sender's record is read once, only to show a name. The prompt appears on success and
        // on cancellation, so a failed lookup never blocks the transfer.
        FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("usuarios")
            .child(rutOrigen)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    safeAction {
                        // Dismissal seguro
                        loadingDialog?.let { dialog ->
                            try {
                                dialog.dismiss()
                            } catch (e: Exception) {
                                Log.e("COMANDAS_FRAG", "Error dismissing loading dialog: ${e.message}")
                            }
                        }

                        // Checked again after dismissing, because the read can finish after the
                        // fragment has left its usable state.
                        if (!isFragmentSafe()) return@safeAction

                        // A user with no nombre is shown by rut.
                        val nombreMesero = snapshot.child("nombre").getValue(String::class.java) ?: rutOrigen

                        try {
                            // The two callbacks are CustomDialog's accept and reject actions. Each
                            // runs inside safeAction, since the dialog can outlive the fragment's
                            // attached state.
                            val dialog = CustomDialog(
                                requireContext(),
                                "📩 Comanda entrante",
                                "¿Aceptar comanda $numero de $nombreMesero?",
                                {
                                    safeAction {
                                        aceptarTransferencia(comandaData, rutOrigen, numero, transferId)
                                    }
                                },
                                {
                                    safeAction {
                                        rechazarTransferencia(rutOrigen, numero, transferId)
                                    }
                                }
                            )

                            dialog.setOnShowListener {
                                safeAction {
                                    // Views are looked up through the window's decor view once the
                                    // dialog is showing, since its content exists only then.
                                    val dialogView = dialog.window?.decorView
                                    val dialogMessage = dialogView?.findViewById<TextView>(R.id.dialogMessage)
                                    val btnAccept = dialogView?.findViewById<MaterialButton>(R.id.btnAccept)
                                    val btnCancel = dialogView?.findViewById<MaterialButton>(R.id.btnCancel)
                                    val btnOpcional = dialogView?.findViewById<MaterialButton>(R.id.btnOpcional)

                                    dialogMessage?.visibility = View.VISIBLE
                                    btnAccept?.text = "ACEPTAR"
                                    btnCancel?.text = "RECHAZAR"

                                    btnOpcional?.text = "VER DETALLE"
                                    // The VER DETALLE button is labelled and wired to
                                    // mostrarDetalleTransferencia but kept hidden, so the prompt
                                    // offers only accept and reject.
                                    btnOpcional?.visibility = View.GONE
                                    btnOpcional?.setOnClickListener {
                                        dialog.dismiss()
                                        safeAction {
                                            mostrarDetalleTransferencia(comandaData)
                                        }
                                    }
                                }
                            }
                            dialog.show()
                        } catch (e: Exception) {
                            Log.e("COMANDAS_FRAG", "Error showing confirm dialog: ${e.message}")
                            showSafeToast("Error al mostrar diálogo de confirmación")
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    // Mirrors onDataChange, except that the prompt names the sender by rut because
                    // the name could not be read.
                    safeAction {
                        // Dismissal seguro
                        loadingDialog?.let { dialog ->
                            try {
                                dialog.dismiss()
                            } catch (e: Exception) {
                                Log.e("COMANDAS_FRAG", "Error dismissing loading dialog: ${e.message}")
                            }
                        }

                        if (!isFragmentSafe()) return@safeAction

                        Log.e("COMANDAS_FRAG", "Error loading mesero info: ${error.message}")

                        try {
                            val dialog = CustomDialog(
                                requireContext(),
                                "📩 Comanda entrante",
                                "¿Aceptar comanda $numero del mesero $rutOrigen?",
                                {
                                    safeAction {
                                        aceptarTransferencia(comandaData, rutOrigen, numero, transferId)
                                    }
                                },
                                {
                                    safeAction {
                                        rechazarTransferencia(rutOrigen, numero, transferId)
                                    }
                                }
                            )

                            dialog.setOnShowListener {
                                safeAction {
                                    val dialogView = dialog.window?.decorView
                                    val dialogMessage = dialogView?.findViewById<TextView>(R.id.dialogMessage)
                                    val btnAccept = dialogView?.findViewById<MaterialButton>(R.id.btnAccept)
                                    val btnCancel = dialogView?.findViewById<MaterialButton>(R.id.btnCancel)
                                    val btnOpcional = dialogView?.findViewById<MaterialButton>(R.id.btnOpcional)

                                    dialogMessage?.visibility = View.VISIBLE
                                    btnAccept?.text = "ACEPTAR"
                                    btnCancel?.text = "RECHAZAR"

                                    btnOpcional?.text = "VER DETALLE"
                                    btnOpcional?.visibility = View.GONE
                                    btnOpcional?.setOnClickListener {
                                        dialog.dismiss()
                                        safeAction {
                                            mostrarDetalleTransferencia(comandaData)
                                        }
                                    }
                                }
                            }
                            dialog.show()
                        } catch (e: Exception) {
                            Log.e("COMANDAS_FRAG", "Error showing fallback dialog: ${e.message}")
                            showSafeToast("Error al procesar transferencia")
                        }
                    }
                }
            })
    }

    // Mostrar detalle de transferencia con protección
    private fun mostrarDetalleTransferencia(comandaData: Map<String, Any>) {
        // Opens a plain AlertDialog with the order's fields and products, showing the name of the
        // waiter recorded in the order when it can be read.
        if (!isFragmentSafe()) return

        // Values come out of the untyped map with safe casts. The total counts only when stored as
        // a Double, and any other type shows 0. Missing text fields show N/A, and a missing waiter
        // shows Desconocido.
        val productos = comandaData["productos"] as? List<Map<String, Any>> ?: emptyList()
        val total = comandaData["total"] as? Double ?: 0.0
        val cliente = comandaData["cliente"] as? String ?: "N/A"
        val mesa = comandaData["mesa"] as? String ?: "N/A"
        val estado = comandaData["estado"] as? String ?: "N/A"
        val numero = comandaData["numero"] as? String ?: "N/A"
        val meseroId = comandaData["meseroId"] as? String ?: "Desconocido"

        // get() reads the user once. Success shows the waiter's name, and failure falls back to
        // the raw meseroId in the same layout.
        FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("usuarios")
            .child(meseroId)
            .get()
            .addOnSuccessListener { snapshot ->
                if (!isFragmentSafe()) return@addOnSuccessListener

                val nombreMesero = snapshot.child("nombre").getValue(String::class.java) ?: meseroId

                val itemsTexto = productos.joinToString("\n") {
                    val nombre = it["nombre"] as? String ?: "Producto"
                    // Untyped Firebase reads return whole numbers as Long, so quantities stored as
                    // integers are shown, and any other type shows 1.
                    val cantidad = it["cantidad"] as? Long ?: 1
                    "• $nombre x$cantidad"
                }

                // Example line: a total of 12500.0 is written with the default locale's grouping
                // and no decimals, such as "Total: $12,500", after a literal dollar sign.
                val detalle = """
            N° Comanda: $numero
            Mesero: $nombreMesero
            Cliente: $cliente
            Mesa: $mesa
            Estado: $estado
            Total: $${String.format("%,.0f", total)}
            
            Productos:
            $itemsTexto
        """.trimIndent()

                try {
                    AlertDialog.Builder(requireContext())
                        .setTitle("📋 Detalle de comanda")
                        .setMessage(detalle)
                        .setPositiveButton("Volver") { _, _ -> }
                        .setCancelable(true)
                        .show()
                } catch (e: Exception) {
                    Log.e("COMANDAS_FRAG", "Error showing detail: ${e.message}")
                }
            }
            .addOnFailureListener {
                if (!isFragmentSafe()) return@addOnFailureListener

                // Fallback sin nombre del mesero
                val itemsTexto = productos.joinToString("\n") {
                    val nombre = it["nombre"] as? String ?: "Producto"
                    // Same product lines as in the success branch, so both dialogs list items
                    // identically.
                    val cantidad = it["cantidad"] as? Long ?: 1
                    "• $nombre x$cantidad"
                }

                val detalle = """
            N° Comanda: $numero
            Mesero: $meseroId
            Cliente: $cliente
            Mesa: $mesa
            Estado: $estado
            Total: $${String.format("%,.0f", total)}
            
            Productos:
            $itemsTexto
        """.trimIndent()

                try {
                    AlertDialog.Builder(requireContext())
                        .setTitle("📋 Detalle de comanda")
                        .setMessage(detalle)
                        .setPositiveButton("Volver") { _, _ -> }
                        .setCancelable(true)
                        .show()
                } catch (e: Exception) {
                    Log.e("COMANDAS_FRAG", "Error showing detail: ${e.message}")
                }
            }
    }

    // Aceptar transferencia con protección
    private fun aceptarTransferencia(
        comandaData: Map<String, Any>,
        rutOrigen: String,
        numero: String,
        transferId: String
    ) {
        // Moves the order from the sender to this waiter in one write and removes the pending
        // record.
        if (!isFragmentSafe()) return

        val rutDestino = rutMesero
        // The order key is the map's id, or the transfer number when id is missing. The same key
        // is used under both the sender's and the receiver's nodes.
        val comandaId = comandaData["id"] as? String ?: numero

        val origenPath = "negocios/$negocioActual/comandas/$rutOrigen/$comandaId"
        val destinoPath = "negocios/$negocioActual/comandas/$rutDestino/$comandaId"
        val transferPath = "negocios/$negocioActual/transferenciasPendientes/$rutDestino/$transferId"

        // A single updateChildren call writes three paths: the copy under the receiver with
        // meseroId switched, estadoTransferencia removed and transferidaDesde and
        // fechaTransferencia set, plus deletions of the sender's order and of the pending record.
        // Firebase applies a multi-path update atomically, so all three change or none do.
        val updates = hashMapOf<String, Any?>(
            destinoPath to comandaData.toMutableMap<String, Any?>().apply {
                put("meseroId", rutDestino)
                put("estadoTransferencia", null)
                put("transferidaDesde", rutOrigen)
                put("fechaTransferencia", System.currentTimeMillis())
            },
            origenPath to null,
            transferPath to null
        )

        // Diálogo de carga protegido
        val loadingDialog = if (isFragmentSafe()) {
            try {
                CustomDialog(
                    requireContext(),
                    "Procesando",
                    "Aceptando transferencia...",
                    {}
                ).apply {
                    setCancelable(false)
                    setOnShowListener {
                        findViewById<TextView>(R.id.dialogMessage)?.visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.btnAccept)?.visibility = View.GONE
                        findViewById<MaterialButton>(R.id.btnCancel)?.visibility = View.GONE
                    }
                    show()
                }
            } catch (e: Exception) {
                null
            }
        } else null

        // On success only a toast is shown. The received order shows up through the value listener
        // started in cargarComandas.
        FirebaseDatabase.getInstance().reference.updateChildren(updates)
            .addOnSuccessListener {
                loadingDialog?.dismiss()
                showSafeToast("✅ Comanda recibida")

                val estadoComanda = comandaData["estado"] as? String
                Log.d("TRANSFERENCIA", "Comanda recibida con estado: ${estadoComanda ?: "desconocido"}")
            }
            .addOnFailureListener { e ->
                loadingDialog?.dismiss()
                showSafeToast("❌ Error: ${e.message}")
                Log.e("COMANDAS_FRAG", "Error accepting transfer: ${e.message}")
            }
    }

    private fun rechazarTransferencia(
        rutOrigen: String,
        numero: String,
        transferId: String
    ) {
        // Reads the pending record first for the comandaId that compartirComandas stored, falling
        // back to the shown number when it is missing.
        if (!isFragmentSafe()) return

        FirebaseDatabase.getInstance()
            .getReference("negocios/$negocioActual/transferenciasPendientes/$rutMesero/$transferId")
            .get()
            .addOnSuccessListener { snapshot ->
                if (!isFragmentSafe()) return@addOnSuccessListener

                val comandaId = snapshot.child("comandaId").getValue(String::class.java) ?: numero

                // Rejecting clears only the sender's estadoTransferencia, which unlocks the order
                // on the sender's device through escucharCambiosTransferencia, and deletes the
                // pending record in the same atomic update.
                val origenPath = "negocios/$negocioActual/comandas/$rutOrigen/$comandaId/estadoTransferencia"
                val transferPath = "negocios/$negocioActual/transferenciasPendientes/$rutMesero/$transferId"

                val updates = hashMapOf<String, Any?>(
                    origenPath to null,
                    transferPath to null
                )

                FirebaseDatabase.getInstance().reference.updateChildren(updates)
                    .addOnSuccessListener {
                        showSafeToast("❌ Transferencia rechazada")
                    }
                    .addOnFailureListener { e ->
                        showSafeToast("Error: ${e.message}")
                    }
            }
    }

    private fun mostrarConfirmacionCompartir(nombreMesero: String, rutDestino: String) {
        // One order reads "1 comanda", and any other count uses the plural form. Confirming is the
        // only path into compartirComandas.
        val cantidad = comandasSeleccionadas.size
        val mensaje = if (cantidad == 1) {
            "¿Estás seguro de compartir 1 comanda con $nombreMesero?"
        } else {
            "¿Estás seguro de compartir $cantidad comandas con $nombreMesero?"
        }

        val dialog = CustomDialog(
            requireContext(),
            "Confirmar",
            mensaje,
            {
                compartirComandas(rutDestino)
            },
            {}
        )

        dialog.setOnShowListener {
            val dialogMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
            dialogMessage?.visibility = View.VISIBLE
        }

        dialog.show()
    }

    private fun cargarListaMeseros(callback: (Map<String, String>) -> Unit) {
        // Collects the other active waiters as a name to rut map for the share dialog. On a
        // cancelled read the callback gets an empty map.
        val meseros = mutableMapOf<String, String>()

        FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("usuarios")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    for (usuarioSnap in snapshot.children) {
                        val rut = usuarioSnap.key ?: continue

                        // The current waiter is skipped, so orders cannot be shared with oneself.
                        if (rut == rutMesero) continue

                        val rol = usuarioSnap.child("rol").getValue(String::class.java) ?: ""
                        // A user with no activo flag counts as active. Only the exact role
                        // "Mesero" qualifies.
                        val activo = usuarioSnap.child("activo").getValue(Boolean::class.java) ?: true
                        val nombre = usuarioSnap.child("nombre").getValue(String::class.java) ?: rut

                        if (rol == "Mesero" && activo) {
                            // Keyed by display name, so when two waiters share a name the rut read
                            // last replaces the earlier one.
                            meseros[nombre] = rut
                            Log.d("COMPARTIR_DEBUG", "✅ Mesero encontrado: $nombre - $rut")
                        } else {
                            Log.d("COMPARTIR_DEBUG", "❌ Descartado: $nombre - Rol: $rol, Activo: $activo")
                        }
                    }

                    Log.d("COMPARTIR_DEBUG", "📊 Total meseros disponibles: ${meseros.size}")
                    callback(meseros)
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("COMPARTIR_DEBUG", "Error al cargar meseros: ${error.message}")
                    callback(emptyMap())
                }
            })
    }

    private fun compartirComandas(rutDestino: String) {
        // Builds one pending record per selected order and flags each original, then sends
        // everything in a single updateChildren call.
        if (!isFragmentSafe()) return

        val updates = mutableMapOf<String, Any?>()

        comandasSeleccionadas.forEach { comanda ->
            val comandaKey = comanda.id ?: comanda.numero ?: return@forEach
            // push() makes a unique key on the device without contacting the server. Nothing is
            // written at this reference until the update below.
            val transferRef = FirebaseDatabase.getInstance()
                .getReference("negocios")
                .child(negocioActual)
                .child("transferenciasPendientes")
                .child(rutDestino)
                .push()

            val transferKey = transferRef.key ?: run {
                Log.e("COMPARTIR", "Error: No se pudo generar ID de transferencia")
                return@forEach
            }

            val transferPath = "negocios/$negocioActual/transferenciasPendientes/$rutDestino/$transferKey"
            // The sender's order stays where it is and only gets estadoTransferencia "pendiente",
            // which blocks reselection until the receiver accepts or rejects.
            val comandaOriginalPath = "negocios/$negocioActual/comandas/$rutMesero/$comandaKey/estadoTransferencia"

            // The copy carried in the record already names the receiver as meseroId and the sender
            // as compartidaPor.
            val comandaCompleta = construirComandaData(comanda, rutDestino)

            // The receiving side reads these fields: comanda, rutOrigen and numero in
            // escucharTransferenciasPendientes, and comandaId in rechazarTransferencia.
            // estadoOriginal and fecha are written alongside them.
            val transferData = mapOf(
                "comanda" to comandaCompleta,
                "rutOrigen" to rutMesero,
                "numero" to (comanda.numero ?: comandaKey),
                "comandaId" to comandaKey,
                "estadoOriginal" to comanda.estado,
                "fecha" to System.currentTimeMillis()
            )

            updates[transferPath] = transferData
            updates[comandaOriginalPath] = "pendiente"
        }

        // An empty map means no order had an id or a numero to key it by, or nothing was selected.
        if (updates.isEmpty()) {
            showSafeToast("No hay comandas para compartir")
            return
        }

        val loadingDialog = if (isFragmentSafe()) {
            try {
                AlertDialog.Builder(requireContext())
                    .setTitle("Compartiendo")
                    .setMessage("Enviando comandas...")
                    .setCancelable(false)
                    .show()
            } catch (e: Exception) {
                null
            }
        } else null

        // Success leaves share mode and then marks the shared rows locally. Failure keeps share
        // mode and the selection as they were.
        FirebaseDatabase.getInstance().reference.updateChildren(updates)
            .addOnSuccessListener {
                loadingDialog?.dismiss()
                showSafeToast("✅ Solicitud enviada")
                desactivarModoCompartir()
                actualizarEstadoTransferenciaLocal()
            }
            .addOnFailureListener { e ->
                loadingDialog?.dismiss()
                showSafeToast("❌ Error: ${e.message}")
                Log.e("COMPARTIR", "Error al compartir: ${e.message}")
            }
    }

    private fun actualizarEstadoTransferenciaLocal() {
        // Marks every filtered order whose id matches one in comandasSeleccionadas as pendiente,
        // then rebinds all rows.
        comandasFiltradas.forEach { comanda ->
            if (comandasSeleccionadas.any { it.id == comanda.id }) {
                comanda.estadoTransferencia = "pendiente"
            }
        }
        comandasAdapter.notifyDataSetChanged()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 1001 is handled. all() on an empty results array is true, so a request
        // that returns no results takes the granted branch.
        if (requestCode == 1001) {
            val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

            if (allGranted) {
                android.widget.Toast.makeText(
                    requireContext(),
                    "✅ Permisos concedidos",
                    android.widget.Toast.LENGTH_SHORT
                ).show()

                // Reintentar mostrar diálogo de impresoras
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    // The printer dialog is retried half a second later on the main looper.
                    printHelper.mostrarDialogImpresoras()
                }, 500)
            } else {
                // Usuario denegó permisos
                AlertDialog.Builder(requireContext())
                    .setTitle("Permisos denegados")
                    .setMessage(
                        "Los permisos de Bluetooth son necesarios para usar impresoras inalámbricas.\n\n" +
                                "Puedes concederlos manualmente en:\n" +
                                "Configuración > Aplicaciones > ${requireContext().applicationInfo.loadLabel(requireContext().packageManager)} > Permisos"
                    )
                    .setPositiveButton("Abrir configuración") { _, _ ->
                        val intent = android.content.Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        )
                        // A package: URI on ACTION_APPLICATION_DETAILS_SETTINGS opens this app's
                        // own details screen, where the user can grant the permissions.
                        intent.data = android.net.Uri.parse("package:${requireContext().packageName}")
                        startActivity(intent)
                    }
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
        }
    }

    // Función auxiliar para cargar nombres de meseros
    private fun cargarNombresMeseros(onComplete: (Map<String, UsuarioInfo>) -> Unit) {
        // Maps each user rut to UsuarioInfo(nombre, rol). A missing name becomes the rut and a
        // missing role becomes "Desconocido". A cancelled read gives an empty map, so orders are
        // then listed without waiter names.
        val nombres = mutableMapOf<String, UsuarioInfo>()
        val ref = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("usuarios")

        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.children.forEach { usuarioSnap ->
                    val rut = usuarioSnap.key ?: return@forEach
                    val nombre = usuarioSnap.child("nombre").getValue(String::class.java) ?: rut
                    val rol = usuarioSnap.child("rol").getValue(String::class.java) ?: "Desconocido"

                    // Crear objeto UsuarioInfo
                    val usuarioInfo = UsuarioInfo(nombre, rol)
                    nombres[rut] = usuarioInfo
                }
                onComplete(nombres)
            }

            override fun onCancelled(error: DatabaseError) {
                onComplete(emptyMap())
            }
        })
    }

    private fun cargarComandas() {
        // MOSTRAR LOADER
        layoutLoading.visibility = View.VISIBLE
        recyclerComandas.visibility = View.GONE
        vistaVacia.visibility = View.GONE

        // Cargar nombres primero
        cargarNombresMeseros { nombresMeseros ->
            if (view == null) return@cargarNombresMeseros
            // Running animations are cancelled before the new listener replaces the old one.
            comandasAdapter.limpiarAnimaciones()
            // A reload redraws its first snapshot, so names and the animations cancelled above
            // come back even when no order changed.
            comandasCache = emptyList()

            val comandasRef = FirebaseDatabase.getInstance()
                .getReference("negocios")
                .child(negocioActual)
                .child("comandas")

            // Remover listener anterior
            comandasListener?.let { comandasRef.removeEventListener(it) }

            // Crear nuevo listener
            comandasListener = object : ValueEventListener {
                @SuppressLint("NotifyDataSetChanged")
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Each snapshot is the whole comandas node. Every snapshot, changed or not,
                    // schedules the overlay fade.
                    val nuevasComandas = mutableListOf<Comanda>()

                    // The loader fades 500 ms after every snapshot, changed or not, so the first
                    // snapshot clears it even if it matches the cache.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        ocultarLoaderYMostrarContenido()
                    }, 500)

                    // The snapshot is laid out as comandas/<waiter rut>/<order id>. All roles
                    // except Mesero walk both levels, while Mesero reads only the children of its
                    // own rut.
                    when (rolUsuario) {
                        "Caja", "Admin" -> {
                            // Caja y Admin ven TODAS las comandas
                            snapshot.children.forEach { meserosSnap ->
                                meserosSnap.children.forEach { comandaSnap ->
                                    try {
                                        // Each order is read into Comanda and then given its key
                                        // as id, the parent key as meseroId, the name looked up in
                                        // nombresMeseros, an empty mesa when missing, and
                                        // metodoPago read separately. A child that fails to parse
                                        // is logged and skipped, so one bad record does not drop
                                        // the rest.
                                        val comanda = comandaSnap.getValue(Comanda::class.java)?.apply {
                                            id = comandaSnap.key ?: ""
                                            meseroId = meserosSnap.key ?: ""

                                            // Asignar nombre del mesero si existe
                                            meseroNombre = nombresMeseros[meseroId]?.nombre

                                            if (mesa == null) mesa = ""

                                            // GenericTypeIndicator carries the map's generic type
                                            // to Firebase. A missing metodoPago becomes an empty
                                            // map.
                                            metodoPago = comandaSnap.child("metodoPago")
                                                .getValue(object : com.google.firebase.database.GenericTypeIndicator<MutableMap<String, Double>>() {})
                                                ?: mutableMapOf()
                                        }
                                        comanda?.let { nuevasComandas.add(it) }
                                    } catch (e: Exception) {
                                        Log.e("FirebaseError", "Error parseando comanda: ${e.message}")
                                    }
                                }
                            }
                        }

                        "Mesero" -> {
                            // Mesero solo ve SUS comandas
                            val targetMeseroId = rutMesero
                            // A waiter's orders all get that waiter's rut as meseroId, since they
                            // are read from its node only.
                            snapshot.child(targetMeseroId).children.forEach { comandaSnap ->
                                try {
                                    val comanda = comandaSnap.getValue(Comanda::class.java)?.apply {
                                        id = comandaSnap.key ?: ""
                                        meseroId = targetMeseroId
                                        meseroNombre = nombresMeseros[targetMeseroId]?.nombre
                                        if (mesa == null) mesa = ""
                                        metodoPago = comandaSnap.child("metodoPago")
                                            .getValue(object : com.google.firebase.database.GenericTypeIndicator<MutableMap<String, Double>>() {})
                                            ?: mutableMapOf()
                                    }
                                    comanda?.let { nuevasComandas.add(it) }
                                } catch (e: Exception) {
                                    Log.e("FirebaseError", "Error parseando comanda: ${e.message}")
                                }
                            }
                        }

                        "Barra", "Cocina" -> {
                            // Barra y Cocina ven TODAS las comandas
                            snapshot.children.forEach { meserosSnap ->
                                meserosSnap.children.forEach { comandaSnap ->
                                    try {
                                        val comanda = comandaSnap.getValue(Comanda::class.java)?.apply {
                                            id = comandaSnap.key ?: ""
                                            meseroId = meserosSnap.key ?: ""
                                            meseroNombre = nombresMeseros[meseroId]?.nombre

                                            if (mesa == null) mesa = ""
                                            metodoPago = comandaSnap.child("metodoPago")
                                                .getValue(object : com.google.firebase.database.GenericTypeIndicator<MutableMap<String, Double>>() {})
                                                ?: mutableMapOf()
                                        }
                                        comanda?.let { nuevasComandas.add(it) }
                                    } catch (e: Exception) {
                                        Log.e("FirebaseError", "Error parseando comanda: ${e.message}")
                                    }
                                }
                            }
                        }

                        else -> {
                            // Otros roles ven todas las comandas
                            snapshot.children.forEach { meserosSnap ->
                                meserosSnap.children.forEach { comandaSnap ->
                                    try {
                                        val comanda = comandaSnap.getValue(Comanda::class.java)?.apply {
                                            id = comandaSnap.key ?: ""
                                            meseroId = meserosSnap.key ?: ""
                                            meseroNombre = nombresMeseros[meseroId]?.nombre

                                            if (mesa == null) mesa = ""
                                            metodoPago = comandaSnap.child("metodoPago")
                                                .getValue(object : com.google.firebase.database.GenericTypeIndicator<MutableMap<String, Double>>() {})
                                                ?: mutableMapOf()
                                        }
                                        comanda?.let { nuevasComandas.add(it) }
                                    } catch (e: Exception) {
                                        Log.e("FirebaseError", "Error parseando comanda: ${e.message}")
                                    }
                                }
                            }
                        }
                    }

                    // Filtrar y ordenar comandas
                    val nuevasComandasFiltradas = nuevasComandas
                        .filter { comanda ->
                            when (rolUsuario) {
                                "Cocina" -> comanda.tieneCocina
                                "Barra" -> comanda.tieneBarra
                                else -> comanda.estado?.trim()?.lowercase() != "pagado"
                            }
                        }
                        .sortedWith(DescendingFechaComparator())

                    // Before this comparison the orders are filtered by role: Cocina keeps
                    // tieneCocina, Barra keeps tieneBarra, and every other role drops orders whose
                    // trimmed, lowercased estado is pagado. The list is then sorted. Only a
                    // difference from comandasCache reaches the UI, so an identical snapshot does
                    // nothing but the overlay fade.
                    if (sonListasDiferentes(comandasCache, nuevasComandasFiltradas)) {
                        // For Cocina and Barra, actualizarLista fills both lists, the filtered
                        // list is then refilled from the snapshot, and filtrarComandasPorMesa
                        // rebuilds it once more with the role rule that also accepts the area
                        // field, refreshing the adapter and visibility.
                        if (rolUsuario == "Cocina" || rolUsuario == "Barra") {
                            actualizarLista(nuevasComandasFiltradas)
                            comandasFiltradas.clear()
                            comandasFiltradas.addAll(nuevasComandasFiltradas)
                            comandasCache = nuevasComandasFiltradas
                            filtrarComandasPorMesa()
                        } else {
                            actualizarLista(nuevasComandasFiltradas)
                            comandasCache = nuevasComandasFiltradas
                        }
                        actualizarVisibilidad()
                        // A Mesero's overlay fades as soon as a changed list arrives, without
                        // waiting for the 500 ms timer, which still runs.
                        if (rolUsuario == "Mesero") {
                            ocultarLoaderYMostrarContenido()
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    // The overlay is hidden without the fade, and the error goes to a toast. The
                    // listener is then detached, so updates stop until the next cargarComandas.
                    layoutLoading.visibility = View.GONE
                    Toast.makeText(requireContext(), "Error: ${error.message}", Toast.LENGTH_SHORT).show()
                }
            }

            // The listener was assigned just above, so it is always attached here, and it keeps
            // receiving snapshots until removed.
            comandasListener?.let {
                comandasRef.addValueEventListener(it)
            }
        }
    }

    private fun construirComandaData(comanda: Comanda, rutDestino: String): MutableMap<String, Any?> {
        // Builds the map that is sent as a transferred order. These local sets decide kitchen and
        // bar routing from product categories and hide the field of the same name within this
        // method.
        val categoriasCocina = setOf(
            "sandwichs", "completos", "as", "hamburguesas", "picoteos", "agregados",
            "snack y dulces", "papas fritas", "promociones", "pollos", "entradas",
            "ensaladas", "sopas", "carnes", "pescados y mariscos", "pastas",
            "parrilladas", "vegano", "menú del día", "postres", "helados", "sushi", "pizza"
        )
        val categoriasBarra = setOf(
            "bebidas", "energeticas", "cervezas", "vinos", "cocteles", "licores",
            "cafe caliente", "te e infusiones", "chocolate caliente", "frappes y smoothies",
            "jugos naturales", "limonadas", "muffins y galletas", "croissants"
        )

        // Turns each product into a plain map, replacing null strings with "" and a null subtotal
        // with precio times cantidad: precio 1500 and cantidad 3 give 4500.
        fun Producto.toSafeFirebaseMap(): Map<String, Any?> {
            return mapOf(
                "id" to (id ?: ""),
                "nombre" to (nombre ?: ""),
                "titulo" to (titulo ?: ""),
                "descripcion" to (descripcion ?: ""),
                "precio" to precio,
                "precioUnitario" to precioUnitario,
                "stock" to stock,
                "imagenUrl" to (imagenUrl ?: ""),
                "subtotal" to (subtotal ?: (precio * cantidad)),
                "cantidad" to cantidad,
                "panAsociadoId" to (panAsociadoId ?: ""),
                "panAsociadoNombre" to (panAsociadoNombre ?: ""),
                "cantidadPanPorUnidad" to cantidadPanPorUnidad,
                "esStockIlimitado" to esStockIlimitado,
                "esStockManual" to esStockManual,
                "categoria" to (categoria ?: ""),
                "estadoCocina" to estadoCocina,
                "estadoBarra" to estadoBarra,
                "areaPreparacion" to areaPreparacion
            )
        }

        val productosData = comanda.productos.map { it.toSafeFirebaseMap() }

        // Categories are lowercased before lookup, so "Pizza" counts for the kitchen and
        // "Cervezas" for the bar. A null category matches neither set.
        val productosCocina = comanda.productos.filter { producto ->
            categoriasCocina.contains(producto.categoria?.lowercase())
        }

        val productosBarra = comanda.productos.filter { producto ->
            categoriasBarra.contains(producto.categoria?.lowercase())
        }

        // An order with products from both areas gets both flags. Example: one pizza and one beer
        // give tieneCocina and tieneBarra true.
        val debeAparecerEnCocina = productosCocina.isNotEmpty()
        val debeAparecerEnBarra = productosBarra.isNotEmpty()

        // When an area has no products its estado field is written as null, which Firebase stores
        // as an absent field. Otherwise the order's own area state is kept, or "pendiente" when
        // missing.
        return mutableMapOf(
            "id" to (comanda.id ?: ""),
            "numero" to (comanda.numero ?: comanda.id ?: ""),
            "fechaHora" to (comanda.fechaHora ?: SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())),
            "fechaEntregada" to (comanda.fechaEntregada ?: ""),

            "productos" to productosData,

            "total" to comanda.total,
            "estado" to (comanda.estado ?: "pendiente"),

            "estadoCocina" to if (debeAparecerEnCocina) (comanda.estadoCocina ?: "pendiente") else null,
            "estadoBarra" to if (debeAparecerEnBarra) (comanda.estadoBarra ?: "pendiente") else null,
            "tieneCocina" to debeAparecerEnCocina,
            "tieneBarra" to debeAparecerEnBarra,
            "alertaCocina" to comanda.alertaCocina,
            "alertaBarra" to comanda.alertaBarra,

            "canal" to (comanda.canal ?: "Local"),
            "notas" to (comanda.notas ?: ""),
            "notasBarra" to (comanda.notasBarra ?: ""),
            "llevar" to comanda.llevar,
            "descuento" to comanda.descuento,
            "meseroId" to rutDestino,
            "cliente" to (comanda.cliente ?: ""),
            "mesa" to (comanda.mesa ?: ""),
            "mesaId" to (comanda.mesaId ?: ""),
            "alertaMesero" to comanda.alertaMesero,
            "propina" to comanda.propina,
            "metodoPago" to (comanda.metodoPago ?: mapOf<String, Double>()),

            "compartidaPor" to rutMesero,
            "fechaCompartida" to System.currentTimeMillis()
        )
    }

    /**
     * Genera un ticket visual con datos generales y lista de productos,
     * lo guarda como imagen y abre el selector para compartirlo (p. ej. por WhatsApp).
     */
    private fun compartirTicketComandaWhatsApp(ctx: Context, comanda: Comanda) {
        // Draws the ticket, saves it as a PNG in the cache and offers it to any app that accepts
        // images. ClipData plus FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the
        // content URI.
        try {
            val bitmap = crearTicketComandaBitmap(ctx, comanda)
            val uri = guardarTicketEnCache(ctx, bitmap, comanda)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                clipData = ClipData.newUri(ctx.contentResolver, "ticket_comanda", uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            ctx.startActivity(Intent.createChooser(shareIntent, "Compartir ticket"))
        } catch (e: ActivityNotFoundException) {
            // Thrown when no app can handle the share. Any other error, such as a failed file
            // write, gets the generic message and a log entry.
            Toast.makeText(ctx, "No hay una app disponible para compartir.", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("TICKET_WHATSAPP", "Error al compartir ticket", e)
            Toast.makeText(ctx, "No se pudo compartir el ticket.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun guardarTicketEnCache(ctx: Context, bitmap: Bitmap, comanda: Comanda): Uri {
        // Tickets go to cache/tickets, which is created on first use.
        val ticketDir = File(ctx.cacheDir, "tickets")
        if (!ticketDir.exists()) ticketDir.mkdirs()

        // The file name comes from numero, then id, then the current time, with every character
        // outside letters, digits, underscore and hyphen replaced: "A-12/3" becomes "A-12_3". The
        // same order always writes to the same file and overwrites the previous ticket.
        val baseName = (comanda.numero ?: comanda.id ?: System.currentTimeMillis().toString())
            .replace("[^a-zA-Z0-9_-]".toRegex(), "_")
        val ticketFile = File(ticketDir, "ticket_comanda_$baseName.png")

        FileOutputStream(ticketFile).use { output ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        }

        // FileProvider gives a content URI instead of a file path. The authority is the package
        // name plus ".fileprovider", and it must match a provider declared for the app.
        return FileProvider.getUriForFile(
            ctx,
            "${ctx.packageName}.fileprovider",
            ticketFile
        )
    }

    private fun crearTicketComandaBitmap(ctx: Context, comanda: Comanda): Bitmap {
        val formatter = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        val productos = comanda.productos
        // Each line uses its subtotal when above zero, otherwise a unit price times quantity. The
        // unit price is precioUnitario when positive, then precio, then 0, and the quantity is at
        // least 1. Example: precioUnitario 0, precio 2500, cantidad 2 and no subtotal give 5000.
        val subtotal = productos.sumOf { producto ->
            val precio = when {
                producto.precioUnitario > 0 -> producto.precioUnitario
                producto.precio > 0 -> producto.precio
                else -> 0.0
            }
            val cantidad = if (producto.cantidad > 0) producto.cantidad else 1
            val subtotalProducto = producto.subtotal ?: 0.0
            if (subtotalProducto > 0) subtotalProducto else precio * cantidad
        }

        val width = 900
        // The canvas is sized with room to spare, 900 plus 180 per product, and cropped at the end
        // to what was drawn.
        val height = 900 + (productos.size * 180)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(246, 247, 249)
            style = Paint.Style.FILL
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(RectF(32f, 32f, width - 32f, height - 32f), 28f, 28f, cardPaint)

        val bandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(13, 126, 82)
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(RectF(56f, 58f, 236f, 110f), 26f, 26f, bandPaint)
        val bandTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 24f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText("COMANDA", 146f, 92f, bandTextPaint)

        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(20, 23, 27)
            textSize = 36f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(95, 101, 110)
            textSize = 28f
        }
        val itemPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(25, 28, 32)
            textSize = 34f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }
        val totalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(13, 126, 82)
            textSize = 42f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(220, 224, 230)
            strokeWidth = 2f
        }

        // y is the baseline of the next text. Header, context line and divider take it from 162 to
        // 372 before the first product.
        var y = 162f
        canvas.drawText(
            "Ticket #${comanda.numero?.ifBlank { null } ?: comanda.id?.ifBlank { null } ?: "N/A"}",
            56f,
            y,
            titlePaint
        )
        y += 48f

        // Take-away tickets say so; other tickets name the table, or N/A when it is missing.
        val contexto = if (comanda.llevar) "Para llevar" else "Para servir - Mesa ${comanda.mesa ?: "N/A"}"
        canvas.drawText(contexto, 56f, y, labelPaint)
        y += 46f

        canvas.drawLine(56f, y, width - 56f, y, linePaint)
        y += 62f

        canvas.drawText("Detalle del pedido", 56f, y, titlePaint)
        y += 54f

        productos.forEach { producto ->
            val nombre = (producto.nombre ?: "").ifBlank { producto.titulo ?: "" }.ifBlank { "Producto" }
            val cantidad = if (producto.cantidad > 0) producto.cantidad else 1
            val precioUnitario = when {
                producto.precioUnitario > 0 -> producto.precioUnitario
                producto.precio > 0 -> producto.precio
                else -> 0.0
            }
            val subtotalProducto = producto.subtotal ?: 0.0
            val valorTotalProducto = if (subtotalProducto > 0) subtotalProducto else precioUnitario * cantidad

            canvas.drawText(nombre.take(32), 56f, y, itemPaint)
            y += 42f
            // Each product uses two lines, name then quantity with unit price, with the line total
            // right-aligned on the second. Including the divider, every product adds 140 to y.
            canvas.drawText("Cant. $cantidad - Unit. ${formatter.format(precioUnitario.redondearDecena())}", 56f, y, labelPaint)
            val totalItemPaint = Paint(itemPaint).apply { textAlign = Paint.Align.RIGHT }
            canvas.drawText(formatter.format(valorTotalProducto.redondearDecena()), width - 56f, y, totalItemPaint)
            y += 56f
            canvas.drawLine(56f, y, width - 56f, y, linePaint)
            y += 42f
        }

        // Example: with no products y goes 372, 382, 446 for TOTAL and 516 for the footer; each
        // product adds 140 before this point.
        y += 10f
        canvas.drawLine(56f, y, width - 56f, y, linePaint)
        y += 64f

        canvas.drawText("TOTAL", 56f, y, totalPaint)
        val totalValuePaint = Paint(totalPaint).apply { textAlign = Paint.Align.RIGHT }
        // The total shown is the sum of the line values computed above, rounded to the nearest
        // ten. Discount and tip are not added.
        canvas.drawText(formatter.format(subtotal.redondearDecena()), width - 56f, y, totalValuePaint)
        y += 70f

        val footerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(120, 126, 136)
            textSize = 26f
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText("Gracias por tu compra", width / 2f, y, footerPaint)

        // Keeps 80 pixels below the footer baseline: 596 rows with no products, 736 with one,
        // always inside the 900 plus 180 per product canvas.
        return Bitmap.createBitmap(bitmap, 0, 0, width, y.toInt() + 80)
    }

    private fun Double.redondearDecena(): Double {
        // Nearest ten with halves rounded up: 2495 gives round(249.5) = 250 and returns 2500.0,
        // while 2494 returns 2490.0.
        return Math.round(this / 10) * 10.0
    }

    internal fun ocultarLoaderYMostrarContenido() {
        // Fades the overlay over 300 ms, then hides it and restores full opacity so the next load
        // shows it again.
        layoutLoading.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                layoutLoading.visibility = View.GONE
                layoutLoading.alpha = 1f
            }

        // Decides the empty view from comandasFiltradas for every role, and may be called again by
        // the 500 ms timer after actualizarVisibilidad has already set it.
        if (comandasFiltradas.isEmpty()) {
            vistaVacia.visibility = View.VISIBLE
            recyclerComandas.visibility = View.GONE
        } else {
            vistaVacia.visibility = View.GONE
            recyclerComandas.visibility = View.VISIBLE
        }
    }

    internal fun sonListasDiferentes(lista1: List<Comanda>, lista2: List<Comanda>): Boolean {
        // True at the first difference found. A different size settles it at once. Otherwise
        // orders are matched by id and compared on status fields, alerts, total, tip and products.
        if (lista1.size != lista2.size) {
            Log.d("CACHE_DEBUG", "📊 Tamaños diferentes: ${lista1.size} vs ${lista2.size}")
            return true
        }

        // Keyed by id, so orders with the same id merge into one entry and the last one wins.
        val map1 = lista1.associateBy { it.id }
        val map2 = lista2.associateBy { it.id }

        for ((id, c1) in map1) {
            val c2 = map2[id]
            if (c2 == null) {
                Log.d("CACHE_DEBUG", "❌ ID $id no encontrado en nueva lista")
                return true
            }

            // Example: the same order ids with one estado changed from "pendiente" to "listo"
            // returns true at this check, without comparing the rest.
            if (c1.estado != c2.estado) {
                Log.d("CACHE_DEBUG", "📝 Estado diferente para $id: '${c1.estado}' vs '${c2.estado}'")
                return true
            }

            if (c1.estadoCocina != c2.estadoCocina) {
                Log.d("CACHE_DEBUG", "🍳 estadoCocina diferente para $id: '${c1.estadoCocina}' vs '${c2.estadoCocina}'")
                return true
            }

            if (c1.estadoBarra != c2.estadoBarra) {
                Log.d("CACHE_DEBUG", "🍸 estadoBarra diferente para $id: '${c1.estadoBarra}' vs '${c2.estadoBarra}'")
                return true
            }

            if (c1.estadoTransferencia != c2.estadoTransferencia) {
                Log.d("CACHE_DEBUG", "🔄 estadoTransferencia diferente para $id: '${c1.estadoTransferencia}' vs '${c2.estadoTransferencia}'")
                return true
            }

            // Verificar cambios en las alertas
            if (c1.alertaMesero != c2.alertaMesero) {
                Log.d("CACHE_DEBUG", "🔔 alertaMesero diferente para $id: ${c1.alertaMesero} vs ${c2.alertaMesero}")
                return true
            }

            if (c1.alertaCocina != c2.alertaCocina) {
                Log.d("CACHE_DEBUG", "👨‍🍳 alertaCocina diferente para $id: ${c1.alertaCocina} vs ${c2.alertaCocina}")
                return true
            }

            if (c1.alertaBarra != c2.alertaBarra) {
                Log.d("CACHE_DEBUG", "🍸 alertaBarra diferente para $id: ${c1.alertaBarra} vs ${c2.alertaBarra}")
                return true
            }

            if (c1.total != c2.total) {
                Log.d("CACHE_DEBUG", "💰 total diferente para $id: ${c1.total} vs ${c2.total}")
                return true
            }

            if (c1.propina != c2.propina) {
                Log.d("CACHE_DEBUG", "💵 propina diferente para $id: ${c1.propina} vs ${c2.propina}")
                return true
            }

            if (c1.productos.size != c2.productos.size) {
                Log.d("CACHE_DEBUG", "📦 cantidad de productos diferente para $id: ${c1.productos.size} vs ${c2.productos.size}")
                return true
            }

            // Products are compared by position, not by identity, on their two area states, their
            // own state and their quantity. Names and prices are not compared.
            for (i in c1.productos.indices) {
                val p1 = c1.productos[i]
                val p2 = c2.productos[i]

                if (p1.estadoCocina != p2.estadoCocina ||
                    p1.estadoBarra != p2.estadoBarra ||
                    p1.estadoProducto != p2.estadoProducto ||
                    p1.cantidad != p2.cantidad) {
                    Log.d("CACHE_DEBUG", "📦 producto diferente en posición $i - estadoProducto: '${p1.estadoProducto}' vs '${p2.estadoProducto}'")
                    return true
                }
            }
        }

        // Catches ids that are only in the new list.
        for (id in map2.keys) {
            if (!map1.containsKey(id)) {
                Log.d("CACHE_DEBUG", "➕ Nueva comanda con ID $id")
                return true
            }
        }

        Log.d("CACHE_DEBUG", "✅ Listas iguales, no hay cambios")
        return false
    }

    fun cargarComandasClientes(callback: (List<Comanda>) -> Unit) {
        // Reads comandas-cliente once, with no lasting listener, and returns the parsed orders
        // through the callback. A cancelled read gives an empty list.
        val comandasClienteRef = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("comandas-cliente")

        comandasClienteRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(clienteSnap: DataSnapshot) {
                safeAction {
                    val comandasClientes = mutableListOf<Comanda>()

                    clienteSnap.children.forEach { comandaSnap ->
                        try {
                            val comanda = comandaSnap.getValue(Comanda::class.java)?.apply {
                                id = comandaSnap.key ?: ""
                                // Client orders get the fixed waiter id "cliente" and the name
                                // "Cliente". A missing table becomes "N/A", which
                                // actualizarListaMesas leaves out of the table buttons.
                                meseroId = "cliente"
                                meseroNombre = "Cliente"
                                if (mesa == null) mesa = "N/A"
                                metodoPago = comandaSnap.child("metodoPago")
                                    .getValue(object : com.google.firebase.database.GenericTypeIndicator<MutableMap<String, Double>>() {})
                                    ?: mutableMapOf()
                            }
                            comanda?.let { comandasClientes.add(it) }
                        } catch (e: Exception) {
                            Log.e("FirebaseError", "Error parseando comanda cliente: ${e.message}")
                        }
                    }
                    callback(comandasClientes)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                showSafeToast("Error clientes: ${error.message}")
                callback(emptyList())
            }
        })
    }

    fun actualizarLista(nuevasComandas: List<Comanda>) {
        // Replaces comandas with the new list, sorts it with DescendingFechaComparator and drops
        // orders whose trimmed, lowercased estado is pagado, whatever filtering the caller already
        // did.
        comandas.clear()
        comandas.addAll(nuevasComandas)

        val comandasOrdenadas = comandas.sortedWith(DescendingFechaComparator())
        comandas.clear()
        comandas.addAll(comandasOrdenadas)

        val comandasSinPagadas = comandas.filter { comanda ->
            comanda.estado?.trim()?.lowercase() != "pagado"
        }
        comandas.clear()
        comandas.addAll(comandasSinPagadas)

        // The mesa list and the total are only used by roles that see the mesa bar and the total.
        // The list is rebuilt before filtering, so a mesa that disappeared falls back to "todas"
        // before the filter runs.
        if (rolUsuario !in listOf("Cocina", "Barra")) {
            // The table bar is rebuilt before filtering, so a table that disappeared has already
            // fallen back to "todas" when filtrarComandasPorMesa runs.
            actualizarListaMesas(comandas)
        }

        when {
            // Here Cocina keeps only tieneCocina and Barra only tieneBarra, without the area check
            // that filtrarComandasPorMesa also accepts.
            rolUsuario == "Cocina" -> {
                comandasFiltradas.clear()
                comandasFiltradas.addAll(comandas.filter { it.tieneCocina })
            }
            rolUsuario == "Barra" -> {
                comandasFiltradas.clear()
                comandasFiltradas.addAll(comandas.filter { it.tieneBarra })
            }
            else -> {
                // Other roles get role and table filtering, which also refreshes the adapter, the
                // total and the empty view.
                filtrarComandasPorMesa()
            }
        }

        // Notified again because the Cocina and Barra branches above refill the list without
        // notifying the adapter.
        comandasAdapter.notifyDataSetChanged()
        actualizarVisibilidad()
        if (rolUsuario !in listOf("Cocina", "Barra")) {
            actualizarTotal()
        }
    }

    private fun mostrarDetalleComanda(comanda: Comanda) {
        // Opens the detail as a dialog fragment on the parent fragment manager under the tag
        // "DetalleComandaDialog", with the same three values the side panel gets.
        val detalleDialog = DetalleComandaDialog.newInstance(comanda, rolUsuario, negocioActual)
        detalleDialog.show(parentFragmentManager, "DetalleComandaDialog")
    }
}
