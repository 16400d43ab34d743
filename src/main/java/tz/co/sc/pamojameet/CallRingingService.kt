package tz.co.sc.pamojameet

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import org.json.JSONObject

/** Rings for an incoming call: foreground notification on "calls" plus the ringtone. */
class CallRingingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val payload = try { JSONObject(intent?.getStringExtra(EXTRA_PAYLOAD).orEmpty()) } catch (_: Exception) {
            stopSelf()
            return START_NOT_STICKY
        }
        val open = PendingIntent.getActivity(
            this,
            payload.optInt("call_id"),
            IncomingCallActivity.intent(this, payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, "calls")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(payload.optString("caller_name", "Someone"))
            .setContentText(if (payload.optString("call_type") == "voice") "Incoming voice call" else "Incoming video call")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setContentIntent(open)
            .setFullScreenIntent(open, true)
            .build()
        // A refused foreground start leaves the ringtone and the incoming screen to do the job.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (_: Exception) {
        }
        CallSoundHelper.playIncoming(this)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        CallSoundHelper.stop()
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_PAYLOAD = "payload"
        private const val NOTIFICATION_ID = 43

        fun start(context: Context, payload: JSONObject) {
            val intent = Intent(context, CallRingingService::class.java)
                .putExtra(EXTRA_PAYLOAD, payload.toString())
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (_: Exception) {
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, CallRingingService::class.java))
        }
    }
}
