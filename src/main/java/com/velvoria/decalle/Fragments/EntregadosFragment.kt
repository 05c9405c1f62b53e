/*
 * Shows the business's paid comandas in a list that can be narrowed by the user's role and by
 * table. onViewCreated reads the session preferences and arguments, builds the table selector and
 * the comandas adapter, and then calls cargarComandasEntregadas. That method loads user names and
 * roles, then keeps a live listener on the waiters' comandas; each time that listener fires, it
 * also does a one-shot read of the web-client comandas. The merged result goes into
 * comandasEntregadas, the table list is rebuilt from it, and filtrarComandasPorMesa copies the
 * matching subset into comandasFiltradas, which is what the adapter shows. The table adapter and
 * the fragment share mesaSeleccionada, so a tap on a table re-runs the same filter.
 */
package com.velvoria.decalle.Fragments

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.card.MaterialCardView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Adapters.ComandasAdapter
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.UsuarioInfo
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.PrintHelper
import java.text.NumberFormat
import java.util.Locale

class EntregadosFragment : Fragment() {

    private lateinit var recyclerComandas: RecyclerView
    private lateinit var vistaVacia: LinearLayout
    /**
     * Built over comandasFiltradas, which filtrarComandasPorMesa empties and refills in place
     * before it notifies this adapter.
     */
    private lateinit var comandasAdapter: ComandasAdapter

    private lateinit var layoutLoading: FrameLayout

    private lateinit var databaseRef: DatabaseReference
    /**
     * Points to the comandas-cliente node of the same business; it is read once each time the
     * waiters' node changes and is never listened to on its own.
     */
    private lateinit var databaseClienteRef: DatabaseReference

    /**
     * Used only by the Mesero branch of filtrarComandasPorMesa. It is read from preferences
     * whether or not esAdmin is set, unlike meseroIdActual.
     */
    private var rutMesero: String = ""
    internal var rolUsuario: String = "Mesero"
    /**
     * Holds every paid comanda accepted from both nodes, in reverse of read order. It is cleared
     * and rebuilt on every snapshot.
     */
    internal val comandasEntregadas = mutableListOf<Comanda>()
    /**
     * The subset left after the role filter and the table filter; the adapter shows it and
     * actualizarTotal sums it.
     */
    private val comandasFiltradas = mutableListOf<Comanda>()

    private lateinit var recyclerMesas: RecyclerView
     /**
      * Keys for the table selector: "todas" first, then, after the first load, "llevar", then the
      * table values sorted numerically.
      */
     internal val mesasDisponibles = mutableListOf<String>()
    /**
     * Empty when esAdmin is true. The Mesero branch of the node filter compares node keys against
     * it.
     */
    internal var meseroIdActual: String = ""

    private lateinit var tvTotal: TextView
    private lateinit var layoutTotal: LinearLayout

    private var esAdmin = false

    /**
     * Shared by the table adapter and filtrarComandasPorMesa. It always holds one of the
     * mesasDisponibles keys or "todas".
     */
    internal var mesaSeleccionada: String = "todas"


    private lateinit var prefs: SharedPreferences
    private lateinit var printHelper: PrintHelper
    /**
     * Every database path below is built under this key, so it has to be read before databaseRef
     * and databaseClienteRef are created.
     */
    private lateinit var negocioActual: String
    /**
     * Kept so that a reload, or onDestroyView, can remove the live listener; otherwise each
     * refresh would add another listener on the same node.
     */
    private var comandasListener: ValueEventListener? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comandas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prefs = requireContext().getSharedPreferences("session", Context.MODE_PRIVATE)
        negocioActual = prefs.getString("negocioActual", "") ?: ""


        // Opens the same "session" preferences file as prefs.
        val sharedPref = requireContext().getSharedPreferences("session", Context.MODE_PRIVATE)
        arguments?.let {
            esAdmin = it.getBoolean("esAdmin", false)
        }

        // For admins this is left empty instead of taking the stored rut.
        meseroIdActual = if (esAdmin) "" else {
            sharedPref.getString("rutMesero", "") ?: ""
        }

        // Precedence: the fragment argument first, then the stored session role, then "Mesero".
        rolUsuario = arguments?.getString("rolUsuario")
            ?: sharedPref.getString("rolUsuario", "Mesero")
                    ?: "Mesero"
        databaseRef = FirebaseDatabase.getInstance().getReference("negocios").child(negocioActual).child("comandas")
        databaseClienteRef = FirebaseDatabase.getInstance().getReference("negocios")
            .child(negocioActual).child("comandas-cliente")

