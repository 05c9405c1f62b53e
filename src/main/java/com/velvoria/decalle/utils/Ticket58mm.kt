/*
 * Builds a byte stream for a narrow receipt printer from a Comanda and a TicketConfig. The config
 * is read once from the Realtime Database under negocios/<id>/configTicket. generarComanda then
 * writes an optional logo, packed into one-bit raster rows, followed by the header, order data,
 * product lines, totals, an optional QR block and closing text, all as ISO-8859-1 text padded to
 * 32 columns. The logo download blocks, so callers on the main thread should use
 * generarComandaEnHilo, which returns the bytes on the main looper.
 */
package com.velvoria.decalle.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.velvoria.decalle.Modelos.Comanda
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Holds only constants and functions; each ticket is built in its own local stream, so calls may
 * overlap.
 */
object Ticket58mm {

    /**
     * Characters per printed line: separators are this many dashes, and lineaTextoValor pads every
     * label/value line to exactly this width.
     */
    private const val ANCHO_TICKET = 32
    /**
     * Target logo width in dots; after scaling this gives 28 bytes per raster row.
     */
    private const val ANCHO_LOGO = 220

    // ─── CONFIGURACIÓN DEL TICKET ─────────────────────────────────────────────

    data class TicketConfig(
        val titulo: String = "TIENDA DEMO",
        val direccion: String = "",
        val telefono: String = "",
        val rut: String = "",
        val mensajeFinal: String = "¡Gracias y buen día!",
        val qrUrl: String = "",
        val logoUrl: String = ""
    ) {
        override fun toString(): String =
            "TicketConfig(titulo=$titulo, direccion=$direccion, telefono=$telefono$rut, mensajeFinal=$mensajeFinal, qrUrl=$qrUrl, logoUrl=$logoUrl)"
    }

