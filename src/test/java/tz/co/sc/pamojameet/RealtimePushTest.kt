/*
 * Checks how chat and call events reach the app through each push route: the realtime socket, the
 * ntfy connection service and an FCM message. It builds on CallTest's helpers and the conversation
 * they set up. It covers the in-app screen, system notifications, the local message store and
 * CallSignalBus. Notification ids tell the routes apart: the conversation id for realtime, 7000
 * plus it for ntfy and 9000 plus it for FCM.
 */
package tz.co.sc.pamojameet

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import java.time.Duration
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RealtimePushTest : CallTest() {
    /**
     * Text of the notification posted under id, or null when none is showing.
     */
    private fun said(id: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    private fun send(from: JSONObject, conv: Int, body: String) = Stub.api("messages", JSONObject().put("conversation_id", conv).put("body", body), tok(from))
    private fun withMe(s: JSONObject) = Stub.api("conversations", JSONObject().put("user_id", me.getJSONObject("user").getInt("id")), tok(s)).getJSONObject("conversation").getInt("id")
    /**
     * True once the local store holds a message with this body in the conversation.
     */
    private fun synced(body: String) = app.db.messages(cid).any { it.body == body }

    @Test
    fun realtimeEventsReachAppScreenNotifierAndBus() {
        pair()
        val cara = Stub.account("Cara")
        val cid2 = withMe(cara)
        send(bob, cid, "earlier")
        realtime()
        val t = thread()
        waitFor("thread loaded") { screen(t).contains("earlier") }
        val signals = mutableListOf<String>()
        val bus = object : CallSignalBus.Listener { override fun onCallSignal(type: String, data: JSONObject) { signals += type } }
        CallSignalBus.addListener(bus)
        send(bob, cid, "hi Ann")
        send(cara, cid2, "from Cara")
        waitFor("events") { screen(t).contains("hi Ann") && said(cid2) == "from Cara" }
        // The open thread shows Bob's message without a notification; only Cara's chat is
        // notified.
        assertNull(said(cid))
        offer(bob, "video")
        // The bus gets exactly one signal, the incoming call.
        waitFor("call signal") { signals == listOf("call.incoming") }
        assertEquals(IncomingCallActivity::class.java.name, started().component?.className)
        assertEquals(CallRingingService::class.java.name, startedService().component?.className)
        CallSignalBus.removeListener(bus)
    }

    @Test
    fun realtimeReconnectsAfterAFailure() {
        pair()
        val push = Stub.api("push-register", token = tok(me)).getJSONObject("push")
        // A copy of the push details points the socket at port 1, where connecting fails and a
        // retry is scheduled.
        SessionStore.savePush(JSONObject(push.toString()).put("ws_url", "ws://127.0.0.1:1/push/x/ws"))
        var up = false
        ChatRealtime.listener = object : ChatRealtime.Listener {
            override fun onReady() { up = true }
            override fun onEvent(type: String, data: JSONObject) {}
        }
        ChatRealtime.start()
        // A non-zero next task time means the retry is waiting on the main looper.
        waitFor("retry scheduled") { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime != Duration.ZERO }
        SessionStore.savePush(push)
        // With the real details restored, moving the clock five seconds lets the retry connect and
        // call onReady.
        later(5)
        waitFor("reconnected") { up }
    }

    @Test
    fun ntfyServicePollsAndListensAfterRegistration() {
        pair()
        send(bob, cid, "while away")
        PushRegistrar.registerIfSignedIn(app)
        val svc = startedService()
        assertEquals(NtfyConnectionService::class.java.name, svc.component?.className)
        // Registration stores the server's ntfy topic and doesn't initialise Firebase.
        assertEquals(Stub.api("push-register", token = tok(me)).getJSONObject("push").getString("topic"), SessionStore.pushTopic())
        assertTrue(FirebaseApp.getApps(app).isEmpty())
        val first = Robolectric.buildService(NtfyConnectionService::class.java, svc).create().startCommand(0, 1)
        // The message sent while away arrives through the service's first poll, is notified under
        // 7000 plus the conversation id and is saved locally.
        waitFor("polled message") { said(7000 + cid) == "while away" && synced("while away") }
        // A new start polls after the last id seen, so only the newer message is shown again.
        first.destroy()
        app.getSystemService(NotificationManager::class.java)?.cancelAll()
        val cara = Stub.account("Cara")
        val cid2 = withMe(cara)
        send(cara, cid2, "after restart")
        Robolectric.buildService(NtfyConnectionService::class.java, svc).create().startCommand(0, 1)
        waitFor("newer message") { said(7000 + cid2) == "after restart" }
        assertNull(said(7000 + cid))
        // The clock stands still, so only the socket can bring this one; resent until it is connected.
        var n = 0
        // A message is resent every 50 checks until one arrives over the socket.
        waitFor("socket message") { if (n++ % 50 == 0) send(bob, cid, "live"); said(7000 + cid) == "live" }
        offer(bob, "voice")
        assertEquals(IncomingCallActivity::class.java.name, started().component?.className)
        assertEquals(CallRingingService::class.java.name, startedService().component?.className)
        // Signed out, a foreground start still promotes the service before it stops itself.
        SessionStore.clear()
        // get() returns the service instance so its stop and foreground state can be read.
        val out = Robolectric.buildService(NtfyConnectionService::class.java, svc).create().startCommand(0, 1).get()
        assertTrue(shadowOf(out).isStoppedBySelf && shadowOf(out).lastForegroundNotification != null)
    }

    @Test
    fun fcmMessageNotifiesAndSyncsInbox() {
        pair()
        send(bob, cid, "via fcm")
        // Play services' broadcast reaches the library's receiver, which hands it to the bound messaging service.
        val bind = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val s = Robolectric.buildService(PamojaMessagingService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, PamojaMessagingService::class.java), s.onBind(bind))
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("conversation_id", "$cid").putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Bob").putExtra("gcm.n.body", "via fcm"))
        // FCM notifications use 9000 plus the conversation id, apart from the ntfy and realtime
        // ids.
        waitFor("notified") { said(9000 + cid) == "via fcm" }
        // Besides notifying, the message makes the app sync the inbox, so the text reaches the
        // local store.
        waitFor("inbox sync") { synced("via fcm") }
    }
}
