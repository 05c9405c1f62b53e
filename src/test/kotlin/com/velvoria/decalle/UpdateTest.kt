/*
 * Walks the in-app update flow without any download. publicar sets the installed versionCode in
 * the host's package info and writes an /appUpdate node offering version 7. abrirMain lets
 * MainActivity's start-up check see it, and the test follows the update dialog into
 * UpdateActivity. The download is played by filling in the shadow DownloadManager's recorded
 * request (file, sizes, status), after which UpdateActivity must start an install intent through
 * the FileProvider. A second test sets the optional case, which can be postponed through
 * remind_later, against the forced one, which offers no way back; every MainActivity opened is
 * destroyed after the test.
 */
package com.velvoria.decalle

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** J18: /appUpdate -> update dialog -> UpdateActivity -> DownloadManager -> install intent. Nothing is fetched. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The URL is only compared with the recorded request; the shadow DownloadManager never fetches
     * it.
     */
    private val url = "http://127.0.0.1:9/decalle-7.apk"

    @Before fun preparar() {
        Soporte.reiniciar()
        Soporte.sembrarNegocio()
        Soporte.sesion("Mesero")
    }

    /** The installed version (host) and the published update. */
    private fun publicar(instalada: Int, forzarDesde: Int) {
        // Changing the package info alters what PackageManager reports for the app, so the update
        // check compares against instalada.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = instalada
        FirebaseDatabase.getInstance().getReference("appUpdate").setValue(mapOf("versionCode" to 7,
            "forceFromVersion" to forzarDesde, "url" to url, "versionName" to "2.0", "mensaje" to "Mejoras"))
        Soporte.esperar()
    }

    /**
     * Each MainActivity opened here is kept so cerrar can destroy it and drop its listeners.
     */
    private val abiertas = mutableListOf<ActivityController<MainActivity>>()

    @After fun cerrar() = abiertas.forEach { it.pause().stop().destroy() }

    private fun abrirMain() = Robolectric.buildActivity(MainActivity::class.java).setup().also { abiertas += it; Soporte.esperar() }.get()

    /**
     * Returns null when there is no alert dialog or the latest one is no longer showing, which is
     * how the postponed case proves nothing was asked.
     */
    private fun dialogoUpdate(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    private fun updateActivity(a: MainActivity): UpdateActivity {
        dialogoUpdate()!!.findViewById<View>(R.id.btnActualizar).performClick()
        // Pops started intents until one names a component; if the queue runs out first, first()
        // throws NoSuchElementException.
        val i = generateSequence { shadowOf(a).nextStartedActivity }.first { it.component != null }
        return Robolectric.buildActivity(UpdateActivity::class.java, i).setup().get()
    }

    @Test
    fun actualizacionSeDescargaEInstala() {
        publicar(instalada = 5, forzarDesde = 3)
        val a = abrirMain() // the automatic check at start
        // The dialog shows "Versión " followed by the published versionName.
        assertEquals("Versión 2.0", dialogoUpdate()!!.findViewById<TextView>(R.id.txtVersion).text.toString())
        val u = updateActivity(a)
        // the host's DownloadManager gets the request; here it "downloads" by writing the file and reporting success
        val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Exactly one request was enqueued with the DownloadManager.
        assertEquals(1, dm.requestCount)
        val pedido = shadowOf(dm.getRequest(0))
        assertEquals(url, pedido.uri.toString())
        val apk = File(pedido.destination.path!!)
        // The APK must be saved in the app's external Downloads folder.
        assertEquals(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), apk.parentFile)
        apk.writeBytes(ByteArray(64))
        // Sizes equal to the written 64 bytes plus a successful status make the request look
        // finished to whoever queries it.
        pedido.totalSize = 64; pedido.bytesSoFar = 64; pedido.status = DownloadManager.STATUS_SUCCESSFUL
        // Makes canRequestPackageInstalls report true for the app.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Idling 500 ms runs UpdateActivity's delayed work, which must notice the finished
        // download within that window.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // a permission request the screen makes first is the system's, not the next screen
        val instalar = generateSequence { shadowOf(u).nextStartedActivity }.first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        assertEquals(Intent.ACTION_VIEW, instalar.action)
        assertEquals("application/vnd.android.package-archive", instalar.type)
        // The file is handed over as a content URI under the app's FileProvider authority, and the
        // read grant lets the installer open it.
        assertEquals("com.velvoria.decalle.fileprovider", instalar.data!!.authority)
        assertTrue(instalar.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Progress shows 100% because bytesSoFar equals totalSize (64 of 64).
        assertEquals("100%", u.findViewById<TextView>(R.id.txtProgress).text.toString())
    }

    @Test
    fun forzadaNoSeEvitaOpcionalSePospone() {
        // optional: "Después" postpones it, so the next start asks nothing; Back leaves UpdateActivity
        publicar(instalada = 5, forzarDesde = 3)
        val a = abrirMain()
        val opcional = dialogoUpdate()!!
        assertTrue(shadowOf(opcional).isCancelable)
        assertEquals(View.VISIBLE, opcional.findViewById<View>(R.id.btnDespues).visibility)
        opcional.findViewById<View>(R.id.btnDespues).performClick()
        // "Después" stores a remind_later time in the future in update_cache.
        assertTrue(app.getSharedPreferences("update_cache", Context.MODE_PRIVATE).getLong("remind_later", 0) > System.currentTimeMillis())
        abrirMain()
        // The second MainActivity's automatic check is held back by remind_later, so no dialog
        // shows.
        assertNull(dialogoUpdate())
        // btnBuscarActualizacion opens the floating options; btnOpcionActualizar starts the manual
        // update check.
        a.findViewById<View>(R.id.btnBuscarActualizacion).performClick()
        a.findViewById<View>(R.id.btnOpcionActualizar).performClick()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS) // the manual check skips the wait
        val u = updateActivity(a)
        u.onBackPressedDispatcher.onBackPressed()
        // For an optional update, Back finishes UpdateActivity.
        assertTrue(u.isFinishing)

        // forced: installed 3 <= forceFromVersion 3; no way out of the dialog but Actualizar, Back keeps UpdateActivity
        Soporte.reiniciar()
        Soporte.sembrarNegocio()
        Soporte.sesion("Mesero")
        // Installed 3 equals forceFromVersion 3, the forced case.
        publicar(instalada = 3, forzarDesde = 3)
        val b = abrirMain()
        val forzada = dialogoUpdate()!!
        // The forced dialog cannot be dismissed with Back or a tap outside.
        assertFalse(shadowOf(forzada).isCancelable)
        assertEquals(View.GONE, forzada.findViewById<View>(R.id.btnDespues).visibility)
        val uf = updateActivity(b)
        assertEquals("Actualización obligatoria", uf.findViewById<TextView>(R.id.txtTitle).text.toString())
        uf.onBackPressedDispatcher.onBackPressed()
        // For a forced update, Back leaves UpdateActivity open.
        assertFalse(uf.isFinishing)
        // A dialog is still showing on top after Back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
