/*
 * Holds the setup and probes every test here relies on. reiniciar must run first in each test: it
 * starts FirebaseApp, clears FileProvider's cached roots, wipes the whole database and the app's
 * named SharedPreferences files. sembrarNegocio and sesion then write the business under
 * negocios/neg_demo and the session prefs that point at it, so both must use NEGOCIO. Database
 * answers arrive on the main looper, so esperar idles it after each write, and leer relies on it
 * to return a value synchronously. textos, trabajoRed and captura report what a screen or a
 * network printer ended up showing.
 */
package com.velvoria.decalle

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import impresora.ImpresoraRed
import java.io.File
import java.io.FileOutputStream

/** Shared test support: database and prefs reset, a seeded business, session prefs, screen capture. */
object Soporte {
    /**
     * The key sembrarNegocio writes under, sesion stores as negocioActual and leer reads from;
     * changing it in one place only would split them apart.
     */
    const val NEGOCIO = "neg_demo"
    /**
     * Serves as the default membership's fechaFin.
     */
    private const val FIN_LEJANO = 4102444799000L

    fun reiniciar() {
        val app: Context = RuntimeEnvironment.getApplication()
        // Android runs the manifest's FirebaseInitProvider before the app starts; Robolectric starts no providers
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // Robolectric gives every test new app folders; FileProvider keeps the first test's roots in a static cache
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Removing the root clears every node, including the ones written outside negocios such as
        // appUpdate and mesasPorMesero.
        FirebaseDatabase.getInstance().reference.removeValue()
        esperar()
        // Only these six files are cleared; any other prefs file the app writes keeps its content
        // from one test to the next.
        for (p in listOf("session", "printer", "config", "productos_cache", "cache_productos", "update_cache"))
            // commit writes synchronously, so the cleared values are on disk before the next
            // screen reads them.
            app.getSharedPreferences(p, Context.MODE_PRIVATE).edit().clear().commit()
    }

    /**
     * Runs the tasks due now on the main looper; work posted with a delay needs idleFor or
     * idleMainLooper with a duration, as the splash and update checks do.
     */
    fun esperar() = shadowOf(Looper.getMainLooper()).idle()

    /** A business with an active membership, admin credentials, staff, one pan and two products. */
    fun sembrarNegocio(membresia: Map<String, Any> = mapOf(
        "estado" to "activa", "tipoMembresia" to "Black", "tipo" to "anual",
        "fechaInicio" to 1735689600000L, "fechaFin" to FIN_LEJANO)) {
        // Every staff member gets the key 1234 and starts with activo false and empty token and
        // session ids.
        fun usuario(nombre: String, rol: String) = mapOf("nombre" to nombre, "rol" to rol, "clave" to "1234",
            "esAdmin" to false, "activo" to false, "fcmToken" to "", "sessionId" to "", "cajaCerrada" to false)
        // setValue replaces the whole business node, so calling this again resets products, staff
        // and configuration together.
        FirebaseDatabase.getInstance().getReference("negocios").child(NEGOCIO).setValue(mapOf(
            "nombre" to "Local Demo", "direccion" to "Av. Demo 123", "telefono" to "+56900000000",
            "categoria" to "Restaurant", "emailAdmin" to "admin@demo.cl", "codigoNegocio" to "MP-1234567",
            "negocioCerrado" to false, "yaUsoPlanGratis" to true, "membresia" to membresia,
            "configuracion" to mapOf("admin" to mapOf("rut" to "111111111", "rutFormateado" to "11.111.111-1",
                "clave" to "1234", "credencialesConfiguradas" to true, "esAdmin" to true,
                "nombre" to "Administrador", "email" to "", "rol" to "Admin", "activo" to false)),
            "usuarios" to mapOf("123456785" to usuario("Mesero Demo", "Mesero"), "222222222" to usuario("Caja Demo", "Caja"),
                "333333333" to usuario("Cocina Demo", "Cocina"), "444444444" to usuario("Barra Demo", "Barra")),
            "panes" to mapOf("pan1" to mapOf("id" to "pan1", "nombre" to "Pan hallulla", "stock" to 50)),
            "productos" to mapOf(
                "p1" to mapOf("id" to "p1", "titulo" to "Completo italiano", "descripcion" to "Palta, tomate, mayo",
                    "precio" to 2500.0, "stock" to 0, "imagenUrl" to "", "categoria" to "completos",
                    "esStockIlimitado" to false, "esStockManual" to false, "panAsociadoId" to "pan1",
                    "panAsociadoNombre" to "Pan hallulla", "cantidadPanPorUnidad" to 1, "areaPreparacion" to "cocina"),
                "p2" to mapOf("id" to "p2", "titulo" to "Bebida 350cc", "descripcion" to "Lata", "precio" to 1200.0,
                    "stock" to 24, "imagenUrl" to "", "categoria" to "bebidas", "esStockIlimitado" to false,
                    "esStockManual" to true, "panAsociadoId" to "", "panAsociadoNombre" to "No aplica",
                    "cantidadPanPorUnidad" to 1, "areaPreparacion" to "barra"))))
        // The write only completes once the looper is idled, so callers can read the business
        // right after this returns.
        esperar()
    }

