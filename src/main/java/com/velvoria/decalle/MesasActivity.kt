/*
 * Shows ten table icons for the waiter whose rut is stored in session preferences. The tables are
 * built at default grid positions. Their saved positions under mesasPorMesero/{rut} are then read
 * once and applied before each icon is added. Dragging an icon moves it within the layout, and
 * releasing it writes the new position back. A tap without movement opens a dialog that starts
 * MainActivity for that table. Each icon's touch listener changes its own Mesa object in the
 * shared mesas list.
 */
package com.velvoria.decalle

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.Mesa

class MesasActivity : AppCompatActivity() {

    private lateinit var layout: ConstraintLayout
    /**
     * When no rut is stored, "sin_rut" becomes the key, so every such session reads and writes the
     * same node.
     */
    private lateinit var meseroId: String

    private val mesas = mutableListOf<Mesa>()
    /**
     * Positions are stored beneath this node, first by meseroId and then by mesa.id.
     */
    private val database: DatabaseReference = FirebaseDatabase.getInstance().getReference("mesasPorMesero")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mesas)
        layout = findViewById(R.id.layoutMesas)

        val prefs = getSharedPreferences("session", MODE_PRIVATE)
        meseroId = prefs.getString("rutMesero", "sin_rut") ?: "sin_rut"

        layout.post {
            // Crear 10 mesas base
            for (i in 0 until 10) {
                // Two rows of five, 200 px apart. For example, i=7 gives x = 50 + 2*200 = 450 and
                // y = 50 + 1*200 = 250.
                val x = 50 + (i % 5) * 200
                val y = 50 + (i / 5) * 200
                val mesa = Mesa(id = "Mesa${i + 1}", nombre = "Mesa ${i + 1}", x = x.toFloat(), y = y.toFloat())
                mesas.add(mesa)
            }
            cargarPosicionesMesero()
        }
    }

    private fun agregarMesaVista(mesa: Mesa) {
        val imageView = ImageView(this).apply {
            setImageResource(R.drawable.ic_mesas)
            x = mesa.x
            y = mesa.y
            layoutParams = FrameLayout.LayoutParams(150, 150)
        }

        // Each icon has its own drag state, captured by its listener: the offset from finger to
        // view origin, and whether a move happened since the last down.
        var dX = 0f
        var dY = 0f
        var moved = false

        imageView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The offset keeps the grab point fixed under the finger. A view at x=300
                    // touched at rawX=320 gives dX=-20, so a finger at rawX=400 places it at 380.
                    dX = v.x - event.rawX
                    dY = v.y - event.rawY
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // The upper bound is layout size minus icon size, which keeps the whole icon
                    // inside the layout.
                    v.x = (event.rawX + dX).coerceIn(0f, layout.width - v.width.toFloat())
                    v.y = (event.rawY + dY).coerceIn(0f, layout.height - v.height.toFloat())
                    moved = true
                }
                MotionEvent.ACTION_UP -> {
                    // Any ACTION_MOVE counts as a drag, so even slight jitter saves the position
                    // instead of opening the dialog.
                    if (moved) {
                        mesa.x = v.x
                        mesa.y = v.y
                        // The whole Mesa object is written, replacing that table's node.
                        database.child(meseroId).child(mesa.id).setValue(mesa)
                    } else {
                        mostrarDialogoMesa(mesa)
                    }
                }
            }
            // Returning true consumes every event, so this view keeps receiving the rest of the
            // gesture.
            true
        }

        layout.addView(imageView)
    }

    private fun mostrarDialogoMesa(mesa: Mesa) {
        AlertDialog.Builder(this)
            .setTitle(mesa.nombre)
            .setMessage("¿Deseas crear una nueva comanda para esta mesa?")
            .setPositiveButton("Sí") { _, _ ->
                val intent = Intent(this, MainActivity::class.java).apply {
                    // The chosen table's id and name are handed to MainActivity as extras.
                    putExtra("mesaId", mesa.id)
                    putExtra("mesaNombre", mesa.nombre)
                }
                startActivity(intent)
            }
            .setNegativeButton("No", null)
            .show()
    }

    private fun cargarPosicionesMesero() {
        // This is a single read rather than a live listener, so later remote changes do not move
        // the icons.
        database.child(meseroId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (mesa in mesas) {
                    val snap = snapshot.child(mesa.id)
                    if (snap.exists()) {
                        val posicionGuardada = snap.getValue(Mesa::class.java)
                        if (posicionGuardada != null) {
                            // Only x and y are taken from the stored copy; id and nombre stay as
                            // built locally.
                            mesa.x = posicionGuardada.x
                            mesa.y = posicionGuardada.y
                        }
                    }
                    // Every table is added, including those with no saved position, which keep
                    // their grid defaults.
                    agregarMesaVista(mesa)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@MesasActivity, "No se pudieron cargar las posiciones guardadas", Toast.LENGTH_SHORT).show()
                // If the read fails, all tables are still shown at their default positions.
                for (mesa in mesas) {
                    agregarMesaVista(mesa)
                }
            }
        })
    }
}
