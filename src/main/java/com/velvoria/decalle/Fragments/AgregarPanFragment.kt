/*
 * Lets the user add named stock entries under the current business's panes node in Firebase
 * Realtime Database and overwrite their stock. In landscape it also shows a dashboard that groups
 * product and pan stock by level, where a long press adds units. onCreateView reads negocioActual
 * from the session preferences and builds the references. onViewCreated wires the spinner and
 * buttons, starts a persistent listener on panes and builds the landscape panel. The listener
 * keeps listaNombresPan in sync, and in landscape the listener and each successful write reload
 * the dashboard through cargarDatosStock, which reads panes and then productos once each.
 * onDestroyView removes the listener and clears the binding, so late callbacks check _binding or
 * view before touching the UI.
 */
package com.velvoria.decalle.Fragments

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Adapters.StockDashboardAdapter
import com.velvoria.decalle.Adapters.StockItem
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Modelos.Pan
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R
import com.velvoria.decalle.databinding.FragmentAgregarPanBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Nothing reads or writes Firebase unless negocioActual is non-empty; when it is empty the user
 * sees a toast and the view stays unwired.
 */
class AgregarPanFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView; callbacks that can finish after the view is
     * gone must null-check this before using binding.
     */
    private var _binding: FragmentAgregarPanBinding? = null
    /**
     * Throws if read while _binding is null, so it is used only during the view's lifetime or
     * after an explicit check.
     */
    private val binding get() = _binding!!

    private lateinit var prefs: SharedPreferences
    private lateinit var negocioActual: String
    private lateinit var database: FirebaseDatabase
    /**
     * dbRef is negocios/<negocioActual>; panesRef and productosRef are its panes and productos
     * children, the only two nodes this screen reads or writes.
     */
    private lateinit var dbRef: DatabaseReference
    private lateinit var panesRef: DatabaseReference
    private lateinit var productosRef: DatabaseReference

    /**
     * The spinner adapter holds this same list object, so it is cleared and refilled in place,
     * then notifyDataSetChanged is called instead of creating a new adapter.
     */
    private val listaNombresPan = mutableListOf<String>()
    private lateinit var adapterSpinner: ArrayAdapter<String>
    /**
     * Kept so onDestroyView can detach the persistent panes listener; it stays null until
     * cargarListaDeStocks runs.
     */
    private var panesListener: ValueEventListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAgregarPanBinding.inflate(inflater, container, false)

        // When no business is stored, the references below are still built, but onViewCreated
        // returns before any listener or button is set up.
        prefs = requireContext().getSharedPreferences("session", Context.MODE_PRIVATE)
        negocioActual = prefs.getString("negocioActual", "") ?: ""
        if (negocioActual.isEmpty()) {
            Toast.makeText(requireContext(), "No hay negocio seleccionado", Toast.LENGTH_SHORT).show()
        }

        database = FirebaseDatabase.getInstance()
        dbRef = database.reference.child("negocios").child(negocioActual)
        panesRef = dbRef.child("panes")
        productosRef = dbRef.child("productos")

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a business, no Firebase reads start and neither button gets a click listener.
        if (negocioActual.isEmpty()) return

        // The adapter must exist before cargarListaDeStocks runs, because its listener calls
        // notifyDataSetChanged on it.
        adapterSpinner = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, listaNombresPan)
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerTipoPan.adapter = adapterSpinner

        cargarListaDeStocks()

        // Trims the input and rejects blank names; the duplicate check and the confirmation happen
        // asynchronously in agregarNuevoNombre.
        binding.btnAgregarPan.setOnClickListener {
            val nuevoNombre = binding.etNombreElemento.text.toString().trim()
            if (nuevoNombre.isNotEmpty()) {
                agregarNuevoNombre(nuevoNombre)
            } else {
                Toast.makeText(requireContext(), "Ingrese un nombre para agregar", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnActualizarStock.setOnClickListener {
            actualizarStockExistente()
        }

        // In landscape, configurarPanelStock runs twice here: once directly and once through
        // detectarOrientacion. The second call clears columnaDerecha, inflates a fresh panel and
        // starts another dashboard load.
        configurarPanelStock()
        detectarOrientacion()
    }





    /**
     * Builds the landscape dashboard by replacing the contents of columnaDerecha with an inflated
     * panel_stock_dashboard, loading its data and wiring its refresh button. In portrait, or when
     * the layout has no columnaDerecha, nothing happens.
     */
    private fun configurarPanelStock() {
        // Verificar orientación actual
        val isLandscape = esHorizontal()

        if (isLandscape) {
            // ORIENTACIÓN HORIZONTAL: Mostrar panel lateral
            view?.findViewById<LinearLayout>(R.id.columnaDerecha)?.let { columnaDerecha ->
                // Limpiar y cargar el layout del panel
                columnaDerecha.removeAllViews()

                // Inflated with the parent so it gets proper layout params, but attached by hand,
                // so the MATCH_PARENT params set next apply when addView runs.
                val panelView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.panel_stock_dashboard, columnaDerecha, false)

                // Asegurar que se expanda completamente
                panelView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )

                columnaDerecha.addView(panelView)

                // Cargar datos iniciales
                cargarDatosStock(panelView)

                // Botón de actualización
                panelView.findViewById<MaterialButton>(R.id.btnActualizarStock)?.let { btn ->
                    btn.setOnClickListener {
                        // Each press starts a new pair of one-shot reads and replaces both
                        // adapters.
                        cargarDatosStock(panelView)
                    }
                }
            }
        }
    }


    /**
     * Fills the panel's counters and two lists from two nested one-shot reads. Every view lookup
     * is nullable, and findViewById searches descendants, so this works whether it gets the
     * inflated panel or its columnaDerecha container.
     */
    private fun cargarDatosStock(panelView: View) {
        val tvCountSinStock = panelView.findViewById<TextView>(R.id.tvCountSinStock)
        val tvCountStockBajo = panelView.findViewById<TextView>(R.id.tvCountStockBajo)
        val tvCountStockNormal = panelView.findViewById<TextView>(R.id.tvCountStockNormal)
        val rvProductos = panelView.findViewById<RecyclerView>(R.id.rvStockProductos)
        val rvAsociados = panelView.findViewById<RecyclerView>(R.id.rvStockAsociados)
        val tvUltimaActualizacion = panelView.findViewById<TextView>(R.id.tvUltimaActualizacion)

        // Configurar RecyclerViews CON LAYOUT MANAGER
        rvProductos?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            // This is raw pixels, not dp; ajustarAlturaRecyclerView sets the real height later.
            it.minimumHeight = 200  // Altura mínima
            it.setHasFixedSize(false)
            // Nested scrolling stays off here; ajustarAlturaRecyclerView turns it back on only
            // above ten items.
            it.isNestedScrollingEnabled = false  // No anidar scroll
        }

        rvAsociados?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.minimumHeight = 200
            it.setHasFixedSize(false)
            it.isNestedScrollingEnabled = false
        }

        // Panes are read first so mapaPanes is complete before products that point at a pan are
        // resolved against it.
        panesRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(panSnapshot: DataSnapshot) {
                val mapaPanes = mutableMapOf<String, Pair<String, Int>>()
                for (snap in panSnapshot.children) {
                    val id = snap.key ?: continue
                    // Missing fields fall back to the name Pan and stock 0, so a pan without a
                    // stock field shows as out of stock.
                    val nombre = snap.child("nombre").getValue(String::class.java) ?: "Pan"
                    val stock = snap.child("stock").getValue(Int::class.java) ?: 0
                    mapaPanes[id] = Pair(nombre, stock)
                }

                // Nested inside the panes callback, so the two reads run one after the other
                // rather than in parallel.
                productosRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(prodSnapshot: DataSnapshot) {
                        val itemsProductos = mutableListOf<StockItem>()
                        val itemsAsociados = mutableListOf<StockItem>()
                        var countSinStock = 0
                        var countStockBajo = 0
                        var countNormal = 0
                        // Records pans already listed, so several products sharing one pan give a
                        // single entry that is counted once.
                        val panesConsultados = mutableSetOf<String>()

                        for (snap in prodSnapshot.children) {
                            // Snapshots that cannot be mapped to Producto are skipped.
                            val producto = snap.getValue(Producto::class.java) ?: continue

                            // Products whose associated pan name is Ilimitado are left out of both
                            // lists and all three counters.
                            if (producto.panAsociadoNombre == "Ilimitado") continue

                            // Products without a pan use their own stock field. Their id is the
                            // snapshot key, which actualizarStock later writes under productos.
                            if (producto.panAsociadoId.isNullOrEmpty()) {
                                val id = snap.key ?: continue
                                val stock = producto.stock
                                // Both branches use the same thresholds: 0 or less is sin_stock, 1
                                // to 4 is stock_bajo, and 5 or more is stock_normal. For example,
                                // stock 3 adds one to countStockBajo.
                                val estado = when {
                                    stock <= 0 -> { countSinStock++; "sin_stock" }
                                    stock < 5 -> { countStockBajo++; "stock_bajo" }
                                    else -> { countNormal++; "stock_normal" }
                                }
                                itemsProductos.add(
                                    StockItem(
                                        id = id,
                                        nombre = producto.titulo,
                                        stock = stock,
                                        tipo = estado,
                                        esStockAsociado = false
                                    )
                                )
                            } else {
                                // A pan id missing from mapaPanes is skipped without being marked
                                // as seen, so that pan is neither listed nor counted.
                                val panId = producto.panAsociadoId ?: continue
                                if (panesConsultados.contains(panId)) continue
                                val panInfo = mapaPanes[panId] ?: continue

                                panesConsultados.add(panId)
                                val stock = panInfo.second
                                val estado = when {
                                    stock <= 0 -> { countSinStock++; "sin_stock" }
                                    stock < 5 -> { countStockBajo++; "stock_bajo" }
                                    else -> { countNormal++; "stock_normal" }
                                }
                                // Associated entries carry the pan id and esStockAsociado true,
                                // which routes later additions to panes instead of productos.
                                itemsAsociados.add(
                                    StockItem(
                                        id = panId,
                                        nombre = panInfo.first,
                                        stock = stock,
                                        tipo = estado,
                                        esStockAsociado = true
                                    )
                                )
                            }
                        }

                        // ACTUALIZAR UI CON POST (en el thread principal)
                        view?.post {
                            // This block runs only if the fragment had a view when it was posted.
                            // It uses the counts and lists captured above.
                            tvCountSinStock?.text = countSinStock.toString()
                            tvCountStockBajo?.text = countStockBajo.toString()
                            tvCountStockNormal?.text = countNormal.toString()

                            // The timestamp comes from the device clock and locale at the moment
                            // the posted block runs.
                            val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                            tvUltimaActualizacion?.text = "Actualizado: ${sdf.format(Date())}"

                            // Orders out-of-stock first, then low, then normal. sortedBy is
                            // stable, so items with the same status keep their snapshot order.
                            val productosOrdenados = itemsProductos.sortedBy {
                                when (it.tipo) {
                                    "sin_stock" -> 0
                                    "stock_bajo" -> 1
                                    else -> 2
                                }
                            }

                            val asociadosOrdenados = itemsAsociados.sortedBy {
                                when (it.tipo) {
                                    "sin_stock" -> 0
                                    "stock_bajo" -> 1
                                    else -> 2
                                }
                            }

                            // RecyclerView de Productos
                            val adapterProductos = StockDashboardAdapter(productosOrdenados) { item ->
                                manejarLongClick(item)
                            }
                            // A new adapter is created on every load instead of updating the old
                            // one; a long press on any item goes to manejarLongClick.
                            rvProductos?.adapter = adapterProductos

                            // RecyclerView de Asociados
                            val adapterAsociados = StockDashboardAdapter(asociadosOrdenados) { item ->
                                manejarLongClick(item)
                            }
                            rvAsociados?.adapter = adapterAsociados

                            // DESPUÉS de setear adapters, calcular alturas nuevamente
                            rvProductos?.post {
                                // Posted so the height is set after the adapter is attached; the
                                // size passed is the list length.
                                ajustarAlturaRecyclerView(rvProductos, productosOrdenados.size)
                            }
                            rvAsociados?.post {
                                ajustarAlturaRecyclerView(rvAsociados, asociadosOrdenados.size)
                            }


                            // ANIMACIÓN sutil al cargar
                            animatePanelEntrance(panelView)
                        }
                    }

                    // An error in either read only shows a toast, and the panel keeps whatever it
                    // showed before.
                    override fun onCancelled(error: DatabaseError) {
                        Toast.makeText(requireContext(), "Error al cargar productos: ${error.message}", Toast.LENGTH_SHORT).show()
                    }
                })
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(requireContext(), "Error al cargar stock: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Adds cantidad to a dashboard item's stock, picking panes or productos by esStockAsociado.
     * Unlike actualizarStockExistente, which overwrites, this uses a server-side increment, so
     * stock 4 plus 3 becomes 7 and simultaneous additions are all applied.
     */
    private fun actualizarStock(item: StockItem, cantidad: Int) {
        val ref = if (item.esStockAsociado) {
            panesRef.child(item.id).child("stock")
        } else {
            productosRef.child(item.id).child("stock")
        }

        // Incrementar el stock existente
        ref.setValue(com.google.firebase.database.ServerValue.increment(cantidad.toLong()))
            .addOnSuccessListener {
                Toast.makeText(
                    requireContext(),
                    "\u2705 Stock actualizado: +$cantidad",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .addOnFailureListener { e ->
                Toast.makeText(
                    requireContext(),
                    "\u274c Error al actualizar: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
    }

    /**
     * Función auxiliar para ajustar altura dinámicamente
     */
    fun ajustarAlturaRecyclerView(recyclerView: RecyclerView, cantidadItems: Int) {
        // Si no hay items, establecer altura mínima
        if (cantidadItems == 0) {
            // The 200 here is raw pixels, not converted from dp like the sizes below, and nested
            // scrolling stays off.
            val params = recyclerView.layoutParams
            params.height = 200  // Altura mínima cuando está vacío
            recyclerView.layoutParams = params
            recyclerView.isNestedScrollingEnabled = false
            return
        }

        // Calcular altura basada en items (máximo)
        val alturaBaseItem = (70 * resources.displayMetrics.density).toInt()
        val alturaCalculada = alturaBaseItem * cantidadItems.coerceAtMost(10)  // Máximo 10 items = altura grande

        // LÍMITE MÁXIMO (500dp)
        val alturaMaxima = (500 * resources.displayMetrics.density).toInt()
        // The result is clamped between 200 px and 500dp. At density 2.0, 12 items are capped to
        // 10 for 1400 px, which is then cut to the 1000 px maximum.
        val alturaFinal = alturaCalculada.coerceAtLeast(200).coerceAtMost(alturaMaxima)

        val params = recyclerView.layoutParams
        params.height = alturaFinal
        recyclerView.layoutParams = params

        // Habilitar scroll anidado solo si hay muchos items
        recyclerView.isNestedScrollingEnabled = cantidadItems > 10
    }

    /**
     * Animación suave al aparecer el panel
     */
    fun animatePanelEntrance(view: View) {
        // Starts the view transparent and 50 px to the right, then fades and slides it into place
        // over 400 ms after a 100 ms delay. When given columnaDerecha, the whole column animates.
        view.alpha = 0f
        view.translationX = 50f

        view.animate()
            .alpha(1f)
            .translationX(0f)
            .setDuration(400)
            .setStartDelay(100)
            .start()
    }

    /**
     * Repeats the landscape check that configurarPanelStock already makes, so in landscape it
     * leads to a second panel build.
     */
    private fun detectarOrientacion() {
        val isHorizontal = requireContext().resources.configuration.orientation ==
                android.content.res.Configuration.ORIENTATION_LANDSCAPE

        if (isHorizontal) {
            configurarPanelStock()
        }
    }

    private fun esHorizontal(): Boolean {
        // Reads the fragment's resources, so it is only called while the fragment is attached.
        return resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
    }

    private fun cargarListaDeStocks() {
        // This is a persistent listener, unlike the one-shot reads. It fires on every change under
        // panes until onDestroyView removes it, rebuilds the spinner, and in landscape reloads the
        // dashboard.
        panesListener = panesRef.addValueEventListener(object : ValueEventListener {
            // Rebuilds the spinner from scratch on every change. Entries without a nombre are
            // dropped, and the rest are sorted in natural string order, which is case-sensitive.
            override fun onDataChange(snapshot: DataSnapshot) {
                listaNombresPan.clear()
                snapshot.children.forEach { snap ->
                    val pan = snap.getValue(Pan::class.java)
                    pan?.nombre?.let { listaNombresPan.add(it) }
                }
                listaNombresPan.sort()
                adapterSpinner.notifyDataSetChanged()

                // Actualizar panel si está en horizontal
                if (esHorizontal()) {
                    // Passes the container rather than the inflated panel, so the entrance
                    // animation runs on columnaDerecha.
                    view?.findViewById<View>(R.id.columnaDerecha)?.let {
                        cargarDatosStock(it)
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(requireContext(), "Error al cargar lista: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Looks for an entry with exactly the same nombre before asking for confirmation. The match is
     * exact, so a name that differs only in case counts as new.
     */
    private fun agregarNuevoNombre(nombre: String) {
        // Verificar si ya existe el nombre
        panesRef.orderByChild("nombre").equalTo(nombre).get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.exists()) {
                    Toast.makeText(requireContext(), "Ese nombre ya existe", Toast.LENGTH_SHORT).show()
                } else {
                    // Mostrar diálogo de confirmación antes de agregar
                    mostrarDialogoConfirmacion(nombre)
                }
            }
            .addOnFailureListener { e ->
                Toast.makeText(requireContext(), "Error al verificar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * The pan is saved only if the user accepts; cancelling just closes the dialog.
     */
    private fun mostrarDialogoConfirmacion(nombre: String) {
        CustomDialog(
            requireContext(),
            title = "Confirmar",
            message = "\u00bfEst\u00e1s seguro de que deseas agregar '$nombre' como nuevo stock?",
            onAccept = {
                guardarNuevoPan(nombre)
            },
        ).show()
    }


    private fun guardarNuevoPan(nombre: String) {
        // push generates a new unique key on the client; if the key is null, the save is dropped
        // with no message.
        val idPan = panesRef.push().key ?: return
        val stockInicial = 0 // Valor fijo por defecto

        // The key is also stored inside the record as id, next to nombre and an initial stock of
        // 0.
        val mapaNuevo = mapOf(
            "id" to idPan,
            "nombre" to nombre,
            "stock" to stockInicial
        )

        panesRef.child(idPan).setValue(mapaNuevo)
            .addOnSuccessListener {
                // The write can finish after the view is destroyed, so the binding is checked
                // before clearing the field.
                if (_binding == null) return@addOnSuccessListener
                Toast.makeText(requireContext(), "Nombre agregado correctamente", Toast.LENGTH_SHORT).show()
                binding.etNombreElemento.text.clear()

                // Refrescar el panel si está en horizontal
                if (esHorizontal()) {
                    // The persistent panes listener also fires for this write, so in landscape the
                    // dashboard reloads twice.
                    view?.findViewById<View>(R.id.columnaDerecha)?.let {
                        cargarDatosStock(it)
                    }
                }
            }
            .addOnFailureListener { e ->
                Toast.makeText(requireContext(), "Error al agregar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Actualiza el stock de un elemento ya existente
     */
    private fun actualizarStockExistente() {
        // selectedItem is null when the spinner is empty, and the empty check below catches that
        // case.
        val nombreSeleccionado = binding.spinnerTipoPan.selectedItem?.toString() ?: ""
        val stockNuevo = binding.etStockPan.text.toString().trim()

        if (nombreSeleccionado.isEmpty()) {
            Toast.makeText(requireContext(), "Seleccione un stock existente", Toast.LENGTH_SHORT).show()
            return
        }
        if (stockNuevo.isEmpty()) {
            Toast.makeText(requireContext(), "Ingrese la cantidad", Toast.LENGTH_SHORT).show()
            return
        }

        // toInt also accepts a leading minus sign; values that do not fit in Int end up in the
        // catch block.
        val cantidad = try {
            stockNuevo.toInt()
        } catch (e: NumberFormatException) {
            Toast.makeText(requireContext(), "El stock debe ser num\u00e9rico", Toast.LENGTH_SHORT).show()
            return
        }

        // Looks the pan up by name because the spinner holds only names; every pan with that name
        // is updated.
        panesRef.orderByChild("nombre").equalTo(nombreSeleccionado).get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.exists()) {
                    snapshot.children.forEach { snap ->
                        val id = snap.key ?: return@forEach
                        // Overwrites the stock with the entered number instead of adding to it: a
                        // pan at 7 set to 3 ends at 3.
                        panesRef.child(id).child("stock").setValue(cantidad)
                            .addOnSuccessListener {
                                // Same guard as in guardarNuevoPan. It runs once per matching pan,
                                // so several matches give several toasts and reloads.
                                if (_binding == null) return@addOnSuccessListener
                                Toast.makeText(requireContext(), "Stock actualizado correctamente", Toast.LENGTH_SHORT).show()
                                binding.etStockPan.text.clear()

                                // RECARGAR DASHBOARD INMEDIATAMENTE
                                if (esHorizontal()) {
                                    val columnaDerecha = view?.findViewById<View>(R.id.columnaDerecha)
                                    columnaDerecha?.let {
                                        cargarDatosStock(it)
                                    }
                                }
                            }
                            .addOnFailureListener { e ->
                                Toast.makeText(requireContext(), "Error al actualizar: ${e.message}", Toast.LENGTH_SHORT).show()
                            }
                    }
                } else {
                    Toast.makeText(requireContext(), "El stock no existe en la lista", Toast.LENGTH_SHORT).show()
                }
            }
            .addOnFailureListener { e ->
                Toast.makeText(requireContext(), "Error al acceder a Firebase: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }




    /**
     * Detaches the persistent listener before clearing the binding, so no more spinner updates
     * arrive for this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        panesListener?.let { panesRef.removeEventListener(it) }
        _binding = null
    }

    /**
     * Muestra diálogo para agregar cantidad al stock (con teclado y validación)
     */
    fun manejarLongClick(item: StockItem) {
        // Posted to the view's message queue, so nothing happens if the view is already gone. An
        // exception while building or showing the dialog is logged and reported with a toast.
        view?.post {
            try {
                val mensaje = "Producto: ${item.nombre}\nStock actual: ${item.stock}"

                // El campo de cantidad y los botones se configuran en setOnShowListener
                val dialog = CustomDialog(
                    requireContext(),
                    title = "Agregar Stock",
                    message = mensaje,
                    onAccept = { /* Se configura en setOnShowListener */ },
                )

                // CustomDialog's own accept action does nothing. The real behaviour is attached
                // here once the dialog is shown: its search field becomes the quantity input and
                // both buttons get new listeners.
                dialog.setOnShowListener {
                    val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                    val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
                    val tilBuscar = dialog.findViewById<TextInputLayout>(R.id.tilBuscar)
                    val etBuscar = dialog.findViewById<TextInputEditText>(R.id.etBuscar)

                    // Configurar campo de texto como input numérico
                    tilBuscar?.apply {
                        visibility = View.VISIBLE
                        hint = "Cantidad a agregar"
                        startIconDrawable = null
                        isErrorEnabled = true
                        isEnabled = true
                    }

                    etBuscar?.apply {
                        // Defaults to 1 and selects all text on focus, so typing replaces the
                        // default.
                        setText("1") // Valor por defecto
                        // Plain number input without the signed flag, so the keyboard offers no
                        // minus sign.
                        inputType = InputType.TYPE_CLASS_NUMBER
                        hint = "Cantidad"
                        setCompoundDrawables(null, null, null, null)
                        setSelectAllOnFocus(true) // Seleccionar todo el texto al enfocar
                        isEnabled = true
                        isFocusable = true
                        isFocusableInTouchMode = true

                        // Forzar el teclado con delay
                        postDelayed({
                            // Delayed by 200 ms so focus and the soft keyboard are requested after
                            // the dialog window is up.
                            requestFocus()
                            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                        }, 200)
                    }

                    // Configurar botones
                    btnCancel?.apply {
                        visibility = View.VISIBLE
                        text = "Cancelar"
                        setOnClickListener {
                            dialog.dismiss()
                        }
                    }

                    btnAccept?.apply {
                        text = "Agregar"
                        setOnClickListener {
                            // Checks run in this order: empty, not an integer, not positive, above
                            // 9999. For example, 0 fails the third check and 12 passes all four.
                            val inputText = etBuscar?.text?.toString()?.trim() ?: ""

                            // VALIDACIÓN 1: Campo vacío
                            if (inputText.isEmpty()) {
                                tilBuscar?.error = "Ingresa una cantidad"
                                etBuscar?.requestFocus()
                                return@setOnClickListener
                            }

                            // VALIDACIÓN 2: No es un número válido
                            val cantidad = inputText.toIntOrNull()
                            // toIntOrNull also returns null on overflow, so a very long digit
                            // string is reported as invalid and cleared.
                            if (cantidad == null) {
                                tilBuscar?.error = "Ingresa un n\u00famero v\u00e1lido"
                                etBuscar?.setText("")
                                etBuscar?.requestFocus()
                                return@setOnClickListener
                            }

                            // VALIDACIÓN 3: Cantidad debe ser mayor a 0
                            if (cantidad <= 0) {
                                tilBuscar?.error = "La cantidad debe ser mayor a 0"
                                etBuscar?.requestFocus()
                                return@setOnClickListener
                            }

                            // VALIDACIÓN 4: Cantidad razonable (máximo 9999)
                            if (cantidad > 9999) {
                                tilBuscar?.error = "M\u00e1ximo 9999 unidades"
                                etBuscar?.requestFocus()
                                return@setOnClickListener
                            }

                            // Si todo es válido, limpiar error y proceder
                            tilBuscar?.error = null

                            // Ocultar el teclado antes de cerrar el diálogo
                            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            // Hides the keyboard before dismissing so it does not stay open over
                            // the fragment.
                            imm?.hideSoftInputFromWindow(etBuscar?.windowToken, 0)

                            // Actualizar stock
                            actualizarStock(item, cantidad)

                            // Cerrar diálogo después de ocultar el teclado
                            dialog.dismiss()

                            // Recargar el panel si está en horizontal
                            if (esHorizontal()) {
                                // This reload starts as soon as the increment is issued, not from
                                // its success callback.
                                view?.findViewById<View>(R.id.columnaDerecha)?.let { panel ->
                                    cargarDatosStock(panel)
                                }
                            }
                        }
                    }

                    // Limpiar error cuando el usuario comienza a escribir
                    etBuscar?.addTextChangedListener(object : android.text.TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Any edit clears a shown error, so the error returns only after the
                            // next failed press.
                            if (tilBuscar?.error != null) {
                                tilBuscar.error = null
                            }
                        }
                        override fun afterTextChanged(s: android.text.Editable?) {}
                    })
                }

                // The back button or a touch outside the dialog closes it without changing stock.
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                dialog.show()

            } catch (e: Exception) {
                // Only the message is logged, not the stack trace.
                Log.e("STOCK_DIALOG", "Error mostrando di\u00e1logo: ${e.message}")
                Toast.makeText(requireContext(), "Error al mostrar di\u00e1logo", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
