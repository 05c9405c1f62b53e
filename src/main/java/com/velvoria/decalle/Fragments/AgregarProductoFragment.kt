/*
 * Shows a form that creates a product, or edits one passed in, under negocios/<business>/productos
 * in Firebase Realtime Database, with an optional image uploaded to Firebase Storage. The business
 * key comes from the "session" preferences. onViewCreated reads the arguments once, then wires the
 * spinners, text watchers, preview card and barcode card, and fills the fields in edit mode. Stock
 * has three modes, held in esStockManual, panSeleccionado and the unlimited switch: copied from a
 * pan chosen in a live-updated spinner fed by the panes node, typed by hand under "No aplica", or
 * unlimited. Saving runs validarCampos, uploads a newly picked image behind a progress dialog, and
 * writes the whole product map. It then pops back in edit mode or clears the form in create mode.
 */
package com.velvoria.decalle.Fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Switch
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.velvoria.decalle.Modelos.Pan
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R
import com.velvoria.decalle.databinding.DialogUploadProgressBinding
import com.velvoria.decalle.databinding.FragmentAgregarProductoBinding

import java.text.NumberFormat
import java.util.Locale

/**
 * Create and edit share one screen. esEdicion decides the button label, whether an image is
 * required, whether resetearCampoStock keeps the stock text, and whether success pops the back
 * stack or clears the form.
 */
class AgregarProductoFragment : Fragment() {
    private var _binding: FragmentAgregarProductoBinding? = null
    /**
     * Non-null view of _binding. It throws once onDestroyView has set _binding to null, so the
     * asynchronous Firebase callbacks test _binding or isAdded before touching views.
     */
    private val binding get() = _binding!!
    private lateinit var prefs: SharedPreferences
    /**
     * True while stock is typed by hand, either from the "No aplica" spinner row or from a stored
     * manual product. It turns on the negative-value guard in configurarEditTextStock, and it is
     * saved as esStockManual unless the product is unlimited.
     */
    private var esStockManual: Boolean = false
    /**
     * Pan chosen in the stock spinner, or null for the two placeholder rows and for unlimited
     * mode. Its id and nombre are saved as the associated pan.
     */
    private var panSeleccionado: Pan? = null
    /**
     * Business key read from the "session" preferences; every database path on this screen is
     * built under negocios/<negocioActual>.
     */
    private lateinit var negocioActual: String
    private lateinit var switchIlimitado: Switch

    /**
     * The dialog and its binding are created together in showProgressDialog and dropped together
     * in hideProgressDialog. progressDialogBinding throws if it is read after a hide and before
     * the next show.
     */
    private var progressDialog: AlertDialog? = null
    private var _progressDialogBinding: DialogUploadProgressBinding? = null
    private val progressDialogBinding get() = _progressDialogBinding!!
    /**
     * Barcode handed in by newInstanceConCodigo. When non-empty it takes priority over the
     * existing product's barcode on save, and limpiarFormulario clears it so the next product
     * starts without one.
     */
    private var codigoBarrasRecibido: String? = null
    /**
     * Live source for the stock spinner. valueEventListener is kept so the same listener can be
     * detached before re-registering and in onDestroyView.
     */
    private lateinit var panesRef: DatabaseReference
    private var valueEventListener: ValueEventListener? = null

    /**
     * dbRef is the business node; databaseRef is its productos child, where products are written
     * and new ids are pushed.
     */
    private lateinit var dbRef: DatabaseReference
    private lateinit var databaseRef: DatabaseReference


