/*
 * Drives the chat screens under Robolectric against the Stub server: the chat list, the new-chat
 * search, a single thread, and sending with later resend. Helpers act as the other account through
 * Stub.api to open conversations and post messages. The test then feeds "message.new" events
 * straight into an activity's or the application's onEvent and polls the screen with waitFor until
 * the UI catches up. Each test signs the token out on the server to produce the session-ended
 * error. It then checks that cached rows stay visible and that unsent text is resent after a new
 * sign-in and a realtime restart.
 */
package tz.co.sc.pamojameet

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ChatJobsTest : AppTest() {
    private fun id(s: JSONObject) = s.getJSONObject("user").getInt("id")
    /**
     * Account a opens (or finds) its conversation with b on the server and returns that
     * conversation's id.
     */
    private fun conv(a: JSONObject, b: JSONObject) =
        Stub.api("conversations", JSONObject().put("user_id", id(b)), tok(a)).getJSONObject("conversation").getInt("id")
    private fun say(s: JSONObject, cid: Int, body: String) = Stub.api("messages", JSONObject().put("conversation_id", cid).put("body", body), tok(s))
    /**
     * Reads the unread count the server reports for cid as seen by s; first throws if s has no
     * such conversation.
     */
    private fun unread(s: JSONObject, cid: Int): Int {
        val a = Stub.api("conversations", token = tok(s)).getJSONArray("conversations")
        return (0 until a.length()).map { a.getJSONObject(it) }.first { it.getInt("id") == cid }.getInt("unread")
    }
    /**
     * setup() takes the activity through create, start and resume, so whatever it loads on
     * creation has been started.
     */
    private fun thread(i: Intent) = Robolectric.buildActivity(ThreadActivity::class.java, i).setup().get()
    private fun thread(cid: Int, title: String) =
        thread(Intent(PamojaApplication.instance, ThreadActivity::class.java).putExtra("conversation_id", cid).putExtra("title", title))
    private fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Lays the screen out now, before any thread's result is posted back. */
    private fun layNow(a: Activity) = a.window.decorView.run {
        // Exact 1080×1920 specs give the views a real size, so rows added just before this call
        // appear in the screen text.
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920)
    }

    @Test
    fun chatListShowsServerAndCachedChatsWithUnreadRefreshAndStates() {
        val me = signIn("List Owner")
        val a = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        val pull = a.findViewById<SwipeRefreshLayout>(R.id.refresh)
        // The first server load has to finish before the empty state can be trusted.
        waitFor("first load") { !pull.isRefreshing }
        assertTrue(screen(a).contains("No chats yet"))
        val peer = Stub.account("Baraka Peer")
        val cid = conv(peer, me)
        say(peer, cid, "Habari")
        // The event carries only the conversation id, so the list has to reload from the server to
        // find the new chat and its text.
        a.onEvent("message.new", JSONObject().put("conversation_id", cid))
        waitFor("new chat") { screen(a).contains("Habari") }
        assertTrue(screen(a).contains("Baraka Peer | Habari"))
        // The new conversation shows an unread count of 1 and the "New chat" label.
        assertTrue(screen(a).contains(" | 1 | New chat"))
        assertFalse(screen(a).contains("No chats yet"))
        say(peer, cid, "Uko wapi")
        // Pull to refresh runs the layout's listener.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the pull, the row shows the newer text, a HH:MM time and an unread count of 2.
        waitFor("pulled") { Regex("Baraka Peer \\| Uko wapi \\| \\d\\d:\\d\\d \\| 2 ").containsMatchIn(screen(a)) }
        Stub.api("logout", null, tok(me))
        val b = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        // A fresh list with a logged-out token reports the refresh failure as a toast and keeps
        // showing the cached conversation.
        waitFor("refresh error") { ShadowToast.getTextOfLatestToast() == "Your session has ended. Sign in again." }
        assertTrue(screen(b).contains("Baraka Peer | Uko wapi"))
        // With the cache emptied there is nothing to show, so the same error fills the error view
        // instead of a toast.
        PamojaApplication.instance.db.saveConversations(emptyList())
        val c = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        waitFor("error state") { c.findViewById<View>(R.id.error).visibility == View.VISIBLE }
        assertTrue(screen(c).contains("Your session has ended. Sign in again."))
    }

    @Test
    fun newChatSearchesAndOpensThePersonsThread() {
        val me = signIn("Seeker")
        // A random tag makes the search match only this peer among accounts left by other tests.
        val tag = "z" + UUID.randomUUID().toString().take(6)
        val peer = Stub.account("Zawadi $tag")
        val a = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        shadowOf(a).clearNextStartedActivities() // the notification permission request
        fun search(q: String) {
            a.findViewById<View>(R.id.newChat).performClick()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            d.window!!.decorView.editText()!!.setText(q)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Idling the main looper lets the dialog's click handler and its posted work run
            // before the next check.
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // " z " has only one character after trimming, so the search is refused before any
        // request.
        search(" z ")
        assertEquals("Type at least 2 characters", ShadowToast.getTextOfLatestToast())
        search(tag)
        // The results dialog is a list dialog, so a non-null listView means the matches have
        // arrived.
        waitFor("results") { (ShadowDialog.getLatestDialog() as AlertDialog).listView != null }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertTrue(texts(dialogView()).any { it.contains("Zawadi $tag") })
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        waitFor("thread opened") { shadowOf(a).peekNextStartedActivity() != null }
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ThreadActivity::class.java.name, i.component?.className)
        // Opening the conversation again returns the same id, which lets the test check the intent
        // against the server.
        assertEquals(conv(me, peer), i.getIntExtra("conversation_id", 0))
        assertEquals(id(peer), i.getIntExtra("peer_user_id", 0))
        // "ZZ" is the initials taken from both words of the name, with the lowercase tag
        // uppercased.
        assertTrue(screen(thread(i)).contains("ZZ | Zawadi $tag"))
    }

    @Test
    fun threadShowsServerThenCachedMessagesMarksReadAndReloadsOnEvents() {
        val me = signIn("Reader")
        val peer = Stub.account("Baraka Juma")
        val cid = conv(peer, me)
        say(peer, cid, "Mambo")
        // Precondition: the server counts one unread message before the thread is opened.
        assertEquals(1, unread(me, cid))
        // Opened as the message notification opens it: with the conversation id and "Chat" only.
        val app = PamojaApplication.instance
        app.onEvent("message.new", JSONObject().put("conversation_id", cid).put("sender_id", id(peer)).put("body", "Mambo"))
        // The intent saved in the posted notification's contentIntent (id cid) is the one used to
        // open the thread.
        val t = thread(shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(cid).contentIntent).savedIntent)
        waitFor("server message") { screen(t).contains("Mambo") }
        assertTrue(screen(t).contains("BJ | Baraka Juma") && screen(t).contains("BJ | Mambo"))
        // Opening the thread clears the unread count on the server.
        waitFor("marked read") { unread(me, cid) == 0 }
        say(peer, cid, "Uko?")
        t.onEvent("message.new", JSONObject().put("conversation_id", cid))
        waitFor("realtime reload") { screen(t).contains("Uko?") }
        Stub.api("logout", null, tok(me))
        val again = thread(cid, "Baraka Juma")
        // With the token logged out, the reopened thread reports the session error but still lists
        // "Mambo" from the cache.
        waitFor("offline status") { screen(again).contains("Your session has ended") }
        assertTrue(screen(again).contains("Mambo"))
    }

    @Test
    fun emptyThreadSendsTextShowingSendingThenSentOrNotSentAndResendsOnReconnect() {
        val me = signIn("Sender")
        val peer = Stub.account("Peer Two")
        val cid = conv(me, peer)
        val t = thread(cid, "Peer Two")
        assertTrue(screen(t).contains("No messages yet. Say hello."))
        // layNow runs right after the click so the "Sending…" row is laid out before the send
        // result is posted back.
        fun send(text: String) { t.findViewById<EditText>(R.id.composer).setText(text); t.findViewById<View>(R.id.send).performClick(); layNow(t) }
        send("Hujambo")
        assertTrue(screen(t).contains("Hujambo | Sending…"))
        waitFor("sent") { screen(t).contains("Hujambo | ✓") }
        assertFalse(screen(t).contains("No messages yet"))
        // A send clears the composer.
        assertEquals("", t.findViewById<EditText>(R.id.composer).text.toString())
        Stub.api("logout", null, tok(me))
        send("Kesho")
        // A failed send keeps the row marked "Not sent" and leaves it in the pending queue.
        waitFor("not sent") { screen(t).contains("Kesho | Not sent") }
        assertEquals("Your session has ended. Sign in again.", ShadowToast.getTextOfLatestToast())
        val again = Stub.api("session", JSONObject().put("email", me.getJSONObject("user").getString("email")).put("password", "secret123"))
        // Storing the new token and restarting realtime triggers a resend of the queued row.
        SessionStore.save(tok(again), id(me), "Sender", "")
        ChatRealtime.start()
        waitFor("resent") { PamojaApplication.instance.db.pending().isEmpty() }
        val got = Stub.api("messages", token = tok(peer), query = "&conversation_id=$cid").getJSONArray("messages")
        // The peer sees both texts in send order, so "Kesho" reached the server only through the
        // resend.
        assertEquals(listOf("Hujambo", "Kesho"), (0 until got.length()).map { got.getJSONObject(it).getString("body") })
    }
}

/**
 * Depth-first search for the first EditText under this view, used to reach the search dialog's
 * input field.
 */
private fun View.editText(): EditText? =
    this as? EditText ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }
