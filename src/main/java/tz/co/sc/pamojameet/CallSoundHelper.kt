/*
 * Plays and stops a looping call sound through one shared MediaPlayer held in a volatile field.
 * Both public play methods pick the default ringtone URI, falling back to the default notification
 * URI, and differ only in the audio usage they pass to play. play always calls stop first, so
 * starting any sound releases the one before it. Callers must call stop to end the loop.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri

object CallSoundHelper {
    /**
     * The only live player; it is null whenever nothing is playing or a start attempt failed.
     */
    @Volatile private var player: MediaPlayer? = null

    fun playIncoming(context: Context) {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        play(context.applicationContext, uri, AudioAttributes.USAGE_NOTIFICATION_RINGTONE, AudioAttributes.CONTENT_TYPE_SONIFICATION)
    }

    fun playOutgoingRingback(context: Context) {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        play(context.applicationContext, uri, AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING, AudioAttributes.CONTENT_TYPE_SONIFICATION)
    }

    private fun play(context: Context, uri: Uri, usage: Int, contentType: Int) {
        // Releases any earlier player, so no two sounds overlap and no MediaPlayer is leaked.
        stop()
        try {
            // Held in player at once, so stop() in the catch releases it if a later step fails.
            val mp = MediaPlayer().also { player = it }
            mp.setDataSource(context, uri)
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(usage)
                    .setContentType(contentType)
                    .build()
            )
            mp.isLooping = true
            mp.setVolume(1f, 1f)
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
            stop()
        }
    }

    fun stop() {
        // Each call has its own catch, so a player that rejects stop (for example, one never
        // prepared) is still released and the field is still cleared.
        try { player?.stop() } catch (e: Exception) {}
        try { player?.release() } catch (e: Exception) {}
        player = null
    }
}
