/*
 * Reads the children of a snapshot as raw maps and builds one Producto per map. It passes the
 * finished list to the callback once per data event. If the read is cancelled, the callback
 * receives an empty list, so the caller gets a response either way.
 */
package com.velvoria.decalle.Adapters

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Modelos.Producto

class ObtenerProductosComandaListener(
    private val callback: (List<Producto>) -> Unit
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val lista = mutableListOf<Producto>()
        for (prodSnap in snapshot.children) {
            // Children that are not maps are skipped, so the list can be shorter than the number
            // of children.
            val map = prodSnap.value as? Map<*, *> ?: continue
            val producto = Producto().apply {
                id = map["id"] as? String ?: ""
                // Integers are cast from Long. Any other type, or a missing key, falls back to 0.
                cantidad = (map["cantidad"] as? Long)?.toInt() ?: 0
                // Missing flags default to manual stock and to limited stock, and the bread count
                // per unit defaults to 1.
                esStockManual = map["esStockManual"] as? Boolean ?: true
                panAsociadoId = map["panAsociadoId"] as? String ?: ""
                cantidadPanPorUnidad = (map["cantidadPanPorUnidad"] as? Long)?.toInt() ?: 1
                esStockIlimitado = map["esStockIlimitado"] as? Boolean ?: false
            }
            lista.add(producto)
        }
        callback(lista)
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("ComandasAdapter", "Error al obtener productos: ${error.message}")
        callback(emptyList())
    }
}
