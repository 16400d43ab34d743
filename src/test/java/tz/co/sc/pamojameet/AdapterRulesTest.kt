/*
 * Checks the rules the conversation and message adapters apply when binding rows. Each test
 * creates and binds view holders directly against a throwaway parent, then reads the resulting
 * views. The conversation test covers time shortening, the empty preview text and the unread
 * badge. The message tests cover view type choice, which side shows an avatar, status text and
 * initials. They first save a session for user id 1, so sender 1 is treated as the current user.
 */
package tz.co.sc.pamojameet

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test

class AdapterRulesTest : AppTest() {
    /**
     * This is a getter, not a stored value: each access builds a new FrameLayout, so every holder
     * gets its own parent.
     */
    private val parent get() = FrameLayout(PamojaApplication.instance)

    private fun msg(sender: Int, body: String, kind: String = "text", status: String = "sent", url: String = "", type: String = "", mime: String = "") =
        ChatMessage(0, 1, sender, body, kind, "", "", status, url, "", type, mime)

    @Test
    fun conversationRowShowsClockTimeAndUnreadBadge() {
        // The expected times show a full timestamp keeping hour and minute (14:32), a date-only
        // value becoming month-day (05-01), and "now" giving an empty time.
        val items = listOf(Conversation(1, "Ben", "", "2024-05-01 14:32:10", 3), Conversation(2, "Cy", "hi", "2024-05-01", 0), Conversation(3, "Di", "yo", "now", 0))
        val a = ConvAdapter(items) {}
        val rows = items.indices.map { i -> a.onCreateViewHolder(parent, 0).also { a.onBindViewHolder(it, i) } }
        assertEquals(listOf("14:32", "05-01", ""), rows.map { it.time.text.toString() })
        assertEquals(listOf("No messages yet", "hi", "yo"), rows.map { it.preview.text.toString() })
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.take(2).map { it.unread.visibility })
        assertEquals("3", rows[0].unread.text.toString())
    }

    @Test
    fun messageViewTypesFollowKindMediaAndSender() {
        SessionStore.save("t".repeat(32), 1, "Me Myself", "me@example.com")
        val items = listOf(
            msg(1, "joined", "system"), msg(2, "Video", "media", url = "u", mime = "video/mp4"),
            msg(1, "Voice note 0:04", "media", url = "u", type = "audio"), msg(1, "Photo", "media"),
            msg(2, """{"type":"file","url":"u","name":"b.pdf"}"""), msg(2, "hi")
        )
        val a = MessageAdapter(items, "Ben", "")
        assertEquals(listOf(2, 3, 4, 1, 4, 0), items.indices.map(a::getItemViewType))
    }

    @Test
    fun avatarShowsOnLastMessageOfEachRun() {
        SessionStore.save("t".repeat(32), 1, "Me Myself", "me@example.com")
        val items = listOf(msg(2, "a"), msg(2, "b"), msg(1, "c"), msg(1, "d", status = "pending"), msg(1, "call ended", "system"),
            msg(1, "e", status = "failed"), msg(2, "f"))
        val a = MessageAdapter(items, "Ben Bo", "")
        val rows = items.indices.map { i -> a.onCreateViewHolder(parent, a.getItemViewType(i)).also { a.onBindViewHolder(it, i) } }
        // when compares View.VISIBLE against each branch in turn. So "start" wins if the start
        // avatar is visible, "end" is checked only otherwise, and a null avatar view never
        // matches.
        fun side(h: MessageAdapter.Holder) = when (View.VISIBLE) {
            h.avatarStart?.visibility -> "start"
            h.avatarEnd?.visibility -> "end"
            else -> "-"
        }
        assertEquals(listOf("-", "start", "-", "end", "-", "end", "start"), rows.map(::side))
        assertEquals(listOf("✓", "Sending…", "Not sent", ""), listOf(2, 3, 5, 6).map { rows[it].meta?.text.toString() })
        assertEquals("BB", rows[1].itemView.findViewById<TextView>(R.id.avatarInitialsStart).text.toString())
        assertEquals("MM", rows[3].itemView.findViewById<TextView>(R.id.avatarInitialsEnd).text.toString())
    }
}
