/*
 * Exercises outgoing calls, incoming calls, the in-call screen and the notifier between the
 * signed-in user and a peer account driven directly through Stub.api. CallTest holds the shared
 * fixture: pair() must run first to fill me, bob and cid, which offer, respond, status and thread
 * then use. Activities and services under test are built by hand from the intents the app queued,
 * which started() and startedService() consume. Timed behaviour is driven by advancing the main
 * looper with later() instead of real waiting. realtime() swaps ChatRealtime's listener and blocks
 * until the socket is ready, so a test calls it before the push event it expects.
 */
package tz.co.sc.pamojameet

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Ann (signed in on the app) and Bob (acting through the stand-in) share conversation [cid]. */
abstract class CallTest : AppTest() {
    val app get() = PamojaApplication.instance
    lateinit var me: JSONObject
    lateinit var bob: JSONObject
    /**
     * Stays 0 until pair() creates the conversation.
     */
    var cid = 0

    fun pair() {
        me = signIn("Ann")
        bob = Stub.account("Bob")
        // The conversation is opened from the signed-in user's token with the peer's user id, and
        // its id is stored in cid.
        cid = Stub.api("conversations", JSONObject().put("user_id", bob.getJSONObject("user").getInt("id")), tok(me)).getJSONObject("conversation").getInt("id")
    }
    /**
     * Either side can place the call; the returned call_id feeds respond and status.
     */
    fun offer(from: JSONObject, type: String) = Stub.api("call-offer", JSONObject().put("conversation_id", cid).put("call_type", type), tok(from)).getJSONObject("call").getInt("call_id")
    /**
     * Responses always come from the peer, so they answer calls the signed-in user placed.
     */
    fun respond(id: Int, r: String) = Stub.api("call-respond", JSONObject().put("call_id", id).put("response", r), tok(bob))
    /**
     * Reads the server status as the peer, with call_id added as an extra query parameter.
     */
    fun status(id: Int) = Stub.api("call-status", token = tok(bob), query = "&call_id=$id").getJSONObject("call").getString("status")
    fun thread(): ThreadActivity = Robolectric.buildActivity(ThreadActivity::class.java, Intent(app, ThreadActivity::class.java).putExtra("conversation_id", cid).putExtra("title", "Bob")).setup().get()
    /**
     * Advances the main looper clock by s seconds and runs every task due in that span, so
     * timeouts and polls fire at once.
     */
    fun later(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    fun started(): Intent {
        var i: Intent? = null
        // Consumes queued starts until one has a component. Starts without a component are dropped
        // in the process.
        waitFor("a started activity") { shadowOf(app).nextStartedActivity?.also { i = it }?.component != null }
        return i!!
    }
    fun startedService(): Intent {
        var i: Intent? = null
        // Takes the first queued service start, whatever its class.
        waitFor("a started service") { shadowOf(app).nextStartedService?.also { i = it } != null }
        return i!!
    }

    /** Starts realtime and waits for its socket; applications of earlier tests leave the shared listeners. */
    fun realtime() {
        var up = false
        // Replaces the listener instead of adding one. Only readiness is tracked and events are
        // ignored.
        ChatRealtime.listener = object : ChatRealtime.Listener {
            override fun onReady() { up = true }
            override fun onEvent(type: String, data: JSONObject) {}
        }
        ChatRealtime.start()
        // start() alone does not mean the socket is open; tests that depend on push must wait
        // here.
        waitFor("realtime socket") { up }
    }
}

class CallJobsTest : CallTest() {

    @Test
    fun outgoingCallFromThread() {
        pair()
        // Both permissions are granted up front, so neither dial button is held up by a permission
        // request.
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA)
        val t = thread()
        fun dial(button: Int): OutgoingCallActivity {
            t.click(button)
            // The thread only queues the start, so the call screen is built from that queued
            // intent.
            return Robolectric.buildActivity(OutgoingCallActivity::class.java, started()).setup().get()
        }
        // Reads the call id from the screen's own extras; 0 means none was given.
        fun id(a: Activity) = a.intent.getIntExtra("call_id", 0)
        var a = dial(R.id.callVoice)
        assertEquals("Bob | Calling… (voice) | Cancel", screen(a))
        // 45 seconds of looper time reach the no-answer expiry. The screen toasts, finishes, and
        // the server later reports the call as missed.
        later(45)
        // Polls sent in the compressed 45 s may answer later; the expiry's own toast is the one asked for.
        assertTrue(ShadowToast.showedToast("No answer"))
        assertTrue(a.isFinishing)
        // The missed status is written asynchronously, so it is polled.
        waitFor("missed") { status(id(a)) == "missed" }

