/*
 * Handles Firebase Cloud Messaging. A new device token goes to the server only while the user is
 * signed in. A push that carries a conversation_id becomes a high-priority notification that opens
 * that thread and also starts an inbox sync in the background.
 */
package tz.co.sc.pamojameet

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PamojaMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // Without a session there is no account to attach the token to, so the call returns.
        if (!SessionStore.hasToken()) return
        Thread {
            try {
                ChatApi.registerDevice(token, BuildConfig.VERSION_NAME)
            } catch (_: Exception) {
            }
        }.start()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A push without a numeric conversation_id is dropped entirely, including the inbox sync
        // below.
        val cid = message.data["conversation_id"]?.toIntOrNull() ?: return
        val title = message.notification?.title ?: "PamojaMeet"
        val body = message.notification?.body ?: "New message"

        val open = Intent(this, ThreadActivity::class.java)
            .putExtra("conversation_id", cid)
            .putExtra("title", "Chat")
        // Same request code as PamojaApplication's realtime notification for this conversation, so
        // with FLAG_UPDATE_CURRENT both share one PendingIntent.
        val pi = PendingIntent.getActivity(
            this, cid, open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val n = NotificationCompat.Builder(this, "chat")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        try {
            // The offset keeps push notifications apart from the realtime ones, which use cid
            // itself; conversation 12 gets id 9012.
            NotificationManagerCompat.from(this).notify(cid + 9000, n)
        } catch (_: SecurityException) {
        }

        // Sync the pending inbox when a push arrives
        Thread {
            try { ChatApi.syncPendingInbox() } catch (_: Exception) {}
        }.start()
    }
}
