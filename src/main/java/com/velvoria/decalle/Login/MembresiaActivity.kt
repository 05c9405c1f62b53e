/*
 * Guides a business through activating a membership in four on-screen steps: tier, plan, payment
 * method and confirmation, with an optional promotional code that lowers the total. Each
 * mostrarPaso method shows one step layout, recolors the progress bar and sets a list adapter.
 * That adapter's click callback stores the choice in this activity's fields and opens the next
 * step. Zero-cost choices are written straight to the business's membresia node in Firebase
 * Realtime Database. Paid ones request a payment link over Retrofit and open it outside the app,
 * and a session preference flag then makes onResume watch the stored estado until it reads
 * "activa".
 */
package com.velvoria.decalle.Login

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Adapters.MembresiaMetodoPagoAdapter
import com.velvoria.decalle.Adapters.MembresiaPlanAdapter
import com.velvoria.decalle.Adapters.MembresiaTipoAdapter
import com.velvoria.decalle.Modelos.PagoRequest
import com.velvoria.decalle.Modelos.ResponseHttp
import com.velvoria.decalle.R
import com.velvoria.decalle.utils.RetrofitClient

import java.text.NumberFormat
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * All selections live only in the fields below and are not saved to the instance state. onCreate
 * always restarts at step 1.
 */
class MembresiaActivity : AppCompatActivity() {

    private lateinit var db: DatabaseReference
    /**
     * Read once from the Intent in onCreate. Every database path used here (membership, free-plan
     * flag, code usage) is built under this key.
     */
    private var negocioId = ""
    private var negocioNombre = ""

    // ===== UI Components =====
    private lateinit var layoutPaso1: View
    private lateinit var layoutPaso2: View
    private lateinit var layoutPaso3: View
    private lateinit var layoutPaso4: View

    // ===== Progress indicator =====
    private lateinit var tvPasoActual: TextView
    private lateinit var tvTituloPaso: TextView
    private lateinit var progressContainer: View

    // 4 steps: 1=Tipo, 2=Plan, 3=Metodo Pago, 4=Confirmar
    private lateinit var progressStep1: View
    private lateinit var progressStep2: View
    private lateinit var progressStep3: View
    private lateinit var progressStep4: View
    private lateinit var progressLine1: View
    private lateinit var progressLine2: View
    private lateinit var progressLine3: View
    private lateinit var progressText1: TextView
    private lateinit var progressText2: TextView
    private lateinit var progressText3: TextView
    private lateinit var progressText4: TextView

    // Codigo promocional
    private lateinit var etCodigoDescuento: TextInputEditText
    private lateinit var btnValidarCodigo: MaterialButton
    private lateinit var tvDescuentoAplicado: TextView

    // Paso 1: Tipo membresía
    private lateinit var rvTiposMembresia: RecyclerView
    private var tipoMembresiaSeleccionado = "" // "Black" o "Diamond"
    private var precioMensualSeleccionado = 0 // 14990 o 24990

    // Paso 2: Planes
    private lateinit var rvPlanesMembresia: RecyclerView

    // Paso 3: Metodo de pago
    private lateinit var rvMetodosPago: RecyclerView

    // Paso 4: Resumen y confirmación
    private lateinit var tvResumenMembresia: TextView
    private lateinit var tvResumenPlan: TextView
    private lateinit var tvResumenMetodo: TextView
    private lateinit var tvResumenTotal: TextView
    private lateinit var btnConfirmar: MaterialButton
    private lateinit var btnCancelar: MaterialButton

    // ===== Data =====
    private var planMeses = 0
    private var planDias = 0
    private var planSeleccionado = ""
    private var metodoPagoSeleccionado = ""
    /**
     * Amount to charge after any discount. It starts equal to totalOriginal when a plan is picked,
     * and both the summary and the payment request use it.
     */
    private var precioTotal = 0
    private var descuentoAplicado = 0
    private var porcentajeDescuentoAplicado = 0
    private var codigoPromocionalAplicado = ""
    /**
     * Undiscounted plan price. validarCodigoDescuento computes the discount from this value, and
     * btnCancelar restores precioTotal from it.
     */
    private var totalOriginal = 0