    /**
     * Reads the config once without leaving a listener attached.
     */
    fun obtenerTicketConfig(negocioId: String, callback: (TicketConfig?) -> Unit) {
        val ref = FirebaseDatabase.getInstance()
            .getReference("negocios").child(negocioId).child("configTicket")
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // getValue works here because every TicketConfig parameter has a default, which
                // gives Kotlin a no-argument constructor. It returns null when the node is
                // missing, so the callback gets null both for an absent config and for a cancelled
                // read.
                callback(snapshot.getValue(TicketConfig::class.java))
            }
            override fun onCancelled(error: DatabaseError) {
                callback(null)
            }
        })
    }

    // ─── GENERACIÓN ASÍNCRONA ─────────────────────────────────────────────────

    fun generarComandaEnHilo(
        comanda: Comanda,
        config: TicketConfig,
        conPropina: Boolean = false,
        onReady: (ByteArray) -> Unit
    ) {
        // A worker thread is needed because downloadBitmap blocks on the network and on
        // Tasks.await; the Handler then delivers the bytes to the main thread so onReady may touch
        // the UI.
        thread {
            val datos = generarComanda(comanda, config, conPropina)
            Handler(Looper.getMainLooper()).post { onReady(datos) }
        }
    }

    // ─── GENERACIÓN DEL TICKET ────────────────────────────────────────────────

    fun generarComanda(
        comanda: Comanda,
        config: TicketConfig,
        conPropina: Boolean = false
    ): ByteArray {
        Log.d("Ticket58mm", "🧾 Iniciando generación de ticket...")
        val out = ByteArrayOutputStream()
        // Product amounts, the subtotal and the tip are printed unrounded; only TOTAL is first
        // rounded to the nearest 10.
        val formatoMoneda = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        // normalizarTexto strips accents first; any character still outside ISO-8859-1 is encoded
        // as '?'.
        val charset = Charset.forName("ISO-8859-1")
        val fecha = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            .format(Date())

        out.write(byteArrayOf())

        // ── LOGO ────────────────────────────────────────────────────────────
        if (config.logoUrl.isNotEmpty()) {
            Log.d("Ticket58mm", "🖼️ Procesando logo: ${config.logoUrl}")
            // A failed download or scaling only drops the logo. For example, a 1000x2 image scales
            // to a height of 0, createScaledBitmap throws, and this catch lets the rest of the
            // ticket print.
            try {
                val bitmap = downloadBitmap(config.logoUrl)
                if (bitmap != null) {
                    out.write(prepararLogoParaImprimir(bitmap))
                } else {
                    Log.w("Ticket58mm", "⚠️ Logo no descargado, se omite")
                }
            } catch (e: Exception) {
                Log.e("Ticket58mm", "❌ Error procesando logo, continuando sin él", e)
                // Error en logo no bloquea el ticket
            }
        }

        // ── ENCABEZADO ──────────────────────────────────────────────────────
        out.write(byteArrayOf())
        out.write(byteArrayOf())
        out.write(byteArrayOf())
        out.write(normalizarTexto(config.titulo).toByteArray(charset))
        out.write(byteArrayOf())
        out.write(byteArrayOf())

        out.write(byteArrayOf())
        val separador = "-".repeat(ANCHO_TICKET)

        if (config.direccion.isNotEmpty()) {
            out.write(normalizarTexto(config.direccion).toByteArray(charset)); out.write(byteArrayOf())
        }
        if (config.telefono.isNotEmpty()) {
            out.write(normalizarTexto("${config.telefono}").toByteArray(charset)); out.write(byteArrayOf())
        }
        if (config.rut.isNotEmpty()) {
            out.write(normalizarTexto("${config.rut}").toByteArray(charset)); out.write(byteArrayOf())
        }

        out.write(separador.toByteArray(charset)); out.write(byteArrayOf()); out.write(byteArrayOf())

        // ── DATOS COMANDA ───────────────────────────────────────────────────
        out.write(normalizarTexto("Cliente: ${comanda.cliente ?: ""}").toByteArray(charset)); out.write(byteArrayOf())
        out.write(normalizarTexto("Mesa: ${comanda.mesa ?: ""}").toByteArray(charset)); out.write(byteArrayOf())
        out.write(normalizarTexto("Canal: ${if (comanda.llevar) "Para llevar" else "Para servir"}").toByteArray(charset)); out.write(byteArrayOf())
        // The staff label falls back to Caja when no role is stored, giving "Caja: " and an empty
        // name when both fields are null.
        val rol = comanda.rolUsuario ?: "Caja"
        out.write(normalizarTexto("$rol: ${comanda.meseroNombre ?: ""}").toByteArray(charset)); out.write(byteArrayOf())
        out.write(normalizarTexto("Fecha: $fecha").toByteArray(charset)); out.write(byteArrayOf())

        out.write(separador.toByteArray(charset)); out.write(byteArrayOf())

        // ── PRODUCTOS ───────────────────────────────────────────────────────
        var subtotal = 0.0
        // Each line is the name cut to 15 characters with the quantity appended directly, padded
        // against the line total. For example, 'Empanada de pino queso' x2 becomes 'Empanada de
        // p..2'; lineaTextoValor supplies the newline.
        comanda.productos.forEach { p ->
            val totalProd = p.precio * p.cantidad
            subtotal += totalProd
            val nombre = p.titulo ?: "Producto"
            val nombreCant = "${truncarTexto(nombre, 15)}${p.cantidad}"
            val precioTxt = formatoMoneda.format(totalProd)
            out.write(normalizarTexto(lineaTextoValor(nombreCant, precioTxt)).toByteArray(charset))
        }

        out.write(separador.toByteArray(charset)); out.write(byteArrayOf())

        // ── TOTALES ─────────────────────────────────────────────────────────
        val propina = comanda.propina
        val total = subtotal + propina
        // Subtotal 12340 plus tip 5 gives 12345, which prints as TOTAL 12350.
        val totalFinal = redondearALoCercano10(total)

        out.write(normalizarTexto(lineaTextoValor("Subtotal:", formatoMoneda.format(subtotal))).toByteArray(charset))
        // A zero or negative tip is not printed, though it still enters the total.
        if (propina > 0.0) {
            out.write(normalizarTexto(lineaTextoValor("Propina:", formatoMoneda.format(propina))).toByteArray(charset))
        }

        out.write(byteArrayOf()); out.write(byteArrayOf()); out.write(byteArrayOf())
        out.write(normalizarTexto(lineaTextoValor("TOTAL:", formatoMoneda.format(totalFinal))).toByteArray(charset))
        out.write(byteArrayOf()); out.write(byteArrayOf()); out.write(byteArrayOf())

        // ── QR ──────────────────────────────────────────────────────────────
        if (config.qrUrl.isNotEmpty()) {
            out.write(byteArrayOf())
            // The QR content is config.qrUrl as given, UTF-8 encoded.
            out.write(generarQRData(config.qrUrl))
            out.write(byteArrayOf())
        }

        out.write(byteArrayOf()); out.write(byteArrayOf())
        out.write(normalizarTexto(config.mensajeFinal).toByteArray(charset)); out.write(byteArrayOf())

        out.write(byteArrayOf()); out.write(byteArrayOf())
        out.write(normalizarTexto("Documento interno no tributario").toByteArray(charset)); out.write(byteArrayOf())
        out.write(byteArrayOf()); out.write(byteArrayOf())

        Log.d("Ticket58mm", "✅ Ticket generado exitosamente: ${out.size()} bytes")
        return out.toByteArray()
    }

    // ─── UTILIDADES ───────────────────────────────────────────────────────────

    fun truncarTexto(texto: String, maxCaracteres: Int = ANCHO_TICKET - 10): String {
        // Keeps maxCaracteres - 2 characters plus two dots, so the result never exceeds
        // maxCaracteres; with the default of 22, a 30-character name becomes 20 characters plus
        // '..'.
        return if (texto.length > maxCaracteres) texto.take(maxCaracteres - 2) + ".." else texto
    }

    fun prepararLogoParaImprimir(bitmap: Bitmap): ByteArray {
        // Width is forced to ANCHO_LOGO and height scales by the same ratio: 440x200 becomes
        // 220x100, and smaller logos are enlarged.
        val ratio = ANCHO_LOGO.toFloat() / bitmap.width.toFloat()
        val altoFinal = (bitmap.height * ratio).toInt()
        val resized = Bitmap.createScaledBitmap(bitmap, ANCHO_LOGO, altoFinal, true)
        return convertirBitmapAESCPos(resized)
    }

    fun downloadBitmap(urlStr: String): Bitmap? {
        return try {
            if (urlStr.contains("firebasestorage")) {
                // Obtener referencia via la URL completa (gs:// o https://)
                val storage = FirebaseStorage.getInstance("gs://your-bucket.example")
                val ref = storage.getReferenceFromUrl(urlStr)

                // getBytes devuelve ByteArray directamente
                val bytes = Tasks.await(
                    ref.getBytes(3 * 1024 * 1024) // 3 MB máximo
                )
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } else {
                // URL externa normal
                val conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                    doInput = true
                    connectTimeout = 15000
                    readTimeout = 15000
                    connect()
                }
                // decodeStream returns null for data that is not an image, which generarComanda
                // treats like a failed download.
                BitmapFactory.decodeStream(conn.inputStream)
            }
        } catch (e: Exception) {
            Log.e("Ticket58mm", "❌ Error descargando logo: ${e.message}")
            null
        }
    }

    private fun convertirBitmapAESCPos(bitmap: Bitmap): ByteArray {
        val width = bitmap.width
        val height = bitmap.height

        // Eight pixels per byte, leftmost pixel in the top bit, rounded up: 220 pixels give
        // (220+7)/8 = 28 bytes, with the last 4 bits left at 0.
        val bytesPerRow = (width + 7) / 8
        val imageData = ByteArray(bytesPerRow * height)
        var index = 0

        for (y in 0 until height) {
            for (x in 0 until width step 8) {
                var byteVal = 0
                for (b in 0..7) {
                    val px = x + b
                    if (px < width) {
                        val pixel = bitmap.getPixel(px, y)
                        val r = (pixel shr 16) and 0xFF
                        val g = (pixel shr 8) and 0xFF
                        val bl = pixel and 0xFF
                        // Transparent pixels blend into the white paper instead of printing black.
                        val alfa = (pixel ushr 24) / 255.0
                        // Rec. 601 luminance mixed with white by alpha. Black at half alpha gives
                        // 127.5, which still prints; a fully transparent pixel gives 255.
                        val gray = (0.299 * r + 0.587 * g + 0.114 * bl) * alfa + 255 * (1 - alfa)
                        if (gray < 128) byteVal = byteVal or (1 shl (7 - b))
                    }
                }
                imageData[index++] = byteVal.toByte()
            }
        }

        val out = ByteArrayOutputStream()
        out.write(byteArrayOf())
        out.write(byteArrayOf())
        // Width in bytes and height in dots follow as low/high byte pairs; a height of 300 is
        // written as 44 then 1.
        out.write(bytesPerRow and 0xFF)
        out.write((bytesPerRow shr 8) and 0xFF)
        out.write(height and 0xFF)
        out.write((height shr 8) and 0xFF)
        out.write(imageData)
        out.write(0x0A)
        out.write(byteArrayOf())
        return out.toByteArray()
    }

    private fun generarQRData(texto: String): ByteArray {
        val data = texto.toByteArray(Charsets.UTF_8)
        // The length counts the three bytes 0x31 0x50 0x30 plus the data. A 20-byte URL gives 23
        // (pL 23, pH 0); a 300-byte URL gives 303 (pL 47, pH 1).
        val len = data.size + 3

        val pL = (len % 256).toByte()
        val pH = (len / 256).toByte()

        val out = ByteArrayOutputStream()
        out.write(byteArrayOf())
        out.write(byteArrayOf())
        // ESC/POS GS ( k header that stores the QR data in the printer's symbol area.
        out.write(byteArrayOf(0x1D, 0x28, 0x6B, pL, pH, 0x31, 0x50, 0x30))
        out.write(data)
        out.write(byteArrayOf())
        return out.toByteArray()
    }

    fun lineaTextoValor(texto: String, valor: String, ancho: Int = ANCHO_TICKET): String {
        // The text keeps at least one free column before the value; longer text is cut to one less
        // than this limit. A 30-character text with a 7-character value is cut to 23 characters
        // and padded with 2 spaces to 32.
        val maxTextoLen = ancho - valor.length - 1
        val textoFinal = if (texto.length > maxTextoLen) texto.take(maxTextoLen - 1) + "" else texto
        val espacios = " ".repeat((ancho - textoFinal.length - valor.length).coerceAtLeast(0))
        return textoFinal + espacios + valor + "\n"
    }

    fun normalizarTexto(texto: String): String {
        // Rebuilt on every call; maps Spanish accents and marks to ASCII, so '¡Gracias y buen
        // día!' becomes '!Gracias y buen dia!'. Every other character passes through unchanged.
        val mapa: Map<Char, Char> = mapOf(
            'á' to 'a', 'é' to 'e', 'í' to 'i', 'ó' to 'o', 'ú' to 'u',
            'Á' to 'A', 'É' to 'E', 'Í' to 'I', 'Ó' to 'O', 'Ú' to 'U',
            'ñ' to 'n', 'Ñ' to 'N', 'ü' to 'u', 'Ü' to 'U',
            '¿' to '?', '¡' to '!', '´' to '\'', '`' to '\'',
            '¨' to '"', 'ç' to 'c', 'Ç' to 'C'
        )
        return texto.map { mapa[it] ?: it }.joinToString("")
    }

    fun redondearALoCercano10(valor: Double): Int {
        // Halves round up, so 12345 becomes 12350 and 12344 becomes 12340; the Long result is
        // narrowed to Int.
        return ((Math.round(valor / 10) * 10).toInt())
    }
}
