/*
 * Builds the order list for ComandasFragment from a snapshot grouped first by user key, then by
 * order key. Each order is parsed into a Comanda and tagged with its user id, name and role from
 * nombresMeseros. A Mesero reads only their own subtree, while other roles scan all users and keep
 * only the orders that fit their role. Admin and Caja also get customer orders appended through
 * cargarComandasClientes. The result is then compared with comandasCache, and the list is
 * refreshed only when the two differ.
 */
package com.velvoria.decalle.Fragments

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.UsuarioInfo

// Listener de comandas
class ComandasValueListener(
    private val fragment: ComandasFragment,
    private val nombresMeseros: Map<String, UsuarioInfo>
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        fragment.safeAction {
            val startTime = System.currentTimeMillis()
            val nuevasComandas = mutableListOf<Comanda>()

            // Obtención del nombre del mesero
            fun getMeseroName(id: String) =
                nombresMeseros[id]?.nombre ?: id

            // A Mesero reads only the child keyed by their own rutMesero, and those orders are
            // added without the role filter used below.
            if (fragment.rolUsuario == "Mesero") {
                val userComandas = snapshot.child(fragment.rutMesero)
                for (comandaSnapshot in userComandas.children) {
                    try {
                        // getValue gives null for a node with no data, so such entries are
                        // skipped. metodoPago is read separately with a type indicator because a
                        // Map<String, Double> cannot be expressed as a plain class token.
                        comandaSnapshot.getValue(Comanda::class.java)?.apply {
                            id = comandaSnapshot.key ?: ""
                            meseroId = fragment.rutMesero
                            meseroNombre = getMeseroName(fragment.rutMesero)
                            // A user missing from nombresMeseros is treated as role Caja, the same
                            // default that NombresMeserosListener uses when rol is absent.
                            rolUsuario = nombresMeseros[fragment.rutMesero]?.rol ?: "Caja"
                            if (mesa == null) mesa = "N/A"

                            // Cargar método de pago
                            metodoPago = comandaSnapshot.child("metodoPago")
                                .getValue(object : GenericTypeIndicator<Map<String, Double>>() {}) ?: emptyMap()

                            nuevasComandas.add(this)
                        }
                    } catch (e: Exception) {
                        // One malformed order is logged and skipped, so the rest of the list still
                        // loads.
                        Log.e("FirebaseError", "Error parseando comanda: ${e.message}")
                    }
                }
            } else {
                // Iterar sobre todos los usuarios
                snapshot.children.forEach { userSnap ->
                    val userId = userSnap.key ?: return@forEach
                    userSnap.children.forEach { comandaSnap ->
                        try {
                            // return@forEach skips only this order when it parses to null and
                            // continues with the next sibling.
                            val comanda = comandaSnap.getValue(Comanda::class.java)?.apply {
                                id = comandaSnap.key ?: ""
                                meseroId = userId
                                meseroNombre = getMeseroName(userId)
                                rolUsuario = nombresMeseros[userId]?.rol ?: "Caja"
                                if (mesa == null) mesa = "N/A"

                                // Cargar método de pago
                                metodoPago = comandaSnap.child("metodoPago")
                                    .getValue(object : GenericTypeIndicator<Map<String, Double>>() {}) ?: emptyMap()
                            } ?: return@forEach

                            // Cocina and Barra see only orders that carry items for their station
                            // and are neither delivered nor paid. Caja and Admin see every order,
                            // and any other role string gets nothing.
                            val shouldInclude = when (fragment.rolUsuario) {
                                "Cocina" -> comanda.tieneCocina &&
                                        comanda.estado != "entregado" &&
                                        comanda.estado != "pagado"
                                "Barra" -> comanda.tieneBarra &&
                                        comanda.estado != "entregado" &&
                                        comanda.estado != "pagado"
                                "Caja" -> true
                                "Admin" -> true
                                else -> false
                            }

                            // For station roles the comanda is trimmed in place, e.g. for Barra a
                            // product with categoria "Postre" survives only if "postre" is in
                            // categoriasBarra, and the other station's notes are blanked.
                            if (shouldInclude) {
                                if (fragment.rolUsuario == "Cocina") {
                                    comanda.productos = comanda.productos
                                        .filter { it.categoria?.lowercase() in fragment.categoriasCocina }
                                    comanda.notasBarra = ""
                                } else if (fragment.rolUsuario == "Barra") {
                                    comanda.productos = comanda.productos
                                        .filter { it.categoria?.lowercase() in fragment.categoriasBarra }
                                    comanda.notas = ""
                                }
                                nuevasComandas.add(comanda)
                            }
                        } catch (e: Exception) {
                            Log.e("FirebaseError", "Error parseando comanda: ${e.message}")
                        }
                    }
                }
            }

            // ✅ SOLO ADMIN Y CAJA: Cargar comandas de clientes
            if (fragment.rolUsuario in listOf("Admin", "Caja")) {
                // The cache check and loader hiding run inside the callback, so the comparison
                // sees own and customer orders combined.
                fragment.cargarComandasClientes { comandasClientes ->
                    nuevasComandas.addAll(comandasClientes)

                    // Comparing with comandasCache avoids redrawing when a change event leaves the
                    // visible orders the same; the cache keeps a toList copy.
                    if (fragment.sonListasDiferentes(fragment.comandasCache, nuevasComandas)) {
                        fragment.actualizarLista(nuevasComandas)
                        fragment.comandasCache = nuevasComandas.toList()
                    }

                    fragment.ocultarLoaderYMostrarContenido()
                }
            } else {
                // Para otros roles, procesar normalmente
                if (fragment.sonListasDiferentes(fragment.comandasCache, nuevasComandas)) {
                    fragment.actualizarLista(nuevasComandas)
                    fragment.comandasCache = nuevasComandas.toList()
                }

                fragment.ocultarLoaderYMostrarContenido()
            }

            val endTime = System.currentTimeMillis()
            Log.d("OPTIMIZACION", "⏱️ Tiempo de carga: ${endTime - startTime}ms")
        }
    }

    /**
     * On a cancelled read the loader is hidden, but the list and comandasCache keep their previous
     * contents.
     */
    override fun onCancelled(error: DatabaseError) {
        fragment.showSafeToast("Error: ${error.message}")
        fragment.layoutLoading.visibility = View.GONE
    }
}
