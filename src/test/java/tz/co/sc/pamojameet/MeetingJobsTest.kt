/*
 * Covers the meeting screen. It checks that links load in the WebView, and that the page's
 * JavaScript bridge starts and stops the ongoing meeting service and notification. It also checks
 * that the bridge can switch to picture-in-picture, and that main-frame load errors show an
 * offline panel that Retry and a finished page clear again. The WebResourceRequest stub lets the
 * test tell a main-frame error apart from a subresource error.
 */
package tz.co.sc.pamojameet

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MeetingJobsTest : AppTest() {
    /**
     * Only the URL and the main-frame flag vary; the other fields are fixed placeholders.
     */
    private fun request(main: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(BuildConfig.MEETING_BASE_URL)
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun meetingPageBridgeNotificationPipAndOffline() {
        val link = "${BuildConfig.MEETING_BASE_URL}/room/abc"
        val linked = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // A view intent's link is loaded as is, not the base meeting URL.
        assertEquals(link, shadowOf(linked.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val app = linked.application
        // The picture-in-picture feature is turned on before the second activity is built, so it
        // can enter that mode.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = shadowOf(a.findViewById<WebView>(R.id.webView))
        assertEquals(BuildConfig.MEETING_BASE_URL, web.lastLoadedUrl)
        // The page reaches the app through the object registered under "PamojaAppBridge".
        val bridge = web.getJavascriptInterface("PamojaAppBridge") as PamojaAppBridge
        bridge.onMeetingStarted("abc")
        val start = shadowOf(app).nextStartedService
        assertEquals(MeetingForegroundService::class.java.name, start.component?.className)
        // Running the service's start command is what posts its notification.
        val svc = Robolectric.buildService(MeetingForegroundService::class.java, start).create().startCommand(0, 1)
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val n = nm.allNotifications.single()
        // The meeting notification is ongoing, so the user cannot swipe it away.
        assertTrue(n.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("Meeting in progress", n.extras.getString("android.title"))
        bridge.onMeetingEnded()
        assertEquals(MeetingForegroundService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        svc.destroy()
        // Destroying the stopped service removes its notification.
        assertEquals(0, nm.allNotifications.size)
        bridge.enterPictureInPicture()
        waitFor("pip") { a.isInPictureInPictureMode }
        val panel = a.findViewById<View>(R.id.offlinePanel)
        val wv = a.findViewById<WebView>(R.id.webView)
        // A failed subresource must leave the page as it is.
        web.webViewClient.onReceivedError(wv, request(false), null)
        assertEquals(View.GONE, panel.visibility)
        web.webViewClient.onReceivedError(wv, request(true), null)
        assertEquals(View.VISIBLE, panel.visibility)
        a.findViewById<View>(R.id.btnRetry).performClick()
        // Retry reloads the page exactly once.
        assertEquals(1, web.reloadInvocations)
        web.webViewClient.onPageStarted(wv, BuildConfig.MEETING_BASE_URL, null)
        web.webViewClient.onPageFinished(wv, BuildConfig.MEETING_BASE_URL)
        // A page that starts and finishes loading hides the offline panel again.
        assertEquals(View.GONE, panel.visibility)
    }
}
