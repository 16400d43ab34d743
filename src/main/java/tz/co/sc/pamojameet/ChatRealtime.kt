package tz.co.sc.pamojameet

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Realtime events over the account's ntfy WebSocket. Events reach the global listeners, then the
 * screen in front (listener), on the main thread.
 */
object ChatRealtime {
    interface Listener {
        fun onReady()
        fun onEvent(type: String, data: JSONObject)
    }

    @Volatile var listener: Listener? = null
    private val globals = CopyOnWriteArrayList<Listener>()
    private val main = Handler(Looper.getMainLooper())
    @Volatile private var running = false
    @Volatile private var socket: WebSocket? = null

    /** Read timeout off, so an idle socket waiting for events is not dropped for silence. */
    private val client by lazy { ChatApi.httpClient.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build() }

    private val reconnect = Runnable {
        if (!running) return@Runnable
        if (SessionStore.hasToken()) {
            connect()
        } else {
            running = false
        }
    }

    fun addGlobalListener(l: Listener) {
        globals.addIfAbsent(l)
    }

    fun start() {
        if (running) return
        running = true
        connect()
    }

    @Synchronized
    fun stop() {
        running = false
        main.removeCallbacks(reconnect)
        val s = socket
        socket = null
        s?.close(1000, "stop")
    }

    private fun connect() {
        Thread {
            try {
                // Push is registered first when none is stored; its ws_url is the socket address.
                if (SessionStore.pushWsUrl().isBlank()) SessionStore.savePush(ChatApi.registerNtfyPush())
                val url = SessionStore.pushWsUrl()
                if (url.isBlank() || !running) throw IllegalStateException("no push socket")
                // Locked so a quick failure cannot be checked against the socket before it is stored.
                synchronized(this) { socket = client.newWebSocket(Request.Builder().url(url).build(), SocketListener()) }
            } catch (_: Exception) {
                retry(null)
            }
        }.start()
    }

    /** Only the current socket (or a failed connect) schedules a reconnect, 5 s later. */
    @Synchronized
    private fun retry(ws: WebSocket?) {
        if (ws != null && ws !== socket) return
        socket = null
        if (running) main.postDelayed(reconnect, 5000)
    }

    private class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            main.post {
                for (l in globals) l.onReady()
                listener?.onReady()
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val data = payload(text) ?: return
            val type = data.optString("type")
            if (type.isBlank()) return
            main.post {
                for (l in globals) l.onEvent(type, data)
                listener?.onEvent(type, data)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            retry(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            retry(webSocket)
        }
    }

    /** Same rules as NtfyConnectionService: a message event, or a frame with "message" or "type". */
    private fun payload(text: String): JSONObject? = try {
        val root = JSONObject(text)
        if (root.optString("event") != "message" && !root.has("message") && !root.has("type")) null
        else NtfyConnectionService.parsePushData(root)
    } catch (_: Exception) {
        null
    }
}
