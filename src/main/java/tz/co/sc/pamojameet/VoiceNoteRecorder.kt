/*
 * Records microphone audio as AAC in an MPEG-4 file with a random name in the app cache. start
 * discards any current recording, then configures and starts a MediaRecorder. stop tears the
 * recorder down and returns the file with its elapsed time. It returns null and deletes the file
 * when the recording is discarded, fails to stop, runs too short or comes out too small.
 * isRecording is simply whether a recorder is held.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import java.io.File
import java.io.IOException
import java.util.UUID

class VoiceNoteRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var output: File? = null
    private var startedAt = 0L

    val isRecording: Boolean get() = recorder != null

    @Throws(IOException::class)
    fun start(): File {
        // Discarding any active recording first ensures only one recorder and one output file
        // exist at a time.
        stop(delete = true)
        val file = File(context.cacheDir, "voice-${UUID.randomUUID()}.m4a")
        val next = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioEncodingBitRate(96_000)
            setAudioSamplingRate(44_100)
            setOutputFile(file.absolutePath)
            try {
                prepare()
                start()
            } catch (e: Exception) {
                release()
                file.delete()
                throw e
            }
        }
        recorder = next
        output = file
        startedAt = SystemClock.elapsedRealtime()
        return file
    }

    fun stop(delete: Boolean): RecordingResult? {
        val active = recorder ?: return null
        val file = output
        // For example, a start at 10000 ms and a stop at 10350 ms give 350 ms, which is under 400,
        // so the file is deleted and null returned.
        val elapsed = if (startedAt > 0) SystemClock.elapsedRealtime() - startedAt else 0L
        // The state is cleared before teardown, so even a failing stop or release leaves this
        // object idle for the next start.
        recorder = null
        output = null
        startedAt = 0L
        var shouldDiscard = delete
        try {
            active.stop()
        } catch (e: Exception) {
            // A recorder that fails to stop has no usable output, so the file is always discarded.
            shouldDiscard = true
        }
        try {
            active.release()
        } catch (e: Exception) {
        }
        // Recordings that are too short or nearly empty are thrown away.
        if (file == null || shouldDiscard || elapsed < 400L) {
            file?.delete()
            return null
        }
        if (!file.isFile || file.length() < 800L) {
            file.delete()
            return null
        }
        return RecordingResult(file, elapsed)
    }

    data class RecordingResult(val file: File, val durationMs: Long)
}
