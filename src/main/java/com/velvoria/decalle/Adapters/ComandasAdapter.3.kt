package com.velvoria.decalle.Adapters

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Fragments.ComandasFragment
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.R
import java.text.NumberFormat
import java.util.Locale

/**
 * Adapter for the comandas list. clickDisabledMap and animatorsMap are supplied by the caller,
 * keyed by comanda id, and mutated here.
 */
class ComandasAdapter(
    private val context: Context,
    private val comandas: List<Comanda>,
    private val rolUsuario: String,
    private val clickDisabledMap: MutableMap<String, Boolean>,
    private val animatorsMap: MutableMap<String, ValueAnimator> // Mapa persistente de animaciones
) : RecyclerView.Adapter<ComandasAdapter.ComandaViewHolder>() {

    /**
     * Tip dialog for one comanda. Accepting stores the tip fields on the comanda and in Firebase,
     * animates the card, then either opens the scan or processes the comanda's items.
     */
    private fun mostrarDialogoPropina(
        anchorView: View,
        comanda: Comanda,
        onFinish: (Comanda) -> Unit
    ) {
        // Inflar layout
        val dialogView = LayoutInflater.from(anchorView.context)
            .inflate(R.layout.dialog_propina, null)

        val switchPropina: Switch = dialogView.findViewById(R.id.switchPropina2)
        val tvTotalConPropina: TextView = dialogView.findViewById(R.id.tvTotalConPropina)
        val layoutCambio: CardView = dialogView.findViewById(R.id.cardTotalPropina)
        val tvCambio: TextView = dialogView.findViewById(R.id.tvMontoMetodo2)
        val spinnerPropina: Spinner = dialogView.findViewById(R.id.spinnerPropina2)
        val etPropinaManual: EditText = dialogView.findViewById(R.id.etPropinaManual2)

        // Spinner
        val opciones = listOf("10%", "20%", "30%", "40%", "50%", "Otro")
        spinnerPropina.adapter = ArrayAdapter(
            anchorView.context,
            android.R.layout.simple_spinner_dropdown_item,
            opciones
        )

        spinnerPropina.visibility = View.GONE
        etPropinaManual.visibility = View.GONE

        val totalComanda = comanda.total

        // Formato moneda con puntos sin decimales
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        // Used only to reformat the manual tip field: whole numbers with grouping.
        val miles = NumberFormat.getNumberInstance(Locale("es", "CL")).apply {
            maximumFractionDigits = 0
            isGroupingUsed = true
        }

        // Función de cálculo actualizada
        fun actualizarTotales() {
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

            tvTotalConPropina.text = "Total con propina: ${currencyFormat.format(montoConPropina)}"
            tvCambio.text = if (switchPropina.isChecked){
                "Monto con propina: ${currencyFormat.format(montoConPropina)}"

            }else{
                "Monto sin propina: ${currencyFormat.format(totalComanda)}"
            }

            // El CardView queda siempre oculto
            layoutCambio.visibility = if (switchPropina.isChecked) View.GONE else View.GONE
        }

        // Listeners
        switchPropina.setOnCheckedChangeListener { _, checked ->
            spinnerPropina.visibility = if (checked) View.VISIBLE else View.GONE
            // Every toggle hides the manual field. Only a later spinner selection event shows it
            // again.
            etPropinaManual.visibility = View.GONE
            actualizarTotales()
        }

        spinnerPropina.onItemSelectedListener =
            object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: android.widget.AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // The manual amount field is shown only while "Otro" is the selected option.
                    etPropinaManual.visibility = if (opciones[pos] == "Otro") View.VISIBLE else View.GONE
                    actualizarTotales()
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
            }

        // Holds the last text this watcher wrote into the manual tip field.
        var ref = ""
        etPropinaManual.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The watcher removes itself before setText so its own rewrite does not re-enter it.
            // It compares against ref so a pass that finds the text already formatted does
            // nothing. Typing "12345" becomes "12.345" with es-CL grouping, and the cursor is
            // moved to the end.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ref != etPropinaManual.text.toString()) {
                    etPropinaManual.removeTextChangedListener(this)
                    // Grouping dots are stripped before parsing. An empty or all-symbol field
                    // parses as 0 and is rewritten as "0".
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
            val btnAccept = dialogView.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btnCancel)

            btnAccept.text = "Ticket"
            btnCancel.text = "Cancelar"

            btnAccept.setOnClickListener {
                // Zoom in / zoom out con duración ajustada
                val montoPropina = calcularPropina(
                    switchPropina,
                    spinnerPropina,
                    etPropinaManual,
                    totalComanda
                )
                // The selected option is stored as propinaTexto even when the switch is off.
                val indexSpinner = spinnerPropina.selectedItemPosition
                val itemSelectedSpinner = spinnerPropina.getItemAtPosition(indexSpinner)
                val montoConPropinaSwitchAndSpinner =
                    calcularTotalConPropina(switchPropina,spinnerPropina,etPropinaManual,total = comanda.total)
                val montoConPropinaSwitch =
                    calcularTotalConPropina(switchPropina,spinnerPropina,etPropinaManual,totalComanda)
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
                    // With the switch off, montoPropina is the formatted 0.0 and montoConPropina
                    // is the rounded total without tip.
                    comanda.montoPropina = formatearNumeroConPuntos(currencyFormat,montoPropina)
                    comanda.montoConPropina = formatearNumeroConPuntos(currencyFormat,montoConPropinaSwitch)
                    comanda.propinaTexto = itemSelectedSpinner
                    comanda.aceptoPropina = false
                }
                // Only updates the card text when the anchor view contains totalTextView.
                anchorView.findViewById<TextView>(R.id.totalTextView)?.text = "Total: ${comanda.total}${if (comanda.aceptoPropina) "\nCon propina: ${comanda.montoConPropina}" else ""}"

                // 🔥 Guardar en Firebase
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.id)
                    .child("montoPropina")
                    .setValue(comanda.montoPropina)
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.id)
                    .child("aceptoPropina")
                    .setValue(comanda.aceptoPropina)
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.id)
                    .child("propinaTexto")
                    .setValue(comanda.propinaTexto)
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.id)
                    .child("montoConPropina")
                    .setValue(comanda.montoConPropina)
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(context.getSharedPreferences("session", MODE_PRIVATE).getString("negocioActual", "")!!)
                    .child("comandas")
                    .child(comanda.id)
                    .child("propinaTexto")
                    .setValue(comanda.propinaTexto)
                FirebaseDatabase.getInstance()
                    .getReference("negocios")
                    .child(
                        context.getSharedPreferences("session", MODE_PRIVATE)
                            .getString("negocioActual", "")!!
                    )
                    .child("comandas")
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

                // Comprime la card con animación
                val animator = ValueAnimator.ofFloat(1f, 0.9f).apply {
                    duration = 100
                    addUpdateListener {
                        val scale = it.animatedValue as Float
                        anchorView.scaleX = scale
                        anchorView.scaleY = scale
                    }
                }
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

                            fun siguiente(escanear: Boolean) {
                                val seccionEstaEnVivoEscaneo = context.getSharedPreferences("escanearMedidas", Context.MODE_PRIVATE)
                                    .getStringSet("seccionesEscaneoVivo", emptySet())?.contains(comanda.seccion.orEmpty()) == true

                                // Live scan is shown when the pedido has a number of comandas
                                // other than one. It is also shown when quick vivo and decagrama
                                // are both on and this seccion is in the live-scan set.
                                val debeMostrarVivo =
                                    (comandas.count { it.pedido == comanda.pedido } != 1) ||
                                            (PreferenciasMedida.isVivoQuickOn(context) && PreferenciasMedida.isDecagramaOn(context) && seccionEstaEnVivoEscaneo)

                                // Opening the scan returns early, so no UI refresh or item
                                // processing happens on this path.
                                if (escanear && debeMostrarVivo) {
                                    abrirIA(comanda.id)
                                    return
                                }
                                // The quick-assist sheet opens in addition to, not instead of, the
                                // processing below.
                                if (PreferenciasMedida.isVivoQuickOn(context) && PreferenciasMedida.isDecagramaOff(context)) {
                                    abrirSheetQuickAssist(comanda)
                                }
                                ComandaUiBus.refrescarTodo()
                                procesarComandaConItems(
                                    anchorView.context,
                                    s = comanda.seccion ?: "",
                                    idComanda = comanda.id,
                                    onFinish = { onFinish(it) }
                                )
                            }

                            // When the "escanearTodos" preference is on, the Sí/No menu is skipped
                            // and the scan path is always taken.
                            if (masterOn) {
                                siguiente(escanear = true)
                                return@doOnEnd
                            }

                            // 🔹 Menú “Si / No”
                            val actions = arrayOf("Sí", "No")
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

                        start()
                    }
                }
                animator.start()
                // Caja leaves the card clickable and marks it green. Other roles block further
                // clicks, finish the flow and vibrate for 50 ms.
                if (rolUsuario == "Caja"){
                    clickDisabledMap[comanda.id] = false
                    dialog.dismiss()
                    disableComandaCard(anchorView, comanda, clickDisabledMap, forceGreen = true)
                } else {
                    clickDisabledMap[comanda.id] = true
                    disableComandaCard(anchorView, comanda, clickDisabledMap, forceGreen = false)
                    dialog.dismiss()
                    finishComandaFlow(comanda) {
                        onFinish.invoke(comanda)
                    }
                    (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(50)
                }
            }

            btnCancel.setOnClickListener {
                // Cancelling makes the card clickable again.
                clickDisabledMap[comanda.id] = false // 🔹 Permitir clic nuevamente
                dialog.dismiss()
            }
        }

        // Al cerrar el diálogo, vuelve a permitir el clic en la comanda
        dialog.setOnDismissListener {
            // Any entry still true when the dismiss listener runs is set back to false.
            if (clickDisabledMap[comanda.id] == true) {
                clickDisabledMap[comanda.id] = false
            }
        }

        // Mostrar
        dialog.show()
    }

    private fun calcularPropina(
        switchPropina: Switch,
        spinnerPropina: Spinner,
        etPropinaManual: EditText,
        total: Double
    ): Double {
        return if (switchPropina.isChecked) {
            when (spinnerPropina.selectedItem.toString()) {
                "Otro" -> etPropinaManual.text.toString()
                    .replace("[^\\d]".toRegex(), "")
                    .toDoubleOrNull() ?: 0.0
                else -> {
                    // The spinner text minus "%" gives the percentage ("20%" -> 20.0). If it does
                    // not parse, 10 is used.
                    val pct = spinnerPropina.selectedItem.toString()
                        .replace("%", "")
                        .toDoubleOrNull() ?: 10.0
                    // Unlike the total with tip, this amount is not rounded: 10% of 12345 is
                    // 1234.5.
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
        val totalFinal = when {
            switchPropina.isChecked -> {
                // "Otro" adds the typed amount as is. Any other option is read as a percentage.
                if ((spinnerPropina.selectedItem?.toString() ?: "") == "Otro") {
                    val propinaManual = etPropinaManual.text.toString()
                        .replace("[^\\d]".toRegex(), "")
                        .toDoubleOrNull() ?: 0.0
                    total + propinaManual
                } else {
                    val pct = (spinnerPropina.selectedItem?.toString()
                        ?.replace("%", "")
                        ?.toDoubleOrNull()) ?: 10.0
                    // With a 10% tip on 12345 this gives 13579.5, which is then rounded to 13580.
                    total * (1 + pct / 100)
                }
            }

            else -> total
        }

        // Rounding applies on both branches, so even the no-tip total returned here is a multiple
        // of ten.
        return redondearADecena(totalFinal)
    }

    // ---------------------------------

    private fun formatearNumeroConPuntos(format: NumberFormat, numero: Double): String {
        return format.format(numero)
    }

    // ---------------------------------

    private fun redondearADecena(monto: Double): Double {
        // Rounds half up to the nearest ten. Math.round gives a Long, so the result is whole:
        // 13575.0 -> 1357.5 -> 1358 -> 13580.0.
        return (Math.round(monto / 10.0) * 10).toDouble()
    }


    private fun actualizarTintaFondo(
        ghostOverlay: Drawable?,
        holder: ComandaViewHolder,
        animator: ValueAnimator
    ) {
        // animatedValue is cast to Int, so the animator passed in must produce Int values such as
        // colours.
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
        // All lookups are nullable because some dialog layouts lack these views. The calls below
        // use safe access for that reason.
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
            // The ticket button is hidden but still gets its icon and click handler.
            visibility = View.GONE
            text = null
            setIcon(ContextCompat.getDrawable(context, R.drawable.ic_print))
            setOnClickListener {
                // If the host is not a FragmentActivity, or the container does not hold a
                // ComandasFragment, the click does nothing.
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

    override fun getItemCount(): Int = comandas.size

    // 🔥 Detiene animaciones cuando una vista se recicla
    override fun onViewRecycled(holder: ComandaViewHolder) {
        super.onViewRecycled(holder)
        // A recycled holder must not carry the previous row's Lottie animation or background tint
        // into its next binding.
        holder.lottieAnimation.cancelAnimation()
        holder.lottieAnimation.visibility = View.GONE
        holder.itemView.background = null
    }

// ---------------------------------

    // 🔹 Verifica si el negocio tiene cocina o barra
    private fun negocioTieneCocinaOBarra(): Boolean {
        // Any failure reading preferences counts as having neither kitchen nor bar, so
        // cajaControlaTodo then returns true.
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
        return !negocioTieneCocinaOBarra()
    }

    // ---------------------------------

    // 🔹 Limpia todas las animaciones en ejecución
    fun limpiarAnimaciones() {
        // Each animator is cancelled before the map is emptied, so none keeps running without an
        // entry.
        animatorsMap.values.forEach { it.cancel() }
        animatorsMap.clear()
    }

    // ---------------------------------

    // 🔥 Valida si Caja puede cobrar
    private fun validarSiPuedeCobrar(context: Context, onPermitido: () -> Unit) {
        val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
        // A missing RUT or business id stops here with a toast, and onPermitido is not called.
        val rutMesero = prefs.getString("rutMesero", null).orEmpty()
        val rolActual = prefs.getString("rolUsuario", null).orEmpty()
        val negocioActual = prefs.getString("negocioActual", null).orEmpty()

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

        cajaRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing or non-boolean value counts as closed, so payment is refused.
                val cajaCerrada = snapshot.getValue(Boolean::class.java) ?: true
                if (cajaCerrada) {
                    Toast.makeText(context, "Debes abrir caja para aceptar pagos", Toast.LENGTH_LONG).show()
                } else {
                    onPermitido()
                }
            }

            // On a read error the callback is not called, only a toast is shown.
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(context, "No se pudo validar el estado de caja", Toast.LENGTH_LONG).show()
            }
        })
    }

// ---------------------------------

    // 🔧 Obtiene la nota según el rol del usuario
    private fun obtenerNotaSegunRol(comanda: Comanda): String {
        // Mesero, Caja and Admin see both notes with a label each. Cocina and Barra see only their
        // own unlabelled note. Other roles see none.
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
        // An empty or null id reports inactive without a database read.
        if (meseroId.isNullOrEmpty()) {
            callback(false)
            return
        }

        val ref = FirebaseDatabase.getInstance()
            .getReference("usuarios")
            .child(meseroId)

        ref.addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing "activo" field and a cancelled read both report false.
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
        // Keeps animators whose id is still in comandas. Animators for any other id are cancelled
        // and removed.
        val idsVisibles = comandas.map { it.id }.toSet()
        // Keys are copied first so entries can be removed from the map while iterating.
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
        // Stale animators are dropped before rebinding.
        limpiarAnimacionesNoVisibles()
        notifyDataSetChanged()
    }

}
