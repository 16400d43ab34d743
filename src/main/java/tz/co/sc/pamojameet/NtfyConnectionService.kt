/*
 * Keeps a foreground service running while a session token exists, and takes push events from two
 * feeds: a WebSocket, and an HTTP JSON poll repeated every 8 seconds. Both feeds pass each event
 * to handleNtfyPayload. It hands call.* payloads to CallNotifier and turns all other payloads into
 * a chat notification, and it also starts a background inbox sync. The poll cursor is stored in
 * SessionStore. One main-looper handler carries the poll loop, the reconnect retries and the
 * results posted from worker threads, so clearing it in onDestroy ends all of them. Other code
 * starts and stops the service through the companion's start and stop.
 */
package tz.co.sc.pamojameet

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONArray
import org.json.JSONObject

/** Keeps ntfy WebSocket alive while the app has an account (incoming call pushes). */
class NtfyConnectionService : Service() {
    /**
     * Replaced on each connect, after the previous socket is cancelled.
     */
    private var socket: WebSocket? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /** Kept in SessionStore, so a new start of the service polls after the last id already seen. */
    private var sinceNtfyId: String
        get() = SessionStore.pushSince()
        set(value) = SessionStore.setPushSince(value)
    /** A poll still running when the next is due makes that one skip, so the cursor only moves forward. */
    @Volatile private var polling = false

