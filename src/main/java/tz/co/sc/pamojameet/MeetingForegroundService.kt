/*
 * Runs the app as a foreground service that shows an ongoing, low-importance meeting notification;
 * tapping it opens MainActivity. The service is only started, never bound, asks to be restarted if
 * the system kills it, and removes the notification when destroyed.
 */
package tz.co.sc.pamojameet

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

class MeetingForegroundService : Service() {
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val channelId = "pamojameet_meeting"
    // Notification channels exist only from API 26. Recreating an existing channel on later starts
    // changes nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(channelId, "Meetings", NotificationManager.IMPORTANCE_LOW)
      getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
    val pendingIntent = PendingIntent.getActivity(
      this,
      0,
      Intent(this, MainActivity::class.java),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val notification = NotificationCompat.Builder(this, channelId)
      .setContentTitle(getString(R.string.meeting_active))
      .setContentText(getString(R.string.return_to_meeting))
      .setSmallIcon(R.drawable.ic_splash)
      .setContentIntent(pendingIntent)
      .setOngoing(true)
      .build()
    // Because the id is fixed, repeated starts replace the one notification rather than adding
    // more.
    startForeground(1001, notification)
    return START_STICKY
  }

  override fun onDestroy() {
    stopForeground(STOP_FOREGROUND_REMOVE)
    super.onDestroy()
  }

  override fun onBind(intent: Intent?): IBinder? = null
}
