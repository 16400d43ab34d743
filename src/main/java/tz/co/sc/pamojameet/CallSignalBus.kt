package tz.co.sc.pamojameet

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/** Hands realtime call events to the open call screens, on the main thread. */
object CallSignalBus {
    interface Listener {
        fun onCallSignal(type: String, data: JSONObject)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private val main = Handler(Looper.getMainLooper())

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun post(type: String, data: JSONObject) {
        main.post { for (l in listeners) l.onCallSignal(type, data) }
    }
}
