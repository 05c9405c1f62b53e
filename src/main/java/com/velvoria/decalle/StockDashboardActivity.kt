/*
 * Shows the stock of one business, stored in Firebase Realtime Database under negocios/<business
 * id>, split into products that keep their own stock and shared "panes" stock that several
 * products draw from. Each entry is counted and labelled as out of stock, low stock or normal
 * stock, using a low-stock limit that is read from the database before the first load.
 * Long-clicking a row opens a dialog that adds units with a server-side increment. A second dialog
 * saves a new limit, and both actions reload the lists. Each load reads the panes node first and
 * then the productos node, so associated products can be resolved to their shared entry.
 */
package com.velvoria.decalle

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import android.content.SharedPreferences
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Adapters.StockDashboardAdapter
import com.velvoria.decalle.Adapters.StockItem
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Modelos.Producto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The business id must be saved under "negocioActual" in the "session" preferences; without it the
 * activity closes in onCreate before any view or reference is set up.
 */
class StockDashboardActivity : AppCompatActivity() {

    private lateinit var rvProductos: RecyclerView
    private lateinit var rvAsociados: RecyclerView
    private lateinit var tvCountSinStock: TextView
    private lateinit var tvCountStockBajo: TextView
    private lateinit var tvCountStockNormal: TextView
    private lateinit var tvUltimaActualizacion: TextView
    private lateinit var btnActualizar: MaterialButton
    private lateinit var btnVolver: MaterialButton
    private lateinit var btnConfigLimite: MaterialButton

    private lateinit var prefs: SharedPreferences
    private lateinit var database: FirebaseDatabase
    private lateinit var negocioActual: String
    /**
     * All three references below are children of this business node, so every read and write stays
     * inside the selected business.
     */
    private lateinit var dbRef: DatabaseReference
    private lateinit var panesRef: DatabaseReference
    private lateinit var productosRef: DatabaseReference
    private lateinit var configRef: DatabaseReference

