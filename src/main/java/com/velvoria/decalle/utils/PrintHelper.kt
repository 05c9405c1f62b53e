/*
 * Builds customer tickets, kitchen tickets and cash reports as print data and sends them to a
 * thermal printer over Bluetooth, WiFi (TCP) or USB, and shows the dialogs used to choose, set up
 * and check that printer. The chosen printer is kept in the "printer" SharedPreferences.
 * guardarImpresoraSeleccionada and the WiFi dialog write it, and the print methods read
 * bt_printer_name, printer_type, wifi_ip_address and wifi_port to decide where the bytes go. Each
 * print method reports its outcome through a Boolean callback, and the order path can fall back to
 * an attached USB device when its configured transport does not succeed. USB output first asks the
 * system for device permission, sends the data once permission is granted, and writes it in
 * 64-byte bulk chunks. Most dialogs need the context to be an Activity, or a ContextWrapper
 * directly around one; without one they are not shown, and the preview methods report false.
 */
package com.velvoria.decalle.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.velvoria.decalle.Dialogos.CustomDialog
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.ResumenCaja
import com.velvoria.decalle.R
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Helper para creación de tickets y UX de impresión.
 */
class PrintHelper(private val context: Context) {

    /**
     * Shared by every print path and dialog in this class. bt_printer_name holds the selected
     * printer's display name and is written for every printer type. printer_type is "Bluetooth",
     * "WiFi" or "USB". wifi_ip_address and wifi_port hold the network target.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("printer", Context.MODE_PRIVATE)

    /**
     * Carries one selection into guardarImpresoraSeleccionada. dispositivo must be a
     * BluetoothDevice when tipo is "Bluetooth" and a UsbDevice when tipo is "USB", because it is
     * cast there. ipAddress and port are read only for "WiFi". Any other tipo string writes only
     * the common keys.
     */
    private data class ImpresoraInfo(
        val nombre: String,
        val tipo: String,
        val dispositivo: Any? = null,
        val ipAddress: String? = null,
        val port: Int? = null
    )

    /**
     * Unwraps at most one ContextWrapper level, so an Activity nested two wrappers deep is not
     * found. A null result makes the dialog methods return silently and the preview methods call
     * back with false.
     */
    private fun getActivity(): Activity? {
        return when (context) {
            is Activity -> context
            is ContextWrapper -> if (context.baseContext is Activity) context.baseContext as Activity else null
            else -> null
        }
    }

    /** Crea un bitmap del ticket */
    fun generarTicketBitmap(comanda: Comanda, conPropina: Boolean = false): android.graphics.Bitmap {
        // Draws the customer ticket as monospace text on a white 384-pixel-wide ARGB bitmap. The
        // text lines are collected first because the bitmap height depends on how many there are.
        val paint = android.graphics.Paint().apply {
            color = android.graphics.Color.BLACK
            textSize = 24f
            typeface = android.graphics.Typeface.MONOSPACE
            isAntiAlias = true
        }

        // Row height is the font's full height plus 8 pixels of spacing. For example, a font
        // spanning 28 pixels from ascent to descent gives 36-pixel rows.
        val lineHeight = (paint.descent() - paint.ascent()).toInt() + 8
        val lines = mutableListOf<String>()
        // Amounts are formatted as Chilean pesos (es-CL), whatever the device locale.
        val format = NumberFormat.getCurrencyInstance(Locale("es", "CL"))
        // The date shown is the moment of printing, not when the order was created.
        val fecha = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(java.util.Date())

        lines.add("MARKETPOINT SGP")
        lines.add("Comanda #${comanda.id}")
        lines.add("--------------------------------")
        // A null client or table prints as "N/A" instead of "null".
        lines.add("Cliente: ${comanda.cliente ?: "N/A"}")
        lines.add("Mesa: ${comanda.mesa ?: "N/A"}")
        lines.add("Fecha impresión: $fecha")
        lines.add("--------------------------------")
        lines.add("")

        var totalProductos = 0.0
        // Each product contributes price times quantity. For example, 2 units at 1500 add a 3000
        // line and raise totalProductos by 3000.
        comanda.productos.forEach { prod ->
            val subtotal = prod.precio * prod.cantidad
            totalProductos += subtotal
            // padEnd(20) pads the name-and-quantity column to 20 characters so the amounts line
            // up. A longer name is not cut, so its amount moves further right.
            lines.add("${prod.titulo} x${prod.cantidad}".padEnd(20) + format.format(subtotal))
        }

        lines.add("--------------------------------")
        // The tip comes from the order itself, not from a parameter of this method.
        val propina = comanda.propina
        // The TOTAL line is rounded through Ticket58mm.redondearALoCercano10, while the Subtotal
        // line below keeps the exact sum. The two figures can therefore differ even when there is
        // no tip.
        val totalConPropina = Ticket58mm.redondearALoCercano10(totalProductos + propina)
        lines.add("Subtotal:".padEnd(20) + format.format(totalProductos))
        // The tip line appears only for a positive tip, but the tip is added into the total
        // whatever its value.
        if (propina > 0) {
            lines.add("Propina:".padEnd(20) + format.format(propina))
        }
        lines.add("")
        lines.add("TOTAL:".padEnd(20) + format.format(totalConPropina))
        lines.add("")
        lines.add("¡Gracias y buen día!")

        // The height is one row per text line plus a 40-pixel top margin. There are 14 fixed
        // lines, one per product, and one more when a tip is shown. For example, 3 products with
        // no tip and 36-pixel rows give 17 × 36 + 40 = 652 pixels.
        val width = 384
        val heightTotal = lineHeight * lines.size + 40
        val bitmap = android.graphics.Bitmap.createBitmap(
            width,
            heightTotal,
            android.graphics.Bitmap.Config.ARGB_8888
        )
        val canvas = android.graphics.Canvas(bitmap)
        canvas.drawColor(android.graphics.Color.WHITE)

        // drawText takes y as the text baseline, so the first row's baseline sits 40 pixels down.
        // Text starts 10 pixels from the left edge, and anything wider than the bitmap is clipped.
        var y = 40f
        for (line in lines) {
            canvas.drawText(line, 10f, y, paint)
            y += lineHeight
        }

        return bitmap
    }

/**
 * Asks for confirmation before printing an order. Accept hands off to imprimirComandaConLogica,
 * which calls the callback itself. Cancel, or a missing or closing Activity, reports false
 * straight away.
 */
fun mostrarPreviewTicket(comanda: Comanda, callback: (Boolean) -> Unit) {
    // return callback(false) runs the callback and then leaves, because the callback returns Unit.
    val activity = getActivity() ?: return callback(false)
    // Showing a dialog on a finishing or destroyed Activity would fail, so the method reports
    // false instead.
    if (activity.isFinishing || activity.isDestroyed) return callback(false)

    generarTicketBitmap(comanda)

    val dialog = CustomDialog(
        activity,
        "¿Quieres imprimir ticket?",
        "Se enviará la comanda a la impresora.",
        onAccept = {
            imprimirComandaConLogica(comanda, callback)
        },
        onCancel = { callback(false) }
    )

    // The button is relabelled when the dialog is shown, because that is when its views are
    // available. The safe call leaves the label unchanged if the layout has no btnAccept.
    dialog.setOnShowListener {
        dialog.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnAccept)?.text = "Imprimir"
    }

