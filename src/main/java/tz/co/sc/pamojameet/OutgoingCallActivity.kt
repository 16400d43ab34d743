/*
 * Shows the ringing screen for a call the user placed and waits for the other side to answer. Two
 * sources feed it: realtime signals that CallSignalBus delivers to onCallSignal, and a status poll
 * on a background thread that repeats every 1.2 seconds. An acceptance from either source goes to
 * onCallAccepted, which stops the timers and the ringback and asks for any missing call
 * permissions. launchInCall then hands the URL to NativeInCallActivity and closes this screen. A
 * 45-second timer expires the call on the server, and decline, miss, cancel and end results also
 * close the screen, most of them only while joinedInCall is false.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.Toast
import org.json.JSONObject
import tz.co.sc.pamojameet.databinding.ActivityOutgoingCallBinding

class OutgoingCallActivity : PamojaActivity(), CallSignalBus.Listener {

    private lateinit var binding: ActivityOutgoingCallBinding
    /**
     * Zero means no call id was passed, and onCreate finishes at once for any value of zero or
     * less.
     */
    private var callId = 0
    private var conversationId = 0
    private var peerTitle = ""
    private var callType = "video"
    /**
     * Set only by launchInCall; once true, the poll stops and late missed, cancelled or ended
     * results no longer show a toast or call finish.
     */
    private var joinedInCall = false
    /**
     * Holds the join URL while the permission request is open; the permission callback reads it
     * and clears it.
     */
    private var pendingJoinUrl: String? = null
    /**
     * Both handlers use the main looper, so the posted runnables run on the UI thread and can
     * touch views directly.
     */
    private val expireHandler = Handler(Looper.getMainLooper())
    private val pollHandler = Handler(Looper.getMainLooper())

    /**
     * Assigned in onCreate after the first poll is posted; that poll runs only after onCreate
     * returns, so this field is already set when an acceptance reaches onCallAccepted.
     */
    private lateinit var requestCallPerms: (Array<String>) -> Unit

    private val expireRunnable = Runnable {
        // The server call runs on its own thread to keep network work off the UI thread, and any
        // failure is ignored.
        Thread {
            try {
                ChatApi.expireCall(callId)
            } catch (_: Exception) {
            }
        }.start()
        // The toast and finish are posted right away and do not wait for the expire request to
        // complete.
        runOnUiThread {
            Toast.makeText(this, "No answer", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private val pollRunnable = object : Runnable {
        override fun run() {
            if (joinedInCall) return
            Thread {
                try {
                    val status = ChatApi.callStatus(callId)
                    // "accepted" needs a non-blank url; the four ending states close the screen;
                    // any other status leaves it ringing until the next poll.
                    when (status.optString("status")) {
                        "accepted" -> {
                            val url = status.optString("url")
                            if (url.isNotBlank()) runOnUiThread { onCallAccepted(url) }
                        }
                        "missed", "cancelled", "ended", "declined" -> runOnUiThread {
                            // Checked again on the UI thread because an acceptance may have been
                            // handled between the network reply and this block.
                            if (!joinedInCall) {
                                Toast.makeText(
                                    this@OutgoingCallActivity,
                                    if (status.optString("status") == "declined") "Call declined"
                                    else "Call ended",
                                    Toast.LENGTH_SHORT,
                                ).show()
                                finish()
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }.start()
            // Reschedules itself every 1200 ms, whatever the request returns, until
            // onCallAccepted, cancelCall or onDestroy removes it.
            pollHandler.postDelayed(this, 1200)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        callId = intent.getIntExtra("call_id", 0)
        conversationId = intent.getIntExtra("conversation_id", 0)
        peerTitle = intent.getStringExtra("title") ?: "Contact"
        callType = intent.getStringExtra("call_type") ?: "video"
        // With no valid call id there is nothing to ring, so the screen closes before any
        // listener, timer or sound is set up.
        if (callId <= 0) {
            finish()
            return
        }
        binding = ActivityOutgoingCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.peerName.text = peerTitle
        binding.status.text = if (callType == "voice") "Calling… (voice)" else "Calling… (video)"
        binding.cancel.setOnClickListener { cancelCall() }
        CallSignalBus.addListener(this)
        // 45_000 ms gives the callee 45 seconds before the call is expired as unanswered.
        expireHandler.postDelayed(expireRunnable, 45_000)
        pollHandler.post(pollRunnable)
        // A refusal only shows a toast; a grant joins with the URL saved in pendingJoinUrl, and a
        // missing or blank saved URL does nothing.
        requestCallPerms = CallPermissions.register(this) { granted ->
            val url = pendingJoinUrl
            pendingJoinUrl = null
            when {
                !granted -> Toast.makeText(
                    this,
                    "Microphone access is required for calls",
                    Toast.LENGTH_LONG,
                ).show()
                url.isNullOrBlank() -> Unit
                else -> launchInCall(url)
            }
        }
        CallSoundHelper.playOutgoingRingback(this)
    }

    override fun onDestroy() {
        expireHandler.removeCallbacks(expireRunnable)
        pollHandler.removeCallbacks(pollRunnable)
        CallSignalBus.removeListener(this)
        CallSoundHelper.stop()
        super.onDestroy()
    }

    override fun onCallSignal(type: String, data: JSONObject) {
        // Signals for other calls are dropped; a payload with no call_id reads as 0 and never
        // matches a valid callId.
        if (data.optInt("call_id") != callId) return
        when (type) {
            "call.accepted" -> {
                val url = data.optString("url")
                if (url.isNotBlank()) runOnUiThread { onCallAccepted(url) }
            }
            "call.declined" -> {
                // Falls back to "They" when the payload has no user_name.
                val who = data.optString("user_name", "They")
                runOnUiThread {
                    Toast.makeText(this, "$who declined", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            "call.missed" -> runOnUiThread {
                if (!joinedInCall) {
                    Toast.makeText(this, "No answer", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            "call.cancelled", "call.ended" -> runOnUiThread {
                if (!joinedInCall) finish()
            }
        }
    }

    private fun onCallAccepted(url: String) {
        // A tapped cancel disables its button; an acceptance arriving after it is ignored.
        if (joinedInCall || !binding.cancel.isEnabled) return
        // Timers and ringback stop before the permission step, so the call cannot expire and the
        // poll cannot deliver a second acceptance while the dialog is open.
        expireHandler.removeCallbacks(expireRunnable)
        pollHandler.removeCallbacks(pollRunnable)
        CallSoundHelper.stop()
        binding.status.text = "Connected — joining…"
        val voice = callType == "voice"
        val missing = CallPermissions.missing(this, voice)
        if (missing.isNotEmpty()) {
            pendingJoinUrl = url
            requestCallPerms(missing)
        } else {
            launchInCall(url)
        }
    }

    private fun launchInCall(url: String) {
        // Set before the in-call screen starts, so any signal or poll result handled afterward
        // takes the joined path.
        joinedInCall = true
        startActivity(
            NativeInCallActivity.intent(
                this,
                url,
                peerTitle,
                callId,
                callType == "voice",
            ),
        )
        finish()
    }

    private fun cancelCall() {
        // Disabling the button is the mark onCallAccepted checks, so an acceptance that arrives
        // during the cancel request is ignored.
        binding.cancel.isEnabled = false
        expireHandler.removeCallbacks(expireRunnable)
        pollHandler.removeCallbacks(pollRunnable)
        CallSoundHelper.stop()
        Thread {
            try {
                ChatApi.cancelCall(callId)
            } catch (_: Exception) {
            }
            // The screen closes after the cancel request returns, whether it succeeded or threw.
            runOnUiThread { finish() }
        }.start()
    }

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads: call_id, conversation_id, title
         * and call_type.
         */
        fun intent(
            context: Context,
            callId: Int,
            conversationId: Int,
            title: String,
            callType: String,
        ) = Intent(context, OutgoingCallActivity::class.java)
            .putExtra("call_id", callId)
            .putExtra("conversation_id", conversationId)
            .putExtra("title", title)
            .putExtra("call_type", callType)
    }
}
