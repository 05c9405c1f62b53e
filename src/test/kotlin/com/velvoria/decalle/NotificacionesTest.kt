/*
 * Runs MyFirebaseMessagingService outside a real push. Each test creates the service through
 * Robolectric's service controller after seeding a business and a Mesero session. The first test
 * passes onMessageReceived a RemoteMessage built from a Bundle, inspects the posted notification
 * and its channel through the shadow NotificationManager, and fires its contentIntent to follow
 * the tap into MainActivity. The second calls onNewToken and checks that the token lands under the
 * seeded business's user, not at the root.
 */
package com.velvoria.decalle

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J46: MyFirebaseMessagingService run by the host's service controller. */
@RunWith(RobolectricTestRunner::class)
class NotificacionesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before fun preparar() {
        Soporte.reiniciar()
        Soporte.sembrarNegocio()
        Soporte.sesion("Mesero")
    }

    /**
     * create() runs the service's onCreate; each call builds a new instance.
     */
    private fun servicio() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    @Test
    fun mensajeMuestraNotificacionQueAbreMainActivity() {
        servicio().onMessageReceived(RemoteMessage(Bundle().apply {
            // The gcm.n.* keys are where RemoteMessage reads a notification's title and body.
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Pedido listo"); putString("gcm.n.body", "Mesa 4")
        }))
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails when no notification or more than one was posted.
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("global_channel", n.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("global_channel").importance)
        assertEquals("Pedido listo", shadowOf(n).contentTitle)
        assertEquals("Mesa 4", shadowOf(n).contentText)
        // the tap
        n.contentIntent.send()
        val i = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        // Masking with the flag checks only CLEAR_TOP and ignores whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val main = Robolectric.buildActivity(MainActivity::class.java, i).setup()
        Soporte.esperar()
        // The first visible text in MainActivity's window is expected to greet the session's user
        // by role and name.
        assertEquals("Mesero(a): Mesero Demo", Soporte.textos(main.get().window.decorView).first())
        main.pause().stop().destroy()
    }

    /** The token goes where login keeps it (negocios/{n}/usuarios/{rut}/fcmToken), not to a root node. */
    @Test
    fun nuevoTokenSeGuardaDondeLoGuardaElLogin() {
        servicio().onNewToken("tok-2")
        Soporte.esperar()
        // leer prefixes negocios/neg_demo/, and 123456785 is the seeded Mesero whose session is
        // open.
        assertEquals("tok-2", Soporte.leer("usuarios/123456785/fcmToken")!!.value)
        // Starting at "?" rather than null means a read that never answered would fail assertNull
        // instead of passing.
        var raiz: Any? = "?"
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("usuarios").get().addOnSuccessListener { raiz = it.value }
        Soporte.esperar()
        assertNull(raiz)
    }
}