    companion object {
        private const val ARG_PRODUCTO = "producto"
        private const val ARG_CODIGO_BARRAS = "codigo_barras"
        private const val ARG_MODO_EDITAR_CODIGO = "modo_editar_codigo"

        /**
         * Opens the form filled with producto, or in create mode when producto is null, because
         * esEdicion is derived from whether this argument is present.
         */
        fun newInstance(producto: Producto?): AgregarProductoFragment {
            val fragment = AgregarProductoFragment()
            val bundle = Bundle().apply {
                putSerializable(ARG_PRODUCTO, producto)
            }
            fragment.arguments = bundle
            return fragment
        }
        /**
         * Create mode with a scanned barcode: the barcode card shows it and it is saved as
         * codigoBarras.
         */
        fun newInstanceConCodigo(codigoBarras: String): AgregarProductoFragment {
            val fragment = AgregarProductoFragment()
            val bundle = Bundle().apply {
                putString(ARG_CODIGO_BARRAS, codigoBarras)
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Edit mode for an existing product, with the save button reading "Agregar código y
         * guardar". No barcode argument is set here, so on save codigoFinal takes the product's
         * stored barcode.
         */
        fun newInstanceParaAgregarCodigo(producto: Producto): AgregarProductoFragment {
            val fragment = AgregarProductoFragment()
            val bundle = Bundle().apply {
                putSerializable(ARG_PRODUCTO, producto)
                putBoolean(ARG_MODO_EDITAR_CODIGO, true)
            }
            fragment.arguments = bundle
            return fragment
        }

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAgregarProductoBinding.inflate(inflater, container, false)

        // A missing key yields an empty string, which both lifecycle methods treat as no business
        // selected.
        prefs = requireContext().getSharedPreferences("session", Context.MODE_PRIVATE)
        negocioActual = prefs.getString("negocioActual", "") ?: ""
        // The references are built before the emptiness check, so they exist even when the screen
        // stops early.
        dbRef = FirebaseDatabase.getInstance().reference
            .child("negocios")
            .child(negocioActual)
        databaseRef = dbRef.child("productos")
        panesRef = dbRef.child("panes")

        if (negocioActual.isEmpty()) {
            Toast.makeText(
                requireContext(),
                "No hay negocio seleccionado",
                Toast.LENGTH_SHORT
            ).show()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no business, onViewCreated returns before wiring any listener or filling any field,
        // so the form stays inert.
        if (negocioActual.isEmpty()) {
            Toast.makeText(
                requireContext(),
                "No hay negocio seleccionado",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // 1) Recuperar argumentos UNA SOLA VEZ
        productoExistente = arguments?.getSerializable(ARG_PRODUCTO) as? Producto
        // The barcode argument is only set by newInstanceConCodigo; the other factories leave it
        // null.
        codigoBarrasRecibido = arguments?.getString(ARG_CODIGO_BARRAS)
        esEdicionParaAgregarCodigo = arguments?.getBoolean(ARG_MODO_EDITAR_CODIGO) ?: false

        // esEdicion must be set before the configurar calls below, because the category spinner,
        // the pan spinner preselection and the preview image all read it.
        esEdicion = (productoExistente != null)

        // 2) Configurar UI básica (spinners, botones, preview, validaciones)
        configurarSpinnerPanes()
        // The pan spinner call above only registers the Firebase listener; the spinner itself is
        // filled later and asynchronously, in onDataChange.
        configurarSpinnerCategorias()
        configurarBotones()
        // Three watchers end up on etStock: the negative guard here, the preview updater in
        // configurarPreview and the highlight reset in configurarValidacionesVisuales. Every
        // setText on etStock runs all of them.
        configurarEditTextStock()
        configurarPreview()
        mostrarCodigoBarrasSiExiste()
        configurarValidacionesVisuales()

        // 3) Ajustar textos, cargar datos si es edición
        if (esEdicion) {
            binding.btnGuardar.text = if (esEdicionParaAgregarCodigo) {
                "Agregar código y guardar"
            } else {
                "Actualizar producto"
            }
            // This sets switchIlimitado before its change listener exists, so loading an unlimited
            // product does not run the listener's reset of the pan spinner and stock fields.
            cargarDatosProducto(productoExistente!!)
        } else {
            binding.btnGuardar.text = "Guardar producto"
        }

        // 4) Configurar listener de ilimitado DESPUÉS de tenerlo todo listo
        binding.switchIlimitado.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Modo ilimitado
                esStockManual = false
                // Turning unlimited on drops any pan and manual choice and empties the stock text.
                // The preview watcher then sees the switch already checked and shows "Stock
                // ilimitado".
                panSeleccionado = null
                binding.spinnerTipoPan.setSelection(0)
                binding.spinnerTipoPan.isEnabled = false

                binding.etCantidadPanPorUnidad.setText("")
                binding.etCantidadPanPorUnidad.isEnabled = false

                binding.etStock.setText("")
                binding.etStock.isEnabled = false
                binding.etStock.hint = "Stock ilimitado"

            } else {
                // Modo stock limitado
                esStockManual = false
                // Turning it off returns the spinner to "Seleccione un stock" with no pan. The
                // stock text stays empty until a pan is chosen or a value is typed, so
                // validarCampos fails the stock card until then.
                panSeleccionado = null

                binding.spinnerTipoPan.isEnabled = true
                binding.spinnerTipoPan.setSelection(0)

                binding.etCantidadPanPorUnidad.isEnabled = true

                binding.etStock.isEnabled = true
                binding.etStock.hint = "Ingrese stock o seleccione uno"
            }
        }
    }



    /**
     * Image picked in this session. Null means no new upload: edits keep the stored URL, and new
     * products are rejected on save.
     */
    private var imagenUri: Uri? = null
    private var esEdicion: Boolean = false
    private var esEdicionParaAgregarCodigo: Boolean = false
    private var productoExistente: Producto? = null
    private val listaPanes = mutableListOf<Pan>()
    /**
     * While true, the pan spinner's onItemSelected ignores events. It is cleared at the end of
     * onDataChange and never set back to true here.
     */
    private var inicializandoSpinner = true
    /**
     * Order matters. Spinner positions are indices into this list, position 0 fails validarCampos,
     * and stored categories are matched back to an entry by their normalized text.
     */
    private val categorias = listOf(
        "No definido",         // índice 0 — obligatorio
        "Sandwichs",
        "Completos",
        "As",
        "Hamburguesas",
        "Bebidas",
        "Energeticas",
        "Picoteos",
        "Agregados",
        "Snack y Dulces",
        "Papas Fritas",
        "Promociones",
        "Pollos",
        "Entradas",
        "Ensaladas",
        "Sopas",
        "Sushi",
        "Pizza",
        "Carnes",
        "Pescados y Mariscos",
        "Pastas",
        "Parrilladas",
        "Vegano",
        "Men\u00fa del Dia",
        "Pasteler\u00eda",
        "Postres",
        "Helados",
        "Cervezas",
        "Vinos",
        "C\u00f3cteles",
        "Licores",
        "Caf\u00e9 Caliente",
        "T\u00e9 e Infusiones",
        "Chocolate Caliente",
        "Frapp\u00e9s y Smoothies",
        "Jugos Naturales",
        "Limonadas",
        "Muffins y Galletas",
        "Croissants",
        "Otros"
    )


    /**
     * Shows the barcode card only for a non-empty scanned code, and wires the copy button to put
     * that code on the clipboard as plain text.
     */
    private fun mostrarCodigoBarrasSiExiste() {
        // Si llegó un código del escáner, mostramos la card
        if (!codigoBarrasRecibido.isNullOrEmpty()) {
            binding.cvCodigoBarras.visibility = View.VISIBLE
            binding.tvCodigoBarras.text = "Código de barras: $codigoBarrasRecibido"

            binding.btnCopiarCodigo.setOnClickListener {
                val clipboard = requireContext().getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager
                val clip = ClipData.newPlainText("Código de barras", codigoBarrasRecibido)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(requireContext(), "Código copiado", Toast.LENGTH_SHORT).show()
            }
        } else {
            // No hay código
            binding.cvCodigoBarras.visibility = View.GONE
        }
    }


    /**
     * Normalizes text for category comparison and storage. It trims, lowercases, then maps the
     * lowercase accented vowels, ü and ñ to plain letters; because lowercasing runs first,
     * uppercase accented letters are covered too. For example, " Pastelería " becomes
     * "pasteleria".
     */
    private fun sinTildes(texto: String): String {
        return texto
            .trim()
            .lowercase()
            .replace("\u00E1", "a") // á
            .replace("\u00E9", "e") // é
            .replace("\u00ED", "i") // í
            .replace("\u00F3", "o") // ó
            .replace("\u00FA", "u") // ú
            .replace("\u00FC", "u") // ü
            .replace("\u00F1", "n") // ñ
    }

    /**
     * Fills the category spinner. In edit mode it selects the entry whose normalized text equals
     * the normalized stored category; a stored "pasteleria" matches "Pastelería" at index 24. With
     * no match the spinner stays at position 0, and both sides are logged for comparison.
     */
    private fun configurarSpinnerCategorias() {
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            categorias
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerCategoria.adapter = adapter

        // Si estamos en modo edición y el producto tiene categoría, precargarla
        if (esEdicion && !productoExistente?.categoria.isNullOrEmpty()) {

            val categoriaDB = productoExistente?.categoria?.let { sinTildes(it) }

            val index = categorias.indexOfFirst { sinTildes(it) == categoriaDB }

            if (index >= 0) {
                binding.spinnerCategoria.setSelection(index)
                Log.d("CategoriaDebug", "\u2705 Categor\u00eda encontrada: ${categorias[index]}")
            } else {
                Log.e("CategoriaDebug", "\u274c No se encontr\u00f3 categor\u00eda: '$categoriaDB'")
                Log.e(
                    "CategoriaDebug",
                    "Categor\u00edas normalizadas: ${
                        categorias.map { sinTildes(it) }
                    }"
                )
            }
        }
    }

    /**
     * Builds a fresh non-cancelable dialog and binding on each save, dims the screen behind it and
     * loops the check animation while the upload runs. updateProgress later switches the bar from
     * indeterminate to a percentage.
     */
    private fun showProgressDialog() {
        _progressDialogBinding = DialogUploadProgressBinding.inflate(LayoutInflater.from(requireContext()))

        progressDialog = AlertDialog.Builder(requireContext(), R.style.BlurDialogTheme)
            .setView(progressDialogBinding.root)
            .setCancelable(false)
            .create()

        progressDialog?.window?.setDimAmount(0.6f)
        progressDialog?.show()

        // 👇 Reproduce el Lottie de la paloma
        progressDialogBinding.lottieAnimationView.apply {
            setAnimation(R.raw.animationcheck)
            playAnimation()
            loop(true)
        }
    }

    /**
     * Needs the dialog from showProgressDialog to still exist, since it reads
     * progressDialogBinding. It replays the check animation once. When the update listener sees
     * the fraction reach 1, it dismisses the dialog and either leaves the screen (edit mode) or
     * clears the form for another product (create mode).
     */
    private fun mostrarExitoYContinuar() {

        val lottie = progressDialogBinding.lottieAnimationView

        lottie.setAnimation(R.raw.animationcheck)
        lottie.loop(false)
        lottie.playAnimation()

        progressDialogBinding.tvProgressText.text = "¡Guardado con éxito!"

        progressDialogBinding.lottieAnimationView.addAnimatorUpdateListener { animation ->
            if (animation.animatedFraction == 1f) {

                progressDialog?.dismiss()

                if (esEdicion) {
                    parentFragmentManager.popBackStack()
                } else {
                    limpiarFormulario()
                }
            }
        }
    }
    /**
     * Resets the form for the next product after a create. Setting the switch to false runs its
     * listener only if it was on, which re-enables the pan and stock controls. imagenUri returns
     * to null, so the next save again requires a new image.
     */
    private fun limpiarFormulario() {

        binding.etTitulo.text.clear()
        binding.etDescripcion.text.clear()
        binding.etPrecio.text.clear()
        binding.etStock.text.clear()

        binding.etCantidadPanPorUnidad.apply {
            setText("")
            clearFocus()
            isCursorVisible = false
        }

        binding.switchIlimitado.isChecked = false
        binding.spinnerTipoPan.setSelection(0)
        binding.spinnerCategoria.setSelection(0)

        binding.ivProducto.setImageResource(R.drawable.ic_imagen_chat)

        imagenUri = null
        codigoBarrasRecibido = null

        binding.etTitulo.requestFocus()
    }

    /**
     * Example: 25 gives a determinate bar at 25 and the text "Subiendo... 25%".
     */
    private fun updateProgress(progress: Int) {
        progressDialogBinding.progressBar.isIndeterminate = false
        progressDialogBinding.progressBar.progress = progress
        progressDialogBinding.tvProgressText.text = "Subiendo... $progress%"
    }

    /**
     * Every access here tolerates null, so it can run when no dialog exists, as it does on each
     * failure path and in onDestroyView.
     */
    private fun hideProgressDialog() {
        progressDialog?.dismiss()
        _progressDialogBinding = null
        progressDialog = null // ensure fresh instance next time
    }

    /**
     * Copies a stored product into the form. Price is formatted with Chilean grouping, so 2500.0
     * shows as "2.500", which guardarProducto turns back into 2500 by removing dots and commas. A
     * null cantidadPanPorUnidad shows as 1.
     */
    private fun cargarDatosProducto(producto: Producto) {
        binding.etTitulo.setText(producto.titulo)
        binding.etDescripcion.setText(producto.descripcion)
        val nf = NumberFormat.getNumberInstance(Locale("es", "CL"))
        binding.etPrecio.setText(nf.format(producto.precio))
        binding.etStock.setText(producto.stock.toString())
        binding.etCantidadPanPorUnidad.setText(producto.cantidadPanPorUnidad?.toString() ?: "1")
        binding.switchIlimitado.isChecked = producto.esStockIlimitado


        // Cargar imagen con Glide
        Glide.with(this)
            .load(producto.imagenUrl)
            .into(binding.ivProducto)

        // No new image yet, so a save without picking one reuses producto.imagenUrl.
        imagenUri = null

        // Preseleccionar categoría si existe
        if (!producto.categoria.isNullOrEmpty()) {
            // This runs after configurarSpinnerCategorias and compares without removing accents;
            // when it finds nothing, the selection made there stays.
            val categoriaBuscada = producto.categoria!!.lowercase().trim()
            val index = categorias.indexOfFirst { it.lowercase().trim() == categoriaBuscada  }
            if (index >= 0) {
                binding.spinnerCategoria.setSelection(index)
            }
        }

        // Si es ilimitado, desactivar controles relacionados
        if (producto.esStockIlimitado) {
            // Unlimited products also lose focusability on the stock field; the else branch
            // restores it.
            binding.spinnerTipoPan.isEnabled = false
            binding.etCantidadPanPorUnidad.isEnabled = false

            binding.etStock.setText("")
            binding.etStock.isEnabled = false
            binding.etStock.isFocusable = false
            binding.etStock.isFocusableInTouchMode = false
            binding.etStock.hint = "Stock ilimitado"
        } else {
            binding.spinnerTipoPan.isEnabled = true
            binding.etCantidadPanPorUnidad.isEnabled = true

            binding.etStock.isEnabled = true
            binding.etStock.isFocusable = true
            binding.etStock.isFocusableInTouchMode = true
            binding.etStock.hint = "Ingrese stock o seleccione uno"
        }
    }

    /**
     * Registers a persistent listener on the panes node. onDataChange runs once with the current
     * data and again on every change, until onDestroyView detaches it. Any earlier listener is
     * removed first, so repeated calls do not stack.
     */
    private fun configurarSpinnerPanes() {
        valueEventListener?.let { panesRef.removeEventListener(it) }

        valueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The callback can arrive while the fragment is detached; requireContext and
                // binding would throw then.
                if (!isAdded || context == null) return

                listaPanes.clear()
                // Two placeholder rows always occupy positions 0 and 1, so real panes start at 2
                // and spinner positions equal listaPanes indices. onItemSelected relies on this.
                listaPanes.add(Pan("", "Seleccione un stock", 0))
                listaPanes.add(Pan("", "No aplica", 0))

                for (item in snapshot.children) {
                    // Children that do not map to Pan are skipped.
                    item.getValue(Pan::class.java)?.let { listaPanes.add(it) }
                }

                val adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_spinner_item,
                    listaPanes.map { it.nombre }
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding.spinnerTipoPan.adapter = adapter

                // This preselection reruns on every data change with a new adapter, so in edit
                // mode a live update to panes re-applies the stored product's pan choice.
                val producto = productoExistente
                if (esEdicion && producto != null) {

                    when {

                        // 🔹 Caso 1: Stock ilimitado
                        producto.esStockIlimitado -> {

                            // Queremos que quede visualmente en "Seleccione un stock"
                            binding.spinnerTipoPan.setSelection(0, false)

                            // Seguridad: desactivar spinner para que no se le pueda tocar
                            binding.spinnerTipoPan.isEnabled = false
                        }

                        // 🔹 Caso 2: Stock normal por pan
                        !producto.esStockManual -> {
                            // The pan is matched by trimmed, lowercased name, not by id. With no
                            // match the spinner stays at 0 and no pan is selected.
                            val indexPan = listaPanes.indexOfFirst {
                                it.nombre.trim().lowercase() ==
                                        producto.panAsociadoNombre?.trim()?.lowercase()
                            }

                            if (indexPan >= 0) {
                                binding.spinnerTipoPan.setSelection(indexPan, false)
                                panSeleccionado = listaPanes[indexPan]
                                // Copies that pan's current stock into the field, so an edited
                                // product's stock follows the pan's stored value rather than the
                                // product's own.
                                actualizarStockAutomatico(panSeleccionado!!)
                            }
                        }

                        // 🔹 Caso 3: Stock manual
                        else -> {
                            // 👉 En tu lista: 0 = "Seleccione un stock", 1 = "No aplica"
                            binding.spinnerTipoPan.setSelection(1, false)

                            // Manual products get an editable field holding their stored stock,
                            // and the flag that enables the negative guard.
                            esStockManual = true
                            binding.etStock.isEnabled = true
                            binding.etStock.hint = "Stock manual"
                            binding.etStock.setText(producto.stock.toString())
                        }
                    }
                }

                // Attached after the preselection above, and replaced on each data change along
                // with the adapter.
                binding.spinnerTipoPan.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {

                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Ignores selections while initializing or while detached.
                            if (!isAdded || inicializandoSpinner) return

                            when (position) {
                                // "Seleccione un stock" locks the stock field and drops the pan;
                                // esStockManual keeps its previous value here.
                                0 -> {
                                    // "Seleccione un stock"
                                    resetearCampoStock("Seleccione un stock primero", editable = false)
                                    panSeleccionado = null
                                }
                                // "No aplica" means manual entry. Focusability is restored
                                // explicitly because cargarDatosProducto turns it off for
                                // unlimited products.
                                1 -> {
                                    // "No aplica" => stock manual
                                    resetearCampoStock("Ingrese stock manual", editable = true)
                                    binding.etStock.isFocusable = true
                                    binding.etStock.isFocusableInTouchMode = true
                                    panSeleccionado = null
                                    esStockManual = true
                                }
                                else -> {
                                    // Real pan rows: the spinner position indexes listaPanes
                                    // directly, and the field is filled and locked with that pan's
                                    // stock.
                                    panSeleccionado = listaPanes[position]
                                    esStockManual = false
                                    actualizarStockAutomatico(panSeleccionado!!)
                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            panSeleccionado = null
                        }
                    }

                // Cleared only after this data pass has set the adapter and any preselection.
                inicializandoSpinner = false
            }

            // A failed or refused read only shows a toast; the spinner keeps whatever adapter it
            // had.
            override fun onCancelled(error: DatabaseError) {
                if (isAdded) {
                    Toast.makeText(
                        requireContext(),
                        "Error al cargar stock: ${error.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Uses the listener just assigned, the same instance later removed in onDestroyView.
        panesRef.addValueEventListener(valueEventListener!!)
    }


    // Actualiza el stock automáticamente según el pan seleccionado
    private fun actualizarStockAutomatico(pan: Pan) {
        // Example: a pan with stock 40 puts "40" in the locked field, which validarCampos accepts
        // and guardarProducto saves as 40.
        binding.etStock.isEnabled = false
        binding.etStock.hint = "Stock automático"
        binding.etStock.setText(pan.stock.toString())
        Log.d("Stock", "Stock cargado: ${pan.stock} para el pan: ${pan.nombre}")
    }
    // Resetea el campo de stock para stock manual o mensajes
    private fun resetearCampoStock(hint: String, editable: Boolean) {
        // In edit mode the stock text is kept, so a loaded value survives switching rows; in
        // create mode it is emptied.
        binding.etStock.isEnabled = editable
        if (!esEdicion) {
            binding.etStock.setText("")
        }
        binding.etStock.hint = hint
    }
    // Valida que el stock no sea negativo al editar manualmente
    private fun configurarEditTextStock() {
        // Acts only in manual mode. "-3" is rewritten to "0", while text that is not an integer
        // parses as 0 and is left alone. The setText re-enters this watcher with "0", which ends
        // the loop.
        binding.etStock.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (esStockManual && s.toString().isNotEmpty()) {
                    val stockIngresado = s.toString().toIntOrNull() ?: 0
                    if (stockIngresado < 0) {
                        binding.etStock.setText("0")
                    }
                }
            }
        })
    }
    // Configura los botones de imagen y guardar
    private fun configurarBotones() {
        binding.btnSeleccionarImagen.setOnClickListener {
            seleccionarImagen()
        }

        // Saving is ignored once the fragment is detached.
        binding.btnGuardar.setOnClickListener {
            if (isAdded) {
                guardarProducto()
            }
        }

    }
    /**
     * Opens the system picker for any image type; the result returns to onActivityResult under
     * request code 1001.
     */
    private fun seleccionarImagen() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, 1001)
    }
    /**
     * Only an OK result for 1001 replaces imagenUri. The preview block below runs for any result
     * while an image is held, so a cancelled pick keeps showing the previous image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && isAdded) {
            imagenUri = data?.data
            binding.ivProducto.setImageURI(imagenUri)
        }
        // 🔹 Actualiza también el preview
        imagenUri?.let { uri ->
            binding.previewProducto?.let { preview ->
                Glide.with(this)
                    .load(uri)
                    .into(preview.imgProducto)
                preview.root.visibility = View.VISIBLE
            }
        }
    }

    // Configura la preview del producto
    private fun configurarPreview() {
        // Obtener referencias al layout generado por ViewBinding
        val preview = binding.previewProducto
        // previewProducto is a nullable binding field, so when it is absent no preview watcher is
        // attached at all.
        if (preview != null) {
            // hacer visible la tarjeta si quieres que quede siempre a la vista:
            preview.root.visibility = View.VISIBLE
            // Listener para el campo de título
            binding.etTitulo.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Empty titles fall back to a placeholder name on the card.
                    preview.txtTituloProducto.text = if (!s.isNullOrEmpty()) s.toString() else "Nombre del producto"
                }
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // Listener para el campo de precio
            binding.etPrecio.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val txt = s.toString()
                    // Shows the raw text, so "2.500" appears as "Precio: $2.500".
                    preview.txtPrecioProducto.text = if (txt.isEmpty()) "Precio: $0" else "Precio: $$txt"
                }
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // Listener dinámico para el stock (todo en una vista vertical)
            binding.etStock.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val valor = s.toString().toIntOrNull()
                    // Unlimited wins over any number. 5 or less, including 0 and negatives, turns
                    // red; larger numbers use the primary color; empty or non-numeric text shows
                    // just "Stock". Toggling the switch refreshes this only through the etStock
                    // text change that the toggle causes.
                    if (binding.switchIlimitado.isChecked) {
                        preview.tvStockVertical.text = "Stock ilimitado"
                        preview.tvStockVertical.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                    } else if (valor != null && valor <= 5) {
                        preview.tvStockVertical.text = "Stock: $valor"
                        preview.tvStockVertical.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark))
                    } else if (valor != null) {
                        preview.tvStockVertical.text = "Stock: $valor"
                        preview.tvStockVertical.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                    } else {
                        preview.tvStockVertical.text = "Stock"
                        preview.tvStockVertical.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                    }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // Si es edición, setea la imagen actual
            if (esEdicion && productoExistente?.imagenUrl != null) {
                // In edit mode the card starts with the stored image, until a picked image
                // replaces it in onActivityResult.
                Glide.with(this)
                    .load(productoExistente!!.imagenUrl)
                    .into(preview.imgProducto)
            }
        }
    }

    // Quita el resaltado de error de la tarjeta
    private fun limpiarTarjeta(card: com.google.android.material.card.MaterialCardView?) {
        // Restores the card look that marcarError changes: no stroke and a resting elevation of 4.
        card?.apply {
            strokeWidth = 0
            cardElevation = 4f
        }
    }
    /**
     * Any edit of a field clears its red highlight right away. The category error on tilCategoria
     * is not cleared here; it waits for the next validarCampos.
     */
    private fun configurarValidacionesVisuales() {

        binding.etTitulo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                limpiarTarjeta(binding.cardTitulo)
            }
        })

        binding.etPrecio.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                limpiarTarjeta(binding.cardPrecio)
            }
        })

        binding.etDescripcion.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                limpiarTarjeta(binding.cardDescripcion)
            }
        })

        binding.etStock.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                limpiarTarjeta(binding.cardStock)
            }
        })
    }
    /**
     * A red stroke of width 4 and an elevation of 12 mark a failed field; the fragment argument
     * only supplies the context for the color.
     */
    private fun marcarError(fragment: AgregarProductoFragment, card: com.google.android.material.card.MaterialCardView?) {
        card?.apply {
            strokeWidth = 4
            setStrokeColor(ContextCompat.getColor(fragment.requireContext(), android.R.color.holo_red_dark))
            cardElevation = 12f
        }
    }
    private fun limpiarError(card: com.google.android.material.card.MaterialCardView?) {
        card?.apply {
            strokeWidth = 0
            cardElevation = 4f
        }
    }
    /**
     * Checks every field without stopping at the first failure, so all bad cards are marked in one
     * pass. Stock only has to be non-empty when the switch is off; whether it is a non-negative
     * integer is checked later in guardarProducto.
     */
    private fun validarCampos(): Boolean {

        var valido = true

        // ======================
        // TITULO
        // ======================
        if (binding.etTitulo.text.toString().trim().isEmpty()) {
            marcarError(this, binding.cardTitulo)
            valido = false
        } else {
            limpiarError(binding.cardTitulo)
        }

        // ======================
        // PRECIO
        // ======================
        if (binding.etPrecio.text.toString().trim().isEmpty()) {
            marcarError(this, binding.cardPrecio)
            valido = false
        } else {
            limpiarError(binding.cardPrecio)
        }

        // ======================
        // DESCRIPCION
        // ======================
        if (binding.etDescripcion.text.toString().trim().isEmpty()) {
            marcarError(this, binding.cardDescripcion)
            valido = false
        } else {
            limpiarError(binding.cardDescripcion)
        }

        // ======================
        // CATEGORIA
        // ======================
        if (binding.spinnerCategoria.selectedItemPosition == 0) {
            binding.tilCategoria.error = "Seleccione una categoría"
            valido = false
        } else {
            binding.tilCategoria.error = null
        }

        // ======================
        // STOCK
        // ======================
        if (!binding.switchIlimitado.isChecked) {

            val stockTexto = binding.etStock.text.toString().trim()

            if (stockTexto.isEmpty()) {
                marcarError(this, binding.cardStock)
                valido = false
            } else {
                limpiarError(binding.cardStock)
            }

        } else {
            limpiarError(binding.cardStock)
        }

        return valido
    }

    // Guarda el producto en Firebase y sube la imagen si hay una nueva
    private fun guardarProducto() {

        // Field validation comes first, so its red marks appear before any of the checks below
        // run.
        if (!validarCampos()) {
            Toast.makeText(requireContext(), "Revisa los campos marcados en rojo", Toast.LENGTH_SHORT).show()
            return
        }

        val titulo = binding.etTitulo.text.toString().trim()
        val descripcion = binding.etDescripcion.text.toString().trim()
        val precioTexto = binding.etPrecio.text.toString()
            .trim()
            .replace(".", "")
            .replace(",", "")
        val stockTexto = binding.etStock.text.toString().trim()

        // A new product also needs a picked image. This check marks no card; it only shows a
        // toast.
        if (titulo.isEmpty() || descripcion.isEmpty() ||
            precioTexto.isEmpty() ||
            (!esEdicion && imagenUri == null)
        ) {
            Toast.makeText(requireContext(), "Completa todos los campos", Toast.LENGTH_SHORT).show()
            return
        }

        // Example: "2.500" was stripped to "2500" above and parses as 2500.0.
        val precio = precioTexto.toDoubleOrNull()
        if (precio == null) {
            Toast.makeText(requireContext(), "Precio inválido", Toast.LENGTH_SHORT).show()
            return
        }

        // Unlimited stores 0. Otherwise, text that does not parse, such as "abc", becomes -1 so
        // the check below rejects it.
        val stock = if (binding.switchIlimitado.isChecked) {
            0
        } else {
            stockTexto.toIntOrNull() ?: -1
        }

        if (!binding.switchIlimitado.isChecked && stock < 0) {
            Toast.makeText(requireContext(), "El stock debe ser un número válido", Toast.LENGTH_SHORT).show()
            return
        }

        // The dialog appears before the id is chosen and any upload starts; every failure path
        // below hides it again.
        showProgressDialog()

        // Editing keeps the product id, while creating takes a new push key, so the image path and
        // the database node share the same id.
        val productoId = productoExistente?.id ?: databaseRef.push().key!!
        // The image path is keyed by product id, so a new image on edit replaces the file at the
        // same path.
        val imagenRuta = "productos/$productoId.jpg"
        val storageRef = FirebaseStorage.getInstance().reference.child(imagenRuta)

        if (imagenUri != null) {

            val uploadTask = storageRef.putFile(imagenUri!!)

            uploadTask.addOnProgressListener { taskSnapshot ->
                if (_progressDialogBinding == null) return@addOnProgressListener
                // Example: 512000 of 2048000 bytes gives 25. With a totalByteCount of 0 the
                // division yields NaN, which toInt turns into 0.
                val progress =
                    (100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount).toInt()
                updateProgress(progress)
            }

            uploadTask.addOnSuccessListener {
                // The download URL is a second asynchronous call. Each step stops if the view is
                // gone, because guardarDatosProducto reads binding.
                if (_binding == null) return@addOnSuccessListener
                storageRef.downloadUrl.addOnSuccessListener { uri ->
                    if (_binding == null) return@addOnSuccessListener
                    guardarDatosProducto(
                        productoId,
                        titulo,
                        descripcion,
                        precio,
                        stock,
                        uri.toString()
                    )
                }.addOnFailureListener {
                    hideProgressDialog()
                    if (!isAdded) return@addOnFailureListener
                    Toast.makeText(requireContext(), "Error al subir imagen", Toast.LENGTH_SHORT).show()
                }
            }.addOnFailureListener {
                hideProgressDialog()
                if (!isAdded) return@addOnFailureListener
                Toast.makeText(requireContext(), "Error al subir imagen", Toast.LENGTH_SHORT).show()
            }

        } else {

            // No new image: the stored URL is kept, or an empty string if the product has none.
            val imagenFinal = productoExistente?.imagenUrl ?: ""

            guardarDatosProducto(
                productoId,
                titulo,
                descripcion,
                precio,
                stock,
                imagenFinal
            )
        }
    }





    // Guarda los datos del producto en la base de datos
    private fun guardarDatosProducto(
        productoId: String,
        titulo: String,
        descripcion: String,
        precio: Double,
        stock: Int,
        imagenUrlFinal: String
    ) {
        // Saved categories are lowercase and without accents, as the catalogue and the bar split
        // key them ("cafe caliente"); preselection compares through the same sinTildes.
        val categoria = sinTildes(binding.spinnerCategoria.selectedItem.toString())

        // A scanned non-empty code wins, then the stored product's code; with neither,
        // codigoBarras is saved as null.
        val codigoFinal = codigoBarrasRecibido?.takeIf { it.isNotEmpty() } ?: productoExistente?.codigoBarras

        // When unlimited, the pan fields are forced to an empty id and the name "Ilimitado", and
        // esStockManual to false, whatever the spinner state. cantidadPanPorUnidad falls back to 1
        // for empty or non-numeric text.
        val producto = hashMapOf(
            "id" to productoId,
            "titulo" to titulo,
            "descripcion" to descripcion,
            "precio" to precio,
            "stock" to stock,
            "imagenUrl" to imagenUrlFinal,
            "esStockManual" to if (binding.switchIlimitado.isChecked) false else esStockManual,
            "panAsociadoId" to if (binding.switchIlimitado.isChecked) "" else panSeleccionado?.id ?: "",
            "panAsociadoNombre" to if (binding.switchIlimitado.isChecked) "Ilimitado" else panSeleccionado?.nombre ?: "",
            "cantidadPanPorUnidad" to (binding.etCantidadPanPorUnidad.text.toString().toIntOrNull() ?: 1),
            "esStockIlimitado" to binding.switchIlimitado.isChecked,
            "categoria" to categoria,
            "codigoBarras" to codigoFinal
        )

        // setValue replaces the whole productos/<id> node, so stored children not listed in this
        // map are not kept. Success starts the closing animation; failure hides the dialog.
        databaseRef.child(productoId).setValue(producto)
            .addOnSuccessListener {
                mostrarExitoYContinuar()

                Toast.makeText(
                    requireContext(),
                    if (esEdicion) "Producto actualizado" else "Producto guardado",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .addOnFailureListener {
                hideProgressDialog()
                Toast.makeText(requireContext(), "Error al guardar producto", Toast.LENGTH_SHORT).show()
            }
    }
    /**
     * Order matters. The Firebase listener is detached first so no callback fills a dead view. The
     * switch is reset while binding is still set, because its change listener reads binding. Then
     * binding is dropped and any progress dialog is dismissed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        valueEventListener?.let { panesRef.removeEventListener(it) }
        binding.spinnerTipoPan.onItemSelectedListener = null
        binding.switchIlimitado.isChecked = false
        _binding = null // Limpiar binding
        hideProgressDialog()
    }
}
