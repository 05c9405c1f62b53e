/*
 * Covers printing from the screens: ticket configuration from admin mode, picking a WiFi,
 * Bluetooth or USB printer, and printing the customer ticket, the cash report and the kitchen
 * ticket. Each printer is played on the host: an ImpresoraRed on a local port for WiFi, a shadow
 * Bluetooth socket whose output stream is replaced, and the ImpresoraUsb shadow, which keeps every
 * bulk transfer. Received bytes are read as ISO-8859-1 and searched for expected text. Data is
 * seeded in the database, screens are opened through abrir so apagar can destroy them, and
 * esperarHasta or Soporte.trabajoRed wait where printing runs on worker threads.
 */
package com.velvoria.decalle.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.velvoria.decalle.Adapters.ConfigTicketActivity
import com.velvoria.decalle.DetalleTotalesActivity
import com.velvoria.decalle.Login.LoginActivity
import com.velvoria.decalle.MainActivity
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.Producto
import com.velvoria.decalle.R
import com.velvoria.decalle.Soporte
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsbDeviceConnection
import impresora.ImpresoraRed
import java.io.ByteArrayOutputStream
import java.io.PipedOutputStream
import java.time.Duration
import java.util.UUID

/** The USB printer end of Robolectric's USB connection: keeps what the app transfers to it. */
@Implements(UsbDeviceConnection::class)
class ImpresoraUsb : ShadowUsbDeviceConnection() {
    /**
     * Replaces UsbDeviceConnection.bulkTransfer for every connection the app opens.
     */
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        // Keeps length bytes of buffer starting at offset and returns length, so the app sees
        // every byte as sent.
        recibido.write(buffer, offset, length)
        return length
    }

    /**
     * One shared buffer for all connections and tests; preparar resets it before each test.
     */
    companion object { val recibido = ByteArrayOutputStream() }
}