    /**
     * Kept so that onStop and the listener itself can detach it. It is replaced on each call to
     * escucharEstadoMembresia.
     */
    private var estadoListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membresia)

        db = FirebaseDatabase.getInstance().reference

        // Obtener negocioId del Intent
        negocioId = intent.getStringExtra("negocioId") ?: ""
        negocioNombre = intent.getStringExtra("negocioNombre") ?: ""

        // Views must be bound first, because setupListeners and mostrarPaso1 read the lateinit
        // fields that initViews assigns.
        initViews()
        setupListeners()
        mostrarPaso1()

        // Manejar botón atrás con OnBackPressedCallback
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Navegación hacia atrás entre pasos
                if (layoutPaso4.visibility == View.VISIBLE) {
                    mostrarPaso3()
                } else if (layoutPaso3.visibility == View.VISIBLE) {
                    mostrarPaso2()
                } else if (layoutPaso2.visibility == View.VISIBLE) {
                    mostrarPaso1()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Detaches the estado watcher when the screen leaves view. onResume attaches it again while
     * the payment flag is still set, so the watch runs only while visible.
     */
    override fun onStop() {
        super.onStop()
        estadoListener?.let {
            db.child("negocios").child(negocioId).child("membresia").child("estado")
                .removeEventListener(it)
        }
    }

    override fun onResume() {
        super.onResume()
        val prefs = getSharedPreferences("session", MODE_PRIVATE)
        // iniciarPago sets this flag just before opening the payment page, so coming back from
        // that page starts the watch.
        if (prefs.getBoolean("pagoEnProceso", false)) {
            escucharEstadoMembresia()
        }
    }

    /**
     * Watches membresia/estado for this business. On the paid path this activity writes no estado
     * itself, so it waits for "activa" to appear there. On a match it detaches itself, clears the
     * payment flag, saves the business as current and opens LoginActivity in a fresh task.
     */
    private fun escucharEstadoMembresia() {
        estadoListener = db.child("negocios").child(negocioId).child("membresia").child("estado")
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Any value other than "activa", including null when the node is missing, is
                    // ignored and the listener keeps waiting for the next change.
                    val estado = snapshot.getValue(String::class.java)
                    if (estado == "activa") {
                        estadoListener?.let {
                            db.child("negocios").child(negocioId).child("membresia").child("estado")
                                .removeEventListener(it)
                        }
                        val prefs = getSharedPreferences("session", MODE_PRIVATE)
                        prefs.edit()
                            .putString("negocioActual", negocioId)
                            .putBoolean("pagoEnProceso", false)
                            .apply()
                        Toast.makeText(this@MembresiaActivity, "Pago confirmado", Toast.LENGTH_LONG).show()
                        val intent = Intent(this@MembresiaActivity, LoginActivity::class.java)
                        // Clearing the task removes this flow from the back stack, so Back from
                        // LoginActivity does not return to the payment steps.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                }
                override fun onCancelled(error: DatabaseError) {}
            })
    }

    private fun initViews() {
        layoutPaso1 = findViewById(R.id.layoutPaso1)
        layoutPaso2 = findViewById(R.id.layoutPaso2)
        layoutPaso3 = findViewById(R.id.layoutPaso3)
        layoutPaso4 = findViewById(R.id.layoutPaso4)

        tvPasoActual = findViewById(R.id.tvPasoActual)
        tvTituloPaso = findViewById(R.id.tvTituloPaso)
        progressContainer = findViewById(R.id.progressContainer)

        progressStep1 = findViewById(R.id.progressStep1)
        progressStep2 = findViewById(R.id.progressStep2)
        progressStep3 = findViewById(R.id.progressStep3)
        progressStep4 = findViewById(R.id.progressStep4)
        progressLine1 = findViewById(R.id.progressLine1)
        progressLine2 = findViewById(R.id.progressLine2)
        progressLine3 = findViewById(R.id.progressLine3)
        progressText1 = findViewById(R.id.progressText1)
        progressText2 = findViewById(R.id.progressText2)
        progressText3 = findViewById(R.id.progressText3)
        progressText4 = findViewById(R.id.progressText4)

        etCodigoDescuento = findViewById(R.id.etCodigoDescuento)
        btnValidarCodigo = findViewById(R.id.btnValidarCodigo)
        tvDescuentoAplicado = findViewById(R.id.tvDescuentoAplicado)

        rvTiposMembresia = findViewById(R.id.rvTiposMembresia)

        rvPlanesMembresia = findViewById(R.id.rvPlanesMembresia)

        rvMetodosPago = findViewById(R.id.rvMetodosPago)

        tvResumenMembresia = findViewById(R.id.tvResumenMembresia)
        tvResumenPlan = findViewById(R.id.tvResumenPlan)
        tvResumenMetodo = findViewById(R.id.tvResumenMetodo)
        tvResumenTotal = findViewById(R.id.tvResumenTotal)

        btnConfirmar = findViewById(R.id.btnConfirmar)
        btnCancelar = findViewById(R.id.btnCancelar)
    }

    private fun setupListeners() {
        btnConfirmar.setOnClickListener {
            // A price of zero or less can come from the free plan or from a full discount. In that
            // case no payment request is made, and the membership is activated directly with "Sin
            // pago".
            if (precioTotal <= 0 || planSeleccionado == "Gratis") {
                metodoPagoSeleccionado = "Sin pago"
                confirmarMembresia()
            } else {
                iniciarPago()
            }
        }

        btnValidarCodigo.setOnClickListener {
            validarCodigoDescuento()
        }

        // Undoes any applied code and returns to step 1. It restores the undiscounted total and
        // unlocks the code field so another code can be validated.
        btnCancelar.setOnClickListener {
            codigoPromocionalAplicado = ""
            descuentoAplicado = 0
            porcentajeDescuentoAplicado = 0
            etCodigoDescuento.setText("")
            etCodigoDescuento.isEnabled = true
            btnValidarCodigo.isEnabled = true
            btnValidarCodigo.text = "Validar"
            tvDescuentoAplicado.visibility = View.GONE
            precioTotal = totalOriginal
            mostrarPaso1()
        }
    }

    /**
     * Looks up the code under codigosPromocionales, keyed by the trimmed uppercase text. It
     * rejects the code, in this order, for a missing node, activa not true, this business already
     * listed in negociosUsados, or a percentage of zero or less. The first check allows only one
     * applied code until btnCancelar clears it.
     */
    private fun validarCodigoDescuento() {
        if (codigoPromocionalAplicado.isNotEmpty()) {
            Toast.makeText(this, "Ya tienes un código aplicado", Toast.LENGTH_SHORT).show()
            return
        }

        val codigo = etCodigoDescuento.text.toString().trim().uppercase()
        if (codigo.isEmpty()) {
            Toast.makeText(this, "Ingresa un código", Toast.LENGTH_SHORT).show()
            return
        }

        // The button stays disabled while the lookup runs. Each result below either re-enables it
        // or relabels it.
        btnValidarCodigo.isEnabled = false
        btnValidarCodigo.text = "Validando..."

        val codigoRef = db.child("codigosPromocionales").child(codigo)

        codigoRef.get().addOnSuccessListener { snapshot ->
            btnValidarCodigo.isEnabled = true
            btnValidarCodigo.text = "Validar"

            if (!snapshot.exists()) {
                Toast.makeText(this, "Código inválido", Toast.LENGTH_SHORT).show()
                return@addOnSuccessListener
            }

            val activa = snapshot.child("activa").getValue(Boolean::class.java)
            if (activa != true) {
                Toast.makeText(this, "Código desactivado", Toast.LENGTH_SHORT).show()
                return@addOnSuccessListener
            }

            val usados = snapshot.child("negociosUsados")
            if (usados.hasChild(negocioId)) {
                Toast.makeText(this, "Ya usaste este código", Toast.LENGTH_SHORT).show()
                return@addOnSuccessListener
            }

            val porcentaje = snapshot.child("descuentoPorcentaje").getValue(Int::class.java) ?: 0
            if (porcentaje <= 0) {
                Toast.makeText(this, "Código inválido", Toast.LENGTH_SHORT).show()
                return@addOnSuccessListener
            }

            porcentajeDescuentoAplicado = porcentaje
            codigoPromocionalAplicado = codigo
            // Integer math truncates. A 44970 total at 15% gives 674550 / 100 = 6745 off, leaving
            // 38225. A percentage above 100 would make the difference negative, so the result is
            // floored at 0.
            descuentoAplicado = (totalOriginal * porcentaje) / 100
            precioTotal = (totalOriginal - descuentoAplicado).coerceAtLeast(0)

            // Only the total line is refreshed, so the summary reflects the discount even though
            // the step does not change.
            tvResumenTotal.text = "Total: $${formatearPrecio(precioTotal)} CLP"

            tvDescuentoAplicado.visibility = View.VISIBLE
            tvDescuentoAplicado.text = "Descuento aplicado: $porcentaje%"

            etCodigoDescuento.isEnabled = false
            // The button stays disabled after success, so a second code cannot be validated on top
            // of this one.
            btnValidarCodigo.isEnabled = false
            btnValidarCodigo.text = "Aplicado"

            // This label matches the click handler, which activates without payment when the total
            // is zero.
            if (precioTotal <= 0) {
                btnConfirmar.text = "Activar"
            }
            Toast.makeText(this, "Código aplicado correctamente", Toast.LENGTH_SHORT).show()

        }.addOnFailureListener {
            btnValidarCodigo.isEnabled = true
            btnValidarCodigo.text = "Validar"
            Toast.makeText(this, "Error al validar código", Toast.LENGTH_SHORT).show()
        }
    }

    // ===== Progress Indicator =====
    private fun actualizarProgreso(paso: Int) {
        val grayColor = ContextCompat.getColor(this, R.color.gray_light)
        val primaryColor = ContextCompat.getColor(this, R.color.button_primary)
        val successColor = ContextCompat.getColor(this, R.color.green_dark)

        if (paso >= 1) {
            // as? gives null for any drawable that is not a GradientDrawable. The circle then
            // keeps its color, while its label is still recolored.
            val bg1 = progressStep1.background as? GradientDrawable
            bg1?.setColor(if (paso == 1) primaryColor else successColor)
            progressText1.setTextColor(if (paso == 1) primaryColor else successColor)
        }
        progressLine1.setBackgroundColor(if (paso > 1) successColor else grayColor)

        if (paso >= 2) {
            val bg2 = progressStep2.background as? GradientDrawable
            bg2?.setColor(if (paso == 2) primaryColor else if (paso > 2) successColor else grayColor)
            progressText2.setTextColor(if (paso == 2) primaryColor else if (paso > 2) successColor else grayColor)
        }
        progressLine2.setBackgroundColor(if (paso > 2) successColor else grayColor)

        if (paso >= 3) {
            val bg3 = progressStep3.background as? GradientDrawable
            bg3?.setColor(if (paso == 3) primaryColor else if (paso > 3) successColor else grayColor)
            progressText3.setTextColor(if (paso == 3) primaryColor else if (paso > 3) successColor else grayColor)
        }
        progressLine3.setBackgroundColor(if (paso > 3) successColor else grayColor)

        if (paso >= 4) {
            val bg4 = progressStep4.background as? GradientDrawable
            bg4?.setColor(if (paso == 4) primaryColor else successColor)
            progressText4.setTextColor(if (paso == 4) primaryColor else successColor)
        }
    }

    // ===== Paso 1: Tipo Membresía =====
    private fun mostrarPaso1() {
        // Shows the tier list. Picking a tier fixes the monthly price that every plan in step 2
        // multiplies, then moves on. The adapter is rebuilt on every visit, including when Back or
        // btnCancelar returns here.
        actualizarProgreso(1)
        tvPasoActual.text = "Paso 1 de 4"
        tvTituloPaso.text = "Seleccionar Tipo de Membresía"
        layoutPaso1.visibility = View.VISIBLE
        layoutPaso2.visibility = View.GONE
        layoutPaso3.visibility = View.GONE
        layoutPaso4.visibility = View.GONE

        rvTiposMembresia.layoutManager = LinearLayoutManager(this)

        val tipos = listOf(
            MembresiaTipo("Black", "5 usuarios", "14.990/mes", R.drawable.ic_black),
            MembresiaTipo("Diamond", "15 usuarios", "24.990/mes", R.drawable.ic_black)
        )

        val adapter = MembresiaTipoAdapter(tipos) { tipo ->
            tipoMembresiaSeleccionado = tipo.nombre
            // The else branch gives 0, but it is not reached with the two tiers built above.
            precioMensualSeleccionado = when (tipo.nombre) {
                "Black" -> 14990
                "Diamond" -> 24990
                else -> 0
            }
            mostrarPaso2()
        }
        rvTiposMembresia.adapter = adapter
    }

    // ===== Paso 2: Plan =====
    private fun mostrarPaso2() {
        // The plan list is built only after the yaUsoPlanGratis read returns; until then the list
        // keeps any earlier adapter. A missing flag reads as false, so the free 30-day plan is
        // offered.
        actualizarProgreso(2)
        tvPasoActual.text = "Paso 2 de 4"
        tvTituloPaso.text = "Seleccionar Plan"
        layoutPaso1.visibility = View.GONE
        layoutPaso2.visibility = View.VISIBLE
        layoutPaso3.visibility = View.GONE
        layoutPaso4.visibility = View.GONE

        rvPlanesMembresia.layoutManager = LinearLayoutManager(this)

        db.child("negocios").child(negocioId).child("yaUsoPlanGratis")
            .get().addOnSuccessListener { snapshot ->
                val yaUsoPlanGratis = snapshot.getValue(Boolean::class.java) ?: false

                val planes = mutableListOf<MembresiaPlan>()

                if (!yaUsoPlanGratis) {
                    planes.add(MembresiaPlan("Gratis", "1 mes", 0, 1, 30))
                }

                // Prices scale the monthly tier price. Black gives 44970, 89940 and 179880, and
                // Diamond gives 74970, 149940 and 299880.
                planes.addAll(listOf(
                    MembresiaPlan("Trimestral", "3 meses", precioMensualSeleccionado * 3, 3, 90),
                    MembresiaPlan("Semestral", "6 meses", precioMensualSeleccionado * 6, 6, 180),
                    MembresiaPlan("Anual", "12 meses", precioMensualSeleccionado * 12, 12, 365)
                ))

                val adapter = MembresiaPlanAdapter(planes) { plan ->
                    planSeleccionado = plan.nombre
                    planMeses = plan.meses
                    planDias = plan.dias
                    precioTotal = plan.precioTotal
                    totalOriginal = plan.precioTotal

                    // A zero-price plan goes straight to activation and skips the method and
                    // summary steps. Paid plans continue to step 3.
                    if (precioTotal <= 0) {
                        metodoPagoSeleccionado = "Sin pago"
                        confirmarMembresia()
                    } else {
                        mostrarPaso3()
                    }
                }
                rvPlanesMembresia.adapter = adapter

            }.addOnFailureListener {
                Toast.makeText(this, "Error al cargar planes", Toast.LENGTH_SHORT).show()
            }
    }

    // ===== Paso 3: Metodo de pago =====
    private fun mostrarPaso3() {
        // Offers a single method. Its name is shown in the summary and stored on activation, but
        // the payment request does not include it.
        actualizarProgreso(3)
        tvPasoActual.text = "Paso 3 de 4"
        tvTituloPaso.text = "Seleccionar Método de Pago"
        layoutPaso1.visibility = View.GONE
        layoutPaso2.visibility = View.GONE
        layoutPaso3.visibility = View.VISIBLE
        layoutPaso4.visibility = View.GONE

        rvMetodosPago.layoutManager = LinearLayoutManager(this)

        val metodos = listOf(
            MembresiaMetodoPago("Débito / Crédito (MercadoPago)", 0)
        )

        val adapter = MembresiaMetodoPagoAdapter(metodos) { metodo ->
            metodoPagoSeleccionado = metodo.nombre
            mostrarPaso4()
        }
        rvMetodosPago.adapter = adapter
    }

    // ===== Paso 4: Resumen y Confirmación =====
    private fun mostrarPaso4() {
        // Fills the summary from the stored choices. The total uses Chilean formatting, so 44970
        // shows as "Total: $44.970 CLP".
        actualizarProgreso(4)
        tvPasoActual.text = "Paso 4 de 4"
        tvTituloPaso.text = "Confirmar Activación"
        layoutPaso1.visibility = View.GONE
        layoutPaso2.visibility = View.GONE
        layoutPaso3.visibility = View.GONE
        layoutPaso4.visibility = View.VISIBLE

        tvResumenMembresia.text = "Membresía: $tipoMembresiaSeleccionado"
        tvResumenPlan.text = "Plan: $planSeleccionado"
        tvResumenMetodo.text = "Método de pago: $metodoPagoSeleccionado"
        tvResumenTotal.text = "Total: $${formatearPrecio(precioTotal)} CLP"

        // Sets the button label for the path the click handler will take at this total.
        if (precioTotal <= 0) {
            btnConfirmar.text = "Activar"
        } else {
            btnConfirmar.text = "Pagar"
        }
    }

    // ===== Confirmar Membresia (sin pago) =====
    private fun confirmarMembresia() {
        // The button is disabled first, so repeated taps start no second write while this one is
        // pending.
        btnConfirmar.isEnabled = false
        btnConfirmar.text = "Activando..."

        val ahora = System.currentTimeMillis()
        // planDias is widened to Long before multiplying. 365 days is 31,536,000,000 ms, which is
        // beyond the Int range, and 30 days adds 2,592,000,000 ms.
        val fechaFin = ahora + (planDias.toLong() * 24 * 60 * 60 * 1000)

        // Determinar limite de usuarios según tipo de membresía
        val limiteUsuarios = when (tipoMembresiaSeleccionado) {
            "Black" -> 5
            "Diamond" -> 15
            else -> 30
        }

        // setValue replaces the whole membresia node, so any earlier membership field not in this
        // map is removed. The plan name is stored lowercased as tipo, and the tier is stored as
        // tipoMembresia.
        val membresia = mapOf(
            "tipoMembresia" to tipoMembresiaSeleccionado,
            "tipo" to planSeleccionado.lowercase(),
            "estado" to "activa",
            "meses" to planMeses,
            "precioMensual" to precioMensualSeleccionado,
            "precioTotal" to precioTotal,
            "metodoPago" to metodoPagoSeleccionado,
            "codigoPromocional" to codigoPromocionalAplicado,
            "descuentoAplicado" to descuentoAplicado,
            "porcentajeDescuentoAplicado" to porcentajeDescuentoAplicado,
            "fechaPago" to ahora,
            "fechaInicio" to ahora,
            "fechaFin" to fechaFin,
            "limiteUsuarios" to limiteUsuarios
        )

        db.child("negocios").child(negocioId).child("membresia")
            .setValue(membresia)
            .addOnSuccessListener {
                // These follow-up writes are not awaited before the screen finishes. The free-plan
                // flag hides Gratis on later visits to step 2. The code entry makes
                // validarCodigoDescuento refuse the same code for this business.
                if (planSeleccionado == "Gratis") {
                    db.child("negocios").child(negocioId).child("yaUsoPlanGratis")
                        .setValue(true)
                }
                if (codigoPromocionalAplicado.isNotEmpty()) {
                    db.child("codigosPromocionales")
                        .child(codigoPromocionalAplicado)
                        .child("negociosUsados")
                        .child(negocioId)
                        .setValue(true)
                }
                Toast.makeText(this, "Membresía ${tipoMembresiaSeleccionado} activada exitosamente", Toast.LENGTH_LONG).show()
                val prefs = getSharedPreferences("session", MODE_PRIVATE)
                // Stores the business as current before opening LoginActivity. Unlike the paid
                // path, this path opens it without clearing the task.
                prefs.edit().putString("negocioActual", negocioId).apply()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "Error al activar membresía: ${e.message}", Toast.LENGTH_LONG).show()
                btnConfirmar.isEnabled = true
                btnConfirmar.text = "Ir al pago"
            }
    }

    // ===== Iniciar Pago =====
    private fun iniciarPago() {
        // Sends the business, the plan name and the discounted total, as a double, to
        // crearPreferencia. On a successful response, init_point is opened with ACTION_VIEW and
        // the button stays disabled. The wait for confirmation then continues through onResume.
        btnConfirmar.isEnabled = false
        btnConfirmar.text = "Redirigiendo..."

        val body = PagoRequest(negocioId, planSeleccionado, precioTotal.toDouble())

        RetrofitClient.instance.crearPreferencia(body)
            .enqueue(object : Callback<ResponseHttp> {
                override fun onResponse(
                    call: Call<ResponseHttp>,
                    response: Response<ResponseHttp>
                ) {
                    if (response.isSuccessful && response.body()?.success == true) {
                        val initPoint = response.body()!!.init_point

                        val prefs = getSharedPreferences("session", MODE_PRIVATE)
                        // The flag is set before leaving the app, so that onResume starts watching
                        // the estado node when the user returns.
                        prefs.edit().putBoolean("pagoEnProceso", true).apply()

                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(initPoint))
                        startActivity(browserIntent)
                    } else {
                        Toast.makeText(
                            this@MembresiaActivity,
                            "Error al crear pago",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Both failure paths re-enable the button with the label "Ir al pago" so
                        // the request can be sent again.
                        btnConfirmar.isEnabled = true
                        btnConfirmar.text = "Ir al pago"
                    }
                }
                override fun onFailure(
                    call: Call<ResponseHttp>,
                    t: Throwable
                ) {
                    Toast.makeText(
                        this@MembresiaActivity,
                        "Error: ${t.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                    btnConfirmar.isEnabled = true
                    btnConfirmar.text = "Ir al pago"
                }
            })
    }

    /**
     * Formats with Chilean grouping, where thousands are separated by a period, so 299880 becomes
     * "299.880". No currency sign is added here.
     */
    private fun formatearPrecio(precio: Int): String {
        val formatter = NumberFormat.getNumberInstance(Locale("es", "CL"))
        return formatter.format(precio)
    }
}
