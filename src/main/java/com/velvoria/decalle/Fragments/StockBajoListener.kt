/*
 * Builds a stock report from a snapshot of pan nodes and the product list given at construction,
 * then shows it in a dialog. Pans are first read into a map by key. Each product then goes into an
 * out-of-stock, low or normal group, using its own stock when it has no panAsociadoId and
 * otherwise its linked pan's stock, with each pan counted once. The groups and their counts are
 * written into one styled SpannableStringBuilder, which is shown in a StockDialog built from the
 * fragment's context. Products whose panAsociadoNombre is "Ilimitado" are left out entirely.
 */
package com.velvoria.decalle.Fragments

import android.graphics.Typeface
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.velvoria.decalle.Dialogos.StockDialog
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R

class StockBajoListener(
    private val productos: List<Producto>,
    private val fragment: ProductosFragment
) : ValueEventListener {

    /**
     * Each call rebuilds every list from scratch and ends by opening a new dialog, so nothing
     * carries over between data changes.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        // Mapa para rastrear panes
        val panesMap = mutableMapOf<String, Pair<String, Int>>()

        // Llenar el mapa con TODOS los panes
        snapshot.children.forEach { panSnap ->
            val panId = panSnap.key ?: return@forEach
            // A pan with no name shows as "Pan", and one with no stock reads as 0, which puts it
            // in the out-of-stock group.
            val panName = panSnap.child("nombre").getValue(String::class.java) ?: "Pan"
            val stockPan = panSnap.child("stock").getValue(Int::class.java) ?: 0
            panesMap[panId] = Pair(panName, stockPan)
        }

        // Listas para cada categoría de PRODUCTOS
        val sinStockProductos = mutableListOf<String>()      // 0 stock
        val bajoStockProductos = mutableListOf<String>()     // 1-4 stock
        val normalStockProductos = mutableListOf<String>()   // 5+ stock

        // Listas para cada categoría de ASOCIADOS
        val sinStockAsociados = mutableListOf<String>()       // 0 stock
        val bajoStockAsociados = mutableListOf<String>()      // 1-4 stock
        val normalStockAsociados = mutableListOf<String>()    // 5+ stock

        // Conjunto para almacenar IDs de panes asociados ya procesados
        val panesProcesados = mutableSetOf<String>()

        // Recorrer todos los productos y clasificarlos
        for (producto in productos) {
            // Saltar productos con "Ilimitado"
            if (producto.panAsociadoNombre == "Ilimitado") continue

            // Null and empty ids are treated alike, so such products are judged by their own
            // stock.
            if (producto.panAsociadoId.isNullOrEmpty()) {
                // Producto normal
                when {
                    // Negative stock also falls here and prints as (0), so a stock of -2 shows
                    // "(0)".
                    producto.stock <= 0 -> {
                        // 0 stock - SIN STOCK
                        sinStockProductos.add("• ${producto.titulo} (0)")
                    }
                    // The bounds are strict: a stock of 4 is low and 5 is normal.
                    producto.stock < 5 -> {
                        // 1-4 stock - BAJO STOCK
                        bajoStockProductos.add("• ${producto.titulo} (${producto.stock})")
                    }
                    else -> {
                        // 5+ stock - NORMAL
                        normalStockProductos.add("• ${producto.titulo} (${producto.stock})")
                    }
                }
            } else {
                // PRODUCTO ASOCIADO
                val panId = producto.panAsociadoId ?: continue

                // Verificar si ya procesamos este pan
                if (panesProcesados.contains(panId)) continue

                // Buscar información del pan
                val panInfo = panesMap[panId] ?: continue

                // Marcar como procesado
                panesProcesados.add(panId)

                // At this point the pan id is new and present in panesMap. Several products
                // sharing one pan give a single line, and an id missing from the snapshot adds
                // nothing and is not marked as processed.
                val (panName, stockPan) = panInfo
                // The line carries the pan's name and stock, not the product's title.
                val linea = "• $panName ($stockPan)"

                when {
                    // Unlike the product branch, the real value is printed here, so a pan stock of
                    // -1 shows "(-1)".
                    stockPan <= 0 -> {
                        // 0 stock - SIN STOCK
                        sinStockAsociados.add(linea)
                    }
                    stockPan < 5 -> {
                        // 1-4 stock - BAJO STOCK
                        bajoStockAsociados.add(linea)
                    }
                    else -> {
                        // 5+ stock - NORMAL
                        normalStockAsociados.add(linea)
                    }
                }
            }
        }

        // Crear el mensaje formateado
        val builder = android.text.SpannableStringBuilder()

        // === PRODUCTOS ===
        builder.append("📦 STOCK DE PRODUCTOS\n")
        // Starting the span at 0 works only because this header is the first text appended to the
        // empty builder.
        builder.setSpan(
            android.text.style.StyleSpan(Typeface.BOLD),
            0,
            "📦 STOCK DE PRODUCTOS\n".length,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append("══════════════════════\n\n")

        // Rojo - Sin stock
        builder.append("🔴 SIN STOCK (0 unidades)\n")
        builder.append("────────────────────────\n")
        // An empty group still gets a placeholder line, so every section has at least one entry.
        if (sinStockProductos.isNotEmpty()) {
            sinStockProductos.forEach { builder.append("$it\n") }
        } else {
            builder.append("• No hay productos sin stock\n")
        }
        builder.append("\n")

        // Naranja - Bajo stock
        builder.append("🟠 STOCK BAJO (1-4 unidades)\n")
        builder.append("───────────────────────────\n")
        if (bajoStockProductos.isNotEmpty()) {
            bajoStockProductos.forEach { builder.append("$it\n") }
        } else {
            builder.append("• No hay productos con stock bajo\n")
        }
        builder.append("\n")

        // Verde - Normal
        builder.append("🟢 STOCK NORMAL (5+ unidades)\n")
        builder.append("─────────────────────────────\n")
        if (normalStockProductos.isNotEmpty()) {
            normalStockProductos.forEach { builder.append("$it\n") }
        } else {
            builder.append("• No hay productos con stock normal\n")
        }
        builder.append("\n\n")

        // === ASOCIADOS ===
        builder.append("🟣 STOCK ASOCIADO\n")
        // The span is placed by counting the header's length back from the builder's end, so it
        // must run straight after that append.
        builder.setSpan(
            android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
            builder.length - "🟣 STOCK ASOCIADO\n".length,
            builder.length,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append("══════════════════════\n\n")

        // Rojo - Sin stock
        builder.append("🔴 SIN STOCK (0 unidades)\n")
        builder.append("────────────────────────\n")
        if (sinStockAsociados.isNotEmpty()) {
            sinStockAsociados.forEach { builder.append("$it\n") }
        } else {
            builder.append("• No hay asociados sin stock\n")
        }
        builder.append("\n")

        // Naranja - Bajo stock
        builder.append("🟠 STOCK BAJO (1-4 unidades)\n")
        builder.append("───────────────────────────\n")
        if (bajoStockAsociados.isNotEmpty()) {
            bajoStockAsociados.forEach { builder.append("$it\n") }
        } else {
            builder.append("• No hay asociados con stock bajo\n")
        }
        builder.append("\n")

        // Verde - Normal
        builder.append("🟢 STOCK NORMAL (5+ unidades)\n")
        builder.append("─────────────────────────────\n")
        if (normalStockAsociados.isNotEmpty()) {
            normalStockAsociados.forEach { builder.append("$it\n") }
        } else {
            builder.append("• No hay asociados con stock normal\n")
        }
        builder.append("\n\n")

        // === RESUMEN ===
        val resumenProductos = "📦 RESUMEN PRODUCTOS: (${sinStockProductos.size}) sin stock | (${bajoStockProductos.size}) bajo | (${normalStockProductos.size}) normal\n"
        // Associated counts are distinct pans, not products, because each pan was added only once.
        val resumenAsociados = "🟣 RESUMEN ASOCIADOS: (${sinStockAsociados.size}) sin stock | (${bajoStockAsociados.size}) bajo | (${normalStockAsociados.size}) normal\n"

        builder.append(resumenProductos)
        builder.append(resumenAsociados)

        // Aplicar negrita a los números entre paréntesis
        val texto = builder.toString()
        // Each "(" is paired with the next ")" after it, and the search resumes after that ")".
        // This bolds item values, the unit ranges in the headings and the summary counts. The loop
        // stops as soon as either character is missing.
        var index = 0
        while (index != -1) {
            // The indexes come from texto, a copy taken after the last append, so they match
            // positions in builder.
            val start = texto.indexOf("(", index)
            if (start != -1) {
                val end = texto.indexOf(")", start)
                if (end != -1) {
                    // Using end + 1 includes the closing parenthesis, so "(3)" at 10..12 gets a
                    // span over 10..13.
                    builder.setSpan(
                        android.text.style.StyleSpan(Typeface.BOLD),
                        start,
                        end + 1,
                        android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    index = end + 1
                } else {
                    break
                }
            } else {
                break
            }
        }

        // Mostrar diálogo
        val dialog = StockDialog(
            fragment.requireContext(),
            "RESUMEN DE STOCK",
            builder
        ).apply {
            // Touching outside the dialog or pressing back does not close it, which leaves the
            // Accept button as the way out.
            setCancelable(false)  // No se puede cerrar tocando fuera
            // The buttons are set up when the dialog shows. Each lookup is null-safe, so a layout
            // missing one of these ids just skips that step.
            setOnShowListener {
                // Buscar botones
                val btnAccept = findViewById<com.google.android.material.button.MaterialButton>(R.id.btnAccept)
                val btnCancel = findViewById<com.google.android.material.button.MaterialButton>(R.id.btnCancel)
                val btnOpcional = findViewById<com.google.android.material.button.MaterialButton>(R.id.btnOpcional)

                // Configurar botón Aceptar
                btnAccept?.text = "Aceptar"
                // Accept is the only button left visible.
                btnAccept?.setOnClickListener {
                    dismiss()
                }

                // Ocultar botones no usados
                btnCancel?.visibility = android.view.View.GONE
                btnOpcional?.visibility = android.view.View.GONE

                // Ajustar tamaño del diálogo
                window?.setLayout(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
        }

        // The dialog shows the report with the title "RESUMEN DE STOCK".
        dialog.show()
    }

    /**
     * A cancelled read shows no dialog and logs nothing.
     */
    override fun onCancelled(error: DatabaseError) {
        // No hacer nada en caso de cancelación silenciosa
    }
}
