/*
 * Handles Firebase Cloud Messaging for the app. It saves each refreshed device token under the
 * current session's user record. It also turns each incoming message into a high-importance
 * notification that opens MainActivity.
 */
package com.velvoria.decalle

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val prefs = getSharedPreferences("session", MODE_PRIVATE)
        val rut = prefs.getString("rutMesero", null)
        val negocioId = prefs.getString("negocioActual", null)
        // A missing negocioActual also skips the write, and the token is not kept anywhere for a
        // later login.
        if (rut != null && negocioId != null) {
            // Stored where login stores it, negocios/{n}/usuarios/{rut} (the admin's rut is "admin").
            // With no stored rut, nothing is written.
            val ref = FirebaseDatabase.getInstance().getReference("negocios").child(negocioId)
                .child("usuarios").child(rut)
            ref.child("fcmToken").setValue(token)
            Log.d("FCM", "Token actualizado en Firebase")
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("FCM", "Notificación recibida: ${remoteMessage.notification?.title}")
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "global_channel"
        val channelName = "Notificaciones App"
        val importance = NotificationManager.IMPORTANCE_HIGH
        // Calling this on every message is allowed; an existing channel with this id is reused
        // rather than duplicated.
        val channel = NotificationChannel(channelId, channelName, importance)
        notificationManager.createNotificationChannel(channel)
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent,
        // refreshed with the latest intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(remoteMessage.notification?.title ?: "Nueva Notificación")
            .setContentText(remoteMessage.notification?.body ?: "Tienes un nuevo mensaje")
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        // The current time in milliseconds, truncated to Int, serves as the id, so each
        // notification normally gets its own entry rather than replacing the previous one.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
    }
}