    /**
     * A read timeout of 0 turns the read timeout off, so an idle WebSocket waiting for events is
     * not dropped.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * The read timeout of 12 seconds is longer than the 8-second poll interval, so one request can
     * still be running when the next tick comes.
     */
    private val pollClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    /**
     * Reschedules itself every 8 seconds. pollNtfyJson only starts a thread, so the network never
     * blocks the main looper. The loop ends the service once the token is gone.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            if (!SessionStore.hasToken()) {
                stopSelf()
                return
            }
            pollNtfyJson()
            mainHandler.postDelayed(this, 8_000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Runs again on each start call. Removing pollRunnable before posting it keeps a single poll
     * loop instead of adding one loop per start.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must promote itself with startForeground,
        // or the system stops the app, even when it stops itself at once below.
        startForeground(42, buildStatusNotification())
        if (!SessionStore.hasToken()) {
            stopSelf()
            return START_NOT_STICKY
        }
        val topic = SessionStore.pushTopic()
        val wsUrl = SessionStore.pushWsUrl()
        if (topic.isBlank()) {
            stopSelf()
            return START_NOT_STICKY
        }
        // With a blank WebSocket URL, the poll is the only feed.
        if (wsUrl.isNotBlank()) connect(wsUrl)
        mainHandler.removeCallbacks(pollRunnable)
        mainHandler.post(pollRunnable)
        return START_STICKY
    }

    override fun onDestroy() {
        // Removes the poll and any pending reconnect.
        mainHandler.removeCallbacksAndMessages(null)
        socket?.close(1000, "stop")
        socket = null
        super.onDestroy()
    }

    private fun connect(wsUrl: String) {
        // Cancels the old socket so that repeated starts or reconnects do not leave two sockets
        // delivering the same events.
        socket?.cancel()
        val request = Request.Builder().url(wsUrl).build()
        socket = client.newWebSocket(
            request,
            object : WebSocketListener() {
                // Called on OkHttp's reader thread, while the poll path posts its events to the
                // main looper.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    handleNtfyPayload(text)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    // Each failure schedules one retry with the same URL after 5 seconds, only
                    // while a token exists. onDestroy cancels a pending retry.
                    mainHandler.postDelayed({ if (SessionStore.hasToken()) connect(wsUrl) }, 5000)
                }
            },
        )
    }

    private fun pollServerIncomingCalls() {
        // Fetches ringing calls off the main thread and posts each one to the main looper for
        // CallNotifier. Any error is dropped.
        Thread {
            try {
                val calls = ChatApi.incomingRingingCalls()
                for (data in calls) {
                    mainHandler.post { CallNotifier.handlePayload(this, data) }
                }
            } catch (_: Exception) {
            }
        }.start()
    }

    private fun pollNtfyJson() {
        val pollUrl = SessionStore.ntfyJsonPollUrl()
        // The flag is set on the main thread before the worker starts and is cleared in finally,
        // even when the request fails.
        if (pollUrl.isBlank() || polling) return
        polling = true
        // The value "none" means there is no cursor yet. Otherwise the last id is appended as
        // since, so the server returns only later events.
        val url = if (sinceNtfyId != "none") "$pollUrl&since=$sinceNtfyId" else pollUrl
        Thread {
            try {
                val req = Request.Builder().url(url).get().build()
                pollClient.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) return@use
                    val text = resp.body?.string()?.trim().orEmpty()
                    if (text.isBlank() || text == "[]") return@use
                    val arr = JSONArray(text)
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        val id = obj.optString("id").takeIf { it.isNotBlank() }
                        // The cursor moves for every event that has an id, including events
                        // skipped below, so those events are not fetched again.
                        if (id != null) sinceNtfyId = id
                        if (obj.optString("event", "message") != "message") continue
                        val body = obj.optString("message", "")
                        if (body.isBlank()) continue
                        // The object is turned back into text and parsed again in
                        // handleNtfyPayload on the main thread.
                        mainHandler.post { handleNtfyPayload(obj.toString()) }
                    }
                }
            } catch (_: Exception) {
            } finally {
                polling = false
            }
        }.start()
    }

    private fun handleNtfyPayload(text: String) {
        try {
            val root = JSONObject(text)
            // Passes ntfy message events, or bare payloads that have a message or type key. All
            // other events are dropped.
            if (root.optString("event") != "message" && !root.has("message") && !root.has("type")) return
            val data = parsePushData(root)
            val type = data.optString("type")
            if (type.startsWith("call.")) {
                CallNotifier.handlePayload(this, data)
                return
            }
            // A missing or non-numeric id becomes 0, and the notification then opens the chat
            // list.
            val convId = data.optString("conversation_id").toIntOrNull() ?: 0
            val title = root.optString("title", "PamojaMeet").ifBlank { "PamojaMeet" }
            // The body falls back to the raw message text, then to "New message".
            val body = data.optString("body", root.optString("message", "New message"))
            // The sync runs on its own thread and its failures are ignored. The notification does
            // not wait for it.
            Thread {
                try {
                    ChatApi.syncPendingInbox()
                } catch (_: Exception) {
                }
            }.start()
            showMessageNotification(convId, title, body)
        } catch (_: Exception) {
        }
    }

    private fun showMessageNotification(conversationId: Int, title: String, body: String) {
        val intent = if (conversationId > 0) {
            Intent(this, ThreadActivity::class.java)
                .putExtra("conversation_id", conversationId)
                .putExtra("title", "Chat")
        } else {
            Intent(this, ChatListActivity::class.java)
        }
        val pending = PendingIntent.getActivity(
            this,
            conversationId.coerceAtLeast(1),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, "chat")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        try {
            // The id 7000+conversationId gives one notification per conversation, and a newer
            // message replaces the older one. Conversation 0 uses 7000. A SecurityException, for
            // example when notification permission is missing, is swallowed.
            NotificationManagerCompat.from(this).notify(7000 + conversationId, notification)
        } catch (_: SecurityException) {
        }
    }

    /**
     * Ongoing, low-priority notification passed to startForeground under id 42.
     */
    private fun buildStatusNotification(): Notification {
        val openIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, ChatListActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(this, "chat")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("PamojaMeet")
            .setContentText("Connected for calls and messages")
            .setContentIntent(openIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    companion object {
        /**
         * Extracts the payload. A message that is a JSON object is returned as it is, and a string
         * is parsed as JSON. A non-JSON string is wrapped, for example "hi" becomes {"body":"hi"}.
         * A blank string gives an empty object. With no message, the root is returned if it has a
         * type key.
         */
        fun parsePushData(json: JSONObject): JSONObject {
            val msg = json.opt("message")
            return when (msg) {
                is JSONObject -> msg
                is String -> if (msg.isBlank()) JSONObject() else try {
                    JSONObject(msg)
                } catch (_: Exception) {
                    JSONObject().put("body", msg)
                }
                else -> if (json.has("type")) json else JSONObject()
            }
        }

        fun start(context: Context) {
            val intent = Intent(context, NtfyConnectionService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, NtfyConnectionService::class.java))
        }
    }
}