    dialog.show()
}

    /**
     * Same confirm-then-print pattern for the kitchen ticket. The only check here is that an
     * Activity exists.
     */
    fun mostrarPreviewCocina(comanda: Comanda, callback: (Boolean) -> Unit) {
        val activity = getActivity() ?: return callback(false)
        
        CustomDialog(
            activity,
            "Imprimir ticket de cocina",
            "Se enviará a cocina",
            onAccept = { imprimirComandaCocina(comanda, callback) },
            onCancel = { callback(false) }
        ).show()
    }

    /**
     * Tries the saved printer over Bluetooth first, then the first USB device the system lists. It
     * calls back true as soon as USB data is handed off, which can happen before the user has
     * granted USB permission or before any bytes are sent. This method blocks the calling thread
     * during the Bluetooth connect and for one second after the write.
     */
    fun imprimirComandaCocina(comanda: Comanda, callback: (Boolean) -> Unit) {
        Log.d(TAG, "🍳 Imprimiendo ticket de cocina...")

        // The kitchen bytes are built by TicketCocina58mm before any printer is chosen, so the
        // same bytes go to whichever transport succeeds.
        val cocinaBytes = TicketCocina58mm.generarComandaCocina(comanda)

        // A missing key becomes an empty string, which skips Bluetooth entirely and goes straight
        // to USB.
        val selectedPrinterName = prefs.getString("bt_printer_name", null).orEmpty()
        if (selectedPrinterName.isNotEmpty()) {
            val allDevices = obtenerImpresorasBluetoothSeguro()
            // Devices are matched to the saved name without regard to case, and the first match
            // wins. On Android 12 and later, no device matches without BLUETOOTH_CONNECT. A
            // SecurityException while reading a name counts as no match.
            val device = allDevices.find { dev ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val permission = ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            dev.name?.equals(selectedPrinterName, ignoreCase = true) == true
                        } else false
                    } else {
                        dev.name?.equals(selectedPrinterName, ignoreCase = true) == true
                    }
                } catch (e: SecurityException) {
                    false
                }
            }

            // If no device matches, the connect fails, imprimir returns false, or an exception is
            // thrown, control falls through to the USB attempt below.
            device?.let {
                try {
                    if (conectarImpresoraBluetoothSeguro(it)) {
                        val res = BluetoothPrinterManager.imprimir(cocinaBytes)
                        // Keeps the Bluetooth link open for one second after imprimir returns and
                        // before cerrar.
                        Thread.sleep(1000)
                        BluetoothPrinterManager.cerrar()
                        if (res) {
                            Toast.makeText(context, "🍳 Ticket cocina impreso", Toast.LENGTH_SHORT).show()
                            callback(true)
                            // Returning here is what stops a successful Bluetooth print from also
                            // going to USB.
                            return
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error cocina BT: ${e.message}")
                }
            }
        }

        try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val usbDevices = usbManager.deviceList

            // With no USB device attached, the printer picker opens so the user can configure one,
            // and the job is reported as failed.
            if (usbDevices.isEmpty()) {
                mostrarDialogImpresoras()
                callback(false)
            } else {
                // The device list is a map, so "first" means whichever device its values iterate
                // first. No vendor preference is applied here, unlike in the order path.
                val usbPrinter = usbDevices.values.first()
                // This may only register for the permission answer and return. The toast and the
                // true result that follow do not wait for the bytes to be sent.
                imprimirPorUSBConPermiso(usbPrinter, cocinaBytes)
                Toast.makeText(context, "🍳 Cocina por USB", Toast.LENGTH_SHORT).show()
                callback(true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error cocina USB: ${e.message}")
            callback(false)
        }
    }

    /**
     * Confirm-then-print for the cash report. usarFechaActual is passed through unchanged.
     */
    fun mostrarPreviewCaja(resumen: ResumenCaja, usarFechaActual: Boolean = true, callback: (Boolean) -> Unit) {
        val activity = getActivity() ?: return callback(false)
        
        CustomDialog(
            activity,
            "Imprimir informe de caja",
            "Se imprimirá el resumen de productos y totales del turno",
            onAccept = { imprimirInformeCaja(resumen, usarFechaActual, callback) },
            onCancel = { callback(false) }
        ).show()
    }

    /**
     * Follows the same Bluetooth-then-USB order as imprimirComandaCocina, with bytes from
     * TicketCaja58mm. A report fails over to USB in the same cases a kitchen ticket does.
     */
    fun imprimirInformeCaja(resumen: ResumenCaja, usarFechaActual: Boolean = true, callback: (Boolean) -> Unit) {
        Log.d(TAG, "🧾 Imprimiendo informe de caja...")
        val informeBytes = TicketCaja58mm.generarInformeCaja(resumen)

        // An empty saved name skips the Bluetooth search, so only USB is tried.
        val selectedPrinterName = prefs.getString("bt_printer_name", null).orEmpty()
        if (selectedPrinterName.isNotEmpty()) {
            val allDevices = obtenerImpresorasBluetoothSeguro()
            // The same name-matching rules as the kitchen path apply: case-insensitive, first
            // match wins, and no match without BLUETOOTH_CONNECT on Android 12 and later.
            val device = allDevices.find { dev ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val permission = ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            dev.name?.equals(selectedPrinterName, ignoreCase = true) == true
                        } else false
                    } else {
                        dev.name?.equals(selectedPrinterName, ignoreCase = true) == true
                    }
                } catch (e: SecurityException) {
                    false
                }
            }

            device?.let {
                try {
                    if (conectarImpresoraBluetoothSeguro(it)) {
                        val res = BluetoothPrinterManager.imprimir(informeBytes)
                        // The same one-second hold before closing the Bluetooth link as in the
                        // kitchen path.
                        Thread.sleep(1000)
                        BluetoothPrinterManager.cerrar()
                        if (res) {
                            Toast.makeText(context, "🧾 Informe de caja impreso", Toast.LENGTH_SHORT).show()
                            callback(true)
                            return
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error caja BT: ${e.message}")
                }
            }
        }

        // The USB fallback reports true once the data is handed to imprimirPorUSBConPermiso, even
        // if permission is still pending.
        try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val usbDevices = usbManager.deviceList

            if (usbDevices.isEmpty()) {
                mostrarDialogImpresoras()
                callback(false)
            } else {
                val usbPrinter = usbDevices.values.first()
                imprimirPorUSBConPermiso(usbPrinter, informeBytes)
                Toast.makeText(context, "🧾 Informe de caja por USB", Toast.LENGTH_SHORT).show()
                callback(true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error caja USB: ${e.message}")
            callback(false)
        }
    }

/**
 * Prints a customer order in stages. It reads the business id from the "session" preferences,
 * loads that business's ticket config (or a default config), and has Ticket58mm build the bytes.
 * It then sends them according to printer_type. A WiFi write failure or exception, and a Bluetooth
 * exception, fall through to USB. The other WiFi and Bluetooth failures end with false. A
 * printer_type other than "WiFi" or "Bluetooth" goes straight to USB. The callback is invoked once
 * on each of these paths.
 */
fun imprimirComandaConLogica(comanda: Comanda, callback: (Boolean) -> Unit) {
    Log.d(TAG, "🧾 Iniciando generación de ticket...")

    // 🔹 Obtener negocioActual desde session prefs
    val sessionPrefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    // A missing key and a stored null both end up as an empty string, which stops the print below.
    val businessId = sessionPrefs.getString("negocioActual", "") ?: ""

    // Without a business id no config can be loaded, so nothing is printed and the caller gets
    // false.
    if (businessId.isEmpty()) {
        Log.e(TAG, "No se encontró negocioActual")
        callback(false)
        return
    }

    // Obtener configuración del ticket
    Ticket58mm.obtenerTicketConfig(businessId) { cfg ->
        val finalCfg = cfg ?: Ticket58mm.TicketConfig()

        // The tip flag is derived from the order: any propina above zero asks Ticket58mm for a
        // ticket with a tip.
        val conPropina = comanda.propina > 0.0

        Ticket58mm.generarComandaEnHilo(
            comanda = comanda,
            config = finalCfg,
            conPropina = conPropina
        ) { data ->

            val printerType = prefs.getString("printer_type", "Bluetooth")

            // printer_type defaults to "Bluetooth" when it has never been saved. A saved "USB"
            // matches neither branch and reaches the USB fallback directly.
            if (printerType == "WiFi") {
                val ipAddress = prefs.getString("wifi_ip_address", null)
                // 9100 is used when no port has been saved.
                val port = prefs.getInt("wifi_port", DEFAULT_WIFI_PORT)

                // With no saved IP, the WiFi setup dialog opens and the job fails, without trying
                // USB.
                if (ipAddress.isNullOrEmpty()) {
                    Log.w(TAG, "⚠️ No hay configuración WiFi válida")
                    mostrarDialogoConfigurarWiFi()
                    callback(false)
                    return@generarComandaEnHilo
                }

                Log.d(TAG, "🌐 Intentando imprimir por WiFi: $ipAddress:$port")
                try {
                    // Android refuses a socket on the main thread, so the connection and the write
                    // run on a worker thread, which this one waits for.
                    var conectado = false
                    var success = false
                    // conectado and success are written on the worker thread and read here only
                    // after join() returns. The calling thread therefore waits for the connect,
                    // the write and the one-second hold.
                    thread {
                        conectado = WifiPrinterManager.conectar(ipAddress, port)
                        if (conectado) {
                            // A non-empty logoUrl in the config sends the data with
                            // imprimirConBloques, otherwise with imprimir. The Bluetooth branch
                            // uses the same rule.
                            success = if (finalCfg.logoUrl.orEmpty().isNotEmpty()) {
                                WifiPrinterManager.imprimirConBloques(data)
                            } else {
                                WifiPrinterManager.imprimir(data)
                            }
                            // The connection stays open for one second after the write returns,
                            // then cerrar runs.
                            Thread.sleep(1000)
                            WifiPrinterManager.cerrar()
                        }
                    }.join()
                    // Connected and written reports true. Connected but not written falls through
                    // to USB. Not connected at all shows the unavailable dialog and fails without
                    // a USB attempt.
                    if (conectado) {
                        if (success) {
                            Log.d(TAG, "✅ Impresión WiFi exitosa")
                            Toast.makeText(context, "Ticket impreso por WiFi", Toast.LENGTH_SHORT).show()
                            callback(true)
                            return@generarComandaEnHilo
                        } else {
                            Log.e(TAG, "❌ Falló la impresión WiFi")
                            Toast.makeText(context, "Error al imprimir por WiFi. Verifique la conexión.", Toast.LENGTH_LONG).show()
                            Log.d(TAG, "⚠️ WiFi falló, intentando fallback a USB...")
                        }
                    } else {
                        Log.e(TAG, "❌ No se pudo conectar a la impresora WiFi: $ipAddress:$port")
                        Toast.makeText(context, "No se pudo conectar a la impresora WiFi en $ipAddress:$port", Toast.LENGTH_LONG).show()
                        mostrarDialogoImpresoraNoDisponible("Impresora WiFi ($ipAddress)")
                        callback(false)
                        return@generarComandaEnHilo
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error WiFi: ${e.message}", e)
                    Toast.makeText(context, "Error de conexión WiFi: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }

            if (printerType == "Bluetooth") {
                val printerName = prefs.getString("bt_printer_name", null)

                // Without a saved name, the printer picker opens and the job fails, without trying
                // USB.
                if (printerName.isNullOrEmpty()) {
                    Log.d(TAG, "ℹ️ No hay impresora Bluetooth configurada")
                    Toast.makeText(context, "No hay impresora configurada. Seleccione una impresora.", Toast.LENGTH_LONG).show()
                    mostrarDialogImpresoras()
                    callback(false)
                    return@generarComandaEnHilo
                }

                Log.d(TAG, "🔵 Intentando imprimir por Bluetooth: $printerName")

                val allDevices = obtenerImpresorasBluetoothSeguro()
                val device = allDevices.find { dev ->
                    try {
                        // A name that cannot be read becomes "", which never equals the non-empty
                        // saved name, so that device is skipped.
                        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                            if (permission == PackageManager.PERMISSION_GRANTED) dev.name ?: "" else ""
                        } else dev.name ?: ""
                        name.equals(printerName, ignoreCase = true)
                    } catch (e: SecurityException) {
                        false
                    }
                }

                // A failed write and a failed connect both end here with the unavailable dialog
                // and false. Only an exception inside this try reaches USB.
                if (device != null) {
                    try {
                        val conectado = conectarImpresoraBluetoothSeguro(device)
                        if (conectado) {
                            val impresionExitosa = if (finalCfg.logoUrl.orEmpty().isNotEmpty()) {
                                BluetoothPrinterManager.imprimirConBloques(data)
                            } else {
                                BluetoothPrinterManager.imprimir(data)
                            }
                            // Holds the link for one second after the write returns before
                            // closing.
                            Thread.sleep(1000)
                            BluetoothPrinterManager.cerrar()
                            if (impresionExitosa) {
                                Log.d(TAG, "✅ Impresión Bluetooth exitosa")
                                Toast.makeText(context, "Ticket impreso por Bluetooth", Toast.LENGTH_SHORT).show()
                                Thread.sleep(1500)
                                BluetoothPrinterManager.cerrar()
                                callback(true)
                                return@generarComandaEnHilo
                            } else {
                                Log.w(TAG, "⚠️ Falló la impresión Bluetooth")
                                mostrarDialogoImpresoraNoDisponible(printerName)
                                callback(false)
                                return@generarComandaEnHilo
                            }
                        } else {
                            Log.w(TAG, "⚠️ No se pudo conectar a la impresora Bluetooth")
                            mostrarDialogoImpresoraNoDisponible(printerName)
                            callback(false)
                            return@generarComandaEnHilo
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "❌ Error Bluetooth: ${e.message}")
                        Toast.makeText(context, "Error de conexión Bluetooth: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Log.w(TAG, "⚠️ Impresora Bluetooth '$printerName' no encontrada")
                    Toast.makeText(context, "Impresora Bluetooth '$printerName' no disponible", Toast.LENGTH_SHORT).show()
                    mostrarDialogoImpresoraNoDisponible(printerName)
                    callback(false)
                    return@generarComandaEnHilo
                }
            }

            // Fallback USB
            Log.d(TAG, "🖨️ Intentando impresión por USB...")
            // Writes the attached USB devices to the log only. It does not choose or change
            // anything.
            listarDispositivosUSB()
            try {
                val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                val usbDevices = usbManager.deviceList

                // If USB was reached as a fallback from WiFi or Bluetooth, it fails quietly
                // because the earlier path already told the user. For any other printer type, the
                // user is told and the picker opens.
                if (usbDevices.isEmpty()) {
                    if (printerType == "WiFi" || printerType == "Bluetooth") {
                        Log.d(TAG, "ℹ️ USB no disponible como fallback")
                        callback(false)
                    } else {
                        Toast.makeText(context, "No hay impresoras disponibles. Configure una impresora.", Toast.LENGTH_LONG).show()
                        Log.w(TAG, "⚠️ No se detectaron impresoras.")
                        mostrarDialogImpresoras()
                        callback(false)
                    }
                    return@generarComandaEnHilo
                }

                // A device whose vendorId equals 0x0483 is preferred. Otherwise the first listed
                // device is used.
                val usbPrinter = usbDevices.values.find { it.vendorId == 0x0483 }
                    ?: usbDevices.values.firstOrNull()
                Log.d(TAG, "🖨️ Enviando ticket a impresora USB: ${usbPrinter?.deviceName}")
                // usbPrinter cannot be null here because the map is non-empty. The true result
                // below is reported before any asynchronous permission answer.
                usbPrinter?.let { imprimirPorUSBConPermiso(it, data) }
                Toast.makeText(context, "Ticket impreso por USB", Toast.LENGTH_SHORT).show()
                Log.d(TAG, "✅ Ticket generado e impreso correctamente por USB.")
                callback(true)
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error al imprimir por USB: ${e.message}", e)
                Toast.makeText(context, "Error al imprimir. Verifique conexión de impresora.", Toast.LENGTH_LONG).show()
                callback(false)
            }
        }
    }
}

    /**
     * Reuses the CustomDialog layout as an action list. The accept and optional buttons are hidden
     * and Cancel becomes "Cerrar". No print is retried from here, because the caller has already
     * received its result.
     */
    private fun mostrarDialogoImpresoraNoDisponible(nombreImpresora: String) {
        val activity = getActivity() ?: return
        
        // The order of these options is what the position checks in the click handler rely on, so
        // the two must change together.
        val opciones = listOf(
            "Reintentar conexión",
            "Elegir otra impresora",
            "Ir a configuración Bluetooth",
            "Continuar sin imprimir"
        )
        val iconos = listOf(
            R.drawable.ic_refresh,
            R.drawable.ic_bluetooth,
            R.drawable.ic_settings,
            R.drawable.ic_arrow_forward
        )

        // The empty accept and cancel handlers are unused because the buttons are reconfigured
        // when the dialog is shown.
        val dialog = CustomDialog(
            activity,
            "Impresora no disponible",
            "La impresora \"$nombreImpresora\" está apagada o fuera de rango.",
            onAccept = {},
            onCancel = {}
        )

        // The views are looked up when the dialog is shown, and each is guarded with ?. in case
        // the layout lacks it.
        dialog.setOnShowListener {
            val listView = dialog.findViewById<ListView>(R.id.listViewDialog)
            val dialogMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
            val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)

            dialogMessage?.visibility = TextView.VISIBLE
            listView?.visibility = ListView.VISIBLE
            btnAccept?.visibility = MaterialButton.GONE
            btnOpcional?.visibility = MaterialButton.GONE
            btnCancel?.visibility = MaterialButton.VISIBLE
            btnCancel?.text = "Cerrar"

            btnCancel?.setOnClickListener {
                dialog.dismiss()
            }

            // Each option is shown in the item_dialog_card row layout, with the text placed in
            // txtOpcion.
            val adapter = ArrayAdapter(activity, R.layout.item_dialog_card, R.id.txtOpcion, opciones)
            listView?.adapter = adapter

            // Position 0 shows a toast and closes, 1 reopens the printer picker, 2 opens the
            // system Bluetooth settings, and 3 only closes.
            listView?.setOnItemClickListener { _, _, position, _ ->
                when (position) {
                    0 -> {
                        Toast.makeText(context, "Reintentando...", Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    }
                    1 -> {
                        dialog.dismiss()
                        mostrarDialogImpresoras()
                    }
                    2 -> {
                        try {
                            // An exception from starting the settings screen, such as no activity
                            // being able to handle it, is caught and shown as a toast.
                            activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                        } catch (e: Exception) {
                            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                        dialog.dismiss()
                    }
                    3 -> dialog.dismiss()
                }
            }
        }
        dialog.show()
    }

    /**
     * Checks, in order, that Bluetooth exists, that it is on, and that permissions are granted.
     * Each failing check shows its own dialog and stops. Only after all three pass does it list
     * the selectable printers together with diagnostic, pairing and WiFi options.
     */
    fun mostrarDialogImpresoras() {
        val activity = getActivity() ?: return
        
        if (activity.isFinishing || activity.isDestroyed) return

        // A SecurityException while getting the adapter leaves it null, which is then treated as
        // no Bluetooth hardware.
        var bluetoothAdapter: BluetoothAdapter? = null
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        } catch (e: SecurityException) {
        }

        if (bluetoothAdapter == null) {
            val dialog = CustomDialog(
                activity,
                "Bluetooth no disponible",
                "Este dispositivo no soporta Bluetooth.",
                onAccept = {},
                onCancel = null
            )
            // Non-cancelable, so the dialog can only be closed with its button, not with Back or
            // an outside tap.
            dialog.setCancelable(false)
            dialog.show()
            return
        }

        // If reading the state throws a SecurityException, Bluetooth is treated as off.
        val isBluetoothEnabled = try {
            bluetoothAdapter.isEnabled
        } catch (e: SecurityException) {
            false
        }

        if (!isBluetoothEnabled) {
            val dialog = CustomDialog(
                activity,
                "Bluetooth desactivado",
                "Activa Bluetooth para buscar impresoras.",
                onAccept = {
                    try {
                        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            // The user's answer goes to the Activity's onActivityResult with
                            // REQUEST_ENABLE_BT. The picker does not reopen on its own afterwards.
                            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
                        }
                    } catch (e: SecurityException) {
                        Toast.makeText(context, "Permiso Bluetooth requerido", Toast.LENGTH_SHORT).show()
                    }
                },
                onCancel = {}
            )
            dialog.setCancelable(false)
            dialog.show()
            return
        }

        // This is the same permission set that conectarImpresoraBluetoothSeguro checks before each
        // Bluetooth connect.
        if (!verificarPermisosCompletosBluetooth()) {
            val dialog = CustomDialog(
                activity,
                "Permisos necesarios",
                "Se necesitan permisos de Bluetooth para buscar dispositivos.",
                onAccept = { solicitarPermisosCompletosBluetooth() },
                onCancel = {}
            )
            dialog.setCancelable(false)
            dialog.show()
            return
        }

        // Only paired devices whose names pass the printer-name filter in
        // obtenerImpresorasBluetoothSeguro are offered. That method may also start permission or
        // enable requests.
        val bluetoothDevices = obtenerImpresorasBluetoothSeguro()
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val usbDevices = usbManager.deviceList.values.toList()

        // Three parallel lists hold the display text, the payload and the kind of each row at the
        // same index. Every row appends to all three together, so a position can be looked up in
        // each.
        val nombres = mutableListOf<String>()
        val datos = mutableListOf<Any>()
        val tipos = mutableListOf<String>()

        nombres.add("Diagnóstico Bluetooth")
        datos.add("diagnostico")
        tipos.add("diagnostico")

        nombres.add("Buscar nuevos dispositivos")
        datos.add("buscar")
        tipos.add("buscar")

        nombres.add("Configurar impresora WiFi")
        datos.add("wifi_config")
        tipos.add("WiFi")

        // The placeholder rows are tagged "info", which no branch of the click handler handles, so
        // tapping one only closes the dialog.
        if (bluetoothDevices.isEmpty()) {
            nombres.add("No hay dispositivos Bluetooth emparejados")
            datos.add("none")
            tipos.add("info")
        } else {
            bluetoothDevices.forEach { device ->
                nombres.add(obtenerNombreDispositivoBluetooth(device))
                datos.add(device)
                tipos.add("Bluetooth")
            }
        }

        if (usbDevices.isEmpty()) {
            nombres.add("No hay dispositivos USB conectados")
            datos.add("none")
            tipos.add("info")
        } else {
            usbDevices.forEach { device ->
                nombres.add("${device.deviceName ?: "Impresora USB"} (USB)")
                datos.add(device)
                tipos.add("USB")
            }
        }

        // The message is empty because it is hidden when the dialog is shown, and the list takes
        // its place.
        val dialog = CustomDialog(
            activity,
            "Seleccionar impresora",
            "",
            onAccept = {},
            onCancel = {}
        )

        dialog.setOnShowListener {
            val listView = dialog.findViewById<ListView>(R.id.listViewDialog)
            val dialogMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
            val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)

            dialogMessage?.visibility = TextView.GONE
            // The accept button is relabelled "Cerrar". Its onAccept handler is empty, so whatever
            // CustomDialog does on accept is the only effect of pressing it.
            btnAccept?.text = "Cerrar"
            btnCancel?.visibility = MaterialButton.GONE
            listView?.visibility = ListView.VISIBLE

            val adapter = ArrayAdapter(activity, R.layout.item_dialog_card, R.id.txtOpcion, nombres)
            listView?.adapter = adapter

            listView?.setOnItemClickListener { _, _, position, _ ->
                val tipoSeleccionado = tipos[position]
                val dato = datos[position]

                when (tipoSeleccionado) {
                    "diagnostico" -> diagnosticarBluetooth()
                    "buscar" -> buscarNuevosDispositivosBluetooth()
                    "WiFi" -> mostrarDialogoConfigurarWiFi()
                    "Bluetooth" -> {
                        // The cast holds because only BluetoothDevice payloads are paired with the
                        // "Bluetooth" tag above.
                        val dispositivo = dato as BluetoothDevice
                        // This display name is saved as bt_printer_name, and the print paths later
                        // match it against the paired device names.
                        val nombre = nombres[position]

                        guardarImpresoraSeleccionada(
                            ImpresoraInfo(
                                nombre = nombre,
                                tipo = "Bluetooth",
                                dispositivo = dispositivo
                            )
                        )
                        Toast.makeText(context, "✅ $nombre seleccionada", Toast.LENGTH_SHORT).show()

                        // After a 500 ms delay, a test connection runs on the main thread. On
                        // success the link is closed right away, because this is only a connection
                        // check.
                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                            val conectado = conectarImpresoraBluetoothSeguro(dispositivo)
                            if (conectado) {
                                Toast.makeText(context, "✅ Conexión Bluetooth exitosa", Toast.LENGTH_SHORT).show()
                                BluetoothPrinterManager.cerrar()
                            } else {
                                Toast.makeText(context, "⚠️ No se pudo conectar", Toast.LENGTH_SHORT).show()
                            }
                        }, 500)
                    }
                    "USB" -> {
                        // Strips the " (USB)" suffix added when the list was built. For example,
                        // "/dev/bus/usb/001/002 (USB)" becomes "/dev/bus/usb/001/002". A device
                        // name that itself contains " (" is cut at that earlier point.
                        val nombre = nombres[position].substringBefore(" (")
                        val dispositivo = dato as android.hardware.usb.UsbDevice

                        guardarImpresoraSeleccionada(
                            ImpresoraInfo(
                                nombre = nombre,
                                tipo = "USB",
                                dispositivo = dispositivo
                            )
                        )
                        Toast.makeText(context, "✅ $nombre seleccionada", Toast.LENGTH_SHORT).show()
                    }
                }
                // Every tap closes the picker, including the diagnostic, pairing and WiFi rows,
                // which open their own dialogs.
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Lets the user enter, scan for, test and save a network printer address. Saving writes the
     * WiFi keys and makes "WiFi" the printer type that imprimirComandaConLogica reads.
     */
    fun mostrarDialogoConfigurarWiFi() {
        val activity = getActivity() ?: return
        
        val builder = AlertDialog.Builder(activity)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_wifi_config, null)

        val etIpAddress = dialogView.findViewById<EditText>(R.id.etIpAddress)
        val etPort = dialogView.findViewById<EditText>(R.id.etPort)
        val btnScan = dialogView.findViewById<MaterialButton>(R.id.btnScan)
        val btnTestConnection = dialogView.findViewById<MaterialButton>(R.id.btnTestConnection)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        val tvConnectionStatus = dialogView.findViewById<TextView>(R.id.tvConnectionStatus)

        // The fields start with the last saved address, or empty, and the last saved port, or
        // 9100.
        val lastIp = prefs.getString("wifi_ip_address", "")
        val lastPort = prefs.getInt("wifi_port", DEFAULT_WIFI_PORT)

        etIpAddress.setText(lastIp)
        etPort.setText(lastPort.toString())

        val dialog = builder.setView(dialogView).create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.redondear_dialog)

        btnScan.setOnClickListener {
            progressBar.visibility = ProgressBar.VISIBLE
            tvConnectionStatus.visibility = TextView.VISIBLE
            tvConnectionStatus.text = "Buscando impresoras..."

            Thread {
                val foundIps = mutableListOf<String>()
                try {
                    for (i in 1..254) {
                        val ip = "192.168.1.$i"
                        try {
                            val socket = java.net.Socket()
                            socket.connect(java.net.InetSocketAddress(ip, DEFAULT_WIFI_PORT), 150)
                            socket.close()
                            foundIps.add(ip)
                        } catch (_: Exception) {}
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error escaneando red: ${e.message}")
                }

                // The results are posted to the main looper because the views can only be changed
                // on the UI thread.
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    progressBar.visibility = ProgressBar.GONE
                    if (foundIps.isNotEmpty()) {
                        val ip = foundIps.first()
                        etIpAddress.setText(ip)
                        tvConnectionStatus.text = "✅ Impresora encontrada en $ip"
                    } else {
                        tvConnectionStatus.text = "❌ No se encontraron impresoras"
                    }
                }
            }.start()
        }

        // Tests the typed address on a background thread. A port field that is not a number falls
        // back to 9100. A successful test closes the connection right away.
        btnTestConnection.setOnClickListener {
            val ip = etIpAddress.text.toString().trim()
            val port = etPort.text.toString().toIntOrNull() ?: DEFAULT_WIFI_PORT

            // An empty IP stops the test before any thread starts.
            if (ip.isEmpty()) {
                Toast.makeText(context, "Ingresa IP", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            progressBar.visibility = ProgressBar.VISIBLE
            tvConnectionStatus.visibility = TextView.VISIBLE
            tvConnectionStatus.text = "Probando conexión..."

            Thread {
                val connected = WifiPrinterManager.conectar(ip, port)
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    progressBar.visibility = ProgressBar.GONE
                    // The status colour is set here and is not reset by a later scan, so a new
                    // scan message can keep the previous test's colour.
                    if (connected) {
                        tvConnectionStatus.text = "✅ Conexión exitosa"
                        tvConnectionStatus.setTextColor(Color.GREEN)
                        WifiPrinterManager.cerrar()
                    } else {
                        tvConnectionStatus.text = "❌ No se pudo conectar"
                        tvConnectionStatus.setTextColor(Color.RED)
                    }
                }
            }.start()
        }

        // An empty IP saves nothing, but the dialog still closes as AlertDialog buttons do.
        // guardarImpresoraSeleccionada also stores "Impresora WiFi (ip)" as bt_printer_name, the
        // name the kitchen and cash paths search for among Bluetooth devices.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Guardar") { _, _ ->
            val ip = etIpAddress.text.toString().trim()
            val port = etPort.text.toString().toIntOrNull() ?: DEFAULT_WIFI_PORT

            if (ip.isNotEmpty()) {
                guardarImpresoraSeleccionada(
                    ImpresoraInfo(
                        nombre = "Impresora WiFi ($ip)",
                        tipo = "WiFi",
                        ipAddress = ip,
                        port = port
                    )
                )
                // These keys repeat values that guardarImpresoraSeleccionada has just committed.
                // This write is asynchronous.
                prefs.edit()
                    .putString("printer_type", "WiFi")
                    .putString("wifi_ip_address", ip)
                    .putInt("wifi_port", port)
                    .apply()
                Toast.makeText(context, "✅ Impresora WiFi guardada", Toast.LENGTH_SHORT).show()
            }
        }

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar") { d, _ -> d.dismiss() }
        dialog.show()
    }

    /**
     * Walks the same checks as the printer picker: hardware, then enabled state, then permissions.
     * The first failing check shows its own dialog. When all pass, it lists every paired device by
     * name and address, without the printer-name filter the picker uses.
     */
    fun diagnosticarBluetooth() {
        val activity = getActivity() ?: return
        
        if (activity.isFinishing || activity.isDestroyed) return

        // Unlike the picker, this does not catch a SecurityException from getting the adapter or
        // reading its state.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (bluetoothAdapter == null) {
            val dialog = CustomDialog(
                activity,
                "❌ Bluetooth no disponible",
                "Este dispositivo no tiene hardware Bluetooth.",
                onAccept = {}
            )
            dialog.setOnShowListener {
                val message = dialog.findViewById<TextView>(R.id.dialogMessage)
                val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
                val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)

                message?.visibility = TextView.VISIBLE
                btnAccept?.text = "OK"
                btnAccept?.visibility = MaterialButton.VISIBLE
                btnCancel?.visibility = MaterialButton.GONE
                btnOpcional?.visibility = MaterialButton.GONE

                btnAccept?.setOnClickListener { dialog.dismiss() }
            }
            dialog.show()
            return
        }

        // Accepting asks the system to turn Bluetooth on. The result goes to the Activity with
        // REQUEST_ENABLE_BT, and the diagnostic is not rerun automatically.
        if (!bluetoothAdapter.isEnabled) {
            val dialog = CustomDialog(
                activity,
                "⚠️ Bluetooth desactivado",
                "El Bluetooth está desactivado. Actívalo para continuar.",
                onAccept = { activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT) }
            )
            dialog.setOnShowListener {
                val message = dialog.findViewById<TextView>(R.id.dialogMessage)
                val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
                val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)

                message?.visibility = TextView.VISIBLE
                btnAccept?.text = "Activar"
                btnCancel?.text = "Cancelar"
                btnAccept?.visibility = MaterialButton.VISIBLE
                btnCancel?.visibility = MaterialButton.VISIBLE
                btnOpcional?.visibility = MaterialButton.GONE

                btnCancel?.setOnClickListener { dialog.dismiss() }
            }
            dialog.show()
            return
        }

        // On Android 12 and later, the connect and scan permissions are listed. Below that, fine
        // location is listed. The labels are only for display in the message.
        val missingPermissions = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("BLUETOOTH_CONNECT")
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("BLUETOOTH_SCAN")
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("Ubicación precisa")
            }
        }

        // Accepting opens a second explanation dialog through solicitarPermisosBluetooth before
        // the system permission prompt appears.
        if (missingPermissions.isNotEmpty()) {
            val mensaje = "Se necesitan los siguientes permisos:\n\n${missingPermissions.joinToString("\n")}"
            val dialog = CustomDialog(
                activity,
                "⚠️ Permisos faltantes",
                mensaje,
                onAccept = { solicitarPermisosBluetooth() }
            )
            dialog.setOnShowListener {
                val message = dialog.findViewById<TextView>(R.id.dialogMessage)
                val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
                val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
                val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)

                message?.visibility = TextView.VISIBLE
                btnAccept?.text = "Solicitar permisos"
                btnCancel?.text = "Cancelar"
                btnAccept?.visibility = MaterialButton.VISIBLE
                btnCancel?.visibility = MaterialButton.VISIBLE
                btnOpcional?.visibility = MaterialButton.GONE

                btnCancel?.setOnClickListener { dialog.dismiss() }
            }
            dialog.show()
            return
        }

        val pairedDevices = bluetoothAdapter.bondedDevices
        val mensaje = StringBuilder()
        mensaje.append("✅ Bluetooth activado\n\n")
        mensaje.append("Dispositivos emparejados: ${pairedDevices.size}\n\n")

        if (pairedDevices.isNotEmpty()) {
            mensaje.append("Lista de dispositivos:\n")
            // Devices are numbered from 1 for display. A name that cannot be read is shown as the
            // error text instead.
            pairedDevices.forEachIndexed { index, device ->
                val nombre = try {
                    device.name ?: "Sin nombre"
                } catch (e: Exception) {
                    "Error: ${e.message}"
                }
                mensaje.append("${index + 1}. $nombre\n")
                mensaje.append("   Dirección: ${device.address}\n")
            }
        } else {
            mensaje.append("No hay dispositivos emparejados.\n\n")
            mensaje.append("Para emparejar una impresora:\n")
            mensaje.append("1. Ve a Configuración > Bluetooth\n")
            mensaje.append("2. Asegúrate de que la impresora esté encendida\n")
            mensaje.append("3. Busca dispositivos\n")
            mensaje.append("4. Selecciona tu impresora\n")
            mensaje.append("5. Ingresa el PIN si es necesario")
        }

        // The handler set on btnAccept when the dialog is shown replaces the button's click
        // action, so that button closes this dialog and opens the printer picker.
        val dialog = CustomDialog(
            activity,
            "Diagnóstico Bluetooth",
            mensaje.toString(),
            onAccept = { diagnosticarBluetooth() }
        )
        dialog.setOnShowListener {
            val message = dialog.findViewById<TextView>(R.id.dialogMessage)
            val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
            val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)

            message?.visibility = TextView.VISIBLE
            btnAccept?.text = "Impresoras"
            btnCancel?.text = "Cerrar"
            btnOpcional?.text = "Ver"
            btnAccept?.visibility = MaterialButton.VISIBLE
            btnCancel?.visibility = MaterialButton.VISIBLE
            btnOpcional?.visibility = MaterialButton.GONE

            btnCancel?.setOnClickListener { dialog.dismiss() }
            btnAccept?.setOnClickListener {
                dialog.dismiss()
                mostrarDialogImpresoras()
            }
        }
        dialog.show()
    }

    /**
     * Logs the vendor id, product id and device name of each attached USB device, or a single line
     * when none are attached. It does not choose a device.
     */
    fun listarDispositivosUSB() {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        if (usbManager.deviceList.isEmpty()) {
            Log.d(TAG, "No hay dispositivos USB conectados")
            return
        }
        usbManager.deviceList.values.forEach { Log.d(TAG, "Encontrado USB: vendor=${it.vendorId}, product=${it.productId}, name=${it.deviceName}") }
    }

    /**
     * Does no pairing itself. It explains the steps and, on accept, opens the system Bluetooth
     * settings so the user can pair there and come back.
     */
    private fun buscarNuevosDispositivosBluetooth() {
        val activity = getActivity() ?: return
        
        if (activity.isFinishing || activity.isDestroyed) return

        val dialog = CustomDialog(
            activity,
            "Emparejar nueva impresora",
            "Para emparejar una nueva impresora:\n\n" +
                    "1. Asegúrate de que la impresora esté ENCENDIDA\n" +
                    "2. Activa el modo EMPAREJAMIENTO en la impresora\n" +
                    "3. Ve a Configuración > Bluetooth del teléfono\n" +
                    "4. Busca dispositivos y selecciona tu impresora\n" +
                    "5. Vuelve a esta aplicación después de emparejar\n\n" +
                    "¿Abrir configuración de Bluetooth ahora?",
            onAccept = {
                try {
                    activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    Toast.makeText(context, "Empareja la impresora y vuelve aquí", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        )

        dialog.setOnShowListener {
            val message = dialog.findViewById<TextView>(R.id.dialogMessage)
            val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
            val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)

            message?.visibility = TextView.VISIBLE
            btnAccept?.text = "Configurar"
            btnCancel?.text = "Cancelar"
            btnAccept?.visibility = MaterialButton.VISIBLE
            btnCancel?.visibility = MaterialButton.VISIBLE
            btnOpcional?.visibility = MaterialButton.GONE

            btnCancel?.setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
    }

    /**
     * On Android 12 and later, both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted. Below
     * that, only ACCESS_FINE_LOCATION is checked.
     */
    private fun verificarPermisosCompletosBluetooth(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
            permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Asks for fine location on every version, so Android 12 and later get three permissions in
     * one request. The answer arrives in the Activity's onRequestPermissionsResult with
     * REQUEST_BLUETOOTH_PERMISSIONS.
     */
    private fun solicitarPermisosCompletosBluetooth() {
        val activity = getActivity() ?: return
        
        val permisos = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permisos.add(Manifest.permission.BLUETOOTH_CONNECT)
            permisos.add(Manifest.permission.BLUETOOTH_SCAN)
        }
        permisos.add(Manifest.permission.ACCESS_FINE_LOCATION)
        ActivityCompat.requestPermissions(activity, permisos.toTypedArray(), REQUEST_BLUETOOTH_PERMISSIONS)
    }

    /**
     * Explains first, then requests the permissions when the user accepts. Unlike
     * solicitarPermisosCompletosBluetooth, it asks for location only below Android 12.
     */
    private fun solicitarPermisosBluetooth() {
        val activity = getActivity() ?: return
        
        val dialog = CustomDialog(
            activity,
            "Permisos necesarios",
            "Para usar impresoras Bluetooth, necesitas conceder permisos de Bluetooth y ubicación.",
            onAccept = {
                val permisos = mutableListOf<String>()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permisos.add(Manifest.permission.BLUETOOTH_CONNECT)
                    permisos.add(Manifest.permission.BLUETOOTH_SCAN)
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    permisos.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                ActivityCompat.requestPermissions(activity, permisos.toTypedArray(), REQUEST_BLUETOOTH_PERMISSIONS)
            }
        )

        dialog.setOnShowListener {
            val message = dialog.findViewById<TextView>(R.id.dialogMessage)
            val btnAccept = dialog.findViewById<MaterialButton>(R.id.btnAccept)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
            val btnOpcional = dialog.findViewById<MaterialButton>(R.id.btnOpcional)

            message?.visibility = TextView.VISIBLE
            btnAccept?.text = "Permitir"
            btnCancel?.text = "Cancelar"
            btnAccept?.visibility = MaterialButton.VISIBLE
            btnCancel?.visibility = MaterialButton.VISIBLE
            btnOpcional?.visibility = MaterialButton.GONE

            btnCancel?.setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
    }

    /**
     * Returns the device's name. A null name becomes "Bluetooth Printer", and a SecurityException
     * while reading it becomes "Impresora Bluetooth". The result is the display text that is later
     * saved and matched.
     */
    @SuppressLint("MissingPermission")
    private fun obtenerNombreDispositivoBluetooth(device: BluetoothDevice): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                device.name ?: "Bluetooth Printer"
            } else {
                device.name ?: "Bluetooth Printer"
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "Sin permisos para obtener nombre: ${e.message}")
            "Impresora Bluetooth"
        }
    }

    /**
     * Returns the paired devices whose names look like printers. It returns an empty list when
     * Bluetooth is missing, off or lacks permissions, or when anything throws. In the off and
     * missing-permission cases it also starts the system enable or permission request, so a print
     * attempt can open those prompts.
     */
    @SuppressLint("MissingPermission")
    private fun obtenerImpresorasBluetoothSeguro(): List<BluetoothDevice> {
        return try {
            Log.d(TAG, "🔍 Buscando impresoras Bluetooth...")
            val adapter = BluetoothAdapter.getDefaultAdapter()

            if (adapter == null) {
                Log.d(TAG, "❌ Bluetooth no disponible en este dispositivo")
                Toast.makeText(context, "Bluetooth no disponible", Toast.LENGTH_SHORT).show()
                return emptyList()
            }

            // When Bluetooth is off, the method returns empty at once and also asks the system to
            // enable it, if there is a live Activity to ask from.
            if (!adapter.isEnabled) {
                Log.d(TAG, "❌ Bluetooth desactivado")
                Toast.makeText(context, "Activa Bluetooth primero", Toast.LENGTH_SHORT).show()

                val activity = getActivity()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
                }
                return emptyList()
            }

            // Collects only the permissions still missing for this Android version. If any are
            // missing, they are requested and the list is empty for this call, so the caller must
            // try again after the user answers.
            val permissionsNeeded = mutableListOf<String>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT)
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN)
                }
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }

            if (permissionsNeeded.isNotEmpty()) {
                Log.d(TAG, "⚠️ Permisos faltantes: $permissionsNeeded")
                val activity = getActivity()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    ActivityCompat.requestPermissions(activity, permissionsNeeded.toTypedArray(), REQUEST_BLUETOOTH_PERMISSIONS)
                }
                return emptyList()
            }

            val devices = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                if (permission == PackageManager.PERMISSION_GRANTED) adapter.bondedDevices else emptySet()
            } else {
                adapter.bondedDevices
            }

            Log.d(TAG, "📱 Dispositivos emparejados encontrados: ${devices.size}")
            // Logs every paired device with its address. This is diagnostic output only, and the
            // filter below works on the full set.
            devices.forEachIndexed { index, device ->
                val name = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            device.name ?: "Sin nombre"
                        } else {
                            "Sin permisos para nombre"
                        }
                    } else {
                        device.name ?: "Sin nombre"
                    }
                } catch (e: Exception) {
                    "Error: ${e.message}"
                }
                Log.d(TAG, "📋 Dispositivo $index: $name - ${device.address}")
            }

            // A device is kept if its lowercased name contains any of the listed keywords. For
            // example, "XP-58IIH" becomes "xp-58iih" and is kept because it contains "xp" and
            // "58". A device with no name becomes "" and is dropped.
            val impresoras = devices.filter { device ->
                try {
                    val name = device.name?.lowercase() ?: ""
                    name.contains("printer") || name.contains("pos") ||
                            name.contains("58") || name.contains("80") ||
                            name.contains("thermal") || name.contains("xp") ||
                            name.contains("gp") || name.contains("mtp")
                } catch (e: Exception) {
                    false
                }
            }

            Log.d(TAG, "🖨 Impresoras detectadas: ${impresoras.size}")
            impresoras

        } catch (e: SecurityException) {
            Log.e(TAG, "❌ Error de permisos: ${e.message}", e)
            Toast.makeText(context, "Error de permisos Bluetooth", Toast.LENGTH_SHORT).show()
            emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error general: ${e.message}", e)
            Toast.makeText(context, "Error al buscar impresoras", Toast.LENGTH_SHORT).show()
            emptyList()
        }
    }

    /**
     * Refuses to connect unless verificarPermisosCompletosBluetooth passes. Otherwise it returns
     * BluetoothPrinterManager.conectar's result on the calling thread. A SecurityException turns
     * into false with a toast.
     */
    @SuppressLint("MissingPermission")
    private fun conectarImpresoraBluetoothSeguro(device: BluetoothDevice): Boolean {
        return try {
            if (!verificarPermisosCompletosBluetooth()) {
                Toast.makeText(context, "Se necesitan permisos de Bluetooth", Toast.LENGTH_SHORT).show()
                false
            } else {
                BluetoothPrinterManager.conectar(device)
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "Error de permisos: ${e.message}")
            Toast.makeText(context, "Error de permisos al conectar", Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Writes the common keys and the keys for the chosen type, and removes the Bluetooth or USB
     * keys of the other types. It then sets bt_printer_name to the display name whatever the type.
     * The commit is synchronous. The Bluetooth and USB branches leave any saved WiFi address in
     * place.
     */
    @SuppressLint("MissingPermission")
    private fun guardarImpresoraSeleccionada(impresoraInfo: ImpresoraInfo) {
        val editor = prefs.edit()

        editor.putString("printer_name", impresoraInfo.nombre)
        editor.putString("printer_type", impresoraInfo.tipo)

        when (impresoraInfo.tipo) {
            "Bluetooth" -> {
                // The cast requires the caller to pass a BluetoothDevice for "Bluetooth". Anything
                // else, including null, throws here before anything is committed.
                val dispositivo = impresoraInfo.dispositivo as BluetoothDevice
                val address = dispositivo.address

                // The fallback name is kept when the permission is missing on Android 12 and
                // later, or when reading the name throws.
                var nombreDispositivo = "Impresora Bluetooth"
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            nombreDispositivo = dispositivo.name ?: "Impresora Bluetooth"
                        }
                    } else {
                        nombreDispositivo = dispositivo.name ?: "Impresora Bluetooth"
                    }
                } catch (e: SecurityException) {
                    Log.e(TAG, "Error de permisos al obtener nombre: ${e.message}")
                } catch (e: Exception) {
                    Log.e(TAG, "Error al obtener nombre: ${e.message}")
                }

                // The address is stored as well as the name, but the print paths match devices by
                // bt_printer_name, not by this address.
                editor.putString("bluetooth_address", address)
                editor.putString("bluetooth_name", nombreDispositivo)
                editor.remove("usb_vendor_id")
                editor.remove("usb_product_id")
                editor.remove("usb_device_name")

                Log.d(TAG, "Bluetooth guardado: $nombreDispositivo - $address")
            }

            "USB" -> {
                // The vendor id, product id and device node are stored. The print paths shown here
                // pick USB devices from the live device list rather than from these keys.
                val dispositivo = impresoraInfo.dispositivo as UsbDevice
                editor.putInt("usb_vendor_id", dispositivo.vendorId)
                editor.putInt("usb_product_id", dispositivo.productId)
                editor.putString("usb_device_name", dispositivo.deviceName ?: "Impresora USB")
                editor.remove("bluetooth_address")
                editor.remove("bluetooth_name")

                Log.d(TAG, "USB guardado: ${dispositivo.deviceName} - VID:${dispositivo.vendorId}, PID:${dispositivo.productId}")
            }

            "WiFi" -> {
                editor.putString("wifi_ip_address", impresoraInfo.ipAddress)
                // A WiFi selection without a port stores 9100.
                editor.putInt("wifi_port", impresoraInfo.port ?: DEFAULT_WIFI_PORT)
                editor.remove("bluetooth_address")
                editor.remove("bluetooth_name")
                editor.remove("usb_vendor_id")
                editor.remove("usb_product_id")
                editor.remove("usb_device_name")

                Log.d(TAG, "WiFi guardado: ${impresoraInfo.nombre} - ${impresoraInfo.ipAddress}:${impresoraInfo.port}")
            }
        }

        // Written for every printer type. The Bluetooth lookups in the print methods compare
        // paired device names against this value.
        editor.putString("bt_printer_name", impresoraInfo.nombre)
        editor.putBoolean("printer_configured", true)
        editor.putLong("last_printer_change", System.currentTimeMillis())

        // commit writes synchronously and returns whether the write succeeded, which decides which
        // toast is shown.
        val saved = editor.commit()

        if (saved) {
            Toast.makeText(context, "✅ Impresora guardada: ${impresoraInfo.nombre}", Toast.LENGTH_SHORT).show()
            Log.d(TAG, "✅ Configuración guardada exitosamente")
        } else {
            Toast.makeText(context, "⚠️ Error al guardar configuración", Toast.LENGTH_SHORT).show()
            Log.e(TAG, "❌ Error al guardar en SharedPreferences")
        }
    }

    /**
     * Needs a live Activity even though it uses only the context. With USB permission already
     * granted, it sends at once. Otherwise it registers a one-shot receiver, asks the system for
     * permission and returns, and the bytes are sent from onReceive if the user grants it.
     */
    private fun imprimirPorUSBConPermiso(printer: UsbDevice, data: ByteArray) {
        val activity = getActivity()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            Log.e(TAG, "Activity no disponible para impresión USB")
            return
        }
        
        try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            if (!usbManager.hasPermission(printer)) {
                // The intent is limited to this package by setPackage. On Android 12 and later it
                // is created mutable, so the system can add EXTRA_PERMISSION_GRANTED to the intent
                // it delivers.
                val permissionIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(ACTION_USB_PERMISSION).setPackage(context.packageName),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
                val filter = IntentFilter(ACTION_USB_PERMISSION)
                val receiver = object : android.content.BroadcastReceiver() {
                    override fun onReceive(ctx: Context, intent: Intent) {
                        try {
                            // A missing extra is treated as denied.
                            val grant = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            if (grant) {
                                enviarDatosUSBSeguro(printer, data)
                            } else {
                                Toast.makeText(context, "Permiso USB denegado", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Error al recibir permiso: ${e.message}", e)
                            Toast.makeText(context, "Error permiso USB: ${e.message}", Toast.LENGTH_LONG).show()
                        } finally {
                            // The receiver unregisters itself in finally, whatever the answer was.
                            // Errors while unregistering are ignored.
                            try {
                                context.unregisterReceiver(this)
                            } catch (_: Exception) {}
                        }
                    }
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                } else {
                    ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                }
                // The system shows its permission prompt, and the answer arrives as a broadcast
                // carrying ACTION_USB_PERMISSION to the receiver registered above.
                usbManager.requestPermission(printer, permissionIntent)
                return
            }
            enviarDatosUSBSeguro(printer, data)
        } catch (e: Exception) {
            Log.e(TAG, "Error al iniciar impresión USB: ${e.message}", e)
            Toast.makeText(context, "Error al imprimir USB: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Opens the device, claims its first interface with force set to true, finds a bulk OUT
     * endpoint, and writes the data in 64-byte chunks with a 5-second timeout for each chunk.
     * Every failure ends in the catch below with a log line and a toast, and nothing is returned
     * to the caller.
     */
    private fun enviarDatosUSBSeguro(printer: UsbDevice, data: ByteArray) {
        try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            // A null connection, for example when permission is missing, is turned into an
            // exception and reported by the catch below.
            val connection = usbManager.openDevice(printer) ?: throw Exception("No se pudo abrir la impresora USB")
            // Only interface 0 is searched, so a printer whose bulk OUT endpoint is on another
            // interface is reported as having no output endpoint.
            val usbInterface = printer.getInterface(0)
            connection.claimInterface(usbInterface, true)
            
            val endpoints = (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
            // The first endpoint that is both bulk-transfer and host-to-device is used. The
            // interface is released and the connection closed before the exception is thrown when
            // none exists.
            val endPoint = endpoints.find { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
                ?: run {
                    connection.releaseInterface(usbInterface)
                    connection.close()
                    throw Exception("No se encontró endpoint de salida")
                }
            
            val chunkSize = 64
            var sent = 0
            while (sent < data.size) {
                // The last chunk takes whatever is left. For example, 150 bytes go as 64, 64 and
                // 22 bytes at offsets 0, 64 and 128.
                val toSend = minOf(chunkSize, data.size - sent)
                val resultado = connection.bulkTransfer(endPoint, data, sent, toSend, 5000)
                // A chunk result of zero or less stops the transfer, releases the device and
                // reports the error.
                if (resultado <= 0) {
                    Log.e(TAG, "Error enviando datos USB en offset $sent")
                    connection.releaseInterface(usbInterface)
                    connection.close()
                    throw Exception("Error enviando datos USB en offset $sent")
                }
                sent += toSend
            }
            // On success, the interface is released and the connection closed before the success
            // toast is shown.
            connection.releaseInterface(usbInterface)
            connection.close()
            Toast.makeText(context, "Impresión enviada por USB", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error enviando datos USB: ${e.message}", e)
            Toast.makeText(context, "Error enviando datos USB: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val TAG = "PrintHelper"
        /**
         * These request codes go to requestPermissions and startActivityForResult, and the
         * Activity gets them back in its result callbacks.
         */
        private const val REQUEST_BLUETOOTH_PERMISSIONS = 1001
        private const val REQUEST_ENABLE_BT = 100
        private const val REQUEST_USB_PERMISSION = 200
        /**
         * The same action string names both the permission PendingIntent and the receiver's
         * IntentFilter, so the two must stay identical.
         */
        private const val ACTION_USB_PERMISSION = "com.velvoria.USB_PERMISSION"
        /**
         * Default raw TCP printer port. It is used when no port is saved, when the port field is
         * not a number, and as the only port the network scan probes.
         */
        private const val DEFAULT_WIFI_PORT = 9100
        private const val WIFI_TIMEOUT = 5000
    }
}
