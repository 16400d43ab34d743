/*
 * Shows a ringing call over the lock screen and lets the user accept or decline it. The call
 * details come in as a JSON string extra built by the companion intent helper; if that extra is
 * missing or cannot be parsed, the screen closes at once. Accept first asks for any permissions
 * CallPermissions reports missing for the call type. The pendingAccept flag links that request to
 * its result, so the answer goes out only after the permissions are granted. respond sends the
 * answer on a background thread; on accept it opens NativeInCallActivity with the URL the server
 * returns.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import org.json.JSONObject
import tz.co.sc.pamojameet.databinding.ActivityIncomingCallBinding

/**
 * Native full-screen incoming call UI (Accept/Decline).
 */
class IncomingCallActivity : PamojaActivity() {
    private lateinit var binding: ActivityIncomingCallBinding
    private lateinit var payload: JSONObject
    private var pendingAccept = false
    private lateinit var requestCallPerms: (Array<String>) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen stays on, and it shows over the lock screen and wakes the device. API 27 and
        // later use the activity methods; older versions use window flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            )
        }
        // Finishing before the binding is inflated means no listeners are ever attached for a bad
        // launch.
        val raw = intent.getStringExtra(EXTRA_PAYLOAD) ?: run {
            finish()
            return
        }
        payload = try { JSONObject(raw) } catch (_: Exception) {
            finish()
            return
        }
        binding = ActivityIncomingCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // If call_type is absent it counts as "video", so any value other than "voice" is labelled
        // as a video call.
        val type = payload.optString("call_type", "video")
        binding.subtitle.text = if (type == "voice") "Voice call" else "Video call"
        binding.callerName.text = payload.optString("caller_name", "Someone")

        // The result callback only acts while pendingAccept is set. A denial turns the buttons
        // back on and clears the flag; a grant clears the flag and answers the call.
        requestCallPerms = CallPermissions.register(this) { granted ->
            if (pendingAccept && !granted) {
                Toast.makeText(this, "Microphone access is required to answer calls", Toast.LENGTH_LONG).show()
                binding.accept.isEnabled = true
                binding.decline.isEnabled = true
                pendingAccept = false
                return@register
            }
            if (pendingAccept && granted) {
                pendingAccept = false
                respond(true)
            }
        }

        binding.decline.setOnClickListener { respond(false) }
        binding.accept.setOnClickListener {
            val voiceOnly = payload.optString("call_type") == "voice"
            val missing = CallPermissions.missing(this, voiceOnly)
            if (missing.isNotEmpty()) {
                pendingAccept = true
                // Both buttons stay off while permissions are being asked for, so no second tap
                // can start another request or a decline.
                binding.accept.isEnabled = false
                binding.decline.isEnabled = false
                requestCallPerms(missing)
                return@setOnClickListener
            }
            respond(true)
        }
    }

    private fun respond(accept: Boolean) {
        // The buttons are turned off first so only one answer is sent for the call.
        binding.accept.isEnabled = false
        binding.decline.isEnabled = false
        // If call_id is missing, optInt returns 0.
        val callId = payload.optInt("call_id")
        Thread {
            try {
                val resp = ChatApi.respondCall(callId, accept)
                if (accept) {
                    // If the response has no url, optString gives an empty string, and that is
                    // passed on as is.
                    val url = resp.optString("url")
                    val voiceOnly = payload.optString("call_type") == "voice"
                    runOnUiThread {
                        startActivity(
                            NativeInCallActivity.intent(
                                this,
                                url,
                                payload.optString("caller_name", "Call"),
                                callId,
                                voiceOnly,
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                        finish()
                    }
                } else {
                    runOnUiThread { finish() }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this, e.message ?: "Call failed", Toast.LENGTH_SHORT).show()
                    finish()
                }
            } finally {
                // Ringing stops and the active incoming id resets to 0 whether respondCall
                // returned or failed.
                CallRingingService.stop(this)
                CallNotifier.setActiveIncomingCallId(0)
            }
        }.start()
    }

    companion object {
        private const val EXTRA_PAYLOAD = "payload"

        /**
         * The payload is passed as a string, and onCreate parses it back into a JSONObject.
         */
        fun intent(context: Context, data: JSONObject): Intent =
            Intent(context, IncomingCallActivity::class.java)
                .putExtra(EXTRA_PAYLOAD, data.toString())
    }
}
