/*
 * Builds the raw bytes of a kitchen ticket for a 58 mm printer from a Comanda. It prints a COCINA
 * heading, then table, customer, staff role and name and time, then the products not yet
 * delivered. Each text is passed through normalizarTexto, encoded as ISO-8859-1 and appended to
 * one stream, so write order is print order.
 */
package com.velvoria.decalle.utils

import com.velvoria.decalle.Modelos.Comanda
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TicketCocina58mm {

    fun generarComandaCocina(comanda: Comanda): ByteArray {
        val output = ByteArrayOutputStream()
        val fecha =
            SimpleDateFormat("", Locale.getDefault()).format(Date())
        // ISO-8859-1 is one byte per character; toByteArray turns characters it cannot map into
        // '?', which is why text is normalized first.
        val charset = Charset.forName("ISO-8859-1")

        output.write(byteArrayOf())
        output.write(byteArrayOf())
        output.write(byteArrayOf())
        output.write(byteArrayOf())

        // Encabezado "COCINA"
        val cocinaText = normalizarTexto( "COCINA\n\n")

        output.write(cocinaText.toByteArray(charset))

        output.write(byteArrayOf())
        output.write(byteArrayOf())

        // Mostrar mesa, cliente, mesero y hora

        val mesaText = normalizarTexto("Mesa: ${comanda.mesa ?: ""}\n")

        output.write(mesaText.toByteArray(charset))

        val clienteText = normalizarTexto("Cliente: ${comanda.cliente ?: ""}\n")

        output.write(clienteText.toByteArray(charset))

        // A null role falls back to "Caja", so the line reads "Caja: " followed by meseroNombre,
        // or nothing after it when that is null.
        val rol = comanda.rolUsuario ?: "Caja"

        val meseroText =normalizarTexto(rol + ": ${comanda.meseroNombre ?:""}\n")

        output.write(meseroText.toByteArray(charset))

        val horaText = normalizarTexto("Hora: ${fecha}\n")

        output.write(horaText.toByteArray(charset))

        val emptyText = normalizarTexto("")

        output.write(emptyText.toByteArray(charset))

        output.write(byteArrayOf())
        output.write(byteArrayOf())
        output.write(byteArrayOf())

        // Mostrar encabezado de productos

        val productosText = normalizarTexto("PRODUCTOS\n\n")
        output.write(productosText.toByteArray(charset))

        output.write(byteArrayOf())
        output.write(byteArrayOf())
        output.write(byteArrayOf())

        // Mostrar productos pendientes (usando el campo 'titulo')
        val productosFiltrados = comanda.productos.filter { it.estadoProducto != "entregado" }

        if (productosFiltrados.isNotEmpty()) {
            for (producto in productosFiltrados) {
                  val productoText = normalizarTexto(
                    "${producto.cantidad}${producto.titulo}\n"
                )
                output.write(productoText.toByteArray(charset))


            }
        } else {
            // With nothing left to prepare, this single line replaces the product list.
            val sinProductosText = normalizarTexto("Sin productos pendientes\n")
            output.write(sinProductosText.toByteArray(charset))
        }

        // Pie de página

        output.write(byteArrayOf())
        val pieText = normalizarTexto("\n\n")
        output.write(pieText.toByteArray(charset))
        output.write(byteArrayOf())

        return output.toByteArray()
    }

    // Sustituye acentos y signos especiales por equivalentes ASCII para la impresora
    private fun normalizarTexto(texto: String): String {
        // Replacement is one character for one, so the length never changes.
        val reemplazos = mapOf(
            'á' to 'a', 'é' to 'e', 'í' to 'i', 'ó' to 'o', 'ú' to 'u',
            'Á' to 'A', 'É' to 'E', 'Í' to 'I', 'Ó' to 'O', 'Ú' to 'U',
            'ñ' to 'n', 'Ñ' to 'N',
            'ü' to 'u', 'Ü' to 'U',
            '¿' to '?', '¡' to '!',
            '´' to '\'', '`' to '\'', '¨' to '"',
            'ç' to 'c', 'Ç' to 'C'
        )
        // Characters not in the map pass through unchanged, e.g. "Piña ¿ok?" becomes "Pina ?ok?".
        return texto.map { reemplazos[it] ?: it }.joinToString("")
    }


}
