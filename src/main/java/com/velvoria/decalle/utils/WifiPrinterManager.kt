/*
 * Keeps one TCP connection to a network printer, shared by every caller through this object, and
 * sends raw bytes over it. conectar checks the address, opens the socket, and caches its streams
 * plus the target IP and port. imprimir and imprimirConBloques write through the cached output
 * stream, while verificarEstado and ping probe the printer. All four first check isConnected, so
 * they need a successful conectar beforehand. A send failure clears only isConnected and keeps the
 * stored address for reconectar, while cerrar and destruir clear everything.
 */
package com.velvoria.decalle.utils

import android.util.Log

import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object WifiPrinterManager {

    private const val TAG = "WifiPrinterManager"
    /**
     * Milliseconds passed to Socket.connect; conectar uses it unless a timeout argument is given.
     */
    private const val CONNECTION_TIMEOUT = 5000 // 5 segundos
    /**
     * Set as soTimeout, so any read on the socket, such as the status byte in verificarEstado,
     * gives up with SocketTimeoutException after this many milliseconds.
     */
    private const val READ_TIMEOUT = 3000 // 3 segundos
    /**
     * Consecutive failures tolerated on one block in imprimirConBloques: the third failure in a
     * row (count 3 > 2) is rethrown.
     */
    private const val MAX_RETRIES = 2

    private var socket: Socket? = null
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null
    /**
     * Set only after a successful connect and cleared by any send failure or cerrar; the live
     * socket state is checked separately in estaConectado.
     */
    private var isConnected = false
    /**
     * Kept after send failures so reconectar can reuse it; cerrar resets it to null and the port
     * to its default.
     */
    private var currentIp: String? = null
    private var currentPort: Int = 9100 // Puerto estándar

    fun conectar(
        ipAddress: String,
        port: Int = 9100,
        timeout: Int = CONNECTION_TIMEOUT
    ): Boolean {
        // Any earlier connection is torn down first, which also wipes currentIp and currentPort,
        // so a failed attempt leaves no previous target behind.
        if (isConnected || socket != null) {
            cerrar()
        }

        return try {
            Log.d(TAG, "🌐 Intentando conectar a $ipAddress:$port")

            // Validar dirección IP
            if (!isValidIpAddress(ipAddress)) {
                Log.e(TAG, "❌ Dirección IP inválida: $ipAddress")
                return false
            }

            // Validar puerto
            if (port !in 1..65535) {
                Log.e(TAG, "❌ Puerto inválido: $port")
                return false
            }

            // soTimeout and tcpNoDelay are set before connect so they apply from the first byte;
            // tcpNoDelay sends small writes immediately instead of waiting to coalesce them.
            socket = Socket().apply {
                this.soTimeout = READ_TIMEOUT
                this.tcpNoDelay = true
                connect(InetSocketAddress(ipAddress, port), timeout)
            }

            outputStream = socket?.getOutputStream()
            inputStream = socket?.getInputStream()

            // Verificar conexión
            if (socket?.isConnected == true && !socket?.isClosed!!) {
                // The address is recorded only on success, which is what reconectar later relies
                // on.
                isConnected = true
                currentIp = ipAddress
                currentPort = port
                Log.d(TAG, "✅ Conectado exitosamente a impresora WiFi: $ipAddress:$port")
                true
            } else {
                Log.e(TAG, "❌ La conexión parece estar cerrada")
                cerrar()
                false
            }

        } catch (e: SocketTimeoutException) {
            // Every failure path calls cerrar so a half-opened socket and its streams are released
            // and the state is reset.
            Log.e(TAG, "❌ Timeout conectando a $ipAddress:$port - ${e.message}")
            cerrar()
            false
        } catch (e: ConnectException) {
            Log.e(TAG, "❌ Conexión rechazada por $ipAddress:$port - ${e.message}")
            cerrar()
            false
        } catch (e: UnknownHostException) {
            Log.e(TAG, "❌ Host desconocido: $ipAddress - ${e.message}")
            cerrar()
            false
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error conectando a WiFi: ${e.message}", e)
            cerrar()
            false
        }
    }

    fun reconectar(): Boolean {
        // The target is copied into locals first because conectar begins with cerrar, which nulls
        // currentIp and resets currentPort before the new connect would read them.
        val ip = currentIp
        val port = currentPort

        return if (ip != null) {
            Log.d(TAG, "🔄 Intentando reconectar a $ip:$port")
            conectar(ip, port)
        } else {
            Log.e(TAG, "❌ No hay una impresora previa para reconectar")
            false
        }
    }

    fun imprimir(data: ByteArray): Boolean {
        // Only the cached flag is checked here; the socket's own state is checked again just
        // before writing.
        if (!isConnected) {
            Log.e(TAG, "❌ No hay conexión activa con la impresora")
            return false
        }

        return try {
            Log.d(TAG, "📤 Enviando ${data.size} bytes por WiFi")

            outputStream?.let { stream ->
                // Verificar conexión antes de enviar
                if (socket?.isConnected == true && socket?.isClosed == false) {
                    // The whole array goes out in one write and flush; a failure is caught below
                    // and marks the connection lost without clearing the stored address.
                    stream.write(data)
                    stream.flush()
                    Log.d(TAG, "✅ ${data.size} bytes enviados exitosamente")
                    true
                } else {
                    Log.e(TAG, "❌ La conexión se perdió antes de enviar")
                    isConnected = false
                    false
                }
            } ?: run {
                Log.e(TAG, "❌ OutputStream es null")
                isConnected = false
                false
            }

        } catch (e: SocketTimeoutException) {
            Log.e(TAG, "❌ Timeout enviando datos: ${e.message}")
            isConnected = false
            false
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error enviando datos WiFi: ${e.message}", e)
            isConnected = false
            false
        }
    }

    /**
     * Sends data in slices of blockSize bytes, flushing and pausing 2 ms after each; a failed
     * slice is retried from the same offset because totalSent advances only after a successful
     * write.
     */
    fun imprimirConBloques(data: ByteArray, blockSize: Int = 1024): Boolean {
        if (!isConnected) {
            Log.e(TAG, "❌ No hay conexión activa con la impresora")
            return false
        }

        return try {
            Log.d(TAG, "📤 Enviando ${data.size} bytes en bloques de $blockSize bytes")

            outputStream?.let { stream ->
                var totalSent = 0
                var retryCount = 0

                while (totalSent < data.size) {
                    try {
                        // Verificar conexión
                        if (!isConnected || socket?.isConnected != true || socket?.isClosed == true) {
                            Log.e(TAG, "❌ Conexión perdida durante envío de bloques")
                            // Because let is inline, this return exits imprimirConBloques itself
                            // with false without passing through the outer catch.
                            return false
                        }

                        val remaining = data.size - totalSent
                        // Example: 2500 bytes with blockSize 1024 are sent as 1024, 1024, then
                        // 452.
                        val toSend = minOf(blockSize, remaining)

                        stream.write(data, totalSent, toSend)
                        stream.flush()

                        totalSent += toSend

                        // Log progreso cada 10%
                        val progress = (totalSent * 100) / data.size
                        // Integer percentage, logged only on a multiple of ten or at the end: 2048
                        // bytes in 1024 blocks log 50% and 100%, while 3000 bytes log only 100%
                        // since 34 and 68 are skipped.
                        if (progress % 10 == 0 || totalSent >= data.size) {
                            Log.d(TAG, "⏳ Progreso: $progress% ($totalSent/${data.size} bytes)")
                        }

                        // Pequeña pausa entre bloques
                        Thread.sleep(2)

                        retryCount = 0 // Resetear contador si fue exitoso

                    } catch (e: Exception) {
                        retryCount++
                        if (retryCount > MAX_RETRIES) {
                            Log.e(TAG, "❌ Demasiados errores en envío de bloques")
                            // Rethrown to the outer catch, which logs, clears isConnected and
                            // returns false.
                            throw e
                        }
                        Log.w(TAG, "⚠️ Error en bloque $totalSent, reintento $retryCount")
                        Thread.sleep(100) // Esperar antes de reintentar
                    }
                }

                Log.d(TAG, "✅ Todos los bloques enviados: $totalSent bytes")
                true
            } ?: run {
                Log.e(TAG, "❌ OutputStream es null")
                isConnected = false
                false
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error en envío por bloques: ${e.message}", e)
            isConnected = false
            false
        }
    }

    fun verificarEstado(): String {
        if (!isConnected) return "No conectado"

        return try {
            // Enviar comando de estado (ESC/POS)
            val statusCommand = byteArrayOf(0x10, 0x04, 0x01) // Consulta de estado
            // Sends the status request, then waits for a single reply byte; a silent printer hits
            // READ_TIMEOUT and yields an "Error: ..." text, while end of stream yields "No hay
            // respuesta".
            outputStream?.write(statusCommand)
            outputStream?.flush()

            // Leer respuesta con timeout
            val buffer = ByteArray(1)
            val bytesRead = inputStream?.read(buffer) ?: -1

            if (bytesRead > 0) {
                // Bits are tested in order and the first match wins: a reply of 0x28 has both 0x08
                // and 0x20 set and is reported as offline, not out of paper.
                val status = buffer[0].toInt() and 0xFF

                // Interpretar estado según protocolo ESC/POS
                when {
                    (status and 0x08) != 0 -> "Impresora fuera de línea"
                    (status and 0x20) != 0 -> "Sin papel"
                    (status and 0x40) != 0 -> "Error de impresora"
                    (status and 0x80) != 0 -> "Impresora ocupada"
                    else -> "Impresora lista"
                }
            } else {
                "No hay respuesta"
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error verificando estado: ${e.message}")
            "Error: ${e.message}"
        }
    }

    fun ping(): Boolean {
        if (!isConnected) return false

        return try {
            // Comprobar si el host de la impresora es alcanzable
            val reachable = socket?.inetAddress?.isReachable(2000) ?: false
            reachable
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Each resource is closed in its own try so one failure does not leave the others open, and
     * the finally block clears every field whatever happened.
     */
    fun cerrar() {
        try {
            Log.d(TAG, "🔌 Cerrando conexión WiFi...")

            outputStream?.let { stream ->
                try {
                    stream.flush()
                    stream.close()
                } catch (e: Exception) {
                    Log.w(TAG, "Error cerrando OutputStream: ${e.message}")
                }
            }

            inputStream?.let { stream ->
                try {
                    stream.close()
                } catch (e: Exception) {
                    Log.w(TAG, "Error cerrando InputStream: ${e.message}")
                }
            }

            socket?.let { s ->
                try {
                    s.close()
                } catch (e: Exception) {
                    Log.w(TAG, "Error cerrando Socket: ${e.message}")
                }
            }

            Log.d(TAG, "✅ Conexión WiFi cerrada correctamente")

        } catch (e: Exception) {
            Log.e(TAG, "Error cerrando conexión WiFi: ${e.message}", e)
        } finally {
            outputStream = null
            inputStream = null
            socket = null
            isConnected = false
            currentIp = null
            currentPort = 9100
        }
    }

    fun estaConectado(): Boolean {
        return try {
            // All four must hold: the cached flag, the socket connected, the socket not closed,
            // and a cached output stream.
            isConnected &&
                    socket?.isConnected == true &&
                    socket?.isClosed == false &&
                    outputStream != null
        } catch (e: Exception) {
            false
        }
    }

    fun obtenerInfoConexion(): String? {
        // Returns null rather than text when estaConectado is false, so callers can tell the
        // disconnected case apart.
        return if (estaConectado()) {
            "Conectado a $currentIp:$currentPort"
        } else {
            null
        }
    }

    private fun isValidIpAddress(ip: String): Boolean {
        // Validación básica de IP
        val ipPattern = Regex("^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")
        return ipPattern.matches(ip) && ip != "0.0.0.0" && ip != "255.255.255.255"
    }

    fun destruir() {
        // Adds only a log after cerrar, so the object can still be connected again with conectar
        // afterwards.
        cerrar()
        Log.d(TAG, "🗑️ Recursos liberados")
    }
}
