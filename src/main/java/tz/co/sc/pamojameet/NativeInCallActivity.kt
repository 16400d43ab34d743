/*
 * Hosts a call page inside a WebView and surrounds it with native controls for mute, camera,
 * hang-up and a running timer. onCreate reads the intent extras and wires the buttons. It then
 * either loads the page at once or first requests the missing permissions, whose callback loads
 * it. Buttons drive the page by evaluating window functions, and the page reports back through
 * CallBridge, exposed as PamojaCallBridge. The page's microphone and camera requests are granted
 * only when their origin matches the scheme and host of the loaded URL.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import tz.co.sc.pamojameet.databinding.ActivityNativeInCallBinding

class NativeInCallActivity : PamojaActivity() {

    private lateinit var binding: ActivityNativeInCallBinding
    /**
     * Stays 0 when the extra is absent, and hangUp notifies the server only for a positive id.
     */
    private var callId: Int = 0
    private var voiceOnly: Boolean = false
    /**
     * Set once in onCreate and reused by isCallOrigin as the reference origin.
     */
    private var embedUrl: String = ""
    private var muted = false
    private var videoOff = false
    /**
     * Makes setupWebViewAndLoad run at most once, whether it is reached from onCreate or from the
     * permission callback.
     */
    private var pageLoaded = false
    private var seconds = 0
    private val timerHandler = Handler(Looper.getMainLooper())

    /**
     * Assigned in onCreate before it is invoked with the missing permissions.
     */
    private lateinit var requestCallPerms: (Array<String>) -> Unit

    // Updates the call duration label once per second.
    private val tick = object : Runnable {
        // Counts from when onCreate first posts it and reschedules itself every second until
        // onDestroy removes it; for example 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown
        // as "02:05".
        override fun run() {
            seconds++
            val m = seconds / 60
            val s = seconds % 60
            binding.callTimer.text = String.format("%02d:%02d", m, s)
            timerHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNativeInCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        callId = intent.getIntExtra(EXTRA_CALL_ID, 0)
        voiceOnly = intent.getBooleanExtra(EXTRA_VOICE_ONLY, false)
        binding.peerName.text = intent.getStringExtra(EXTRA_TITLE) ?: "Call"
        // A missing URL finishes the activity and returns from onCreate before any listener, timer
        // or WebView setup happens.
        embedUrl = intent.getStringExtra(EXTRA_EMBED_URL) ?: run {
            finish()
            return
        }

        if (voiceOnly) {
            binding.btnVideo.visibility = View.GONE
            // Starting with videoOff true keeps the camera state consistent with the hidden
            // button.
            videoOff = true
        }

        // On denial the screen closes with a hint to use Settings; on grant the page is set up and
        // loaded.
        requestCallPerms = CallPermissions.register(this) { granted ->
            if (!granted) {
                Toast.makeText(
                    this,
                    "Microphone access is required for calls. Enable it in Settings.",
                    Toast.LENGTH_LONG
                ).show()
                finish()
                return@register
            }
            setupWebViewAndLoad()
        }

        binding.btnMute.setOnClickListener {
            muted = !muted
            binding.btnMute.text = if (muted) "Unmute" else "Mute"
            // The boolean is interpolated as a JavaScript literal, e.g.
            // "window.pamojaSetAudioMuted(true);".
            js("window.pamojaSetAudioMuted($muted);")
        }
        binding.btnVideo.setOnClickListener {
            videoOff = !videoOff
            binding.btnVideo.text = if (videoOff) "Cam on" else "Cam off"
            js("window.pamojaSetVideoMuted($videoOff);")
        }
        binding.btnEnd.setOnClickListener { hangUp() }

        timerHandler.post(tick)

        val missing = CallPermissions.missing(this, voiceOnly)
        // With nothing missing the page loads right away; otherwise loading waits for the
        // permission callback.
        if (missing.isEmpty()) {
            setupWebViewAndLoad()
        } else {
            binding.callStatus.text = "Allow microphone…"
            requestCallPerms(missing)
        }
    }

    private fun setupWebViewAndLoad() {
        if (pageLoaded) return
        pageLoaded = true
        binding.callStatus.text = "Connecting…"

        binding.mediaWeb.settings.apply {
            javaScriptEnabled = true
            // Lets the page start audio and video without a tap inside the WebView.
            mediaPlaybackRequiresUserGesture = false
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccess = false
            databaseEnabled = true
        }
        binding.mediaWeb.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.callStatus.text = "Joining room…"
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only failures of the main document change the status; errors on subresources are
                // ignored.
                if (request?.isForMainFrame == true) {
                    runOnUiThread {
                        binding.callStatus.text = "Could not load call page"
                        Toast.makeText(
                            this@NativeInCallActivity,
                            "Network error loading call",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
        binding.mediaWeb.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                runOnUiThread {
                    // Keeps only audio and video capture from the requested resources, so other
                    // resource types are never granted.
                    val media = request.resources.filter {
                        it == PermissionRequest.RESOURCE_AUDIO_CAPTURE ||
                            it == PermissionRequest.RESOURCE_VIDEO_CAPTURE
                    }
                    // If no media resource remains or the origin check fails, the whole request is
                    // denied.
                    if (media.isNotEmpty() && isCallOrigin(request.origin)) {
                        request.grant(media.toTypedArray())
                    } else {
                        request.deny()
                    }
                }
            }
        }
        binding.mediaWeb.addJavascriptInterface(CallBridge(), "PamojaCallBridge")
        binding.mediaWeb.loadUrl(embedUrl)
    }

    /**
     * Returns false for a null origin or null origin host; scheme and host are compared
     * case-insensitively, and port and path play no part.
     */
    private fun isCallOrigin(origin: Uri?): Boolean {
        if (origin == null) return false
        val call = Uri.parse(embedUrl)
        return origin.scheme.equals(call.scheme, ignoreCase = true) &&
            origin.host != null &&
            origin.host.equals(call.host, ignoreCase = true)
    }

    /**
     * The result callback is null, so any value the script returns is discarded.
     */
    private fun js(script: String) {
        binding.mediaWeb.evaluateJavascript(script, null)
    }

    /**
     * Tells the page to hang up, then reports the end to the server on a separate thread only for
     * a positive call id. Server errors are ignored, and the activity finishes without waiting for
     * the request.
     */
    private fun hangUp() {
        js("window.pamojaHangUp();")
        if (callId > 0) {
            Thread {
                try {
                    ChatApi.endCall(callId)
                } catch (_: Exception) {
                }
            }.start()
        }
        finish()
    }

    override fun onDestroy() {
        // Stops the timer before the WebView is destroyed, because tick writes to the binding.
        timerHandler.removeCallbacks(tick)
        binding.mediaWeb.destroy()
        super.onDestroy()
    }

    // Receives call state callbacks from the page loaded in the WebView.
    inner class CallBridge {
        /**
         * Page JavaScript calls this off the main thread, hence runOnUiThread; unknown states are
         * ignored and a blank detail falls back to a default label.
         */
        @JavascriptInterface
        fun onStateChange(state: String, detail: String?) {
            runOnUiThread {
                when (state) {
                    "connecting" -> binding.callStatus.text = detail?.takeIf { it.isNotBlank() } ?: "Connecting…"
                    "connected" -> binding.callStatus.text = "Connected"
                    "failed" -> {
                        // The toast repeats the text just written to the status line.
                        binding.callStatus.text = detail?.takeIf { it.isNotBlank() } ?: "Connection failed"
                        Toast.makeText(
                            this@NativeInCallActivity,
                            binding.callStatus.text,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }

        /**
         * Lets the page close the screen when media ends; this path skips hangUp, so no end-call
         * request is sent to the server.
         */
        @JavascriptInterface
        fun onMediaEnded() {
            runOnUiThread { finish() }
        }
    }

    companion object {
        private const val EXTRA_EMBED_URL = "embed_url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_CALL_ID = "call_id"
        private const val EXTRA_VOICE_ONLY = "voice_only"

        /**
         * Builds the intent whose extras onCreate reads; the key constants are private, so callers
         * outside this class supply the extras through this function.
         */
        fun intent(
            context: Context,
            embedUrl: String,
            title: String,
            callId: Int,
            voiceOnly: Boolean
        ): Intent =
            Intent(context, NativeInCallActivity::class.java)
                .putExtra(EXTRA_EMBED_URL, embedUrl)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CALL_ID, callId)
                .putExtra(EXTRA_VOICE_ONLY, voiceOnly)
    }
}