        rutMesero = sharedPref.getString("rutMesero", "") ?: ""
        printHelper = PrintHelper(requireContext())

        layoutLoading = view.findViewById(R.id.layoutLoading)
        // Stays visible until ocultarLoaderYMostrarContenido runs or a database error hides it.
        layoutLoading.visibility = View.VISIBLE

        recyclerComandas = view.findViewById(R.id.rvComandas)
        recyclerMesas = view.findViewById(R.id.rvMesas)
        vistaVacia = view.findViewById(R.id.vistaVacia)

        tvTotal = view.findViewById(R.id.tvTotalComandas)
        layoutTotal = view.findViewById(R.id.layoutTotal)

        // The tablet threshold is the smallest width: a 600 dp device counts as a tablet, a 599 dp
        // device does not.
        val esTablet = resources.configuration.smallestScreenWidthDp >= 600
        val esOrientacionHorizontal = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val usarLinearHorizontal = esTablet && esOrientacionHorizontal

// Mesas: lista horizontal solo en tablet apaisada, vertical en el resto
        recyclerMesas.layoutManager = LinearLayoutManager(
            requireContext(),
            if (usarLinearHorizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL,
            false
        )


        // Seeded so the selector has an item before any data arrives. actualizarListaMesas later
        // replaces the whole list.
        mesasDisponibles.add("todas")

        // Reads mesasDisponibles and mesaSeleccionada straight from the fragment, so a rebuild of
        // the list only needs notifyDataSetChanged.
        recyclerMesas.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Only updated on click and logged. The highlight itself is decided by comparing
            // values with mesaSeleccionada.
            private var selectedPosition = 0

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mesas, parent, false)
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Example: "llevar" shows the takeaway icon, while "5" is labelled "Mesa: 5" with
                // the table icon.
                val mesa = mesasDisponibles[position]
                val tvNumero = holder.itemView.findViewById<TextView>(R.id.tvMesaNumero)
                val ivIcono = holder.itemView.findViewById<ImageView>(R.id.ivMesaIcon)
                val cardView = holder.itemView.findViewById<MaterialCardView>(R.id.cardViewMesa)

                // Configurar texto según el tipo de mesa
                when (mesa.lowercase()) {
                    "todas" -> {
                        tvNumero.text = "Todas"
                        ivIcono.setImageResource(R.drawable.ic_mesa)
                    }
                    "llevar" -> {
                        tvNumero.text = "Llevar"
                        ivIcono.setImageResource(R.drawable.ic_llevar)
                    }
                    else -> {
                        tvNumero.text = "Mesa: $mesa"
                        ivIcono.setImageResource(R.drawable.ic_mesa)
                    }
                }

                Log.d("MESAS_DEBUG", "🔄 onBindViewHolder - Posición: $position, Mesa: $mesa, SelectedPosition: $selectedPosition, MesaSeleccionada: $mesaSeleccionada")

