/*
 * Groups push setup for signed-in sessions: init only prepares FcmRegistrar, and stop only stops
 * the ntfy service.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Registers for ntfy push, starts the ntfy connection service, then hands over to FcmRegistrar.
 */
object PushRegistrar {
    fun init(context: Context) {
        FcmRegistrar.init(context)
    }

    fun registerIfSignedIn(context: Context) {
        // Without a session token, neither ntfy nor FCM registration is attempted.
        if (!SessionStore.hasToken()) return
        Thread {
            try {
                SessionStore.savePush(ChatApi.registerNtfyPush())
                // The service is started on the main looper with the application context rather
                // than the caller's.
                Handler(Looper.getMainLooper()).post {
                    NtfyConnectionService.start(context.applicationContext)
                }
            } catch (e: Exception) {
                Log.w(TAG, "ntfy register failed: ${e.message}")
            }
            // This sits outside the try, so FCM registration runs even when ntfy registration
            // failed.
            FcmRegistrar.registerIfSignedIn(context)
        }.start()
    }

    fun stop(context: Context) {
        NtfyConnectionService.stop(context)
    }

    private const val TAG = "PushRegistrar"
}
