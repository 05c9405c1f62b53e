/*
 * Keeps one RFCOMM socket and its output stream as shared state. conectar must succeed before
 * either print method writes anything: until then, or after a failed connect, both return false.
 * cerrar closes the stream and then the socket, and conectar calls it first, so each new
 * connection replaces the old one.
 */
package com.velvoria.decalle.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Log
import java.io.OutputStream
import java.util.UUID

object BluetoothPrinterManager {
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    private var bluetoothSocket: BluetoothSocket? = null
    private var outputStream: OutputStream? = null

    @SuppressLint("MissingPermission")
    fun obtenerImpresorasEnlazadas(): List<BluetoothDevice> {
        // Returns every bonded device, not only printers, and an empty list when the device has no
        // Bluetooth adapter. The permission lint check is suppressed, so this method does not
        // check the permission itself.
        val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return emptyList()
        return adapter.bondedDevices.toList()
    }

    @SuppressLint("MissingPermission")
    fun conectar(device: BluetoothDevice): Boolean {
        return try {
            // Closing first drops any earlier connection. connect() blocks until it succeeds or
            // throws.
            cerrar()
            bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
            bluetoothSocket?.connect()
            outputStream = bluetoothSocket?.outputStream
            true
        } catch (e: Exception) {
            Log.e("BT_PRINTER", "❌ Error al conectar: ${e.message}", e)
            // On failure both fields are nulled, so later print calls return false instead of
            // writing to a half-open socket.
            cerrar()
            outputStream = null
            bluetoothSocket = null
            false
        }
    }

    fun imprimir(data: ByteArray): Boolean {
        return try {
            // With no open stream nothing is written and the result is false.
            val stream = outputStream ?: return false
            stream.write(data)
            stream.flush()
            true
        } catch (e: Exception) {
            Log.e("BT_PRINTER", "❌ Error al imprimir: ${e.message}", e)
            false
        }
    }

    fun imprimirConBloques(data: ByteArray): Boolean {
        return try {
            // Data goes out in slices of at most 512 bytes. For example, 1200 bytes are sent as
            // 0–512, 512–1024 and 1024–1200. Each slice is flushed, and the thread then sleeps 10
            // ms. Empty data writes nothing and returns true.
            val chunkSize = 512
            val stream = outputStream ?: return false

            var start = 0
            while (start < data.size) {
                val end = minOf(start + chunkSize, data.size)
                val chunk = data.copyOfRange(start, end)
                stream.write(chunk)
                stream.flush()
                // The pause blocks the calling thread, so large jobs take about 10 ms per slice on
                // top of the write time.
                Thread.sleep(10)
                start += chunkSize
            }
            true
        } catch (e: Exception) {
            Log.e("BT_PRINTER", "❌ Error al imprimir en bloques", e)
            false
        }
    }

    /**
     * Exceptions while closing are ignored, so this can be called in any state, including before
     * any connection.
     */
    fun cerrar() {
        try {
            outputStream?.close()
            bluetoothSocket?.close()
        } catch (_: Exception) {}
    }
}