                // Aplicar background y colores seleccionados/no seleccionados directamente
                if (mesa == mesaSeleccionada) {
                    cardView.setBackgroundResource(R.drawable.bg_mesa_seleccionada)
                    ivIcono.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.white))
                    tvNumero.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                    Log.d("MESAS_DEBUG", "✅ MARCANDO posición: $position (Mesa: $mesa)")
                } else {
                    cardView.setBackgroundResource(R.drawable.bg_mesa_button)
                    ivIcono.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.button_primary))
                    tvNumero.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
                    Log.d("MESAS_DEBUG", "❌ NO marcado posición: $position (Mesa: $mesa)")
                }

                // The listener is set again on every bind, so it captures this bind's position and
                // mesa.
                holder.itemView.setOnClickListener {
                    Log.d("MESAS_DEBUG", "🟡 CLICK - Posición: $position, Mesa: $mesa, SelectedPosition antes: $selectedPosition")

                    // Looked up before mesaSeleccionada is overwritten; afterwards the lookup
                    // would return the new item's index.
                    val previousSelected = mesasDisponibles.indexOf(mesaSeleccionada)
                    selectedPosition = position

                    // Actualiza la mesa seleccionada del fragment
                    mesaSeleccionada = mesa

                    Log.d("MESAS_DEBUG", "🟢 CLICK - SelectedPosition después: $selectedPosition, MesaSeleccionada: $mesaSeleccionada")

                    // Refrescar los items que cambiaron visualmente
                    notifyItemChanged(previousSelected)
                    notifyItemChanged(selectedPosition)

                    // Filtra las comandas considerando la mesa seleccionada
                    filtrarComandasPorMesa()
                }

            }

            override fun getItemCount(): Int = mesasDisponibles.size
        }


        // Arguments in order: the shown list, the current waiter id, null, the role, a no-op
        // two-argument callback, and the item-click callback.
        comandasAdapter = ComandasAdapter(
            requireContext(), comandasFiltradas,
            meseroIdActual,
            null,
            rolUsuario,
            { _, _ -> },
            { comanda ->
                if (view.findViewById<FrameLayout>(R.id.contenedorDetalle) != null) {
                    mostrarDetalleEnPanel(comanda)
                } else {
                    mostrarDetalleComanda(comanda)
                }
            },
            printHelper = printHelper
        )

        recyclerComandas.adapter = comandasAdapter
        recyclerComandas.layoutManager = LinearLayoutManager(recyclerComandas.context)

        cargarComandasEntregadas()

        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshComandas)
        // Re-runs the whole load. The swipe spinner is cleared at once, and layoutLoading shows
        // the progress instead.
        swipeRefreshLayout.setOnRefreshListener {
            cargarComandasEntregadas()
            swipeRefreshLayout.isRefreshing = false
        }

    }



    /**
     * Hands the comanda to printHelper, which reports the outcome through callback.
     */
    private fun mostrarPreviewTicket(
        context: Context,
        comanda: Comanda,
        callback: (Boolean) -> Unit
    ) {
        printHelper.mostrarPreviewTicket(comanda, callback)
    }

    /**
     * Builds a map from user key to UsuarioInfo. A missing name falls back to the key and a
     * missing role falls back to "Caja". On cancellation it still calls onComplete with an empty
     * map, so the comanda load goes on with keys in place of names.
     */
    private fun cargarNombresMeseros(onComplete: (Map<String, UsuarioInfo>) -> Unit) {
        val nombresMap = mutableMapOf<String, UsuarioInfo>()

        FirebaseDatabase.getInstance().getReference("negocios")
            .child(negocioActual)
            .child("usuarios")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    for (usuarioSnap in snapshot.children) {
                        val id = usuarioSnap.key ?: continue
                        val nombre = usuarioSnap.child("nombre").getValue(String::class.java) ?: id
                        val rol = usuarioSnap.child("rol").getValue(String::class.java) ?: "Caja"
                        nombresMap[id] = UsuarioInfo(nombre, rol)
                    }
                    onComplete(nombresMap)
                }

                override fun onCancelled(error: DatabaseError) {
                    onComplete(emptyMap())
                }
            })
    }


    /**
     * The list is cleared before the asynchronous reads start, so it stays empty until the
     * web-client read finishes.
     */
    private fun cargarComandasEntregadas() {
        layoutLoading.visibility = View.VISIBLE
        recyclerComandas.visibility = View.GONE
        vistaVacia.visibility = View.GONE
        comandasEntregadas.clear()

        cargarNombresMeseros { nombresMeseros ->
            if (view == null) return@cargarNombresMeseros
            // Removes any listener from an earlier load before adding the new one, so only one
            // stays registered.
            comandasListener?.let { databaseRef.removeEventListener(it) }
            comandasListener = databaseRef.addValueEventListener(object : ValueEventListener {
                // Fires on every change under comandas, and each call rebuilds the result from
                // scratch into a local list.
                override fun onDataChange(snapshot: DataSnapshot) {
                    val comandasTemporales = mutableListOf<Comanda>()

                    // Expected shape: comandas/<meseroId>/<comandaId>.
                    for (meseroSnap in snapshot.children) {
                        val meseroId = meseroSnap.key ?: continue

                        // This decides which waiter nodes are loaded at all. Any role not listed
                        // loads no waiter comandas, so only cliente-web comandas reach the role
                        // filter below.
                        val esVisible = when (rolUsuario) {
                            "Mesero" -> meseroId == meseroIdActual
                            "Caja", "Admin", "Cocina", "Barra" -> true
                            else -> false
                        }

                        if (!esVisible) continue

                        // Each comanda takes its id from its key and its meseroId from the parent
                        // key. Name and role come from the names map, falling back to the key and
                        // "Caja". Only estado "pagado" is kept. A record that fails to parse is
                        // logged and skipped, so it does not drop the rest.
                        for (comandaSnap in meseroSnap.children) {
                            try {
                                val comanda= comandaSnap.getValue(Comanda::class.java)
                                comanda?.id = comandaSnap.key ?: ""
                                comanda?.meseroId = meseroId
                                val info = nombresMeseros[meseroId]
                                comanda?.meseroNombre = info?.nombre ?: meseroId
                                comanda?.rolUsuario = info?.rol ?: "Caja"
                                if (comanda?.estado == "pagado") {
                                    comandasTemporales.add(comanda)
                                }
                            } catch (e: Exception) {
                                Log.e("FirebaseError", "Error parseando comanda: ${e.message}")
                            }
                        }
                    }

                    // Luego cargar comandas de cliente web
                    databaseClienteRef.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(clienteSnap: DataSnapshot) {
                            for (comandaSnap in clienteSnap.children) {
                                try {
                                    val comanda = comandaSnap.getValue(Comanda::class.java)
                                    comanda?.id = comandaSnap.key ?: ""
                                    // Tagged "cliente", so the Mesero filter (meseroId ==
                                    // rutMesero) leaves these out unless rutMesero equals
                                    // "cliente".
                                    comanda?.meseroId = "cliente"
                                    comanda?.meseroNombre = "Cliente Web"

                                    if (comanda?.estado == "pagado") {
                                        comandasTemporales.add(comanda)
                                    }
                                } catch (e: Exception) {
                                    Log.e("FirebaseError", "Error parseando comanda cliente: ${e.message}")
                                }
                            }

                            // Actualizar UI
                            comandasEntregadas.clear()
                            // Example: a read order [A, B, C] becomes [C, B, A]. Web-client
                            // comandas were added last, so they now come first.
                            comandasEntregadas.addAll(comandasTemporales.reversed())

                            // The tables are rebuilt before filtering, so a selected table that no
                            // longer exists is reset to "todas" before the filter runs.
                            actualizarListaMesas(comandasEntregadas)
                            filtrarComandasPorMesa()

                            ocultarLoaderYMostrarContenido()
                        }

                        override fun onCancelled(error: DatabaseError) {
                            Toast.makeText(context, "Error clientes: ${error.message}", Toast.LENGTH_SHORT).show()
                            // Only the loader is hidden; the list and the empty view keep the GONE
                            // state set at the start of the load.
                            layoutLoading.visibility = View.GONE
                        }
                    })
                }

                override fun onCancelled(error: DatabaseError) {
                    Toast.makeText(context, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
                    layoutLoading.visibility = View.GONE
                }
            })

        }
    }

    /**
     * Removing the listener here stops later snapshots from touching views that no longer exist.
     */
    override fun onDestroyView() {
        comandasListener?.let { databaseRef.removeEventListener(it) }
        comandasListener = null
        super.onDestroyView()
    }

    private fun ocultarLoaderYMostrarContenido() {
        // Fades out over 300 ms, then sets GONE and restores alpha to 1 so the next load shows the
        // loader fully opaque.
        layoutLoading.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                layoutLoading.visibility = View.GONE
                layoutLoading.alpha = 1f
            }

        if (comandasFiltradas.isEmpty()) {
            vistaVacia.visibility = View.VISIBLE
            recyclerComandas.visibility = View.GONE
        } else {
            vistaVacia.visibility = View.GONE
            recyclerComandas.visibility = View.VISIBLE
        }
    }


    /**
     * Filters in two stages, first by role and then by the selected table, then refreshes the
     * adapter, the total and the visibility.
     */
    internal fun filtrarComandasPorMesa() {
        Log.d("MESAS_DEBUG", "🎯 filtrarComandasPorMesa - Mesa seleccionada: $mesaSeleccionada - Rol: $rolUsuario")

        comandasFiltradas.clear()

        val comandasSegunRol = when (rolUsuario) {
            "Mesero" -> {
                comandasEntregadas.filter { it.meseroId == rutMesero }
            }
            "Caja", "Admin" -> {
                comandasEntregadas
            }
            "Barra" -> {
                // A comanda counts for Barra if its tieneBarra flag is set or its area equals
                // "barra" ignoring case; the Cocina branch works the same way.
                comandasEntregadas.filter { it.tieneBarra || it.area.equals("barra", ignoreCase = true) }
            }
            "Cocina" -> {
                comandasEntregadas.filter { it.tieneCocina || it.area.equals("cocina", ignoreCase = true) }
            }
            else -> comandasEntregadas
        }

        // "llevar" keeps only takeaway comandas. Any other key keeps comandas that are not
        // takeaway and whose mesa equals the key exactly.
        val comandasFinales = when (mesaSeleccionada.lowercase()) {
            "todas" -> comandasSegunRol
            "llevar" -> comandasSegunRol.filter { it.llevar == true }
            else -> comandasSegunRol.filter { !it.llevar && it.mesa == mesaSeleccionada }
        }
        comandasFiltradas.addAll(comandasFinales)

        Log.d("FILTRO_DEBUG", "Rol: $rolUsuario - Total filtradas: ${comandasEntregadas.size}")
        Log.d("FILTRO_DEBUG", "Mesa seleccionada: $mesaSeleccionada")

        // Called after comandasFiltradas has been refilled, so the adapter and actualizarTotal
        // both see the new subset.
        comandasAdapter.notifyDataSetChangedConAnimaciones()
        actualizarTotal()
        actualizarVisibilidad()
    }


    /**
     * Example: mesas "10", "2", "A", "2", "N/A" give "2", "10", "A". Duplicates and "N/A" are
     * dropped, and non-numeric values sort after numbers because of Int.MAX_VALUE, keeping their
     * order of appearance.
     */
    internal fun actualizarListaMesas(comandas: List<Comanda>) {
        // Obtener mesas de restaurante
        val mesasRestaurante = comandas
            .filter { it.llevar == false }
            .mapNotNull { it.mesa?.trim() }
            .filter { it.isNotBlank() && it != "N/A" }
            .distinct()
            .sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }

        // Guardar la mesa seleccionada actual
        val mesaSeleccionadaActual = mesaSeleccionada

        // Solo limpiar y reconstruir la lista
        mesasDisponibles.clear()
        mesasDisponibles.add("todas")
        mesasDisponibles.add("llevar")
        mesasDisponibles.addAll(mesasRestaurante)

        // Si la mesa seleccionada anterior ya no existe, volver a "todas"
        if (mesaSeleccionadaActual != "todas" && !mesasDisponibles.contains(mesaSeleccionadaActual)) {
            mesaSeleccionada = "todas"
        }

        // Solo notificar al RecyclerView con el estado correcto
        recyclerMesas.adapter?.notifyDataSetChanged()

        Log.d("MESAS_DEBUG", "📊 Mesas disponibles: $mesasDisponibles")
        Log.d("MESAS_DEBUG", "📊 Mesa seleccionada: $mesaSeleccionada")
    }






    private fun actualizarTotal() {
        val total = comandasFiltradas.sumOf { it.total }
        // Rounds to the nearest 10, half up: 12345 becomes round(1234.5) = 1235, which gives
        // 12350.
        val totalRedondeado = (Math.round(total / 10.0) * 10).toInt()

        // Formatted as Chilean peso currency using the es-CL locale.
        val formato = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        tvTotal.text = formato.format(totalRedondeado)
    }

    private fun actualizarVisibilidad() {
        val sinResultados = comandasFiltradas.isEmpty()
        vistaVacia.visibility = if (sinResultados) View.VISIBLE else View.GONE
        recyclerComandas.visibility = if (sinResultados) View.GONE else View.VISIBLE
        // layoutTotal is hidden whatever the result, so tvTotal is updated but not shown by this
        // code.
        layoutTotal.visibility = View.GONE // ✅ SIEMPRE CONTROLADO AQUÍ

    }
    private fun mostrarDetalleEnPanel(comanda: Comanda) {
        // The dialog instance is only used to build the detail view; it is never shown as a dialog
        // here.
        val dialog = DetalleComandaDialog.newInstance(comanda, rolUsuario, negocioActual)


        // Genera la vista directamente
        val vistaDetalle = dialog.crearVistaDetalle(requireContext())

        // Fondo blanco
        vistaDetalle.setBackgroundColor(Color.WHITE)

        // Obtén el contenedor
        val contenedor = view?.findViewById<FrameLayout>(R.id.contenedorDetalle)
        // Clears the previous detail so only one is shown in the panel at a time.
        contenedor?.removeAllViews()
        contenedor?.setBackgroundColor(Color.BLACK)
        contenedor?.addView(vistaDetalle)
    }


    private fun mostrarDetalleComanda(comanda: Comanda) {
        val dialog = DetalleComandaDialog.newInstance(comanda, rolUsuario, negocioActual)
        // Shown through parentFragmentManager under a fixed tag.
        dialog.show(parentFragmentManager, "DetalleComandaDialog")
    }


    companion object {
        /**
         * onViewCreated reads these arguments, and the rolUsuario passed here takes precedence
         * over the role stored in the session.
         */
        fun newInstance(esAdmin: Boolean, rolUsuario: String = "Mesero"): EntregadosFragment {
            val fragment = EntregadosFragment()
            val args = Bundle()
            args.putBoolean("esAdmin", esAdmin)
            args.putString("rolUsuario", rolUsuario)
            fragment.arguments = args
            return fragment
        }
    }
}
