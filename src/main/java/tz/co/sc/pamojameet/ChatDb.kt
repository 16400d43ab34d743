/*
 * Keeps a local SQLite cache of chat conversations and messages, at schema version 5. The
 * conversation list is replaced as a whole on each save, while messages are merged by their unique
 * client_msg_id. Outgoing text is first stored as a pending row with no server_id. markStatus or
 * saveMessages later fill in the server values for that row. Reads map cursor columns by position
 * into Conversation and ChatMessage, turning null text into empty strings.
 */
package tz.co.sc.pamojameet

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ChatDb(context: Context) : SQLiteOpenHelper(context.applicationContext, "pamoja_chat.db", null, 5) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE conversations (
                id INTEGER PRIMARY KEY,
                title TEXT NOT NULL,
                last_body TEXT,
                last_at TEXT,
                unread INTEGER NOT NULL DEFAULT 0,
                peer_user_id INTEGER NOT NULL DEFAULT 0,
                peer_name TEXT,
                avatar_url TEXT
            )
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE messages (
                local_id INTEGER PRIMARY KEY AUTOINCREMENT,
                server_id INTEGER,
                conversation_id INTEGER NOT NULL,
                sender_id INTEGER NOT NULL,
                body TEXT NOT NULL,
                kind TEXT NOT NULL,
                client_msg_id TEXT NOT NULL,
                created_at TEXT,
                status TEXT NOT NULL,
                media_url TEXT,
                caption TEXT,
                media_type TEXT,
                media_mime TEXT,
                media_name TEXT,
                UNIQUE(client_msg_id)
            )
            """.trimIndent()
        )
    }

    /**
     * Each version step runs only for databases older than it, so an upgrade from 2 applies all
     * three steps in order.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 3) {
            // An exception from any statement skips the rest of its block; the catch keeps a rerun
            // from failing when the columns are already there.
            try {
                db.execSQL("ALTER TABLE messages ADD COLUMN media_url TEXT")
                db.execSQL("ALTER TABLE messages ADD COLUMN caption TEXT")
            } catch (_: Exception) {
                // Ignore if columns exist.
            }
        }
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE messages ADD COLUMN media_type TEXT")
                db.execSQL("ALTER TABLE messages ADD COLUMN media_mime TEXT")
                db.execSQL("ALTER TABLE messages ADD COLUMN media_name TEXT")
            } catch (_: Exception) {
                // Ignore if columns exist.
            }
        }
        if (oldVersion < 5) {
            try {
                db.execSQL("ALTER TABLE conversations ADD COLUMN peer_user_id INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE conversations ADD COLUMN peer_name TEXT")
                db.execSQL("ALTER TABLE conversations ADD COLUMN avatar_url TEXT")
            } catch (_: Exception) {
                // Ignore if columns exist.
            }
        }
    }

    /**
     * Inside one transaction, all rows are deleted and the given list is inserted. A failure
     * before setTransactionSuccessful rolls back to the previous list, and an empty list leaves
     * the table empty.
     */
    fun saveConversations(items: List<Conversation>) {
        writableDatabase.beginTransaction()
        try {
            writableDatabase.delete("conversations", null, null)
            items.forEach {
                val values = ContentValues().apply {
                    put("id", it.id)
                    put("title", it.title)
                    put("last_body", it.lastBody)
                    put("last_at", it.lastAt)
                    put("unread", it.unread)
                    put("peer_user_id", it.peerUserId)
                    put("peer_name", it.peerName)
                    put("avatar_url", it.avatarUrl)
                }
                // With CONFLICT_REPLACE, a repeated id in items keeps only the last entry.
                writableDatabase.insertWithOnConflict(
                    "conversations",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            writableDatabase.setTransactionSuccessful()
        } finally {
            writableDatabase.endTransaction()
        }
    }

    fun conversations(): List<Conversation> {
        val items = mutableListOf<Conversation>()
        // last_at is TEXT, so the DESC order is by string comparison, and rows with a null last_at
        // sort last.
        readableDatabase.rawQuery(
            "SELECT id, title, last_body, last_at, unread, peer_user_id, peer_name, avatar_url FROM conversations ORDER BY last_at DESC",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // Arguments are positional: after unread come avatar_url (column 7), peer_name (6)
                // and peer_user_id (5), in that order.
                items += Conversation(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2) ?: "",
                    cursor.getString(3) ?: "",
                    cursor.getInt(4),
                    cursor.getString(7) ?: "",
                    cursor.getString(6) ?: "",
                    cursor.getInt(5)
                )
            }
        }
        return items
    }

    /**
     * These statements run without a transaction, so each one commits on its own.
     */
    fun saveMessages(items: List<ChatMessage>) {
        val db = writableDatabase
        items.forEach { msg ->
            val normalized = ChatApi.normalizeMessage(msg)
            val values = ContentValues().apply {
                put("server_id", normalized.id)
                put("conversation_id", normalized.conversationId)
                put("sender_id", normalized.senderId)
                put("body", normalized.body)
                put("kind", normalized.kind)
                // A server message with no client id is keyed as "srv-" plus its id, for example
                // "srv-42". Saving it again is then ignored by the UNIQUE constraint.
                put("client_msg_id", normalized.clientMsgId.ifEmpty { "srv-${normalized.id}" })
                put("created_at", normalized.createdAt)
                put("status", "sent")
                put("media_url", normalized.mediaUrl)
                put("caption", normalized.caption)
                put("media_type", normalized.mediaType)
                put("media_mime", normalized.mediaMime)
                put("media_name", normalized.mediaName)
            }
            // If a row with this client_msg_id already exists, the insert is skipped. The update
            // below then overwrites that row, for example a pending local row, with the server's
            // values and status "sent".
            db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE)
            if (normalized.clientMsgId.isNotEmpty()) {
                db.update("messages", values, "client_msg_id = ?", arrayOf(normalized.clientMsgId))
            }
        }
    }

    /**
     * server_id is left out, so it stays NULL. This puts the row after all server-numbered rows in
     * messages() and lets saveMessages or markStatus fill it in later.
     */
    fun insertPending(conversationId: Int, senderId: Int, body: String, clientMsgId: String): ChatMessage {
        val values = ContentValues().apply {
            put("conversation_id", conversationId)
            put("sender_id", senderId)
            put("body", body)
            put("kind", "text")
            put("client_msg_id", clientMsgId)
            put("created_at", "")
            put("status", "pending")
        }
        writableDatabase.insert("messages", null, values)
        // Mirrors the stored row, with id 0 standing for the missing server id.
        return ChatMessage(0, conversationId, senderId, body, "text", clientMsgId, "", "pending")
    }

    /**
     * Updates every row with this client_msg_id. With no match, nothing changes.
     */
    fun markStatus(clientMsgId: String, status: String, server: ChatMessage?) {
        val values = ContentValues().apply {
            put("status", status)
            if (server != null) {
                put("server_id", server.id)
                put("created_at", server.createdAt)
                // When a server copy is given, the status is always "sent", whatever status was
                // passed.
                put("status", "sent")
            }
        }
        writableDatabase.update(
            "messages",
            values,
            "client_msg_id = ?",
            arrayOf(clientMsgId)
        )
    }

    fun messages(conversationId: Int): List<ChatMessage> {
        val items = mutableListOf<ChatMessage>()
        // NULL server ids are replaced by the largest 64-bit value, so pending rows sort after
        // sent ones, and local_id breaks ties. For example, server ids 12 and 10 plus pending
        // local ids 7 and 8 come out as 10, 12, 7, 8.
        readableDatabase.rawQuery(
            "SELECT server_id, conversation_id, sender_id, body, kind, client_msg_id, created_at, status, media_url, caption, media_type, media_mime, media_name FROM messages WHERE conversation_id = ? ORDER BY COALESCE(server_id, 9223372036854775807), local_id",
            arrayOf(conversationId.toString())
        ).use { cursor ->
            while (cursor.moveToNext()) {
                items += ChatApi.normalizeMessage(ChatMessage(
                    if (cursor.isNull(0)) 0L else cursor.getLong(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6) ?: "",
                    cursor.getString(7),
                    cursor.getString(8) ?: "",
                    cursor.getString(9) ?: "",
                    cursor.getString(10) ?: "",
                    cursor.getString(11) ?: "",
                    cursor.getString(12) ?: ""
                ))
            }
        }
        return items
    }

    /**
     * Returns both pending and failed rows, so failed sends are listed again. The server id and
     * created_at are always returned as 0 and "".
     */
    fun pending(): List<ChatMessage> {
        val items = mutableListOf<ChatMessage>()
        readableDatabase.rawQuery(
            "SELECT server_id, conversation_id, sender_id, body, kind, client_msg_id, created_at, status FROM messages WHERE status IN ('pending','failed')",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                items += ChatMessage(
                    0,
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    "",
                    cursor.getString(7)
                )
            }
        }
        return items
    }

    fun clearMessages() {
        writableDatabase.delete("messages", null, null)
    }

    /**
     * Clears both tables but keeps the schema and the version.
     */
    fun clear() {
        writableDatabase.delete("messages", null, null)
        writableDatabase.delete("conversations", null, null)
    }

    fun messageCount(): Int {
        // COUNT(*) always yields one row, so the fallback 0 is reached only if the cursor is
        // empty.
        readableDatabase.rawQuery("SELECT COUNT(*) FROM messages", null).use {
            if (it.moveToFirst()) return it.getInt(0)
        }
        return 0
    }

    fun conversationCount(): Int {
        readableDatabase.rawQuery("SELECT COUNT(*) FROM conversations", null).use {
            if (it.moveToFirst()) return it.getInt(0)
        }
        return 0
    }
}