        a = dial(R.id.callVoice)
        a.click(R.id.cancel)
        waitFor("cancelled") { a.isFinishing }
        // Cancel finishes the screen and leaves the call marked cancelled on the server.
        assertEquals("cancelled", status(id(a)))

        // Accepted: seen by the status poll 1.2 s on.
        a = dial(R.id.callVoice)
        // The url returned by accept must reach the in-call screen unchanged as embed_url.
        val url = respond(id(a), "accept").getJSONObject("result").getString("url")
        // Two seconds cover the status poll due at 1.2 seconds.
        later(2)
        var i = started()
        assertEquals(NativeInCallActivity::class.java.name, i.component?.className)
        assertEquals(url, i.getStringExtra("embed_url"))
        // The voice button sets voice_only to true.
        assertTrue(i.getBooleanExtra("voice_only", false))

        // By signal: the first poll is long done and the clock stands still.
        realtime()
        a = dial(R.id.callVideo)
        // The real sleep lets the dial's first poll complete. With the looper clock not advanced,
        // the start that follows can only come from the realtime signal.
        Thread.sleep(500)
        respond(id(a), "accept")
        i = started()
        assertEquals(NativeInCallActivity::class.java.name, i.component?.className)
        // The extra is read with a default of true, so false proves the video path set it.
        assertEquals(false, i.getBooleanExtra("voice_only", true))
        a = dial(R.id.callVideo)
        Thread.sleep(500)
        respond(id(a), "decline")
        waitFor("declined") { a.isFinishing }
        // A decline finishes the screen and names the peer in the toast.
        assertEquals("Bob declined", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun incomingCallRingsThenDeclinedOrAcceptedAfterMicGrant() {
        pair()
        // Bob hangs up as Ann answers: the answer fails and the ringing still stops.
        var id = offer(bob, "voice")
        Stub.api("call-cancel", JSONObject().put("call_id", id), tok(bob))
        // Builds the screen from a payload holding only call_id, the minimum
        // IncomingCallActivity.intent is given here.
        var a = Robolectric.buildActivity(IncomingCallActivity::class.java, IncomingCallActivity.intent(app, JSONObject().put("call_id", id))).setup().get()
        a.click(R.id.decline)
        waitFor("failed answer") { a.isFinishing }
        assertEquals("This call has already ended.", ShadowToast.getTextOfLatestToast())
        // The ringing service is stopped on this failure path too.
        assertEquals(CallRingingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        realtime()
        id = offer(bob, "voice")
        // One offer pushed over realtime queues both a ringing service start and an incoming-call
        // screen start.
        val ring = startedService()
        val inc = started()
        assertEquals(IncomingCallActivity::class.java.name, inc.component?.className)
        // Robolectric does not run queued services, so the service is created and started by hand
        // to post its notification.
        Robolectric.buildService(CallRingingService::class.java, ring).create().startCommand(0, 1)
        // single() fails unless exactly one notification sits on the "calls" channel; its title is
        // the caller name.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single { it.channelId == "calls" }
        assertEquals("Bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        a = Robolectric.buildActivity(IncomingCallActivity::class.java, inc).setup().get()
        assertEquals("Bob | Voice call | Accept | Decline", screen(a))
        a.click(R.id.decline)
        waitFor("declined") { a.isFinishing }
        // The decline reaches the server before the screen finishes, and the ringing service is
        // stopped again.
        assertEquals("declined", status(id))
        assertEquals(CallRingingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // The poller brings the next call.
        ChatRealtime.stop()
        id = offer(bob, "voice")
        CallIncomingPoller.start(app)
        a = Robolectric.buildActivity(IncomingCallActivity::class.java, started()).setup().get()
        a.click(R.id.accept)
        val r = shadowOf(a).lastRequestedPermission
        // For a voice call without the microphone, only RECORD_AUDIO is requested.
        assertArrayEquals(arrayOf(RECORD_AUDIO), r.requestedPermissions)
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // Granting and feeding back the result completes the answer: the in-call screen starts and
        // the call becomes accepted.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertEquals(NativeInCallActivity::class.java.name, started().component?.className)
        assertEquals("accepted", status(id))
    }

    @Test
    fun inCallScreenLoadsCallPageTogglesTimesAndHangsUp() {
        pair()
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA)
        // The signed-in user places a video call and the peer accepts, which yields the url the
        // screen must load.
        val id = offer(me, "video")
        val url = respond(id, "accept").getJSONObject("result").getString("url")
        val a = Robolectric.buildActivity(NativeInCallActivity::class.java, NativeInCallActivity.intent(app, url, "Bob", id, false)).setup().get()
        val web = shadowOf(a.findViewById<WebView>(R.id.mediaWeb))
        assertEquals(url, web.lastLoadedUrl)
        // The WebView refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.findViewById<WebView>(R.id.mediaWeb).settings.mixedContentMode)
        (web.getJavascriptInterface("PamojaCallBridge") as NativeInCallActivity.CallBridge).onStateChange("connected", "")
        // The bridge was told the call is connected. After 60 looper seconds the timer reads
        // "01:0x"; the prefix check tolerates an extra second.
        later(60)
        assertTrue(a.text(R.id.callTimer).startsWith("01:0"))
        a.click(R.id.btnMute)
        a.click(R.id.btnVideo)
        // Each toggle relabels its button with the action the next click would take.
        assertEquals(listOf("Connected", "Unmute", "Cam on"), listOf(a.text(R.id.callStatus), a.text(R.id.btnMute), a.text(R.id.btnVideo)))
        // End finishes the screen at once, while the server's ended status arrives asynchronously.
        a.click(R.id.btnEnd)
        assertTrue(a.isFinishing)
        waitFor("ended") { status(id) == "ended" }
        val voice = Robolectric.buildActivity(NativeInCallActivity::class.java, NativeInCallActivity.intent(app, url, "Bob", id, true)).setup().get()
        // A voice-only instance hides the video button.
        assertEquals(View.GONE, voice.findViewById<View>(R.id.btnVideo).visibility)
    }

    @Test
    fun callNotifierRingsOncePerCallAndStopsOnlyForTheActiveCall() {
        val s = shadowOf(app)
        // Calls the notifier directly with a push-style payload, with no network or socket
        // involved.
        fun ev(type: String, id: Int) = CallNotifier.handlePayload(app, JSONObject().put("type", type).put("call_id", id).put("caller_name", "Bob"))
        ev("call.incoming", 7)
        // A repeated incoming event for the same call starts the service and screen only once, as
        // the null checks below prove.
        ev("call.incoming", 7)
        assertNotNull(s.nextStartedService)
        assertNull(s.nextStartedService)
        assertNotNull(s.nextStartedActivity)
        assertNull(s.nextStartedActivity)
        // An end event for a call other than the ringing one stops nothing.
        ev("call.ended", 8)
        assertNull(s.nextStoppedService)
        // A missed event for the ringing call, 7, stops the service.
        ev("call.missed", 7)
        assertNotNull(s.nextStoppedService)
        // Once call 7 has stopped, a new call id rings again.
        ev("call.incoming", 9)
        assertNotNull(s.nextStartedService)
    }

    @Test
    fun videoCallAsksCameraAndNeedsIt() {
        // The microphone is granted and the camera is not, so accepting a video call requests only
        // CAMERA.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val a = Robolectric.buildActivity(IncomingCallActivity::class.java, IncomingCallActivity.intent(app, JSONObject().put("call_id", 1).put("call_type", "video"))).setup().get()
        a.click(R.id.accept)
        val r = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(CAMERA), r.requestedPermissions)
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        assertEquals("Microphone access is required to answer calls", ShadowToast.getTextOfLatestToast())
        // After the denial the screen stays open with Accept enabled, so the user can try again.
        assertTrue(a.findViewById<View>(R.id.accept).isEnabled)
    }
}
