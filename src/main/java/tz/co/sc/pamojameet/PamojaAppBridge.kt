/*
 * Exposes methods to JavaScript in MainActivity's WebView. Those calls arrive off the UI thread,
 * so the methods that act on the activity post their work with runOnUiThread, and the getters
 * return at once.
 */
package tz.co.sc.pamojameet

import android.webkit.JavascriptInterface

class PamojaAppBridge(private val activity: MainActivity) {

    @JavascriptInterface
    fun getAppVersion(): String = BuildConfig.VERSION_NAME

    @JavascriptInterface
    fun onMeetingStarted(roomId: String) {
        activity.runOnUiThread {
            activity.onMeetingStarted(roomId)
        }
    }

    @JavascriptInterface
    fun onMeetingEnded() {
        activity.runOnUiThread {
            activity.onMeetingEnded()
        }
    }

    @JavascriptInterface
    fun enterPictureInPicture() {
        activity.runOnUiThread {
            activity.enterPipIfSupported()
        }
    }

    @JavascriptInterface
    fun isNativeApp(): Boolean = true
}
