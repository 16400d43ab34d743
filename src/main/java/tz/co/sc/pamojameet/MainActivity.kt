package tz.co.sc.pamojameet

import android.Manifest
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The meeting site in a WebView. The site reports meeting start and end through PamojaAppBridge.
 */
class MainActivity : PamojaActivity() {
    private lateinit var webView: WebView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var offlinePanel: View
    private var loadFailed = false
    private var meetingActive = false
    private var pendingRequest: PermissionRequest? = null
    private val meetingHost = Uri.parse(BuildConfig.MEETING_BASE_URL).host

    // The page's camera/microphone request waits for the system prompt, then gets what is held.
    private val askMedia = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        pendingRequest?.let { grantHeld(it) }
        pendingRequest = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webView = findViewById(R.id.webView)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        offlinePanel = findViewById(R.id.offlinePanel)
        val progress = findViewById<View>(R.id.progress)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The meeting site finds the app under this name.
        webView.addJavascriptInterface(PamojaAppBridge(this), "PamojaAppBridge")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                loadFailed = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progress.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                if (!loadFailed) offlinePanel.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only a failed page load shows the panel; failed subresources are ignored.
                if (request?.isForMainFrame == true) {
                    loadFailed = true
                    offlinePanel.visibility = View.VISIBLE
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                runOnUiThread {
                    val missing = request.resources.mapNotNull { permissionFor(it) }.filter { !holds(it) }
                    when {
                        // Camera and microphone go to the meeting site only.
                        !request.origin.host.equals(meetingHost, ignoreCase = true) -> request.deny()
                        missing.isEmpty() -> grantHeld(request)
                        else -> {
                            pendingRequest = request
                            Toast.makeText(this@MainActivity, R.string.permission_needed, Toast.LENGTH_LONG).show()
                            askMedia.launch(missing.toTypedArray())
                        }
                    }
                }
            }
        }
        swipeRefresh.setOnRefreshListener { webView.reload() }
        findViewById<View>(R.id.btnRetry).setOnClickListener { webView.reload() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    meetingActive -> AlertDialog.Builder(this@MainActivity)
                        .setTitle(R.string.end_meeting)
                        .setPositiveButton(R.string.end_meeting) { _, _ -> onMeetingEnded(); finish() }
                        .setNegativeButton("Cancel", null)
                        .show()
                    webView.canGoBack() -> webView.goBack()
                    else -> finish()
                }
            }
        })
        webView.loadUrl(startUrl())
    }

    override fun onDestroy() {
        // The ongoing notification must not outlive the meeting screen.
        if (meetingActive) onMeetingEnded()
        webView.destroy()
        super.onDestroy()
    }

    /**
     * A link opens as given. A share opens only when its text is a URL on the meeting host.
     */
    private fun startUrl(): String {
        if (intent.action != Intent.ACTION_SEND) return intent.dataString ?: BuildConfig.MEETING_BASE_URL
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim().orEmpty()
        return if (Uri.parse(text).host.equals(meetingHost, ignoreCase = true)) text else BuildConfig.MEETING_BASE_URL
    }

    private fun permissionFor(resource: String): String? = when (resource) {
        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
        else -> null
    }

    private fun holds(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /** Grants the camera/microphone resources the app holds the permission for, nothing else. */
    private fun grantHeld(request: PermissionRequest) {
        val allowed = request.resources.filter { r -> permissionFor(r)?.let { holds(it) } == true }
        if (allowed.isEmpty()) request.deny() else request.grant(allowed.toTypedArray())
    }

    fun onMeetingStarted(roomId: String) {
        meetingActive = true
        ContextCompat.startForegroundService(this, Intent(this, MeetingForegroundService::class.java))
    }

    fun onMeetingEnded() {
        meetingActive = false
        stopService(Intent(this, MeetingForegroundService::class.java))
    }

    fun enterPipIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }
}
