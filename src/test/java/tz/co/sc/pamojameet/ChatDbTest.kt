/*
 * Checks the local chat store in two ways. The first test builds a database file by hand at schema
 * version 2, then opens it through ChatDb and expects the old rows back plus room for the wider
 * media and peer fields. The second test uses the shared app.db to check how messages merge and
 * sort. Pending rows made with insertPending are replaced by server copies that carry the same
 * client message id. Sent rows come before unsent ones, and markStatus can turn a failed row into
 * a sent one.
 */
package tz.co.sc.pamojameet

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test

class ChatDbTest : AppTest() {
    private val app get() = PamojaApplication.instance

    @Test
    fun upgradeFromVersion2KeepsRowsAndAddsColumns() {
        // The databases folder is created first so openOrCreateDatabase has somewhere to put the
        // file; ChatDb later opens the same name.
        val file = app.getDatabasePath("pamoja_chat.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE conversations (id INTEGER PRIMARY KEY, title TEXT NOT NULL, last_body TEXT, last_at TEXT, unread INTEGER NOT NULL DEFAULT 0)")
            old.execSQL("CREATE TABLE messages (local_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, conversation_id INTEGER NOT NULL, sender_id INTEGER NOT NULL, body TEXT NOT NULL, kind TEXT NOT NULL, client_msg_id TEXT NOT NULL, created_at TEXT, status TEXT NOT NULL, UNIQUE(client_msg_id))")
            old.execSQL("INSERT INTO conversations (id, title, last_body, last_at, unread) VALUES (?, ?, ?, ?, ?)", arrayOf(4, "Ben", "hi", "2024-01-01 10:00:00", 2))
            old.execSQL("INSERT INTO messages (server_id, conversation_id, sender_id, body, kind, client_msg_id, created_at, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf(9, 4, 2, "hi", "text", "c9", "2024-01-01 10:00:00", "sent"))
            // Marking the file as version 2 means ChatDb opens an existing older schema instead of
            // creating a fresh database.
            old.version = 2
        }
        val db = ChatDb(app)
        // The five-argument Conversation and eight-argument ChatMessage forms must equal the
        // upgraded rows, so the newer fields' defaults have to match what an upgraded row reads
        // back as.
        assertEquals(listOf(Conversation(4, "Ben", "hi", "2024-01-01 10:00:00", 2)), db.conversations())
        assertEquals(listOf(ChatMessage(9, 4, 2, "hi", "text", "c9", "2024-01-01 10:00:00", "sent")), db.messages(4))
        // A media message fills every field, including the upload URL, MIME type and file name, so
        // the round trip checks that the new columns are written and read.
        val doc = ChatMessage(10, 4, 2, "a.pdf", "media", "c10", "t", "sent", "u", "", "file", "application/pdf", "a.pdf")
        db.saveMessages(listOf(doc))
        db.saveConversations(listOf(Conversation(4, "Ben", "a.pdf", "t", 0, "pic", "Ben B", 2)))
        assertEquals(doc, db.messages(4).last())
        assertEquals(Conversation(4, "Ben", "a.pdf", "t", 0, "pic", "Ben B", 2), db.conversations().single())
        db.close()
    }

    @Test
    fun serverCopyTakesOverPendingRowAndPendingSortsLast() {
        val db = app.db
        db.insertPending(4, 1, "first", "p1")
        db.insertPending(4, 1, "second", "p2")
        // Server rows here have an empty client message id, so they can only be matched by server
        // id, not against the pending rows.
        val early = ChatMessage(11, 4, 2, "early", "text", "", "t1", "sent")
        db.saveMessages(listOf(ChatMessage(12, 4, 2, "late", "text", "", "t2", "sent"), early))
        db.markStatus("p2", "failed", null)
        fun rows() = db.messages(4).map { "${it.body}/${it.id}/${it.status}" }
        // Saved late-first, the sent rows still come out in created_at order (t1 before t2). Both
        // rows with id 0, pending and failed, follow them in the order they were inserted.
        assertEquals(listOf("early/11/sent", "late/12/sent", "first/0/pending", "second/0/failed"), rows())
        // pending() returns both unsent rows, failed as well as pending, since both are waiting to
        // be resent.
        assertEquals(listOf("p1" to "pending", "p2" to "failed"), db.pending().map { it.clientMsgId to it.status })
        val server = ChatMessage(13, 4, 1, "first!", "text", "p1", "t3", "pending")
        db.saveMessages(listOf(server))
        // Saving the same server copy again, together with an already stored row, must not add
        // duplicates: the list stays at four entries.
        db.saveMessages(listOf(server, early))
        // The server copy keyed "p1" took over the pending row in place: its body, id 13 and
        // status "sent" replaced the local values, even though the copy itself said "pending".
        assertEquals(listOf("early/11/sent", "late/12/sent", "first!/13/sent", "second/0/failed"), rows())
        // A server copy passed to markStatus always leaves the row "sent".
        db.markStatus("p2", "failed", server.copy(id = 14, clientMsgId = "p2"))
        assertEquals("second/14/sent", rows().last())
        // With no unsent rows left, the resend queue is empty.
        assertEquals(emptyList<ChatMessage>(), db.pending())
    }
}
