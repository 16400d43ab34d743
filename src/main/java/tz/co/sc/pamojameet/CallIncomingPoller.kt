package tz.co.sc.pamojameet

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Asks the server for ringing incoming calls every 4 s while signed in. */
object CallIncomingPoller {
    private val main = Handler(Looper.getMainLooper())
    @Volatile private var running = false
    private lateinit var appContext: Context

    private val poll = object : Runnable {
        override fun run() {
            if (!running) return
            if (!SessionStore.hasToken()) {
                running = false
                return
            }
            Thread {
                try {
                    for (data in ChatApi.incomingRingingCalls()) {
                        main.post { CallNotifier.handlePayload(appContext, data) }
                    }
                } catch (_: Exception) {
                }
            }.start()
            main.postDelayed(this, 4000)
        }
    }

    fun start(context: Context) {
        if (running) return
        appContext = context.applicationContext
        running = true
        main.post(poll)
    }

    fun stop() {
        running = false
        main.removeCallbacks(poll)
    }
}
