/*
 * Performs a full business close when a one-time read of web clients arrives, chaining Firebase
 * writes so each step starts only after the previous one succeeds. Paid client entries are queued
 * for deletion in the shared `eliminacion` map. The rounded totals are then pushed under a new
 * key, and the settled comandas are copied beneath that same key, grouped by date. After that, the
 * closed entries are deleted under `comandasRef`, the business and cashier are flagged closed, and
 * the cashier is logged out. If any step fails, a toast is shown, later steps don't run, and
 * earlier writes stay in place.
 */
package com.velvoria.decalle.Fragments

import android.content.Context
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.Modelos.Comanda

class CierreTotalListener(
    val eliminacion: MutableMap<String, Any?>,
    val fragment: TotalesComandasFragment,
    val fechaHora: String,
    val comandasAguardar: Map<String, Comanda>,
    val negocioRef: DatabaseReference,
    val ctx: Context,
) : ValueEventListener {

    override fun onDataChange(clienteSnap: DataSnapshot) {
        for (c in clienteSnap.children) {
            val p = c.getValue(Comanda::class.java)
            // A child that deserializes to null, or has any other `estado`, is left untouched.
            if (p?.estado == "pagado") {
                eliminacion["cliente/${c.key}"] = null
            }
        }

        // ✅ Guardar totales bajo una nueva clave
        val totalesPush = fragment.totalesRef.push()
        // Amounts are rounded to the nearest ten, with halves going up: 1234.0 becomes 1230.0 and
        // 1235.0 becomes 1240.0.
        totalesPush.setValue(hashMapOf(
            "fechaHora" to fechaHora,
            "totalGeneral" to redondear(fragment.totalGeneral),
            "totalEfectivo" to redondear(fragment.totalEfectivo),
            "totalDebito" to redondear(fragment.totalDebito),
            "totalTransferencia" to redondear(fragment.totalTransferencia),
            "cajeroId" to fragment.rutCajeroActual,
            "cajeroNombre" to fragment.nombreCajeroActual,
            "tipoCierre" to "Cierre Total Negocio"
        )).addOnSuccessListener {

            // ✅ Guardar comandas que se van a liquidar bajo la misma clave de los totales
            val updates = mutableMapOf<String, Any>()
            // A linked map keeps dates in the order they first appear in `comandasAguardar`.
            val comandasPorFecha = linkedMapOf<String, MutableMap<String, Any?>>()
            for ((fullKey, comanda) in comandasAguardar) {
                // Only the first two segments are used. For example, "f1/c9" becomes date "f1" and
                // id "c9", "f1/c9/x" ignores "x", and "f1" alone is skipped.
                val partes = fullKey.split("/")
                if (partes.size >= 2) {
                    val fechaKey = partes[0]
                    val idKey = partes[1]
                    val porId = comandasPorFecha.getOrPut(fechaKey) { linkedMapOf() }
                    val comandaData = hashMapOf<String, Any?>(
                        "fechaHora" to comanda.fechaHora,
                        "total" to comanda.total,
                        "propina" to comanda.propina,
                        "metodoPago" to comanda.metodoPago,
                        "canal" to comanda.canal,
                        "llevar" to comanda.llevar,
                        "descuento" to comanda.descuento,
                        "notas" to comanda.notas,
                        "estado" to comanda.estado,
                        "meseroId" to comanda.meseroId,
                        "cajeroId" to comanda.cajeroId,
                        "cajeroNombre" to comanda.cajeroNombre,
                        "numero" to comanda.numero,
                        "mesa" to comanda.mesa
                    )
                    val productos = comanda.productos
                    if (!productos.isNullOrEmpty()) {
                        // Missing text fields become "" and a missing subtotal becomes 0.0, so
                        // each product map has every key.
                        val productosCsv = productos.map { p ->
                            hashMapOf<String, Any?>(
                                "id" to (p.id ?: ""),
                                "titulo" to (p.titulo ?: ""),
                                "nombre" to (p.nombre ?: ""),
                                "cantidad" to p.cantidad,
                                "precioUnitario" to p.precio,
                                "subtotal" to (p.subtotal ?: 0.0),
                                "descripcion" to (p.descripcion ?: ""),
                                "imagenUrl" to (p.imagenUrl ?: "")
                            )
                        }
                        comandaData["productos"] = productosCsv
                    }
                    // A repeated id under the same date overwrites the earlier comanda.
                    porId[idKey] = comandaData
                }
            }
            // Each date is written as one whole node under the new push key, which starts empty.
            comandasPorFecha.forEach { (fechaKey, comandasMap) ->
                updates["comandas/$fechaKey"] = comandasMap
            }

            // The detail is stored before the deletion runs, so the closed comandas exist under
            // the totals key before they are removed from their original location.
            totalesPush.updateChildren(updates).addOnSuccessListener {

                // ✅ Eliminar las comandas cerradas
                fragment.comandasRef.updateChildren(eliminacion).addOnSuccessListener {

                    // These flag writes run in parallel with the reset below. The reset does not
                    // wait for them.
                    negocioRef.child("negocioCerrado").setValue(true).addOnSuccessListener {
                        negocioRef.child("usuarios")
                            .child(fragment.rutCajeroActual)
                            .child("cajaCerrada").setValue(true)
                            .addOnSuccessListener {
                                // The toast and logout happen only after both closed flags have
                                // been written.
                                Toast.makeText(ctx, "✅ Cierre total realizado.", Toast.LENGTH_SHORT).show()
                                (fragment.activity as? MainActivity)?.logout()
                            }
                    }

                    // ✅ Limpiar cache in-memory
                    fragment.totalGeneral = 0.0
                    fragment.totalEfectivo = 0.0
                    fragment.totalDebito = 0.0
                    fragment.totalTransferencia = 0.0

                    // The totals were just zeroed, so refreshing shows zeros. The refresh is
                    // skipped when the fragment is no longer attached.
                    if (fragment.isAdded) fragment.actualizarTotales()
                    if (fragment.isAdded) fragment.cargarTotalesGuardados()

                }.addOnFailureListener {
                    Toast.makeText(ctx, "Error al eliminar comandas cerradas.", Toast.LENGTH_SHORT).show()
                }

            }.addOnFailureListener {
                Toast.makeText(ctx, "Error al guardar detalle de comandas.", Toast.LENGTH_SHORT).show()
            }

        }.addOnFailureListener {
            Toast.makeText(ctx, "Error al guardar los totales.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * No write has happened yet at this point, so nothing is queued or deleted.
     */
    override fun onCancelled(error: DatabaseError) {
        Toast.makeText(ctx, "Error al procesar clientes web.", Toast.LENGTH_SHORT).show()
    }

    // Redondea a la decena más cercana
    private fun redondear(valor: Double): Double = Math.round(valor / 10) * 10.0
}
