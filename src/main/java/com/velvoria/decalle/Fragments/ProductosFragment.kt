/*
 * Shows one business's product catalog from the Firebase Realtime Database and, for non-admin
 * users, builds an order of selected products shown in a bottom sheet on phones or a side panel on
 * landscape tablets. Session preferences pick the business and role, and every database reference
 * sits under negocios/<negocioActual>. A cached list is shown first, then one read replaces it and
 * refreshes the category chips and the filtered list. Adding a product takes its stock in a
 * transaction before it joins productosSeleccionados, and removing it or destroying the view gives
 * the stock back. Barcode scanning or manual entry sets modoEscaneoActual, which then routes the
 * code to create, assign or search.
 */
package com.velvoria.decalle.Fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Path
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvoria.decalle.Adapters.ProductosAdapter
import com.velvoria.decalle.Adapters.SeleccionadosAdapter
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Dialogos.DialogProductoEncontrado
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R
import com.velvoria.decalle.StockDashboardActivity
import com.velvoria.decalle.databinding.FragmentProductosBinding
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class ProductosFragment : Fragment() {

    /**
     * One fixed category chip: nombre is the label, icono a drawable resource, and id is matched
     * after normalization against each product's categoria text.
     */
    data class Categoria(val nombre: String, val icono: Int, val id: String)

    private var _binding: FragmentProductosBinding? = null
    /**
     * Non-null view of _binding; it throws if read before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!
    /**
     * Stays null for admins and on landscape tablets, so every use goes through a safe call.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    private lateinit var productosAdapter: ProductosAdapter
    private lateinit var btnCambiarVista: ImageButton
    private var checkboxIlimitado: CheckBox? = null

    /**
     * True means the product grid, false the single-column list; saved in the "config" preferences
     * under vistaVertical.
     */
    private var esVertical = false
    /**
     * Full catalog, filled from the cache or from Firebase. The same list instance is handed to
     * ProductosAdapter, and the barcode assignment dialog indexes into it.
     */
    private val productosDisponibles = mutableListOf<Producto>()
    /**
     * Result of the last filtrarProductos call; it is cleared and refilled in place and then
     * handed to the products adapter.
     */
    private val productosFiltrados = mutableListOf<Producto>()
    /**
     * The order being built. SeleccionadosAdapter holds this same instance, so each change here is
     * followed by notifyDataSetChanged and actualizarTotal.
     */
    private val productosSeleccionados = mutableListOf<Producto>()

    /**
     * Per product id flag, true while that product's add is waiting for its stock transaction, so
     * further taps on the same product are dropped until the callback clears it.
     */
    private val clickDisabledMap = ConcurrentHashMap<String, Boolean>()

    // Menu de comandar
    private lateinit var seleccionadosAdapter: SeleccionadosAdapter
    private lateinit var tvTotal: TextView
    private lateinit var tvCantidad: TextView
    private var mesaId: String? = null
    private var mesaNombre: String? = null
    /**
     * Edit target; it is reset to null after an edited order is saved.
     */
    private var comandaIdEdit: String? = null

    private val PREFS_NAME = "config"
    private val KEY_VISTA_VERTICAL = "vistaVertical"
    private val CACHE_PRODUCTOS_PREFS = "cache_productos"
    private val KEY_PRODUCTOS_CACHE = "productos_cache_json"

    private val database = FirebaseDatabase.getInstance()
    private var parpadeoAnim: ObjectAnimator? = null
    private lateinit var prefs: SharedPreferences
    private var isLoading = false
    private var isLastPage = false
    private var lastKey: String? = null
    private val PAGE_SIZE = 20
    private lateinit var rvCategorias: RecyclerView
    private lateinit var scanLauncher: ActivityResultLauncher<ScanOptions>

    /**
     * Role read from the session preferences; "Mesero" in any letter case hides the stock
     * dashboard button.
     */
    private var rolUsuario: String = "Mesero"

    private val categorias = listOf(
        Categoria("Todos", R.drawable.ic_all, "todos"),
        Categoria("Sandwichs", R.drawable.ic_sandwich, "sandwichs"),
        Categoria("Completos", R.drawable.ic_completo, "completos"),
        Categoria("As", R.drawable.ic_completo, "as"),
        Categoria("Hamburguesas", R.drawable.ic_hamburguesa, "hamburguesas"),
        Categoria("Bebidas", R.drawable.ic_bebidas, "bebidas"),
        Categoria("Energeticas", R.drawable.ic_energetica, "energeticas"),
        Categoria("Picoteos", R.drawable.ic_snack, "picoteos"),
        Categoria("Agregados", R.drawable.ic_agregar, "agregados"),
        Categoria("Snack y Dulces", R.drawable.ic_dulces, "snack y dulces"),
        Categoria("Papas Fritas", R.drawable.ic_papas, "papas fritas"),
        Categoria("Promociones", R.drawable.ic_promocion, "promociones"),
        Categoria("Pollos", R.drawable.ic_pollo, "pollos"),
        Categoria("Entradas", R.drawable.ic_entrada, "entradas"),
        Categoria("Ensaladas", R.drawable.ic_ensalada, "ensaladas"),
        Categoria("Sopas", R.drawable.ic_sopa, "sopas"),
        Categoria("Sushi", R.drawable.ic_sushi, "sushi"),
        Categoria("Pizza", R.drawable.ic_pizza, "pizza"),
        Categoria("Carnes", R.drawable.ic_carne, "carnes"),
        Categoria("Pescados y Mariscos", R.drawable.ic_pescado, "pescados y mariscos"),
        Categoria("Pastas", R.drawable.ic_pasta, "pastas"),
        Categoria("Parrilladas", R.drawable.ic_parrilla, "parrilladas"),
        Categoria("Vegano", R.drawable.ic_vegano, "vegano"),
        Categoria("Menú del Día", R.drawable.ic_menu, "menú del día"),
        Categoria("Postres", R.drawable.ic_postre, "postres"),
        Categoria("Helados", R.drawable.ic_helado, "helados"),
        Categoria("Cervezas", R.drawable.ic_cerveza, "cervezas"),
        Categoria("Vinos", R.drawable.ic_vino, "vinos"),
        Categoria("Cócteles", R.drawable.ic_coctel, "cocteles"),
        Categoria("Licores", R.drawable.ic_licor, "licores"),
        Categoria("Café Caliente", R.drawable.ic_cafee, "cafe caliente"),
        Categoria("Té e Infusiones", R.drawable.ic_te, "te e infusiones"),
        Categoria("Chocolate Caliente", R.drawable.ic_chocolate, "chocolate caliente"),
        Categoria("Frappés y Smoothies", R.drawable.ic_frappe, "frappes y smoothies"),
        Categoria("Jugos Naturales", R.drawable.ic_jugo, "jugos naturales"),
        Categoria("Limonadas", R.drawable.ic_limonada, "limonadas"),
        Categoria("Muffins y Galletas", R.drawable.ic_muffin, "muffins y galletas"),
        Categoria("Croissants", R.drawable.ic_croissant, "croissants"),
        Categoria("Pastelería", R.drawable.ic_pastel, "pasteleria"),
        Categoria("Otros", R.drawable.ic_alls, "otros"),
    )

    private var categoriaSeleccionada = "todos"
    private var categoriaSeleccionadaTextView: TextView? = null
    /**
     * Filled in place by filtrarCategoriasConProductos; CategoriasAdapter is given this same list.
     */
    private val categoriasConProductos = mutableListOf<Categoria>()
    /**
     * Set to "nuevo", "existente" or "buscar" before a scan or a manual code is handled, and read
     * again when the code arrives.
     */
    private var modoEscaneoActual: String = "nuevo"

    private lateinit var cargandoOverlay: View
    private lateinit var lottieLoading: LottieAnimationView

    // Firebase references
    private lateinit var negocioActual: String
    private lateinit var dbRef: DatabaseReference
    private lateinit var productosRef: DatabaseReference
    private lateinit var seleccionadosRef: DatabaseReference
    /**
     * Both listeners are kept so onDestroyView can detach them from their nodes.
     */
    private var preciosListener: ValueEventListener? = null
    private var seleccionadosListener: ValueEventListener? = null

    companion object {
        /**
         * Builds the fragment's arguments. Null mesa values are left out, so getString returns
         * null for them later.
         */
        fun newInstance(esAdmin: Boolean, mesaId: String? = null, mesaNombre: String? = null): ProductosFragment {
            val fragment = ProductosFragment()
            val args = Bundle().apply {
                putBoolean("esAdmin", esAdmin)
                mesaId?.let { putString("mesaId", it) }
                mesaNombre?.let { putString("mesaNombre", it) }
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProductosBinding.inflate(inflater, container, false)

        // The "session" preferences give the business id and the role; a missing value falls back
        // to "" or "Mesero".
        prefs = requireContext().getSharedPreferences("session", Context.MODE_PRIVATE)
        negocioActual = prefs.getString("negocioActual", "") ?: ""
        rolUsuario = prefs.getString("rolUsuario", "Mesero") ?: "Mesero"

        // Inicializar referencias de Firebase
        dbRef = FirebaseDatabase.getInstance().reference.child("negocios").child(negocioActual)
        productosRef = dbRef.child("productos")
        seleccionadosRef = dbRef.child("productos_seleccionados")

        // The launcher is registered while the view is being created, which the Activity Result
        // API requires before the fragment starts. A cancelled scan gives null contents and is
        // ignored.
        scanLauncher = registerForActivityResult(ScanContract()) { result ->
            val codigo = result.contents
            if (codigo != null) {
                manejarCodigoEscaneado(codigo)
            }
        }

        // Only a notice; onViewCreated repeats the check and stops there.
        if (negocioActual.isEmpty()) {
            Toast.makeText(requireContext(), "No hay negocio seleccionado", Toast.LENGTH_SHORT).show()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning here leaves the lateinit adapters, views and listeners unset, so nothing below
        // runs for a fragment without a business.
        if (negocioActual.isEmpty()) {
            Toast.makeText(requireContext(), "No hay negocio seleccionado", Toast.LENGTH_LONG).show()
            return
        }

        cargandoOverlay = view.findViewById(R.id.cargandoOverlay)
        lottieLoading = view.findViewById(R.id.lottieLoading)

        tvTotal = view.findViewById(R.id.tvTotal)
        tvCantidad = view.findViewById(R.id.tvCantidad)
        checkboxIlimitado = view.findViewById(R.id.switchIlimitado)
        rvCategorias = view.findViewById(R.id.rvCategorias) as RecyclerView
        categoriaSeleccionadaTextView = view.findViewById(R.id.tvCategoriaSeleccionada)
        val rvProductos = view.findViewById<RecyclerView>(R.id.rvProductos)
        val contenedorSeleccionados = view.findViewById<LinearLayout>(R.id.bottomSheetLayout)
        btnCambiarVista = view.findViewById(R.id.btnCambiarVista)

        rvProductos.clipToPadding = false

        // A missing argument counts as non-admin.
        val esAdmin = arguments?.getBoolean("esAdmin") ?: false
        mesaId = arguments?.getString("mesaId")
        mesaNombre = arguments?.getString("mesaNombre")
        val esTabletHorizontal = esTabletHorizontal()

        // Only non-admins get the selection panel. Landscape tablets keep it on screen with no
        // sheet behaviour; phones get a sheet that cannot hide and rests collapsed at a 120 px
        // peek.
        if (!esAdmin) {
            contenedorSeleccionados.visibility = View.VISIBLE
            if (esTabletHorizontal) {
                rvProductos.setPadding(0, 0, 0, 16)
                detenerParpadeoBottomSheet()
            } else {
                bottomSheetBehavior = BottomSheetBehavior.from(contenedorSeleccionados).apply {
                    state = BottomSheetBehavior.STATE_COLLAPSED
                    isHideable = false
                    isFitToContents = true
                    peekHeight = 120

                    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            // Opening the sheet fully stops the attention blink, since the order
                            // is now in view.
                            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                                detenerParpadeoBottomSheet()
                            }
                        }

                        // Pads the product list by the visible part of the sheet plus 60 px, so
                        // the last rows stay reachable; for example, an 800 px sheet at offset 0.5
                        // gives 460 px. While the blink runs, the padding is only rewritten when
                        // the offset differs from the last one recorded.
                        override fun onSlide(bottomSheet: View, slideOffset: Float) {
                            if (parpadeoAnim?.isRunning == true) {
                                if (ultimoSlideOffset != slideOffset) {
                                    rvProductos.setPadding(0, 0, 0, (bottomSheet.height * slideOffset).toInt() + 60)
                                    ultimoSlideOffset = slideOffset
                                }
                            } else {
                                rvProductos.setPadding(0, 0, 0, (bottomSheet.height * slideOffset).toInt() + 60)
                            }
                        }
                    })
                }
            }
        }

        configurarCategorias()

        // Taps on a product go through agregarProductoSeleccionado, which takes stock before the
        // item is added; the dialog callback opens the product detail dialog.
        productosAdapter = ProductosAdapter(
            productosDisponibles,
            onAgregar = { producto -> agregarProductoSeleccionado(producto) },
            esAdmin = esAdmin,
            negocioActual = negocioActual,
            onMostrarDialogo = { productoEncontrado -> mostrarDialogoProducto(productoEncontrado) }
        )

        val btnRevisarStock = view.findViewById<MaterialCardView>(R.id.btnRevisarStock)

        // Ajustar visibilidad según el rol
        if (rolUsuario.equals("Mesero", ignoreCase = true)) {
            btnRevisarStock.visibility = View.GONE
        } else {
            btnRevisarStock.visibility = View.VISIBLE
            btnRevisarStock.setOnClickListener {
                val intent = Intent(requireContext(), StockDashboardActivity::class.java)
                startActivity(intent)
            }
        }

        prefs.getString("rutMesero", "")

        // Gets the live order list, a copy of it taken at this moment, the mesa values and
        // callbacks for totals, confirming an edit and giving stock back.
        seleccionadosAdapter = SeleccionadosAdapter(
            requireContext(),
            productosSeleccionados,
            onTotalChange = {
                actualizarTotal()
                actualizarCantidadSeleccionados()
            },
            productosSeleccionadosOriginal = productosSeleccionados.toList(),
            comandaIdEdit = comandaIdEdit,
            mesaId = mesaId,
            mesaNombre = mesaNombre,
            onConfirmEdicion = { comanda ->
                val numeroComanda = comanda.numero

                dbRef
                    .child("comandas")
                    .child(comanda.meseroId)
                    .child(numeroComanda)
                    .setValue(comanda)
                    .addOnSuccessListener {
                        Toast.makeText(context, "Comanda modificada", Toast.LENGTH_SHORT).show()
                        productosSeleccionados.clear()
                        seleccionadosAdapter.notifyDataSetChanged()
                        actualizarTotal()
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                        seleccionadosRef.removeValue()
                        comandaIdEdit = null
                    }
                    .addOnFailureListener { e ->
                        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            },
            onDevolverStock = { productoEliminado ->
                if (clickDisabledMap[productoEliminado.id] != true) {
                    clickDisabledMap[productoEliminado.id] = true

                    devolverStockProductoOInsumo(productoEliminado)

                    productosSeleccionados.removeIf { it.id == productoEliminado.id }

                    eliminarProductoSeleccionadoDeFirebase(productoEliminado.id ?: "")

                    seleccionadosAdapter.notifyDataSetChanged()
                    actualizarTotal()

                    clickDisabledMap[productoEliminado.id] = false
                }
            }
        )

        // Cargar preferencia de vista
        val sharedPreferences = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Restores the last chosen layout; false, the list, is the default.
        esVertical = sharedPreferences.getBoolean(KEY_VISTA_VERTICAL, false)

        rvProductos.adapter = productosAdapter
        rvProductos.layoutManager = if (esVertical) {
            // Grid column count comes from screen width; see obtenerColumnasProductos.
            GridLayoutManager(requireContext(), obtenerColumnasProductos())
        } else {
            LinearLayoutManager(requireContext())
        }
        productosAdapter.cambiarVista(esVertical)

        cargarProductos()

        // Watches the whole productos node and copies each product's current precio onto matching
        // selected items, so the total follows price changes. Entries with no numeric precio are
        // skipped, and the catalog list itself is not refreshed here.
        preciosListener = productosRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val preciosActualizados = mutableMapOf<String, Double>()
                for (snap in snapshot.children) {
                    val id = snap.key ?: continue
                    val precio = snap.child("precio").getValue(Double::class.java) ?: continue
                    preciosActualizados[id] = precio
                }

                // Actualizar precios en la lista de seleccionados
                var huboCambio = false
                for (seleccionado in productosSeleccionados) {
                    val nuevoPrecio = preciosActualizados[seleccionado.id]
                    if (nuevoPrecio != null && seleccionado.precio != nuevoPrecio) {
                        seleccionado.precio = nuevoPrecio
                        huboCambio = true
                    }
                }

                // The selection is redrawn and the total recalculated only when at least one price
                // actually changed.
                if (huboCambio) {
                    seleccionadosAdapter.notifyDataSetChanged()
                    actualizarTotal()
                }
            }

            override fun onCancelled(error: DatabaseError) { }
        })

        val icono = if (esVertical) R.drawable.ic_view_list else R.drawable.ic_grid_view
        btnCambiarVista.setImageResource(icono)

        view.findViewById<ImageButton>(R.id.btnBar).setOnClickListener {
            mostrarOpcionesEscaneo()
        }

        // Every keystroke filters again within the chosen category.
        view.findViewById<EditText>(R.id.etBuscar).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filtrarProductos(s.toString(), categoriaSeleccionada)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Toggles between grid and list, installs a new layout manager, swaps the icon and saves
        // the choice for the next visit.
        btnCambiarVista.setOnClickListener {
            esVertical = !esVertical
            productosAdapter.cambiarVista(esVertical)
            rvProductos.layoutManager = if (esVertical) {
                GridLayoutManager(requireContext(), obtenerColumnasProductos())
            } else {
                LinearLayoutManager(requireContext())
            }
            val icono = if (esVertical) R.drawable.ic_view_list else R.drawable.ic_grid_view
            btnCambiarVista.setImageResource(icono)
            val sharedPrefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            sharedPrefs.edit().putBoolean(KEY_VISTA_VERTICAL, esVertical).apply()
        }

        // The selected-products list exists only for non-admins; safe calls cover layouts that
        // lack it.
        if (!esAdmin) {
            val rvSeleccionados = view.findViewById<RecyclerView>(R.id.rvSeleccionados)
            rvSeleccionados?.adapter = seleccionadosAdapter
            rvSeleccionados?.layoutManager = LinearLayoutManager(requireContext())
        }

        // newInstance never sets this key, so edit mode starts only when the arguments carry it
        // from somewhere else.
        val idComandaEditar = arguments?.getString("idComandaEditar")
        Log.d("EDITAR", "idComandaEditar=$idComandaEditar")
        if (!idComandaEditar.isNullOrEmpty()) {
            Log.d("EDITAR", "Entró a modo edición: $idComandaEditar")
            seleccionadosAdapter.cargarComandaParaEdicion(idComandaEditar) {
                Log.d("EDITAR", "Comanda cargada")
                actualizarTotal()
            }
        }
    }

    /**
     * Tablet landscape means the smallest width is at least 600 dp and the device is turned
     * sideways; an 800 dp tablet held landscape passes, a 411 dp phone never does.
     */
    private fun esTabletHorizontal(): Boolean {
        val configuracion = resources.configuration
        return configuracion.smallestScreenWidthDp >= 600 &&
                configuracion.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Last offset written while the blink runs; onSlide uses it to skip repeated offsets.
     */
    private var ultimoSlideOffset: Float = 0f

    /**
     * Expanded sheet: its height plus 16 px. Otherwise the peek plus 60 px, which is 180 px with
     * the default peek of 120. It is called through view.post so the sheet has been measured
     * first.
     */
    private fun ajustarPaddingRecycler() {
        val rvProductos = view?.findViewById<RecyclerView>(R.id.rvProductos) ?: return
        val bottomSheet = view?.findViewById<LinearLayout>(R.id.bottomSheetLayout) ?: return

        val paddingBottom = if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.height + 16
        } else {
            (bottomSheetBehavior?.peekHeight ?: 120) + 60
        }

        rvProductos.setPadding(0, 0, 0, paddingBottom)
    }

    /**
     * Shows the sum of unit counts, not the number of rows; two rows of 2 and 3 show "5". A count
     * of 0 is shown as well.
     */
    private fun actualizarCantidadSeleccionados() {
        val cantidadTotal = productosSeleccionados.sumOf { it.cantidad }
        tvCantidad.text = cantidadTotal.toString()
        tvCantidad.visibility = View.VISIBLE
    }

    /**
     * The dialog hands back a product carrying the chosen cantidad, which
     * agregarProductoSeleccionado uses as the amount to add.
     */
    private fun mostrarDialogoProducto(producto: Producto) {
        val dialog = DialogProductoEncontrado(producto, negocioActual)

        dialog.setOnAgregarCarritoListener { productoConCantidad ->
            Log.d("DIALOGO", "Agregando ${productoConCantidad.cantidad}x ${productoConCantidad.titulo}")

            agregarProductoSeleccionado(productoConCantidad)

            Toast.makeText(
                requireContext(),
                "✓ ${productoConCantidad.cantidad}x ${productoConCantidad.titulo}",
                Toast.LENGTH_SHORT
            ).show()
        }

        dialog.show(parentFragmentManager, "DialogProductoEncontrado")
    }

    /**
     * Skipped when detached or for admins, who have no total view. The total is the sum of precio
     * × cantidad minus the adapter's discount, floored at zero: 2 × 1500 + 2000 = 5000, and with a
     * 6000 discount it shows 0. Amounts are formatted as Chilean pesos.
     */
    private fun actualizarTotal() {
        if (!isAdded || view == null) return
        val esAdmin = arguments?.getBoolean("esAdmin") ?: false
        if (esAdmin) return

        val format = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        var totalSinDescuento = productosSeleccionados.sumOf { it.precio * it.cantidad }
        totalSinDescuento -= seleccionadosAdapter.getDescuentoActual()
        val totalConDescuento = if (totalSinDescuento < 0) 0.0 else totalSinDescuento
        tvTotal.text = "Total: ${format.format(totalConDescuento)}"

        // In portrait an empty order collapses the sheet and sets the list padding to 120 px;
        // otherwise the padding is recalculated after layout.
        if (!esHorizontal()) {
            val rvProductos = view?.findViewById<RecyclerView>(R.id.rvProductos)
            if (productosSeleccionados.isEmpty()) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                rvProductos?.setPadding(0, 0, 0, 120)
            } else {
                view?.post { ajustarPaddingRecycler() }
            }
        }

        actualizarCantidadSeleccionados()
    }

    /**
     * Dispatches on the mode chosen just before; any other value does nothing.
     */
    private fun manejarCodigoEscaneado(codigo: String) {
        when (modoEscaneoActual) {
            "nuevo" -> {
                guardarProductoNuevoConCodigo(codigo)
            }
            "existente" -> {
                seleccionarProductoYAgregarCodigo(codigo)
            }
            "buscar" -> {
                buscarProductoEnFirebase(codigo)
            }
        }
    }

    /**
     * Index 0 leads to the scan purpose menu, index 1 to manual entry, and index 2 only closes the
     * dialog.
     */
    private fun mostrarOpcionesEscaneo() {
        val opciones = arrayOf(
            "Escanear código de barras",
            "Ingresar código manualmente",
            "Cancelar"
        )

        AlertDialog.Builder(requireContext())
            .setTitle("Código de barras")
            .setItems(opciones) { _, which ->
                when (which) {
                    0 -> mostrarSubOpcionesEscaneo()
                    1 -> mostrarIngresoManual()
                    2 -> { /* Cancelar */ }
                }
            }
            .show()
    }

    /**
     * The mode must be stored before launching, because the scan result comes back later through
     * scanLauncher, which reads it in manejarCodigoEscaneado.
     */
    private fun mostrarSubOpcionesEscaneo() {
        val opciones = arrayOf(
            "Guardar producto nuevo con código",
            "Agregar código a producto existente",
            "Buscar producto por código"
        )

        AlertDialog.Builder(requireContext())
            .setTitle("Selecciona el propósito")
            .setItems(opciones) { _, which ->
                modoEscaneoActual = when (which) {
                    0 -> "nuevo"
                    1 -> "existente"
                    else -> "buscar"
                }

                val options = ScanOptions().apply {
                    setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
                    setPrompt("Escanea un código de barras")
                    // Camera index 0 is requested.
                    setCameraId(0)
                    setBeepEnabled(true)
                }

                scanLauncher.launch(options)
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * The numeric keyboard limits input to digits. The text is trimmed, and an empty code is
     * refused with a notice.
     */
    private fun mostrarIngresoManual() {
        val input = EditText(requireContext()).apply {
            hint = "Ingresa el código de barras"
            inputType = InputType.TYPE_CLASS_NUMBER
        }

        AlertDialog.Builder(requireContext())
            .setTitle("Ingreso manual")
            .setView(input)
            .setPositiveButton("Aceptar") { _, _ ->
                val codigo = input.text.toString().trim()
                if (codigo.isNotEmpty()) {
                    mostrarSubOpcionesParaCodigoManual(codigo)
                } else {
                    Toast.makeText(requireContext(), "Ingrese un código válido", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * Same three purposes as scanning, but the typed code is handled at once with no camera step.
     */
    private fun mostrarSubOpcionesParaCodigoManual(codigo: String) {
        val opciones = arrayOf(
            "📦 Guardar producto nuevo con código",
            "🔗 Agregar código a producto existente",
            "🔍 Buscar producto por código"
        )

        AlertDialog.Builder(requireContext())
            .setTitle("Código: $codigo")
            .setItems(opciones) { _, which ->
                modoEscaneoActual = when (which) {
                    0 -> "nuevo"
                    1 -> "existente"
                    else -> "buscar"
                }
                manejarCodigoEscaneado(codigo)
            }
            .show()
    }

    /**
     * Any product already holding this codigoBarras blocks creation. Otherwise
     * AgregarProductoFragment opens with the code filled in, replacing contenedorFragmento and
     * going onto the back stack.
     */
    private fun guardarProductoNuevoConCodigo(codigo: String) {
        productosRef.orderByChild("codigoBarras").equalTo(codigo)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // The query answers asynchronously, so a fragment that has left its host stops
                    // here.
                    if (!isAdded) return
                    if (snapshot.exists()) {
                        Toast.makeText(requireContext(), "⚠️ Ya existe un producto con este código", Toast.LENGTH_LONG).show()
                        return
                    }
                    val nuevoProductoFragment = AgregarProductoFragment.newInstanceConCodigo(codigo)
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.contenedorFragmento, nuevoProductoFragment)
                        .addToBackStack(null)
                        .commit()
                }

                override fun onCancelled(error: DatabaseError) {
                    Toast.makeText(requireContext(), "Error al verificar código", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Refuses a code another product already uses, then lists the whole catalog, not the filtered
     * view, so the code can be attached to one product.
     */
    private fun seleccionarProductoYAgregarCodigo(codigo: String) {
        // Verificar si el código ya está en uso
        productosRef.orderByChild("codigoBarras").equalTo(codigo)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        Toast.makeText(requireContext(), "⚠️ Este código ya está asignado a otro producto", Toast.LENGTH_LONG).show()
                        return
                    }

                    // Mostrar lista de productos para seleccionar
                    val productosLista = productosDisponibles

                    if (productosLista.isEmpty()) {
                        Toast.makeText(requireContext(), "No hay productos disponibles", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Each row shows the title, the category and either the current code or "Sin
                    // código".
                    val opciones = productosLista.map {
                        val codigoInfo = if (!it.codigoBarras.isNullOrEmpty()) {
                            "Código actual: ${it.codigoBarras}"
                        } else {
                            "Sin código"
                        }
                        "${it.titulo} - ${it.categoria}\n$codigoInfo"
                    }.toTypedArray<CharSequence>()

                    AlertDialog.Builder(requireContext())
                        .setTitle("Seleccionar producto")
                        .setItems(opciones) { _, which ->
                            val productoSeleccionado = productosLista[which]

                            // Verificar si el producto ya tiene código
                            if (!productoSeleccionado.codigoBarras.isNullOrEmpty()) {
                                // Pedir confirmación para reemplazar
                                AlertDialog.Builder(requireContext())
                                    .setTitle("⚠️ Sobrescribir código")
                                    .setMessage("El producto \"${productoSeleccionado.titulo}\" ya tiene asignado el código:\n\n${productoSeleccionado.codigoBarras}\n\n¿Deseas reemplazarlo por:\n$codigo ?")
                                    .setPositiveButton("Sí, reemplazar") { _, _ ->
                                        guardarCodigoEnProducto(productoSeleccionado, codigo)
                                    }
                                    .setNegativeButton("Cancelar", null)
                                    .show()
                            } else {
                                // No tiene código, guardar directamente
                                guardarCodigoEnProducto(productoSeleccionado, codigo)
                            }
                        }
                        .setNegativeButton("Cancelar", null)
                        .show()
                }

                override fun onCancelled(error: DatabaseError) {
                    Toast.makeText(requireContext(), "Error al verificar código", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Writes only the codigoBarras child. On success the catalog entry is updated in place, so the
     * next selection dialog shows the new code. A product with no id is refused.
     */
    private fun guardarCodigoEnProducto(producto: Producto, codigo: String) {
        if (!producto.id.isNullOrEmpty()) {
            productosRef.child(producto.id)
                .child("codigoBarras")
                .setValue(codigo)
                .addOnSuccessListener {
                    // Actualizar en la lista local
                    val index = productosDisponibles.indexOfFirst { it.id == producto.id }
                    if (index != -1) {
                        productosDisponibles[index].codigoBarras = codigo
                    }
                    Toast.makeText(
                        requireContext(),
                        "✅ Código asignado a ${producto.titulo}",
                        Toast.LENGTH_LONG
                    ).show()
                }
                .addOnFailureListener { e ->
                    Toast.makeText(
                        requireContext(),
                        "❌ Error al guardar código: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
        } else {
            Toast.makeText(requireContext(), "❌ Producto inválido", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the loading overlay until the single query answers either way.
     */
    private fun buscarProductoEnFirebase(codigo: String) {
        mostrarCargando()

        productosRef.orderByChild("codigoBarras").equalTo(codigo)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    ocultarCargando()

                    if (snapshot.exists()) {
                        // exists() guarantees at least one child; when several products share the
                        // code, only the first is used.
                        val productoSnapshot = snapshot.children.first()
                        val producto = productoSnapshot.getValue(Producto::class.java)

                        producto?.let {
                            // The id is taken from the node key so later stock and selection steps
                            // can find the product.
                            it.id = productoSnapshot.key ?: ""

                            val dialog = DialogProductoEncontrado(it, negocioActual)

                            // Implementar el listener para agregar al carrito
                            dialog.setOnAgregarCarritoListener { productoEncontrado ->
                                agregarProductoSeleccionado(productoEncontrado)
                                Toast.makeText(
                                    requireContext(),
                                    "✅ ${productoEncontrado.titulo} agregado al carrito",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            dialog.show(childFragmentManager, "producto_encontrado")
                        }
                    } else {
                        // ❌ No existe, ofrecer crear producto nuevo
                        AlertDialog.Builder(requireContext())
                            .setTitle("📦 Producto no encontrado")
                            .setMessage("No se encontró ningún producto con el código: $codigo\n\n¿Deseas crear un nuevo producto?")
                            .setPositiveButton("Crear producto") { _, _ ->
                                guardarProductoNuevoConCodigo(codigo)
                            }
                            .setNegativeButton("Cancelar", null)
                            .show()
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    ocultarCargando()
                    Toast.makeText(
                        requireContext(),
                        "❌ Error al buscar: ${error.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * In landscape the chips form a vertical column, in portrait a horizontal strip. Choosing a
     * chip filters with an empty term, so text already in the search box is not applied until the
     * next keystroke.
     */
    private fun configurarCategorias() {
        rvCategorias.layoutManager = if (esHorizontal()) {
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        } else {
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        }

        filtrarCategoriasConProductos()
        val adapter = CategoriasAdapter(categoriasConProductos) { categoriaId ->
            categoriaSeleccionada = categoriaId
            actualizarCategoriaSeleccionadaEnTextView()
            filtrarProductos("", categoriaId)
        }
        rvCategorias.adapter = adapter
    }

    private fun filtrarCategoriasConProductos() {
        categoriasConProductos.clear()

        val todos = categorias.find { it.id == "todos" }
        todos?.let { categoriasConProductos.add(it) }

        val categoriasEnFirebase = productosDisponibles
            .mapNotNull { it.categoria }
            .distinct()

        Log.d("CATEGORIAS_DEBUG", "Categorías en Firebase (originales): $categoriasEnFirebase")

        val categoriasEnFirebaseNormalizadas = categoriasEnFirebase.map {
            normalizarCategoria(it)
        }

        categorias.forEach { categoria ->
            if (categoria.id != "todos") {
                val categoriaIdNormalizado = normalizarCategoria(categoria.id)

                val tieneProductos = categoriasEnFirebaseNormalizadas.any { firebaseNormalizada ->
                    firebaseNormalizada == categoriaIdNormalizado
                }

                if (tieneProductos) {
                    categoriasConProductos.add(categoria)
                    Log.d("CATEGORIAS_DEBUG", "✓ Categoría agregada: ${categoria.nombre} (ID: ${categoria.id})")
                }
            }
        }
    }

    // Normalizar para comparación robusta
    private fun normalizarCategoria(texto: String?): String {
        return texto
            ?.lowercase()
            ?.replace("á", "a")
            ?.replace("é", "e")
            ?.replace("í", "i")
            ?.replace("ó", "o")
            ?.replace("ú", "u")
            ?.replace("ü", "u")
            ?.replace("ñ", "n")
            ?.trim()
            ?: ""
    }

    /**
     * Passes the same list instance to the adapter; the useful effect is the full redraw that
     * follows.
     */
    private fun actualizarAdaptadorCategorias() {
        (rvCategorias.adapter as? CategoriasAdapter)?.actualizarCategorias(categoriasConProductos)
    }

    /**
     * Inner class so it can read categoriaSeleccionada and call the fragment's label update.
     */
    inner class CategoriasAdapter(
        private var categorias: List<Categoria>,
        private val onCategoriaSeleccionada: (String) -> Unit
    ) : RecyclerView.Adapter<CategoriasAdapter.CategoriaViewHolder>() {

        fun actualizarCategorias(nuevasCategorias: List<Categoria>) {
            categorias = nuevasCategorias
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriaViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_categoria, parent, false)
            return CategoriaViewHolder(view)
        }

        /**
         * Selection is worked out at bind time. The chosen chip is filled with the primary color
         * and shows a white icon and text; the others are white with a 2 dp stroke and a
         * primary-tinted icon.
         */
        override fun onBindViewHolder(holder: CategoriaViewHolder, position: Int) {
            val categoria = categorias[position]
            holder.icono.setImageResource(categoria.icono)
            holder.nombre.text = categoria.nombre
            val isSelected = categoria.id == categoriaSeleccionada

            if (isSelected) {
                holder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.button_primary)
                )
                holder.cardView.strokeWidth = 0
                holder.cardView.cardElevation = 8f
                holder.icono.setColorFilter(
                    ContextCompat.getColor(holder.itemView.context, R.color.white),
                    PorterDuff.Mode.SRC_IN
                )
                holder.nombre.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.white)
                )
            } else {
                holder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.white)
                )
                holder.cardView.strokeWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    holder.itemView.resources.displayMetrics
                ).toInt()

                holder.cardView.strokeColor = ContextCompat.getColor(holder.itemView.context, R.color.white)
                holder.cardView.cardElevation = 8f
                holder.icono.setColorFilter(
                    ContextCompat.getColor(holder.itemView.context, R.color.button_primary),
                    PorterDuff.Mode.SRC_IN
                )
                holder.nombre.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.on_surface)
                )
            }

            // Shrinks to 92% over 80 ms and springs back over 120 ms. The selection callback runs
            // once the shrink ends, and the full redraw then restyles every chip.
            holder.itemView.setOnClickListener {
                holder.cardView.animate()
                    .scaleX(0.92f)
                    .scaleY(0.92f)
                    .setDuration(80)
                    .withEndAction {
                        holder.cardView.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(120)
                            .start()
                        onCategoriaSeleccionada(categoria.id)
                        actualizarCategoriaSeleccionadaEnTextView()
                        notifyDataSetChanged()
                    }
                    .start()
            }

            // Returning false leaves the event unconsumed, so the click still fires. The press
            // effect uses the isSelected value captured at bind time, so only chips that were
            // unselected then react.
            holder.itemView.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isSelected) {
                            holder.cardView.animate()
                                .scaleX(0.96f)
                                .scaleY(0.96f)
                                .setDuration(100)
                                .start()
                        }
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        if (!isSelected) {
                            holder.cardView.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(100)
                                .start()
                        }
                    }
                }
                false
            }
        }

        override fun getItemCount() = categorias.size

        inner class CategoriaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icono: ImageView = itemView.findViewById(R.id.ivIconoCategoria)
            val nombre: TextView = itemView.findViewById(R.id.tvNombreCategoria)
            val contenedor: LinearLayout = itemView.findViewById(R.id.contenedorCategoria)
            val cardView: MaterialCardView = itemView.findViewById(R.id.cardView)
            /**
             * Gives the inner container the theme's selectable background so touches show
             * feedback.
             */
            init {
                val typedValue = TypedValue()
                itemView.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    typedValue,
                    true
                )
                contenedor.setBackgroundResource(typedValue.resourceId)
            }
        }
    }

    /**
     * Copies the product image into overlayContainer at the same window position, then flies it to
     * the top-left corner of rvSeleccionados. Window coordinates become overlay coordinates by
     * subtracting the overlay's own position: an image at (400, 900) with the overlay at (0, 200)
     * starts at (400, 700).
     */
    fun animarProductoAlCarrito(imagenProducto: ImageView) {
        val container = requireView().findViewById<FrameLayout>(R.id.overlayContainer)
        val imagenVolador = ImageView(requireContext())
        imagenVolador.setImageDrawable(imagenProducto.drawable)

        val lp = FrameLayout.LayoutParams(imagenProducto.width, imagenProducto.height)
        container.addView(imagenVolador, lp)

        val overlayLoc = IntArray(2)
        container.getLocationInWindow(overlayLoc)

        val loc = IntArray(2)
        imagenProducto.getLocationInWindow(loc)
        imagenVolador.x = (loc[0] - overlayLoc[0]).toFloat()
        imagenVolador.y = (loc[1] - overlayLoc[1]).toFloat()

        val rvSeleccionados = requireView().findViewById<RecyclerView>(R.id.rvSeleccionados)
        val targetLoc = IntArray(2)
        rvSeleccionados.getLocationInWindow(targetLoc)
        val targetX = (targetLoc[0] - overlayLoc[0]).toFloat()
        val targetY = (targetLoc[1] - overlayLoc[1]).toFloat()

        // The curve's control point is halfway across and 300 px above the start, so the image
        // arcs up before dropping onto the list.
        val controlY = imagenVolador.y - 300f
        val path = Path()
        path.moveTo(imagenVolador.x, imagenVolador.y)
        path.quadTo(
            (imagenVolador.x + targetX) / 2,
            controlY,
            targetX,
            targetY
        )

        val moverAnim = ObjectAnimator.ofFloat(imagenVolador, View.X, View.Y, path).apply {
            duration = 700
        }

        // Over the same 700 ms as the move, the copy shrinks to 20% and fades out.
        val escalarAnim = ObjectAnimator.ofPropertyValuesHolder(
            imagenVolador,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.2f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.2f),
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        ).apply {
            duration = 700
        }

        val animatorSet = AnimatorSet().apply {
            playTogether(moverAnim, escalarAnim)
        }

        animatorSet.start()

        // Quitar la imagen del overlay al terminar la animación
        escalarAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                container.removeView(imagenVolador)
            }
        })
    }

    private fun actualizarCategoriaSeleccionadaEnTextView() {
        val categoria = categorias.find { normalizar(it.id) == normalizar(categoriaSeleccionada) }
        val nombreCategoria = categoria?.nombre ?: "Todos"
        categoriaSeleccionadaTextView?.text = nombreCategoria
    }

    // Función auxiliar para normalizar el texto
    private fun normalizar(texto: String?): String {
        return texto
            ?.lowercase(Locale.getDefault())
            ?.replace("á", "a")
            ?.replace("é", "e")
            ?.replace("í", "i")
            ?.replace("ó", "o")
            ?.replace("ú", "u")
            ?.replace("ü", "u")
            ?.replace("ñ", "n")
            ?.trim() ?: ""
    }

    private fun filtrarProductos(terminoBusqueda: String, categoriaId: String) {

        actualizarCategoriaSeleccionadaEnTextView()
        productosFiltrados.clear()

        // Normalizar la categoría para comparación
        val categoriaIdNormalizada = normalizarBusqueda(categoriaId)

        val productosPorCategoria = if (categoriaId == "todos") {
            productosDisponibles
        } else {
            productosDisponibles.filter {
                normalizarBusqueda(it.categoria) == categoriaIdNormalizada
            }
        }

        if (terminoBusqueda.isNotEmpty()) {
            val terminoBusquedaNormalizado = normalizarBusqueda(terminoBusqueda)
            productosFiltrados.addAll(productosPorCategoria.filter {
                normalizarBusqueda(it.titulo).contains(terminoBusquedaNormalizado) ||
                        normalizarBusqueda(it.descripcion).contains(terminoBusquedaNormalizado)
            })
            productosAdapter.actualizarProductos(productosFiltrados)
        } else {
            productosFiltrados.addAll(productosPorCategoria)
            productosAdapter.actualizarProductos(productosFiltrados)
        }
    }

    private fun normalizarBusqueda(texto: String?): String {
        return texto
            ?.lowercase()
            ?.replace("á", "a")
            ?.replace("é", "e")
            ?.replace("í", "i")
            ?.replace("ó", "o")
            ?.replace("ú", "u")
            ?.replace("ü", "u")
            ?.replace("ñ", "n")
            ?.trim()
            ?: ""
    }

    /**
     * Columns are as many 200 dp cells as fit, with at least 2. In landscape, 320 dp is first
     * subtracted for the side area: at density 2 on 2400 px, 1760 / 400 gives 4. A 1080 px
     * portrait screen at density 2.75 fits 1 cell and is raised to 2. A detached fragment gets 2.
     */
    private fun obtenerColumnasProductos(): Int {
        if (!isAdded) return 2
        val displayMetrics = resources.displayMetrics
        val density = displayMetrics.density
        val itemWidthDp = 200
        val itemWidthPx = (itemWidthDp * density).toInt()

        val availableWidth = if (esHorizontal()) {
            displayMetrics.widthPixels - (320 * density).toInt()
        } else {
            displayMetrics.widthPixels
        }

        val count = availableWidth / itemWidthPx
        return Math.max(2, count)
    }

    /**
     * Ignores a product whose previous add is still in flight. "Ilimitado" products skip stock
     * entirely; all others must win a stock transaction before they are merged into the order.
     */
    private fun agregarProductoSeleccionado(producto: Producto) {
        if (clickDisabledMap[producto.id] == true) return
        clickDisabledMap[producto.id] = true

        // A cantidad of 0 or less counts as one unit; the detail dialog passes the chosen amount.
        val cantidadAAgregar = if (producto.cantidad > 0) producto.cantidad else 1

        Log.d("AGREGAR_PRODUCTO", "Agregando ${cantidadAAgregar}x ${producto.titulo}")

        if (producto.panAsociadoNombre == "Ilimitado") {
            // Merging is by id: adding 3 to an entry already holding 2 leaves 5. A new entry is a
            // copy, so later quantity changes do not touch the catalog object.
            val seleccionado = productosSeleccionados.find { it.id == producto.id }
            if (seleccionado == null) {
                productosSeleccionados.add(producto.copy(cantidad = cantidadAAgregar))
            } else {
                seleccionado.cantidad += cantidadAAgregar
            }
            seleccionadosAdapter.notifyDataSetChanged()
            actualizarTotal()
            // On phones the sheet blinks to draw attention to the order; in landscape the panel is
            // already visible, so any blink is stopped.
            if (productosSeleccionados.isNotEmpty() && isAdded && view != null) {
                if (esHorizontal()) detenerParpadeoBottomSheet()
                else iniciarParpadeoBottomSheet(requireView().findViewById(R.id.bottomSheetLayout))
            }
            clickDisabledMap[producto.id] = false
            return
        }

        // With no pan id, or a pan named "No aplica", stock comes from the product's own node;
        // otherwise it comes from the linked pan.
        val esStockManual = producto.panAsociadoId.isEmpty() || producto.panAsociadoNombre == "No aplica"

        // The order changes only inside the callback, after the stock write has committed or
        // failed.
        restarStockProductoOInsumo(producto, esStockManual, cantidadAAgregar) { success ->
            if (success) {
                val seleccionado = productosSeleccionados.find { it.id == producto.id }
                if (seleccionado == null) {
                    productosSeleccionados.add(producto.copy(cantidad = cantidadAAgregar))
                } else {
                    seleccionado.cantidad += cantidadAAgregar
                }

                seleccionadosAdapter.notifyDataSetChanged()
                actualizarTotal()

                if (productosSeleccionados.isNotEmpty() && isAdded && view != null) {
                    if (esHorizontal()) detenerParpadeoBottomSheet()
                    else iniciarParpadeoBottomSheet(requireView().findViewById(R.id.bottomSheetLayout))
                }
            } else {
                Toast.makeText(context, "Stock insuficiente para $cantidadAAgregar unidad(es)", Toast.LENGTH_SHORT).show()
            }

            // The flag is cleared on both outcomes, so a failed add can be retried at once.
            clickDisabledMap[producto.id] = false
        }
    }

    /**
     * Moves the sheet up 10 px and back every 400 ms, reversing endlessly until
     * detenerParpadeoBottomSheet or an expand stops it; a second start while running does nothing.
     */
    private fun iniciarParpadeoBottomSheet(bottomSheet: View) {
        if (parpadeoAnim?.isRunning == true) return
        parpadeoAnim = ObjectAnimator.ofFloat(bottomSheet, "translationY", 0f, -10f, 0f).apply {
            duration = 400
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }.also { it.start() }
    }

    /**
     * Cancelling and nulling lets the next iniciarParpadeoBottomSheet build a fresh animator.
     */
    private fun detenerParpadeoBottomSheet() {
        parpadeoAnim?.cancel()
        parpadeoAnim = null
    }

    /**
     * Amount taken is cantidadPanPorUnidad × units: 2 per unit × 3 units takes 6. Manual stock
     * lives at productos/<id>/stock, pan stock at panes/<panAsociadoId>/stock. The callback gets
     * true only when the transaction committed without error.
     */
    private fun restarStockProductoOInsumo(
        producto: Producto,
        esStockManual: Boolean,
        cantidadAAgregar: Int,
        callback: (Boolean) -> Unit
    ) {
        val database = FirebaseDatabase.getInstance()
        val cantidadAPan = producto.cantidadPanPorUnidad * cantidadAAgregar

        if (esStockManual) {
            val stockRef = database
                .getReference("negocios")
                .child(negocioActual)
                .child("productos")
                .child(producto.id)
                .child("stock")
            stockRef.runTransaction(object : Transaction.Handler {
                override fun doTransaction(currentData: MutableData): Transaction.Result {
                    // A missing stock reads as 0, so any positive amount aborts. A product with
                    // cantidadPanPorUnidad 0 always commits and leaves the stock unchanged.
                    val stockActual = currentData.getValue(Int::class.java) ?: 0
                    if (stockActual < cantidadAPan) return Transaction.abort()
                    currentData.value = stockActual - cantidadAPan
                    return Transaction.success(currentData)
                }

                override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                    callback(error == null && committed)
                }
            })
        } else {
            if (producto.panAsociadoId.isNotEmpty()) {
                val stockRef = database
                    .getReference("negocios")
                    .child(negocioActual)
                    .child("panes")
                    .child(producto.panAsociadoId)
                    .child("stock")
                stockRef.runTransaction(object : Transaction.Handler {
                    override fun doTransaction(currentData: MutableData): Transaction.Result {
                        // An unknown value is left as is so Firebase can rerun with the server's.
                        if (currentData.value == null && cantidadAPan > 0) return Transaction.success(currentData)
                        // The check and the decrement run inside the transaction, so two devices
                        // cannot both take the last units.
                        val stockActual = currentData.getValue(Int::class.java) ?: 0
                        if (stockActual < cantidadAPan) return Transaction.abort()
                        currentData.value = stockActual - cantidadAPan
                        return Transaction.success(currentData)
                    }

                    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                        // Requiring a non-null final value makes a commit that ends with no stock
                        // value count as a failure.
                        callback(error == null && committed && currentData?.value != null)
                    }
                })
            } else {
                callback(false)
            }
        }
    }

    // Función para devolver stock a Firebase
    private fun devolverStockProductoOInsumo(producto: Producto) {
        if (producto.panAsociadoNombre == "Ilimitado") return

        val productoId = producto.id
        val esStockManual = producto.panAsociadoId.isEmpty() || producto.panAsociadoNombre == "No aplica"
        val cantidadAPan = producto.cantidadPanPorUnidad.coerceAtLeast(1)

        val database = FirebaseDatabase.getInstance()
        // The pan node is used only when the pan fields name a real pan, the same rule used when
        // the stock was taken. Every other case goes to the product's own stock node.
        val stockRef = if (!esStockManual) {
            database.getReference("negocios").child(negocioActual)
                .child("panes").child(producto.panAsociadoId).child("stock")
        } else {
            database.getReference("negocios").child(negocioActual)
                .child("productos").child(productoId).child("stock")
        }

        stockRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                // A missing stock counts as 0, so the node is created holding the returned amount.
                // The result of the transaction is not checked.
                val stockActual = currentData.getValue(Int::class.java) ?: 0
                currentData.value = stockActual + cantidadAPan
                return Transaction.success(currentData)
            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) { }
        })
    }

    /**
     * Orientation only, regardless of screen size; false once the fragment is detached.
     */
    private fun esHorizontal(): Boolean {
        return isAdded && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Shows the cached catalog at once and shows the spinner only when there is no cache. A single
     * read then replaces the list, saves it to the cache and rebuilds chips and filter, so later
     * catalog changes appear only on the next load. The selected-products listener starts as well.
     */
    private fun cargarProductos() {

        // Si hay caché → mostrar de inmediato
        val cache = obtenerProductosCacheados()
        if (cache.isNotEmpty()) {
            productosDisponibles.clear()
            productosDisponibles.addAll(cache)

            filtrarCategoriasConProductos()
            actualizarAdaptadorCategorias()
            filtrarProductos("", categoriaSeleccionada)
        } else {
            mostrarCargando()
        }

        productosRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                ocultarCargando()

                if (!snapshot.exists()) {
                    // Sin productos: avisar si no había nada y vaciar la lista
                    if (productosDisponibles.isEmpty()) {
                        mostrarDialogoSinDatos()
                    }
                    productosDisponibles.clear()
                    productosFiltrados.clear()
                    productosAdapter.actualizarProductos(productosFiltrados)

                    // ❗ Dejar caché vacío
                    guardarProductosCacheados(emptyList())
                    return
                }

                val listaProductos = mutableListOf<Producto>()
                for (productoSnapshot in snapshot.children) {
                    // Children that do not map to Producto are skipped; each kept product takes
                    // its id from the node key.
                    productoSnapshot.getValue(Producto::class.java)?.let {
                        it.id = productoSnapshot.key ?: ""
                        listaProductos.add(it)
                    }
                }

                productosDisponibles.clear()
                productosDisponibles.addAll(listaProductos)

                guardarProductosCacheados(listaProductos)

                filtrarCategoriasConProductos()
                actualizarAdaptadorCategorias()
                filtrarProductos("", categoriaSeleccionada)
            }

            override fun onCancelled(error: DatabaseError) {
                ocultarCargando()
                // When cached products are on screen, a failed read stays silent and the cached
                // list remains.
                if (productosDisponibles.isEmpty()) {
                    mostrarDialogoError("No se pudo cargar. Verifica tu conexión a internet.")
                }
            }
        })

        cargarProductosSeleccionadosDesdeFirebase()
    }

    /**
     * Stores the list as Gson JSON in its own preferences file. The read can answer after detach,
     * when context is null, and the save is then skipped.
     */
    private fun guardarProductosCacheados(productos: List<Producto>) {
        val context = context ?: return
        try {
            val prefs = context.getSharedPreferences(CACHE_PRODUCTOS_PREFS, Context.MODE_PRIVATE)
            val jsonString = Gson().toJson(productos)
            prefs.edit().putString(KEY_PRODUCTOS_CACHE, jsonString).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing or unreadable cache gives an empty list, which makes cargarProductos show the
     * spinner.
     */
    private fun obtenerProductosCacheados(): List<Producto> {
        val prefs = requireContext().getSharedPreferences(CACHE_PRODUCTOS_PREFS, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_PRODUCTOS_CACHE, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<Producto>>() {}.type
            Gson().fromJson<List<Producto>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Does nothing while the overlay is visible. Otherwise it starts transparent, becomes visible,
     * starts the Lottie animation and fades in over 200 ms.
     */
    private fun mostrarCargando() {
        if (cargandoOverlay.visibility == View.VISIBLE) return

        cargandoOverlay.alpha = 0f
        cargandoOverlay.visibility = View.VISIBLE
        lottieLoading.playAnimation()

        cargandoOverlay.animate().alpha(1f).setDuration(200).start()
    }

    /**
     * Fades out over 200 ms and only then hides the overlay and pauses the animation; a hidden
     * overlay is left alone.
     */
    private fun ocultarCargando() {
        if (cargandoOverlay.visibility != View.VISIBLE) return

        cargandoOverlay.animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction {
                cargandoOverlay.visibility = View.GONE
                lottieLoading.pauseAnimation()
            }
            .start()
    }

    private fun mostrarDialogoSinDatos() {
        // Admin here comes from the "session" preferences, not from the fragment arguments.
        val esAdmin = prefs.getBoolean("esAdmin", false)

        val dialog = CustomDialog(
            requireContext(),
            "Sin productos",
            "No hay productos disponibles en este momento.",
            {
                // Only admins are taken to the add-product screen when they accept.
                if (esAdmin) {
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.contenedorFragmento, AgregarProductoFragment())
                        .addToBackStack(null)
                        .commit()
                }
            }
        )

        // Buttons are adjusted in the show listener because the dialog's views can be found only
        // once it is shown: admins see "Agregar" and a cancel button, others only "Aceptar".
        dialog.setOnShowListener {
            val tvMensaje = dialog.findViewById<TextView>(R.id.dialogMessage)
            tvMensaje?.visibility = View.VISIBLE

            val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)

            if (esAdmin) {
                btnAccept?.text = "Agregar"
                btnCancel?.visibility = View.VISIBLE
            } else {
                btnAccept?.text = "Aceptar"
                btnCancel?.visibility = View.GONE
            }
        }

        dialog.show()
    }

    private fun mostrarDialogoError(mensaje: String) {
        AlertDialog.Builder(requireContext())
            .setTitle("Error")
            .setMessage(mensaje)
            .setPositiveButton("Aceptar", null)
            .show()
    }

    /**
     * Removes only that product's child; an empty id is skipped.
     */
    private fun eliminarProductoSeleccionadoDeFirebase(productoId: String) {
        if (productoId.isNotEmpty()) {
            seleccionadosRef.child(productoId).removeValue()
        }
    }

    /**
     * Keeps productosSeleccionados in step with the productos_seleccionados node. Every change
     * that holds products replaces the whole local list; a missing node leaves it, since the
     * local list holds stock this device has already taken. Each item's id comes from the stored
     * value itself; the child key is not copied into it.
     */
    private fun cargarProductosSeleccionadosDesdeFirebase() {
        seleccionadosListener = seleccionadosRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!snapshot.exists()) return
                productosSeleccionados.clear()
                for (productoSnapshot in snapshot.children) {
                    val producto = productoSnapshot.getValue(Producto::class.java)
                    producto?.let { productosSeleccionados.add(it) }
                }
                seleccionadosAdapter.notifyDataSetChanged()
                actualizarTotal()
            }
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(context, "Error cargando productos seleccionados", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The price and selection listeners are detached before the node is removed, so they do not
     * react to that removal. Any selection still open has its stock returned once per unit: 3
     * units with cantidadPanPorUnidad 2 make three calls, each returning 2. Every view
     * destruction, including a configuration change, ends the order this way.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter recycles the rows still on screen, which removes their stock
        // listeners.
        view?.findViewById<RecyclerView>(R.id.rvProductos)?.adapter = null
        preciosListener?.let { productosRef.removeEventListener(it) }
        preciosListener = null
        seleccionadosListener?.let { seleccionadosRef.removeEventListener(it) }
        seleccionadosListener = null
        if (productosSeleccionados.isNotEmpty()) {
            productosSeleccionados.forEach { producto ->
                repeat(producto.cantidad) {
                    devolverStockProductoOInsumo(producto)
                }
            }
            productosSeleccionados.clear()
            seleccionadosRef.removeValue()
        }
    }

    private fun mostrarAlertaStockBajo(productosAfectados: List<Producto>) {
        if (context == null || !isAdded) return

        val database = FirebaseDatabase.getInstance()

        database.reference
            .child("negocios")
            .child(negocioActual)
            .child("panes")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (!isAdded) return
                    val mensaje = productosAfectados.joinToString("\n") { producto ->
                        val stock = snapshot.child(producto.panAsociadoId).child("stock")
                            .getValue(Int::class.java) ?: 0
                        "${producto.titulo}: $stock"
                    }
                    AlertDialog.Builder(requireContext())
                        .setTitle("Stock bajo")
                        .setMessage(mensaje)
                        .setPositiveButton("Aceptar", null)
                        .show()
                }

                override fun onCancelled(error: DatabaseError) { }
            })
    }

}
