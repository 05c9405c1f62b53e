/*
 * Scans the web-client orders and then decides which till-closing options to offer. The flags and
 * the list are shared Refs passed in, and this method only ever sets the flags to true, so any
 * earlier true value is kept. Paid orders that are not yet in a summary and were paid after the
 * last saved total enable a shift close. A business close is offered only when no order is active.
 * Each choice goes through the fragment's confirmation dialog before any close method runs.
 */
package com.velvoria.decalle.Fragments

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.android.material.button.MaterialButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.R

import java.util.Date

import kotlin.jvm.internal.Ref

/**
 * The snapshot is not read here; it is passed unchanged to the fragment's partial or total close.
 */
class GuardarTotalesClientesListener(
    private val tieneComandasActivas: Ref.BooleanRef,
    private val comandasActivas: MutableList<String>,
    private val tieneComandasPagadas: Ref.BooleanRef,
    private val tieneComandasPagadasSinCerrar: Ref.BooleanRef,
    private val fragment: TotalesComandasFragment,
    private val tieneComandasNuevas: Ref.BooleanRef,
    private val context: Context,
    private val negocioRef: DatabaseReference,
    private val snapshot: DataSnapshot
) : ValueEventListener {

    override fun onDataChange(cliSnap: DataSnapshot) {
        for (c in cliSnap.children) {
            val cmd = c.getValue(Comanda::class.java) ?: continue

            // Only these four states count as active; pagado and any other state do not.
            if (cmd.estado in listOf("pendiente", "preparando", "listo", "entregado")) {
                tieneComandasActivas.element = true
                comandasActivas.add("${cmd.numero} - Cliente Web - ${cmd.estado}")
            }

            if (cmd.estado == "pagado") {
                tieneComandasPagadas.element = true
                // A null cerradaEnResumen counts as not yet summarized.
                if (cmd.cerradaEnResumen != true) {
                    tieneComandasPagadasSinCerrar.element = true

                    val fechaCmd = cmd.fechaPago?.let { Date(it) }
                    val ultimaFecha = fragment.ultimaFechaGuardada
                    // An order counts as new when no total has been saved yet, when it has no
                    // payment time, or when it was paid after the last save. For example, a
                    // fechaPago later than ultimaFechaGuardada sets the flag.
                    if (ultimaFecha == null || fechaCmd == null || fechaCmd > ultimaFecha) {
                        tieneComandasNuevas.element = true
                    }
                }
            }
        }

        // Refuses only when nothing is paid at all and something is still active. If even one paid
        // order exists, the dialog still opens.
        if (!tieneComandasNuevas.element && !tieneComandasPagadas.element && tieneComandasActivas.element) {
            Toast.makeText(context, "Aún hay comandas activas pendientes", Toast.LENGTH_SHORT).show()
            return
        }

        val d = CustomDialog(context, "Cerrar Caja", "¿Qué tipo de cierre deseas realizar?", {})
        d.setOnShowListener {
            d.findViewById<ImageView>(R.id.btnCerrar)?.apply {
                visibility = View.VISIBLE
                setOnClickListener { d.dismiss() }
            }

            // The dialog's accept and cancel buttons are reused as the shift and business buttons,
            // and their labels are replaced.
            val btnTurno = d.findViewById<MaterialButton>(R.id.btnAccept)
            val btnNegocio = d.findViewById<MaterialButton>(R.id.btnCancel)

            if (tieneComandasNuevas.element) {
                btnTurno?.apply {
                    visibility = View.VISIBLE
                    text = "Turno"
                    setOnClickListener {
                        d.dismiss()
                        fragment.mostrarConfirmacionCierre(
                            context,
                            "Confirmar cierre de turno",
                            "Estas seguro de que deseas cerrar tu turno? Esta accion guardara el resumen y cerrara tu caja."
                        ) {
                            fragment.realizarCierreParcial(context, negocioRef, snapshot)
                        }
                    }
                }
            } else {
                btnTurno?.visibility = View.GONE
            }

            // With no active orders and nothing paid, only this button shows, and it leads to
            // cerrarNegocioSinResumen.
            if (!tieneComandasActivas.element) {
                btnNegocio?.apply {
                    visibility = View.VISIBLE
                    text = "Negocio"
                    setOnClickListener {
                        d.dismiss()
                        fragment.mostrarConfirmacionCierre(
                            context,
                            "Confirmar cierre de negocio",
                            "Estas seguro de que deseas cerrar el negocio? Esta accion cerrara la caja, marcara el negocio como cerrado y no debe hacerse por error."
                        ) {
                            // Unsummarized paid orders need the full close, which saves them in a
                            // summary; otherwise the business closes without one.
                            if (tieneComandasPagadasSinCerrar.element) {
                                fragment.realizarCierreTotal(context, negocioRef, snapshot)
                            } else {
                                fragment.cerrarNegocioSinResumen(context, negocioRef)
                            }
                        }
                    }
                }
            } else {
                btnNegocio?.visibility = View.GONE
            }
        }

        d.show()
    }

    /**
     * Read errors are ignored, so neither a dialog nor a message appears.
     */
    override fun onCancelled(err: DatabaseError) {

    }
}