/** J14, J20, J34, J42, J44: ticket configuration, printer setup and the three tickets, run from the screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ImpresoraUsb::class])
class ImpresionTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own network printer,
     * closed in apagar.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val impresoraRed = ImpresoraRed()
    /**
     * The printer prefs file, cleared by Soporte.reiniciar before each test.
     */
    private val impresoraPrefs = app.getSharedPreferences("printer", Context.MODE_PRIVATE)
    // The database stand-in outlives a test, so each screen is destroyed after it to drop its listeners.
    private val abiertas = mutableListOf<ActivityController<*>>()

    @Before fun preparar() {
        Soporte.reiniciar()
        Soporte.sembrarNegocio()
        // The USB buffer is static, so earlier tests' bytes are dropped here.
        ImpresoraUsb.recibido.reset()
        // Granting these permissions up front lets the app's Bluetooth and location permission
        // checks succeed without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION)
        // The default adapter is enabled so Bluetooth printing and the bonded device list are
        // available.
        BluetoothAdapter.getDefaultAdapter().enable()
    }

    @After fun apagar() {
        // Screens are destroyed before the printer is closed.
        abiertas.forEach { it.pause().stop().destroy() }
        impresoraRed.close()
    }

    // ---- the host: screens, dialogs, printers ----

    private fun <T : Activity> abrir(clase: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(clase, intent).also { abiertas += it }.setup().visible().get().also { Soporte.esperar() }

    private fun main(rol: String, rut: String): MainActivity {
        // The session prefs are written before the activity reads them in onCreate.
        Soporte.sesion(rol, rut)
        return abrir(MainActivity::class.java)
    }

    private fun pestana(main: MainActivity, id: Int) {
        // Setting selectedItemId runs the navigation listener as a tap on the tab would.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        Soporte.esperar()
    }

    /** Lays a list out on a phone-sized screen, so its rows are bound. */
    private fun desplegar(rv: RecyclerView) {
        // Exact phone-sized specs make the RecyclerView bind the rows that fit;
        // findViewHolderForAdapterPosition returns null for rows outside that area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }

    /**
     * The most recently created dialog, even if it has since been dismissed.
     */
    private fun dialogo(): Dialog = ShadowDialog.getLatestDialog()
    private fun dialogoTextos() = Soporte.textos(dialogo().window!!.decorView)
    /**
     * Presses btnAccept on the latest dialog and runs what the click posts.
     */
    private fun aceptar() { dialogo().findViewById<View>(R.id.btnAccept).performClick(); Soporte.esperar() }

    private fun elegirEnLista(texto: String) {
        val lista = dialogo().findViewById<ListView>(R.id.listViewDialog)
        // Takes the first entry whose toString starts with texto; with none, first() throws
        // NoSuchElementException.
        val pos = (0 until lista.adapter.count).first { lista.adapter.getItem(it).toString().startsWith(texto) }
        // performItemClick with a null view still calls the list's item click listener with that
        // position.
        lista.performItemClick(null, pos, pos.toLong())
        Soporte.esperar()
    }

    /** Idles the main looper until cond holds (printing runs worker threads that post back). */
    private fun esperarHasta(cond: () -> Boolean) {
        // Wall-clock limit of 15 seconds, then check throws "timeout"; the 20 ms sleep gives
        // worker threads time between idles.
        val fin = System.currentTimeMillis() + 15000
        while (!cond()) {
            check(System.currentTimeMillis() < fin) { "timeout" }
            Thread.sleep(20)
            Soporte.esperar()
        }
    }

    /**
     * A paired Bluetooth printer. Robolectric hands every caller one socket, which a print closes, so
     * each print needs a new one; its output is kept.
     */
    private fun impresoraBluetooth(nombre: String): ByteArrayOutputStream {
        // reset clears devices from earlier calls, so only the two created here are known.
        ShadowBluetoothDevice.reset()
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName(nombre)
        val auriculares = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")
        shadowOf(auriculares).setName("Auriculares")
        // Both devices are bonded, but only one has a printer-like name, which lets a test check
        // that the picker filters by name.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(device, auriculares))
        val recibido = ByteArrayOutputStream()
        // This socket is the one Robolectric later hands the app, so its output stream is swapped
        // here before any print.
        val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        // Only the three-argument write is redirected, and it copies the bytes into recibido.
        shadowOf(socket).setOutputStream(object : PipedOutputStream() {
            override fun write(b: ByteArray, off: Int, len: Int) = recibido.write(b, off, len)
        })
        return recibido
    }

    private fun impresoraUsb() {
        // One printer-class interface with a single bulk endpoint, inside one configuration of the
        // device.
        val interfaz = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)
        interfaz.setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        val config = UsbConfiguration(1, "cfg", 0, 0).apply { setInterfaces(arrayOf(interfaz)) }
        // The vendor id 0x0483 is what the USB choice test reads back from the prefs, and the
        // device path is the entry picked in the list.
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "Acme", "POS58", "1.0",
            arrayOf(config), "SN1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(paquete: String?) = "SN1" })
        // The second argument grants permission for the device, so the app needs no USB permission
        // prompt.
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
    }

    // ---- data the tests start from ----

    private fun logoNegro(color: Int = Color.BLACK): ByteArray {
        // A solid 110 by 50 bitmap in the given colour, saved as PNG; J34 checks how the ticket
        // scales and rasterises it.
        val bmp = Bitmap.createBitmap(110, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    private fun configurarTicket(conLogo: Boolean, colorLogo: Int = Color.BLACK) {
        var logoUrl = ""
        if (conLogo) {
            // The logo goes to Storage under logos_tickets/neg_demo and its download URL is stored
            // in logoUrl; without a logo, logoUrl stays empty.
            val ref = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET").reference.child("logos_tickets/neg_demo/logo.png")
            ref.putBytes(logoNegro(colorLogo))
            logoUrl = ref.downloadUrl.result.toString()
        }
        // setValue replaces the whole configTicket node, so a call without a logo clears a logo
        // set earlier.
        FirebaseDatabase.getInstance().getReference("negocios/neg_demo/configTicket").setValue(mapOf(
            "titulo" to "Cafe Demo", "direccion" to "Av. Demo 123", "telefono" to "+56 9 1111 2222",
            "rut" to "76.543.210-K", "mensajeFinal" to "Vuelva pronto", "qrUrl" to "https://menu.example/demo",
            "logoUrl" to logoUrl))
        Soporte.esperar()
    }

    private fun producto(id: String, titulo: String, precio: Double, cantidad: Int, area: String) = mapOf(
        "id" to id, "titulo" to titulo, "precio" to precio, "cantidad" to cantidad, "areaPreparacion" to area,
        "estadoProducto" to "pendiente")

    /** A comanda of the Mesero, as SeleccionadosAdapter writes it; paid by Caja when pagada. */
    private fun comanda(pagada: Boolean) {
        // Comanda 12 of the Mesero 123456785: 2×2500 plus 2×1200 gives the total 7400, and with
        // the 600 tip the 8000 paid in cash.
        FirebaseDatabase.getInstance().getReference("negocios/neg_demo/comandas/123456785/12").setValue(mapOf(
            "id" to "12", "numero" to "12", "fechaHora" to "01/03/2026 12:00:00", "estado" to if (pagada) "pagado" else "listo",
            "mesa" to "4", "cliente" to "Ana", "meseroId" to "123456785", "total" to 7400.0, "propina" to 600.0,
            "metodoPago" to mapOf("efectivo" to 8000.0), "cajeroId" to if (pagada) "222222222" else null,
            "productos" to listOf(producto("p1", "Completo italiano", 2500.0, 2, "cocina"),
                producto("p2", "Bebida 350cc", 1200.0, 2, "barra"))))
        Soporte.esperar()
    }

    // ---- J14 ----

    @Test
    fun j14ConfiguraElTicketConLogoDesdeElModoAdmin() {
        // Only the business is chosen; the admin logs in through the dialog with the seeded rut
        // 111111111 and key 1234.
        Soporte.negocioPrefs().edit().putString("negocioActual", Soporte.NEGOCIO).commit()
        val login = abrir(LoginActivity::class.java)
        login.findViewById<View>(R.id.btnModoAdmin).performClick()
        Soporte.esperar()
        dialogo().findViewById<EditText>(R.id.etRutAdmin).setText("111111111")
        dialogo().findViewById<EditText>(R.id.etClaveAdmin).setText("1234")
        dialogo().findViewById<View>(R.id.btnIngresar).performClick()
        Soporte.esperar()
        login.findViewById<View>(R.id.btnConfigTicket).performClick()
        // ConfigTicketActivity is built from the intent the login screen started, as the host
        // would.
        val config = abrir(ConfigTicketActivity::class.java, shadowOf(login).nextStartedActivity)

        mapOf(R.id.etTitulo to "Cafe Demo", R.id.etDireccion to "Av. Demo 123", R.id.etTelefono to "+56 9 1111 2222",
            R.id.etRut to "76.543.210-K", R.id.etMensajeFinal to "Vuelva pronto", R.id.etQrUrl to "https://menu.example/demo")
            .forEach { (id, texto) -> config.findViewById<EditText>(id).setText(texto) }
        // the gallery hands back a picture
        val foto = Uri.fromFile(java.io.File(app.cacheDir, "logo.png").apply { writeBytes(logoNegro()) })
        config.findViewById<View>(R.id.btnSubirLogo).performClick()
        // The upload button must ask for a picture with ACTION_PICK through
        // startActivityForResult.
        val pick = shadowOf(config).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // receiveResult hands the picked URI back to the activity as an OK result.
        shadowOf(config).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(foto))
        config.findViewById<View>(R.id.btnGuardar).performClick()
        Soporte.esperar()

        // The saved node is read back from the database, not from the screen.
        val guardado = Soporte.leer("configTicket")!!
        assertEquals("Cafe Demo", guardado.child("titulo").value)
        assertEquals("76.543.210-K", guardado.child("rut").value)
        assertEquals("https://menu.example/demo", guardado.child("qrUrl").value)
        val logoUrl = guardado.child("logoUrl").value as String
        // Reads the stored logo back, with a limit of 1 shl 20, that is 1,048,576 bytes.
        val logo = FirebaseStorage.getInstance().getReferenceFromUrl(logoUrl).getBytes(1 shl 20).result
        // Robolectric's MediaStore hands the app a blank 100x100 picture, which it flattens onto white
        val png = BitmapFactory.decodeByteArray(logo, 0, logo.size)
        assertEquals(100, png.width)
        // The centre pixel is white after the blank picture is flattened.
        assertEquals(Color.WHITE, png.getPixel(50, 50))
        assertTrue(dialogoTextos().contains("Configuración Guardada"))
        // Accepting the confirmation closes the configuration screen.
        aceptar()
        assertTrue(config.isFinishing)
    }

    // ---- J20 ----

    @Test
    fun j20GuardaLaImpresoraWifiDesdeElBotonFlotante() {
        val main = main("Caja", "222222222")
        // btnBuscarActualizacion opens the floating options, where btnOpcionImpresora starts the
        // printer picker.
        main.findViewById<View>(R.id.btnBuscarActualizacion).performClick()
        main.findViewById<View>(R.id.btnOpcionImpresora).performClick()
        // idleFor 300 ms runs the delayed step that shows the picker; esperar alone would leave it
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(dialogoTextos().contains("Seleccionar impresora"))
        elegirEnLista("Configurar impresora WiFi")

        val wifi = dialogo() as AlertDialog
        wifi.findViewById<EditText>(R.id.etIpAddress).setText("127.0.0.1")
        wifi.findViewById<EditText>(R.id.etPort).setText(impresoraRed.puerto().toString())
        // The connection test reaches the local ImpresoraRed on its port.
        wifi.findViewById<View>(R.id.btnTestConnection).performClick()
        val estado = wifi.findViewById<TextView>(R.id.tvConnectionStatus)
        // The status text starting with ✅ marks a successful connection.
        esperarHasta { estado.text.startsWith("✅") }
        assertEquals("", Soporte.trabajoRed(impresoraRed)) // the test connection prints nothing
        // The positive button saves the typed IP and port as the WiFi printer.
        wifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Soporte.esperar()

        assertEquals("WiFi", impresoraPrefs.getString("printer_type", null))
        assertEquals("127.0.0.1", impresoraPrefs.getString("wifi_ip_address", null))
        assertEquals(impresoraRed.puerto(), impresoraPrefs.getInt("wifi_port", 0))
        // printer_configured is set as well as the address fields.
        assertTrue(impresoraPrefs.getBoolean("printer_configured", false))
    }

    @Test
    fun j20EligeUnaImpresoraBluetoothOUsbEmparejada() {
        impresoraBluetooth("POS-58")
        impresoraUsb()
        val helper = PrintHelper(main("Caja", "222222222"))
        // mostrarDialogImpresoras is called directly, without the floating button.
        helper.mostrarDialogImpresoras()
        Soporte.esperar()
        // only paired devices named like a printer are listed
        assertFalse(dialogoTextos().any { it.contains("Auriculares") })
        elegirEnLista("POS-58")
        // Picking the Bluetooth printer saves its type, address and name.
        assertEquals("Bluetooth", impresoraPrefs.getString("printer_type", null))
        assertEquals("00:11:22:33:44:55", impresoraPrefs.getString("bluetooth_address", null))
        assertEquals("POS-58", impresoraPrefs.getString("bt_printer_name", null))

        helper.mostrarDialogImpresoras()
        Soporte.esperar()
        // USB printers are listed by device path.
        elegirEnLista("/dev/bus/usb/001/002")
        assertEquals("USB", impresoraPrefs.getString("printer_type", null))
        assertEquals(0x0483, impresoraPrefs.getInt("usb_vendor_id", 0))
        // Choosing USB removes the saved Bluetooth address.
        assertFalse(impresoraPrefs.contains("bluetooth_address"))
    }

    // ---- J34 ----

    private fun imprimirDesdeElTablero(): MainActivity {
        val main = main("Caja", "222222222")
        // The agregados tab lists the comandas; with one seeded comanda, its row is at position 0.
        pestana(main, R.id.nav_agregados)
        val lista = main.findViewById<RecyclerView>(R.id.rvComandas)
        desplegar(lista)
        lista.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnImprimir).performClick()
        Soporte.esperar()
        // The print button asks for confirmation before printing.
        assertTrue(dialogoTextos().contains("¿Quieres imprimir ticket?"))
        aceptar()
        return main
    }

    @Test
    fun j34ImprimeElTicketDelClienteEnLaImpresoraWifi() {
        configurarTicket(conLogo = true)
        comanda(pagada = false)
        Soporte.guardarWifi(impresoraRed.puerto())
        imprimirDesdeElTablero()

        val ticket = Soporte.trabajoRed(impresoraRed)
        // logo first: the 110x50 black logo scaled to 220x100, a raster of 28 bytes a row (220 dots)
        val filas = ByteArray(2800) { if (it % 28 == 27) 0xF0.toByte() else -1 }
        // The bytes before the rows and the 0x0A after them must match exactly, so the ticket
        // starts with this whole block.
        val raster = String(byteArrayOf(28, 0, 100, 0) + filas + byteArrayOf(0x0A), Charsets.ISO_8859_1)
        assertTrue(ticket.startsWith(raster))
        // "Completo ital..2" is the cut title followed by quantity 2, "$5.000" is 2×2500, and
        // "$8.000" equals the 7400 total plus the 600 tip.
        listOf("Cafe Demo", "Av. Demo 123", "+56 9 1111 2222", "76.543.210-K", "Cliente: Ana", "Mesa: 4",
            "Completo ital..2", "$5.000", "Bebida 350cc2", "Subtotal:", "Propina:", "TOTAL:", "$8.000", "https://menu.example/demo",
            "Vuelva pronto", "Documento interno no tributario")
            .forEach { assertTrue("$it in $ticket", ticket.contains(it)) }
        // WiFi success is reported with a toast.
        assertTrue(ShadowToast.showedToast("Ticket impreso por WiFi"))
    }

    @Test
    fun j34SinImpresoraConexionRechazadaSinLogoYPorBluetoothOUsb() {
        comanda(pagada = false)
        // no printer configured: the picker opens
        val main = imprimirDesdeElTablero()
        // With no printer saved, the toast asks the user to choose one and the picker opens.
        esperarHasta { ShadowToast.showedToast("No hay impresora configurada. Seleccione una impresora.") }
        assertTrue(dialogoTextos().contains("Seleccionar impresora"))

        val helper = PrintHelper(main)
        // A minimal comanda built in code, with one product, for the printing calls that follow.
        val c = Comanda(id = "12", mesa = "4", cliente = "Ana", productos = listOf(Producto(titulo = "Te", precio = 1000.0)))
        val resultados = mutableListOf<Boolean>()
        // connection refused: the printer is off
        val apagada = ImpresoraRed().run { close(); puerto() }
        Soporte.guardarWifi(apagada)
        helper.imprimirComandaConLogica(c) { resultados += it }
        // The callback runs once, with false, when the printer cannot be reached.
        esperarHasta { resultados.size == 1 }
        assertFalse(resultados[0])
        // A refused connection shows the "Impresora no disponible" dialog.
        assertTrue(dialogoTextos().contains("Impresora no disponible"))

        // no logo configured: the ticket starts with the title
        configurarTicket(conLogo = false)
        Soporte.guardarWifi(impresoraRed.puerto())
        helper.imprimirComandaConLogica(c) { resultados += it }
        // Without a logo, the ticket's first bytes are the title.
        assertTrue(Soporte.trabajoRed(impresoraRed).startsWith("Cafe Demo"))
        // a transparent logo leaves the paper white
        configurarTicket(conLogo = true, colorLogo = Color.TRANSPARENT)
        helper.imprimirComandaConLogica(c) { resultados += it }
        // A transparent logo gives the same header with 2800 zero bytes, no dot printed.
        val blanco = String(byteArrayOf(28, 0, 100, 0) + ByteArray(2800) + byteArrayOf(0x0A), Charsets.ISO_8859_1)
        assertTrue(Soporte.trabajoRed(impresoraRed).startsWith(blanco))
        // The logo is removed again so the Bluetooth and USB tickets start with the title.
        configurarTicket(conLogo = false)

        // Bluetooth, by the saved name
        val bluetooth = impresoraBluetooth("POS-58")
        // The Bluetooth printer is found by the saved name, not by address.
        impresoraPrefs.edit().putString("printer_type", "Bluetooth").putString("bt_printer_name", "POS-58").commit()
        helper.imprimirComandaConLogica(c) { resultados += it }
        // Four results so far: the refused print, the print without logo, the transparent logo and
        // this Bluetooth one.
        esperarHasta { resultados.size == 4 }
        assertTrue(String(bluetooth.toByteArray(), Charsets.ISO_8859_1).startsWith("Cafe Demo"))

        // USB
        impresoraUsb()
        impresoraPrefs.edit().putString("printer_type", "USB").commit()
        helper.imprimirComandaConLogica(c) { resultados += it }
        esperarHasta { resultados.size == 5 }
        // USB output is read from the ImpresoraUsb buffer filled by bulkTransfer.
        assertTrue(String(ImpresoraUsb.recibido.toByteArray(), Charsets.ISO_8859_1).startsWith("Cafe Demo"))
        // Only the refused WiFi print reported failure.
        assertEquals(listOf(false, true, true, true, true), resultados)
    }

    // ---- J42 ----

    @Test
    fun j42ImprimeElInformeDeCajaDesdeLaCajaYDesdeUnCierre() {
        // A paid comanda, with Caja 222222222 as its cashier, is what the cash report counts.
        comanda(pagada = true)
        val bluetooth = impresoraBluetooth("POS-58")
        impresoraPrefs.edit().putString("printer_type", "Bluetooth").putString("bt_printer_name", "POS-58").commit()
        val main = main("Caja", "222222222")
        // The inventario tab holds btnImprimirCaja.
        pestana(main, R.id.nav_inventario)
        main.findViewById<View>(R.id.btnImprimirCaja).performClick()
        Soporte.esperar()
        // The report is printed only after its confirmation is accepted.
        assertTrue(dialogoTextos().contains("Imprimir informe de caja"))
        aceptar()
        val informe = String(bluetooth.toByteArray(), Charsets.ISO_8859_1)
        // "Comandas: 1" counts the single paid comanda; product lines show title then quantity.
        listOf("INFORME DE CAJA", "Cajero: Caja Demo", "Comandas: 1", "Completo italiano2", "Bebida 350cc2",
            "Propinas:", "TOTAL:", "Efectivo:", "Firma Responsable")
            .forEach { assertTrue("$it in $informe", informe.contains(it)) }

        // a closure, from its detail screen
        FirebaseDatabase.getInstance().getReference("negocios/neg_demo/TotalesGuardados/r1").setValue(mapOf(
            "fechaHora" to "01/03/2026 20:00:00", "cajeroNombre" to "Caja Demo", "cajeroId" to "222222222",
            "totalGeneral" to 7400.0, "totalEfectivo" to 7400.0, "totalDebito" to 0.0, "totalTransferencia" to 0.0,
            "comandas" to mapOf("123456785" to mapOf("12" to mapOf("numero" to "12", "total" to 7400.0,
                "propina" to 600.0, "metodoPago" to mapOf("efectivo" to 8000.0),
                "productos" to listOf(mapOf("titulo" to "Completo italiano", "nombre" to "", "cantidad" to 2, "precioUnitario" to 2500.0,
                    "subtotal" to 5000.0)))))))
        // The first print closed its socket, so a new Bluetooth printer and socket are set up for
        // the closure's report.
        val bluetooth2 = impresoraBluetooth("POS-58")
        // resumenId r1 selects the closure written just above.
        val detalle = abrir(DetalleTotalesActivity::class.java,
            Intent(app, DetalleTotalesActivity::class.java).putExtra("resumenId", "r1"))
        detalle.findViewById<View>(R.id.btnImprimir).performClick()
        Soporte.esperar()
        aceptar()
        val cierre = String(bluetooth2.toByteArray(), Charsets.ISO_8859_1)
        // "$7.400" comes from the closure's totalGeneral of 7400.
        listOf("INFORME DE CAJA", "01/03/2026 20:00:00", "Cajero: Caja Demo", "Completo italiano2", "TOTAL:", "$7.400")
            .forEach { assertTrue("$it in $cierre", cierre.contains(it)) }
    }

    // ---- J44 ----

    @Test
    fun j44ImprimeElTicketDeCocinaAlEnviarLaComanda() {
        // The kitchen ticket goes to the Bluetooth printer found by name.
        val bluetooth = impresoraBluetooth("POS-58")
        impresoraPrefs.edit().putString("printer_type", "Bluetooth").putString("bt_printer_name", "POS-58").commit()
        val main = main("Mesero", "123456785")
        // The product list and the cart are two RecyclerViews in the same MainActivity.
        val productos = main.findViewById<RecyclerView>(R.id.rvProductos)
        val carro = main.findViewById<RecyclerView>(R.id.rvSeleccionados)
        desplegar(productos)
        (0 until productos.adapter!!.itemCount).map { productos.findViewHolderForAdapterPosition(it)!!.itemView }
            .forEach { it.findViewById<View>(R.id.btnAgregar).performClick(); Soporte.esperar() }
        // After each product is added, the cart is laid out so its header row at position 0 is
        // bound.
        desplegar(carro)
        val header = carro.findViewHolderForAdapterPosition(0)!!.itemView
        header.findViewById<EditText>(R.id.etClienteMesa).setText("4")
        // The print toggle is pressed before saving, and the kitchen-ticket prompt is expected
        // once the comanda is saved.
        header.findViewById<View>(R.id.btnTogglePrint).performClick()
        header.findViewById<View>(R.id.btnGuardarComanda).performClick()
        Soporte.esperar()

        assertTrue(dialogoTextos().contains("Imprimir ticket de cocina"))
        aceptar()
        val cocina = String(bluetooth.toByteArray(), Charsets.ISO_8859_1)
        // Kitchen lines show quantity then title, one of each product added.
        listOf("COCINA", "Mesa: 4", "Mesero: Mesero Demo", "1Completo italiano", "1Bebida 350cc")
            .forEach { assertTrue("$it in $cocina", cocina.contains(it)) }
        // The saved comanda is stored under the Mesero's rut.
        assertTrue(Soporte.leer("comandas/123456785")!!.hasChildren())
    }
}
