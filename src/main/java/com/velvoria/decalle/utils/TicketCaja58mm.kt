/*
 * Builds the bytes of an end-of-shift cash report for a 58 mm thermal printer from one
 * ResumenCaja. The report runs top to bottom through a header, grouped product rows, a subtotal
 * with optional discount and tip rows, a total rounded to tens, payment-method rows, a signature
 * block and a footer. generarInformeCaja is the single public entry: it sends every piece of text
 * through normalizarTexto and then encodes it as ISO-8859-1. Label/amount rows are first padded to
 * 32 columns by lineaTextoValor. The only state kept between calls is the shared currency
 * formatter.
 */
package com.velvoria.decalle.utils

import com.velvoria.decalle.Modelos.ResumenCaja

import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TicketCaja58mm {
    
    /**
     * Chilean-peso currency formatter reused by every call; java.text.NumberFormat instances are
     * not synchronized, so concurrent report generation shares this one object.
     */
    private val formatoCLP = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
    
    /**
     * Genera el informe de caja para impresora térmica de 58mm
     */
    fun generarInformeCaja(resumen: ResumenCaja, usarFechaActual: Boolean = false): ByteArray {
        // Collects the whole report in memory; the caller receives it as one array from
        // toByteArray at the end.
        val bytes = ByteArrayOutputStream()
        
        // Usar fecha actual si se solicita
        val fechaMostrar = if (usarFechaActual) {
            // Current time replaces the stored fechaHora only when requested; otherwise
            // resumen.fechaHora is printed exactly as it arrives, passed only through
            // normalizarTexto.
            SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("", "")).format(Date())
        } else {
            resumen.fechaHora
        }
        
        // 1. 🔹 INICIO
        repeat(4) { bytes.write(byteArrayOf()) }
        
        // 2. 🔹 ENCABEZADO
        bytes.write(normalizarTexto("INFORME DE CAJA").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto(fechaMostrar).toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto("Cajero: ${resumen.cajeroNombre}").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto("${resumen.rolUsuario}").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto("Comandas: ${resumen.cantidadComandas}").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        
        // 3. 🔹 LÍNEA
        bytes.write("--------------------------------".toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        
        // 4. 🔹 PRODUCTOS VENDIDOS (AGRUPADOS)
        bytes.write(normalizarTexto("PRODUCTOS VENDIDOS").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write("--------------------------------".toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        
        val productosAgrupados = resumen.productosAgrupados
        // An empty grouped list prints a single placeholder line instead of product rows, and the
        // subtotal below then sums to zero.
        if (productosAgrupados.isEmpty()) {
            bytes.write(normalizarTexto("Sin productos registrados").toByteArray(charset("ISO-8859-1")))
            bytes.write(byteArrayOf())
        } else {
            for (agrupado in productosAgrupados) {
                // Names longer than 18 characters are cut to 16 characters plus two dots, e.g. a
                // 23-character name becomes 18 characters before the quantity is appended.
                val nombreCantidad = truncarTexto(agrupado.nombre, 18) + "${agrupado.cantidadTotal}"
                val totalFormateado = formatoCLP.format(agrupado.subtotalTotal)
                // Name and quantity sit on the left and the formatted subtotal sits flush right
                // within 32 columns.
                val linea = lineaTextoValor(nombreCantidad, totalFormateado)
                bytes.write(normalizarTexto(linea).toByteArray(charset("ISO-8859-1")))
            }
        }
        
        // 5. 🔹 LÍNEA
        bytes.write("--------------------------------".toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        
        // 6. 🔹 SUBTOTAL
        val subtotal = productosAgrupados.sumOf { it.subtotalTotal }
        // Subtotal is recomputed from the product rows' subtotalTotal values rather than read from
        // the summary, so it is the gross sum before discounts and tips.
        val subtotalFormateado = formatoCLP.format(subtotal)
        bytes.write(normalizarTexto(lineaTextoValor("Subtotal:", subtotalFormateado)).toByteArray(charset("ISO-8859-1")))
        
        // 7. 🔹 DESCUENTOS (solo si hay > 0)
        if (resumen.descuentoTotal > 0) {
            // The minus sign is prepended as text to the formatted amount, so the stored discount
            // is expected to be positive.
            val descFormateado = "-${formatoCLP.format(resumen.descuentoTotal)}"
            bytes.write(normalizarTexto(lineaTextoValor("Descuentos:", descFormateado)).toByteArray(charset("ISO-8859-1")))
        }
        
        // 8. 🔹 PROPINAS (solo si hay > 0)
        if (resumen.propinaTotal > 0) {
            val propFormateado = formatoCLP.format(resumen.propinaTotal)
            bytes.write(normalizarTexto(lineaTextoValor("Propinas:", propFormateado)).toByteArray(charset("ISO-8859-1")))
        }
        
        bytes.write(byteArrayOf())
        
        // 9. 🔹 TOTAL GENERAL
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        // Only the grand total is rounded to the nearest ten before formatting, e.g. 12345.0
        // prints as 12350; subtotal, discount, tip and payment rows print unrounded.
        val totalFormateado = formatoCLP.format(redondearALoCercano10(resumen.totalGeneral).toDouble())
        bytes.write(normalizarTexto(lineaTextoValor("TOTAL:", totalFormateado)).toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        
        // 10. 🔹 MÉTODOS DE PAGO
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto("METODOS DE PAGO").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write("--------------------------------".toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        
        // Each payment method row appears only for a positive amount, so a zero or negative total
        // for a method leaves no row at all.
        if (resumen.totalEfectivo > 0) {
            val efFormateado = formatoCLP.format(resumen.totalEfectivo)
            bytes.write(normalizarTexto(lineaTextoValor("Efectivo:", efFormateado)).toByteArray(charset("ISO-8859-1")))
        }
        if (resumen.totalDebito > 0) {
            val debFormateado = formatoCLP.format(resumen.totalDebito)
            bytes.write(normalizarTexto(lineaTextoValor("Debito:", debFormateado)).toByteArray(charset("ISO-8859-1")))
        }
        if (resumen.totalTransferencia > 0) {
            val transFormateado = formatoCLP.format(resumen.totalTransferencia)
            bytes.write(normalizarTexto(lineaTextoValor("Transferencia:", transFormateado)).toByteArray(charset("ISO-8859-1")))
        }
        
        // 11. 🔹 LÍNEA
        bytes.write("--------------------------------".toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        
        // 12. 🔹 FIRMA RESPONSABLE
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto("Firma Responsable").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto("________________________________").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto(resumen.cajeroNombre).toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        
        // 13. 🔹 PIE
        bytes.write(normalizarTexto("--- FIN DEL INFORME ---").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(normalizarTexto("Documento interno no tributario").toByteArray(charset("ISO-8859-1")))
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        bytes.write(byteArrayOf())
        
        return bytes.toByteArray()
    }
    
    /**
     * Trunca texto si es muy largo
     */
    private fun truncarTexto(texto: String, maxCaracteres: Int = 22): String {
        // Strings at or under the limit pass through unchanged; longer ones keep maxCaracteres
        // minus 2 characters and gain two dots, so the result is exactly maxCaracteres long.
        return if (texto.length > maxCaracteres) {
            texto.take(maxCaracteres - 2) + ".."
        } else {
            texto
        }
    }
    
    /**
     * Crea una línea con texto a la izquierda y valor a la derecha
     */
    private fun lineaTextoValor(texto: String, valor: String, ancho: Int = 32): String {
        // Worked case: a 9-character label with a 7-character value leaves 25 columns, the label
        // fits, and 16 spaces pad the row to exactly 32 characters before the newline.
        val espacioDisponible = ancho - valor.length
        // A label is cut when it would leave no separating space; with a 10-character value, a
        // 22-character label is cut to 20 and 2 spaces remain, while labels up to 21 characters
        // stay whole with at least one space. take needs a non-negative count, so the value must
        // be at most 30 characters.
        val textoTruncado = if (texto.length > espacioDisponible - 1) {
            texto.take(espacioDisponible - 2)
        } else {
            texto
        }
        val espacios = ancho - textoTruncado.length - valor.length
        // coerceAtLeast keeps repeat from receiving a negative count; each returned row ends with
        // its own newline.
        return "$textoTruncado${" ".repeat(espacios.coerceAtLeast(0))}$valor\n"
    }
    
    /**
     * Normaliza texto para térmicas (elimina tildes y caracteres especiales)
     */
    private fun normalizarTexto(texto: String): String {
        val reemplazos = mapOf(
            'á' to 'a', 'é' to 'e', 'í' to 'i', 'ó' to 'o', 'ú' to 'u',
            'Á' to 'A', 'É' to 'E', 'Í' to 'I', 'Ó' to 'O', 'Ú' to 'U',
            'ñ' to 'n', 'Ñ' to 'N', 'ü' to 'u', 'Ü' to 'U',
            '¿' to '?', '¡' to '!', '´' to '\'', '`' to '\'', '¨' to '"',
            'ç' to 'c', 'Ç' to 'C'
        )
        // Replaces characters one by one through the map and leaves unmapped ones as they are; any
        // remaining character outside ISO-8859-1 becomes a replacement byte when the caller
        // encodes the string with toByteArray.
        return texto.map { reemplazos[it] ?: it }.joinToString("")
    }
    
    /**
     * Redondea al múltiplo de 10 más cercano
     */
    private fun redondearALoCercano10(valor: Double): Int {
        // Math.round rounds halves upward, so 12345.0 gives 1234.5 tens, rounds to 1235 and yields
        // 12350, while -12345.0 yields -12340; the Long result is narrowed to Int.
        return (Math.round(valor / 10) * 10).toInt()
    }
}
