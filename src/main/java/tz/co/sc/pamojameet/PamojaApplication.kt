/*
 * Sets up process-wide state and routes realtime events. onCreate sets the static instance and
 * initializes the stores, opens ChatDb, creates the "chat" and "calls" notification channels, and
 * starts syncing, realtime and call polling when a session token exists. onReady resends the
 * messages queued in the database. onEvent sends call events to CallNotifier and CallSignalBus. It
 * shows a message notification unless the message is the user's own or its thread is open on
 * screen.
 */
package tz.co.sc.pamojameet

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.json.JSONObject

class PamojaApplication : Application(), ChatRealtime.Listener {

    companion object {
        /**
         * Assigned first in onCreate, so other code may read it once the application has been
         * created.
         */
        lateinit var instance: PamojaApplication
            private set
    }

    lateinit var db: ChatDb
        private set

    // UI state for notification suppression
    @Volatile var openConversationId: Int = 0
    @Volatile var resumedActivity: String? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        SessionStore.init(this)
        ThemeManager.init(this)
        PushRegistrar.init(this)
        db = ChatDb(this)
        if (SessionStore.hasToken()) {
            // Preference sync, inbox sync and push registration run in order on one background
            // thread.
            Thread {
                ChatApi.syncPreferencesFromServer()
                try { ChatApi.syncPendingInbox() } catch (_: Exception) {}
                PushRegistrar.registerIfSignedIn(this)
            }.start()
        }

        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NotificationManager::class.java)
            nm.createNotificationChannel(
                NotificationChannel("chat", "Chats", NotificationManager.IMPORTANCE_DEFAULT)
            )
            nm.createNotificationChannel(
                NotificationChannel(
                    "calls",
                    "Calls",
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply { description = "Incoming voice and video calls" },
            )
        }

        ChatRealtime.addGlobalListener(this)
        if (SessionStore.hasToken()) {
            ChatRealtime.start()
            CallIncomingPoller.start(this)
        }
    }

    override fun onReady() {
        Thread {
            // Sends each queued message in turn: success marks it "sent" with the server's reply,
            // failure marks it "failed", and the loop continues with the next one.
            for (p in db.pending()) {
                try {
                    val msg = ChatApi.send(p.conversationId, p.body, p.clientMsgId)
                    db.markStatus(p.clientMsgId, "sent", msg)
                } catch (_: Exception) {
                    db.markStatus(p.clientMsgId, "failed", null)
                }
            }
        }.start()
    }

    override fun onEvent(type: String, data: JSONObject) {
        // Call events return here and never become chat notifications.
        if (type.startsWith("call.")) {
            CallNotifier.handlePayload(this, data)
            CallSignalBus.post(type, data)
            return
        }
        if (type != "message.new") return
        val cid = data.optInt("conversation_id")
        val senderId = data.optInt("sender_id")
        if (senderId == SessionStore.userId()) return
        // Suppressed only when the thread screen is resumed on this same conversation, for example
        // 7 open and a message for 7.
        if (resumedActivity == "thread" && openConversationId == cid) return

        val body = data.optString("body")
        val open = Intent(this, ThreadActivity::class.java)
            .putExtra("conversation_id", cid)
            .putExtra("title", "Chat")
        // Using cid as the request code keeps one PendingIntent per conversation, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        val pi = PendingIntent.getActivity(
            this, cid, open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val n = NotificationCompat.Builder(this, "chat")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("New message")
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        try {
            // Using cid as the notification id makes a newer message replace the older one for the
            // same conversation; a SecurityException drops the notification.
            NotificationManagerCompat.from(this).notify(cid, n)
        } catch (_: SecurityException) {}
    }
}