    /** Session prefs as LoginActivity.completarLogin / completarLoginAdmin leave them. */
    fun sesion(rol: String, rut: String = if (rol == "Admin") "admin" else "123456785", nombre: String = "$rol Demo") {
        // The default rut belongs to the seeded Mesero; any other role must pass its own rut, as
        // Caja does with 222222222.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
            .putString("negocioActual", NEGOCIO).putString("rutMesero", rut).putString("nombreUsuario", nombre)
            .putBoolean("esAdmin", rol == "Admin").putString("rolUsuario", rol).commit()
    }

    fun negocioPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE)

    /** Reads a node of the business synchronously (the stand-in answers on the main looper). */
    fun leer(ruta: String): DataSnapshot? {
        // snap stays null when the read gets no success callback, which is why the result is
        // nullable.
        var snap: DataSnapshot? = null
        // Paths are relative to the business, so "usuarios/123456785" reads
        // negocios/neg_demo/usuarios/123456785.
        FirebaseDatabase.getInstance().getReference("negocios/$NEGOCIO/$ruta").get().addOnSuccessListener { snap = it }
        esperar()
        return snap
    }

    /**
     * Walks depth-first in child order, so first() is the topmost visible text; a view that is not
     * VISIBLE hides its whole subtree.
     */
    fun textos(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // Buttons and EditTexts are TextViews too, so their labels and typed contents are
        // included; blank texts are dropped.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { textos(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The printer settings the app's WiFi dialog saves, pointing at a network printer on this machine. */
    fun guardarWifi(puerto: Int) = RuntimeEnvironment.getApplication().getSharedPreferences("printer", Context.MODE_PRIVATE).edit()
        .putString("printer_type", "WiFi").putString("wifi_ip_address", "127.0.0.1").putInt("wifi_port", puerto).commit()

    /** The next job the network printer receives; printing runs on worker threads that post back, so the main looper idles meanwhile. */
    fun trabajoRed(red: ImpresoraRed): String {
        // Gives up after 15 seconds of wall-clock time: check throws an IllegalStateException with
        // message "timeout".
        val fin = System.currentTimeMillis() + 15000
        while (true) {
            // ISO_8859_1 maps each byte to exactly one char, so raw printer bytes can be compared
            // with strings byte for byte.
            red.siguienteTrabajo(20)?.let { return String(it, Charsets.ISO_8859_1) }
            check(System.currentTimeMillis() < fin) { "timeout" }
            // Idling between polls delivers the results worker threads post back, which the
            // printing code may wait for before sending more.
            esperar()
        }
    }

    /** Draws the activity's window into target/screens/{nombre}.png. */
    fun captura(activity: Activity, nombre: String): File {
        val root = activity.window.decorView
        // A fixed 1080 by 1920 size; measuring with EXACTLY and laying out at that size gives the
        // same picture whatever size the window had.
        val w = 1080; val h = 1920
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The relative path resolves against the working directory of the test run.
        val out = File("target/screens/$nombre.png")
        out.parentFile?.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