    // Configuración de límite de stock bajo
    private var limiteStockBajo = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_stock_dashboard)

        // Edge-to-edge drawing puts content under the system bars, so the root view is padded by
        // their insets to keep the buttons and lists reachable.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // A missing key and a stored empty string both give an empty id, and the check below
        // treats both the same way.
        prefs = getSharedPreferences("session", MODE_PRIVATE)
        negocioActual = prefs.getString("negocioActual", "") ?: ""
        // finish() does not stop onCreate, so the return is needed. Without it the database paths
        // would be built with an empty child name and the screen would load data for no business.
        if (negocioActual.isEmpty()) {
            Toast.makeText(this, "No hay negocio seleccionado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        database = FirebaseDatabase.getInstance()
        dbRef = database.reference.child("negocios").child(negocioActual)
        panesRef = dbRef.child("panes")
        productosRef = dbRef.child("productos")
        configRef = dbRef.child("configuracion")

        // The order matters: cargarLimiteStockBajo ends by calling cargarDatosStock, which touches
        // btnActualizar and the RecyclerViews, so initViews must have run first.
        initViews()
        setupListeners()
        cargarLimiteStockBajo()
    }

    private fun initViews() {
        tvCountSinStock = findViewById(R.id.tvCountSinStock)
        tvCountStockBajo = findViewById(R.id.tvCountStockBajo)
        tvCountStockNormal = findViewById(R.id.tvCountStockNormal)
        rvProductos = findViewById(R.id.rvStockProductos)
        rvAsociados = findViewById(R.id.rvStockAsociados)
        tvUltimaActualizacion = findViewById(R.id.tvUltimaActualizacion)
        btnActualizar = findViewById(R.id.btnActualizarStock)
        btnVolver = findViewById(R.id.btnVolver)
        btnConfigLimite = findViewById(R.id.btnConfigLimite)

        // Both lists get a fresh adapter on every load and can change length, so fixed size is
        // off. The minimum height keeps an empty list from collapsing to nothing.
        rvProductos.layoutManager = LinearLayoutManager(this)
        rvProductos.setMinimumHeight(200)
        rvProductos.setHasFixedSize(false)
        rvProductos.isNestedScrollingEnabled = true

        rvAsociados.layoutManager = LinearLayoutManager(this)
        rvAsociados.setMinimumHeight(200)
        rvAsociados.setHasFixedSize(false)
        rvAsociados.isNestedScrollingEnabled = true
    }

    private fun setupListeners() {
        btnActualizar.setOnClickListener {
            cargarDatosStock()
        }

        btnVolver.setOnClickListener {
            finish()
        }

        btnConfigLimite.setOnClickListener {
            mostrarDialogoConfigurarLimite()
        }
    }

    // ============================================================
    // CONFIGURACIÓN DE LÍMITE DE STOCK BAJO
    // ============================================================

    private fun cargarLimiteStockBajo() {
        // The first stock load waits for this read, so the labels are computed with the stored
        // limit rather than the default. If the value is missing or the read is cancelled, the
        // limit falls back to 5 and the load still runs.
        configRef.child("limite_stock_bajo").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                limiteStockBajo = snapshot.getValue(Int::class.java) ?: 5
                cargarDatosStock()
            }
            override fun onCancelled(error: DatabaseError) {
                limiteStockBajo = 5
                cargarDatosStock()
            }
        })
    }

    /**
     * The local limit changes only in the success listener, so a failed write keeps the previous
     * limit for labelling. The reload afterwards re-labels every row with the new threshold.
     */
    private fun guardarLimiteStockBajo(limite: Int) {
        configRef.child("limite_stock_bajo").setValue(limite)
            .addOnSuccessListener {
                limiteStockBajo = limite
                Toast.makeText(this, "✅ Límite actualizado a $limite", Toast.LENGTH_SHORT).show()
                cargarDatosStock()
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "❌ Error al guardar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun mostrarDialogoConfigurarLimite() {
        // Both dialogs in this class follow the same pattern. They are built with the shared
        // dialog_custom layout, and the search field in that layout is turned into a numeric
        // input.
        runOnUiThread {
            try {
                val dialogMolde = CustomDialog(
                    this,
                    "Configurar Límite",
                    "Define el stock mínimo para considerar 'Stock Bajo'\nLímite actual: $limiteStockBajo",
                    {},
                    null,
                    true,
                    R.layout.dialog_custom,
                    null
                )

                // Views are looked up in the show listener, once the dialog content exists. Each
                // is used through ?. so a view missing from the layout is skipped instead of
                // crashing.
                dialogMolde.setOnShowListener { _ ->
                    val btnCancelDialog = dialogMolde.findViewById<MaterialButton>(R.id.btnCancel)
                    val btnAcceptDialog = dialogMolde.findViewById<MaterialButton>(R.id.btnAccept)
                    val tilBuscar = dialogMolde.findViewById<TextInputLayout>(R.id.tilBuscar)
                    val etBuscar = dialogMolde.findViewById<TextInputEditText>(R.id.etBuscar)

                    tilBuscar?.let {
                        it.visibility = View.VISIBLE
                        it.hint = "Límite de stock bajo"
                        it.startIconDrawable = null
                        it.isErrorEnabled = true
                        it.isEnabled = true
                    }

                    etBuscar?.let {
                        // The field starts with the current limit, and select-all-on-focus means
                        // typing replaces it instead of appending.
                        it.setText(limiteStockBajo.toString())
                        it.inputType = InputType.TYPE_CLASS_NUMBER
                        it.hint = "Ejemplo: 5"
                        it.setCompoundDrawables(null, null, null, null)
                        it.setSelectAllOnFocus(true)
                        it.isEnabled = true
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true

                        // The 200 ms delay lets the dialog window attach and take focus before the
                        // keyboard is requested; asking too early can leave the keyboard hidden.
                        it.postDelayed({
                            it.requestFocus()
                            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            inputMethodManager?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
                        }, 200)
                    }

                    btnCancelDialog?.let {
                        it.visibility = View.VISIBLE
                        it.text = "Cancelar"
                        it.setOnClickListener {
                            dialogMolde.dismiss()
                        }
                    }

                    btnAcceptDialog?.let {
                        it.text = "Guardar"
                        it.setOnClickListener {
                            // The checks run in order and the first failing one sets the error and
                            // keeps the dialog open. toIntOrNull also returns null on overflow, so
                            // "99999999999" gets the invalid-number message rather than an
                            // exception.
                            val texto = etBuscar?.text?.toString()?.trim() ?: ""
                            when {
                                texto.isEmpty() -> {
                                    tilBuscar?.error = "Ingresa un valor"
                                    etBuscar?.requestFocus()
                                }
                                texto.toIntOrNull() == null -> {
                                    tilBuscar?.error = "Ingresa un número válido"
                                    etBuscar?.requestFocus()
                                }
                                // Accepted limits are 1 to 100. For example "0" fails here, "150"
                                // fails the next check and "20" reaches the save branch.
                                texto.toInt() < 1 -> {
                                    tilBuscar?.error = "El límite debe ser mayor a 0"
                                    etBuscar?.requestFocus()
                                }
                                texto.toInt() > 100 -> {
                                    tilBuscar?.error = "Máximo 100 unidades"
                                    etBuscar?.requestFocus()
                                }
                                else -> {
                                    tilBuscar?.error = null
                                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                                    inputMethodManager?.hideSoftInputFromWindow(etBuscar?.windowToken, 0)
                                    // The dialog closes without waiting for the write; the outcome
                                    // is reported by the toast in guardarLimiteStockBajo.
                                    guardarLimiteStockBajo(texto.toInt())
                                    dialogMolde.dismiss()
                                }
                            }
                        }
                    }

                    // Any edit clears the error left by a failed check, so the message disappears
                    // as soon as the user starts correcting the value.
                    etBuscar?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            if (tilBuscar?.error != null) tilBuscar.error = null
                        }
                        override fun afterTextChanged(s: Editable?) {}
                    })
                }

                // Back and taps outside the dialog close it without saving; only the accept branch
                // writes.
                dialogMolde.setCancelable(true)
                dialogMolde.setCanceledOnTouchOutside(true)
                dialogMolde.show()

            } catch (e: Exception) {
                Log.e("CONFIG_LIMITE", "Error mostrando diálogo: ${e.message}")
                Toast.makeText(this, "Error al mostrar diálogo", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ============================================================
    // MANEJO DE CLICK LARGO PARA AGREGAR STOCK
    // ============================================================

    fun manejarLongClick(item: StockItem) {
        // The adapters call this on long click. The dialog text captures the name and stock held
        // in the StockItem when it opens, so it can differ from the database if another device has
        // changed it since the last load.
        runOnUiThread {
            try {
                val dialogMolde = CustomDialog(
                    this,
                    "Agregar Stock",
                    "Producto: ${item.nombre}\nStock actual: ${item.stock}",
                    {},
                    null,
                    true,
                    R.layout.dialog_custom,
                    null
                )

                dialogMolde.setOnShowListener { _ ->
                    val btnCancelDialog = dialogMolde.findViewById<MaterialButton>(R.id.btnCancel)
                    val btnAcceptDialog = dialogMolde.findViewById<MaterialButton>(R.id.btnAccept)
                    val tilBuscar = dialogMolde.findViewById<TextInputLayout>(R.id.tilBuscar)
                    val etBuscar = dialogMolde.findViewById<TextInputEditText>(R.id.etBuscar)

                    tilBuscar?.let {
                        it.visibility = View.VISIBLE
                        it.hint = "Cantidad a agregar"
                        it.startIconDrawable = null
                        it.isErrorEnabled = true
                        it.isEnabled = true
                    }

                    etBuscar?.let {
                        // The amount starts at 1, the smallest value the checks below accept.
                        it.setText("1")
                        it.inputType = InputType.TYPE_CLASS_NUMBER
                        it.hint = "Cantidad"
                        it.setCompoundDrawables(null, null, null, null)
                        it.setSelectAllOnFocus(true)
                        it.isEnabled = true
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true

                        it.postDelayed({
                            it.requestFocus()
                            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            inputMethodManager?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
                        }, 200)
                    }

                    btnCancelDialog?.let {
                        it.visibility = View.VISIBLE
                        it.text = "Cancelar"
                        it.setOnClickListener {
                            dialogMolde.dismiss()
                        }
                    }

                    btnAcceptDialog?.let {
                        it.text = "Agregar"
                        it.setOnClickListener {
                            val texto = etBuscar?.text?.toString()?.trim() ?: ""
                            when {
                                texto.isEmpty() -> {
                                    tilBuscar?.error = "Ingresa una cantidad"
                                    etBuscar?.requestFocus()
                                }
                                // Unlike the limit dialog, a non-numeric entry here also clears
                                // the field so the user starts over.
                                texto.toIntOrNull() == null -> {
                                    tilBuscar?.error = "Ingresa un número válido"
                                    etBuscar?.setText("")
                                    etBuscar?.requestFocus()
                                }
                                // Accepted amounts are 1 to 9999. "0" and negative values fail
                                // here, and "10000" fails the next check.
                                texto.toInt() <= 0 -> {
                                    tilBuscar?.error = "La cantidad debe ser mayor a 0"
                                    etBuscar?.requestFocus()
                                }
                                texto.toInt() > 9999 -> {
                                    tilBuscar?.error = "Máximo 9999 unidades"
                                    etBuscar?.requestFocus()
                                }
                                else -> {
                                    tilBuscar?.error = null
                                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                                    inputMethodManager?.hideSoftInputFromWindow(etBuscar?.windowToken, 0)
                                    // This reload starts right after the increment is sent, so it
                                    // may still read the old value. actualizarStock starts another
                                    // reload once the server confirms the write.
                                    val cantidad = texto.toInt()
                                    actualizarStock(item, cantidad)
                                    dialogMolde.dismiss()
                                    cargarDatosStock()
                                }
                            }
                        }
                    }

                    etBuscar?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            if (tilBuscar?.error != null) tilBuscar.error = null
                        }
                        override fun afterTextChanged(s: Editable?) {}
                    })
                }

                dialogMolde.setCancelable(true)
                dialogMolde.setCanceledOnTouchOutside(true)
                dialogMolde.show()

            } catch (e: Exception) {
                Log.e("STOCK_DIALOG", "Error mostrando diálogo: ${e.message}")
                Toast.makeText(this, "Error al mostrar diálogo", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun actualizarStock(item: StockItem, cantidad: Int) {
        // The item's flag decides the node. Associated items carry the pan id and update the
        // shared stock of panes, while the others update the product's own stock.
        val ref = if (item.esStockAsociado) {
            panesRef.child(item.id).child("stock")
        } else {
            productosRef.child(item.id).child("stock")
        }

        // ServerValue.increment adds on the server instead of writing a value computed here, so
        // additions made at the same moment from other devices are summed rather than overwritten.
        // For example, stock 3 plus 5 becomes 8.
        ref.setValue(ServerValue.increment(cantidad.toLong()))
            .addOnSuccessListener {
                Toast.makeText(this, "✅ Stock actualizado: +$cantidad", Toast.LENGTH_SHORT).show()
                cargarDatosStock()
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "❌ Error al actualizar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    // ============================================================
    // CARGA DE DATOS (USANDO LÍMITE DINÁMICO)
    // ============================================================

    private fun cargarDatosStock() {
        // The refresh button is disabled while the two reads are in flight and is re-enabled on
        // success and on either cancellation, so overlapping loads cannot be started from it.
        btnActualizar.isEnabled = false

        panesRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(panesSnapshot: DataSnapshot) {
                // Maps pan id to (name, stock). A missing name becomes "Pan" and a missing stock
                // becomes 0, so such a pan counts as out of stock.
                val panesMap = mutableMapOf<String, Pair<String, Int>>()

                for (pan in panesSnapshot.children) {
                    val id = pan.key ?: continue
                    val nombre = pan.child("nombre").getValue(String::class.java) ?: "Pan"
                    val stock = pan.child("stock").getValue(Int::class.java) ?: 0
                    panesMap[id] = Pair(nombre, stock)
                }

                // The productos read starts only after panesMap is complete, because associated
                // products are resolved against it.
                productosRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(productosSnapshot: DataSnapshot) {
                        val listaProductos = mutableListOf<StockItem>()
                        val listaAsociados = mutableListOf<StockItem>()
                        val asociadosVistos = mutableSetOf<String>()
                        var contSinStock = 0
                        var contBajo = 0
                        var contNormal = 0

                        for (prodSnap in productosSnapshot.children) {
                            // Children that cannot be mapped to Producto (getValue returns null)
                            // are skipped and appear in no list or counter.
                            val producto = prodSnap.getValue(Producto::class.java) ?: continue

                            // Ignorar productos ilimitados
                            if (producto.panAsociadoNombre == "Ilimitado") continue

                            val panAsociadoId = producto.panAsociadoId

                            // Null and empty both mean the product has no associated pan and is
                            // listed with its own stock in listaProductos.
                            if (panAsociadoId.isNullOrEmpty()) {
                                // Producto sin pan asociado → stock propio
                                val productoId = prodSnap.key ?: continue
                                val stock = producto.stock

                                // With limit 5: stock 0 or below counts as sin stock, 1 to 4 as
                                // bajo, and 5 or more as normal. The same rule picks the tipo
                                // label below, so counters and labels agree.
                                when {
                                    stock <= 0 -> contSinStock++
                                    stock < limiteStockBajo -> contBajo++
                                    else -> contNormal++
                                }

                                listaProductos.add(StockItem(
                                    id = productoId,
                                    nombre = producto.titulo,
                                    stock = stock,
                                    tipo = when {
                                        stock <= 0 -> "sin_stock"
                                        stock < limiteStockBajo -> "stock_bajo"
                                        else -> "stock_normal"
                                    },
                                    esStockAsociado = false
                                ))
                            } else {
                                // Producto con pan asociado → stock compartido del pan
                                if (panAsociadoId !in asociadosVistos) {
                                    // A pan id missing from panesMap skips the product. Because
                                    // the id is then not added to asociadosVistos, every later
                                    // product pointing to the same id is skipped too.
                                    val panData = panesMap[panAsociadoId] ?: continue
                                    val (nombre, stock) = panData

                                    // Marking the pan as seen means several products sharing one
                                    // pan produce a single entry and are counted once. For
                                    // example, three products on pan "p1" add one row and one
                                    // count.
                                    asociadosVistos.add(panAsociadoId)

                                    when {
                                        stock <= 0 -> contSinStock++
                                        stock < limiteStockBajo -> contBajo++
                                        else -> contNormal++
                                    }

                                    listaAsociados.add(StockItem(
                                        id = panAsociadoId,
                                        nombre = nombre,
                                        stock = stock,
                                        tipo = when {
                                            stock <= 0 -> "sin_stock"
                                            stock < limiteStockBajo -> "stock_bajo"
                                            else -> "stock_normal"
                                        },
                                        esStockAsociado = true
                                    ))
                                }
                            }
                        }

                        // The counters, the timestamp and both adapters change together on the
                        // main thread, once both reads have finished.
                        runOnUiThread {
                            tvCountSinStock.text = contSinStock.toString()
                            tvCountStockBajo.text = contBajo.toString()
                            tvCountStockNormal.text = contNormal.toString()

                            // Only the time of day is shown, in the device locale, and it marks
                            // when the data was read.
                            val formato = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                            tvUltimaActualizacion.text = "Actualizado: ${formato.format(Date())}"

                            // Rows are ranked sin_stock, then stock_bajo, then the rest. sortedBy
                            // is stable, so within each group they keep the order the snapshot
                            // returned them in.
                            val listaProductosOrdenada = listaProductos.sortedBy {
                                when (it.tipo) {
                                    "sin_stock" -> 0
                                    "stock_bajo" -> 1
                                    else -> 2
                                }
                            }
                            val listaAsociadosOrdenada = listaAsociados.sortedBy {
                                when (it.tipo) {
                                    "sin_stock" -> 0
                                    "stock_bajo" -> 1
                                    else -> 2
                                }
                            }

                            // Each load builds new adapters over the sorted lists, and both route
                            // long clicks to manejarLongClick, which updates the node chosen by
                            // the item's esStockAsociado flag.
                            rvProductos.adapter = StockDashboardAdapter(listaProductosOrdenada) { item ->
                                manejarLongClick(item)
                            }
                            rvAsociados.adapter = StockDashboardAdapter(listaAsociadosOrdenada) { item ->
                                manejarLongClick(item)
                            }

                            btnActualizar.isEnabled = true
                        }
                    }

                    // A failed productos read leaves the counters, lists and timestamp from the
                    // previous load on screen.
                    override fun onCancelled(error: DatabaseError) {
                        runOnUiThread {
                            Toast.makeText(this@StockDashboardActivity, "Error al cargar productos: ${error.message}", Toast.LENGTH_SHORT).show()
                            btnActualizar.isEnabled = true
                        }
                    }
                })
            }

            // If the panes read is cancelled, productos is never read, so neither list is
            // refreshed on this attempt.
            override fun onCancelled(error: DatabaseError) {
                runOnUiThread {
                    Toast.makeText(this@StockDashboardActivity, "Error al cargar stock: ${error.message}", Toast.LENGTH_SHORT).show()
                    btnActualizar.isEnabled = true
                }
            }
        })
    }
}
