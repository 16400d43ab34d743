/*
 * Wraps the chat server's HTTP JSON API for the app: sign-in, profile, conversations, messages,
 * media uploads and call signalling. Nearly every endpoint goes through the private `call`, which
 * puts the action name in the query string, attaches a bearer token, sends a JSON body for POST
 * and turns error replies into `ApiException` or `EmailUnverifiedException`. Sign-in replies pass
 * through `authResult`, which also applies the profile and starts push registration. Message JSON
 * passes through `parseOne` and `normalizeMessage`, which turn media payloads into media messages.
 * One OkHttp client with a token interceptor is shared by API calls, uploads and Coil image
 * loading, and `clientStorage` is updated by the message fetch paths.
 */
package tz.co.sc.pamojameet

import android.content.Context
import android.os.Handler
import android.os.Looper
import coil.ImageLoader
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object ChatApi {
    /**
     * Base endpoint URL, taken from the `pamojameet.api.url` system property when it is set; every
     * action is sent to this one URL as `?action=...`.
     */
    private val BASE = System.getProperty("pamojameet.api.url") ?: "https://api.example/api-chat.php"

    /**
     * Computed once when the object is initialised; `toHttpUrl` throws if `BASE` is not a valid
     * http or https URL. The interceptor compares request hosts against it.
     */
    private val apiHost: String = BASE.toHttpUrl().host

    /**
     * Content type for the JSON bodies that `call` posts.
     */
    private val json = "application/json; charset=utf-8".toMediaType()

    /** Whether the server reports that messages are stored on the client. */
    @Volatile
    var clientStorage: Boolean = false

    /**
     * Carries the HTTP status of the failed reply; `userFacingError` shows its message to the user
     * unchanged when it is not blank.
     */
    class ApiException(message: String, val code: Int) : Exception(message)

    /** Thrown when the server reports that the email is not verified. */
    class EmailUnverifiedException(message: String) : Exception(message)

    /**
     * Unauthenticated POST; `authResult` reads the token and user from the reply and applies the
     * profile.
     */
    fun login(email: String, password: String): AuthResult {
        val data = call("session", "POST", JSONObject().put("email", email).put("password", password), auth = false)
        return authResult(data)
    }

    /**
     * Returns nothing: success means only that `call` did not throw.
     */
    fun register(name: String, email: String, password: String) {
        call(
            "register",
            "POST",
            JSONObject()
                .put("name", name)
                .put("email", email)
                .put("password", password)
                .put("app", true),
            auth = false
        )
    }

    /**
     * Unauthenticated POST carrying the same `app` flag as `register`.
     */
    fun resendVerification(email: String) {
        call(
            "resend-verification",
            "POST",
            JSONObject().put("email", email).put("app", true),
            auth = false
        )
    }

    /** Builds a session from an existing API token. */
    fun sessionFromToken(apiToken: String): AuthResult {
        // Passes the given token as `bearer` with `auth = false`, so this token is sent instead of
        // the stored one. Unlike `authResult`, it does not apply the profile or start push
        // registration, and `needsName` is always false.
        val data = call("whoami", "GET", null, auth = false, bearer = apiToken)
        val user = data.getJSONObject("user")
        return AuthResult(
            token = apiToken,
            user = parseUser(user),
            needsName = false
        )
    }

    /**
     * Exchanges a verification token for a session through `authResult`.
     */
    fun verifyEmail(token: String): AuthResult {
        val data = call("verify-email", "POST", JSONObject().put("token", token), auth = false)
        return authResult(data)
    }

    /**
     * The reply is ignored; only failures reach the caller, as exceptions.
     */
    fun forgotPassword(email: String) {
        call("forgot-password", "POST", JSONObject().put("email", email), auth = false)
    }

    /**
     * Phone variant of the reset request; the reply is ignored here as well.
     */
    fun forgotPasswordPhone(phone: String) {
        call("forgot-password-phone", "POST", JSONObject().put("phone", phone), auth = false)
    }

    fun resetPassword(token: String, password: String) {
        call("reset-password", "POST", JSONObject().put("token", token).put("password", password), auth = false)
    }

    /**
     * Completes a phone-based reset with the code the user received.
     */
    fun resetPasswordWithCode(phone: String, code: String, password: String) {
        call(
            "reset-password-code",
            "POST",
            JSONObject().put("phone", phone).put("code", code).put("password", password),
            auth = false
        )
    }

    /**
     * Sends a Google ID token and builds the session through `authResult`.
     */
    fun google(idToken: String): AuthResult {
        val data = call("session-google", "POST", JSONObject().put("id_token", idToken), auth = false)
        return authResult(data)
    }

    /** Start phone sign-in — returns the delivery channel reported by the server. */
    fun phoneStart(phone: String): String {
        // The reply's `channel` field, or "whatsapp" when the server omits it.
        val data = call("phone-start", "POST", JSONObject().put("phone", phone), auth = false)
        return data.optString("channel", "whatsapp")
    }

    /**
     * Second step after `phoneStart`: the code is checked and the session built through
     * `authResult`.
     */
    fun phoneVerify(phone: String, code: String): AuthResult {
        val data = call(
            "phone-verify",
            "POST",
            JSONObject().put("phone", phone).put("code", code),
            auth = false
        )
        return authResult(data)
    }

    /**
     * Uses the same `profile` action as `updatePreferences` and `updateProfile`, which differ only
     * in the body keys.
     */
    fun updateName(name: String): ChatUser {
        val data = call("profile", "POST", JSONObject().put("name", name))
        return parseUser(data.getJSONObject("user"))
    }

    /**
     * The body carries only the `preferences` key; the reply is ignored.
     */
    fun updatePreferences(prefs: JSONObject) {
        call("profile", "POST", JSONObject().put("preferences", prefs))
    }

    fun fetchProfile(): JSONObject {
        return call("profile", "GET", null).getJSONObject("user")
    }

    /**
     * Returns the raw `user` object from the reply rather than a parsed `ChatUser`.
     */
    fun updateProfile(name: String, bio: String, picture: String): JSONObject {
        val body = JSONObject().put("name", name).put("bio", bio)
        // When `picture` is blank, no `picture` key is sent at all.
        if (picture.isNotBlank()) {
            body.put("picture", picture)
        }
        return call("profile", "POST", body).getJSONObject("user")
    }

    /**
     * Throws JSONException if the reply has no `backup` object.
     */
    fun exportBackup(): JSONObject {
        return call("backup-export", "GET", null).getJSONObject("backup")
    }

    /**
     * All failures are swallowed, and the profile is applied only when the reply contains a `user`
     * object.
     */
    fun syncPreferencesFromServer() {
        try {
            val data = call("whoami", "GET", null)
            data.optJSONObject("user")?.let(SessionStore::applyProfile)
        } catch (e: Exception) {
        }
    }

    /**
     * Authenticated POST that always reports the platform as "fcm".
     */
    fun registerDevice(fcmToken: String, appVersion: String) {
        call(
            "devices",
            "POST",
            JSONObject()
                .put("fcm_token", fcmToken)
                .put("app_version", appVersion)
                .put("platform", "fcm")
        )
    }

    /**
     * Returns the reply's `push` object; `getJSONObject` throws if it is missing.
     */
    fun registerNtfyPush(): JSONObject {
        return call("push-register", "POST", JSONObject().put("app_version", BuildConfig.VERSION_NAME)).getJSONObject("push")
    }

    /**
     * Each fetched message is saved to the local database, then every message not sent by the
     * current user is acknowledged, one request per message.
     */
    fun syncPendingInbox(): List<ChatMessage> {
        val data = call("messages-sync", "GET", null)
        // Set only after `call` returns; if `call` throws, the flag keeps its old value.
        clientStorage = true
        val messages = parseMessages(data.optJSONArray("messages"))
        if (messages.isNotEmpty()) {
            PamojaApplication.instance.db.saveMessages(messages)
            for (item in messages) {
                if (item.senderId != SessionStore.userId()) {
                    ackMessage(item.conversationId, item.id, item.clientMsgId)
                }
            }
        }
        return messages
    }

    /**
     * Failures are swallowed, so one failed ack does not stop the loops in `syncPendingInbox` and
     * `messages`.
     */
    fun ackMessage(conversationId: Int, messageId: Long, clientMsgId: String) {
        try {
            call(
                "messages-ack",
                "POST",
                JSONObject()
                    .put("conversation_id", conversationId)
                    .put("message_id", messageId)
                    .put("client_msg_id", clientMsgId)
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Applies the profile before the result is built. The push registration is posted to the main
     * looper from a new thread, so it runs later and never blocks the caller.
     */
    private fun authResult(data: JSONObject): AuthResult {
        val userJson = data.getJSONObject("user")
        SessionStore.applyProfile(userJson)
        Thread {
            Handler(Looper.getMainLooper()).post {
                PushRegistrar.registerIfSignedIn(PamojaApplication.instance)
            }
        }.start()
        // `getString` throws JSONException when the reply has no token; `needs_name` defaults to
        // false.
        return AuthResult(
            token = data.getString("token"),
            user = parseUser(userJson),
            needsName = data.optBoolean("needs_name", false)
        )
    }

    /**
     * Only `id` is required (`getInt` throws without it); name, email and phone fall back to empty
     * strings.
     */
    private fun parseUser(user: JSONObject): ChatUser {
        return ChatUser(
            id = user.getInt("id"),
            name = user.optString("name"),
            email = user.optString("email"),
            phone = user.optString("phone")
        )
    }

    /**
     * Builds one `Conversation` per entry, choosing a peer from `members` and formatting the last
     * message preview.
     */
    fun conversations(): List<Conversation> {
        val data = call("conversations", "GET", null)
        val arr = data.optJSONArray("conversations") ?: JSONArray()
        val list = mutableListOf<Conversation>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val last = o.optJSONObject("last_message")
            val members = o.optJSONArray("members")
            var peerName = o.optString("title", "Chat")
            var peerPicture = ""
            var peerUserId = 0
            if (members != null && members.length() > 0) {
                val myId = SessionStore.userId()
                // The first member whose id differs from the signed-in user becomes the peer. For
                // example, with members 5 and 9 and my id 5, the peer is 9.
                for (mi in 0 until members.length()) {
                    val member = members.getJSONObject(mi)
                    if (member.optInt("id") != myId) {
                        peerName = member.optString("name", peerName)
                        peerPicture = member.optString("picture")
                        peerUserId = member.optInt("id")
                        break
                    }
                }
                // No other member was found (a chat with only me, or ids missing so `optInt` gave
                // 0), so the first member is used. Without members, the peer name stays the title
                // and the peer id stays 0.
                if (peerUserId == 0) {
                    members.getJSONObject(0).let {
                        peerUserId = it.optInt("id")
                        peerName = it.optString("name", peerName)
                        peerPicture = it.optString("picture")
                    }
                }
            }
            list.add(
                Conversation(
                    id = o.getInt("id"),
                    title = o.optString("title", "Chat"),
                    lastBody = formatPreview(last?.optString("body") ?: "", last?.optString("kind", "text") ?: "text"),
                    lastAt = o.optString("last_message_at") ?: "",
                    unread = o.optInt("unread"),
                    avatarUrl = peerPicture,
                    peerName = peerName,
                    peerUserId = peerUserId
                )
            )
        }
        return list
    }

    /**
     * The query value is URL-encoded by `call`; for example "a b" is sent as `q=a+b`. Only id,
     * name and email are read from each user.
     */
    fun search(q: String): List<ChatUser> {
        val data = call("users", "GET", null, query = mapOf("q" to q))
        val arr = data.optJSONArray("users") ?: JSONArray()
        val list = mutableListOf<ChatUser>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(ChatUser(o.getInt("id"), o.optString("name"), o.optString("email")))
        }
        return list
    }

    /**
     * Only `id` and `title` come from the reply; the preview fields are empty and the peer id is
     * the argument passed in.
     */
    fun openDirect(userId: Int): Conversation {
        val data = call("conversations", "POST", JSONObject().put("user_id", userId))
        val c = data.getJSONObject("conversation")
        return Conversation(
            id = c.getInt("id"),
            title = c.optString("title", "Chat"),
            lastBody = "",
            lastAt = "",
            unread = 0,
            avatarUrl = "",
            peerName = "",
            peerUserId = userId
        )
    }

    /**
     * Fetches the whole conversation list on every call and returns 0 when the id is not in it.
     */
    fun peerUserIdForConversation(conversationId: Int): Int {
        return conversations().firstOrNull { it.id == conversationId }?.peerUserId ?: 0
    }

    /**
     * A value of 0 for `before` or `after` means the parameter is not sent. For example,
     * `messages(7, before = 120)` sends `conversation_id=7&before=120`.
     */
    fun messages(conversationId: Int, before: Long = 0, after: Long = 0, peerUserId: Int = 0): List<ChatMessage> {
        val query = mutableMapOf("conversation_id" to conversationId.toString())
        if (before > 0) query["before"] = before.toString()
        if (after > 0) query["after"] = after.toString()
        val data = call("messages", "GET", null, query = query)
        // Recomputed on every fetch: true only when the reply says `storage` is "client".
        clientStorage = data.optString("storage") == "client"
        val arr = data.optJSONArray("messages")
        val out = parseMessages(arr, peerUserId)
        // Acks are sent one by one and synchronously, so the caller waits for one extra request
        // per incoming message.
        out.forEach { item ->
            if (item.senderId != SessionStore.userId()) {
                ackMessage(conversationId, item.id, item.clientMsgId)
            }
        }
        return out
    }

    /**
     * Plain text send; the returned message is parsed from the server's reply with status "sent".
     */
    fun send(conversationId: Int, body: String, clientMsgId: String, peerUserId: Int = 0): ChatMessage {
        val payload = JSONObject()
            .put("conversation_id", conversationId)
            .put("body", body)
            .put("client_msg_id", clientMsgId)
            .put("kind", "text")
        val data = call("messages", "POST", payload)
        return parseOne(data.getJSONObject("message"), "sent", peerUserId)
    }

    /**
     * Delegates to `sendMedia`, using the file's own name as the display name.
     */
    fun sendImage(
        conversationId: Int,
        imageFile: File,
        mime: String,
        caption: String,
        clientMsgId: String,
        peerUserId: Int
    ): ChatMessage {
        return sendMedia(
            conversationId,
            imageFile,
            mime,
            caption,
            clientMsgId,
            peerUserId,
            imageFile.name
        )
    }

    /**
     * Works in three steps: ask for an upload slot for this size and name, upload the file, then
     * post a media message pointing at the returned URL. If the upload throws, no message is
     * posted.
     */
    fun sendMedia(
        conversationId: Int,
        file: File,
        mime: String,
        caption: String,
        clientMsgId: String,
        peerUserId: Int,
        displayName: String
    ): ChatMessage {
        val upload = call(
            "media-upload-url",
            "POST",
            JSONObject()
                .put("mime", mime)
                .put("size", file.length())
                .put("filename", displayName)
        )
        val slot = upload.getJSONObject("upload")
        // The "r2" driver means a direct PUT to the slot's URL. Any other driver sends the file as
        // multipart through the API itself.
        val mediaUrl = if (slot.optString("driver") == "r2") {
            uploadR2(slot, file, mime)
        } else {
            uploadRelay(slot, file, mime)
        }
        val mediaType = inferMediaType(mime, displayName)
        val media = JSONObject()
            .put("type", mediaType)
            .put("url", mediaUrl)
            .put("mime", mime)
            .put("caption", caption)
            .put("name", displayName)
        // With an empty caption, the body falls back to a label. For example, type "file" with
        // display name "a.pdf" gives the body "a.pdf".
        val payload = JSONObject()
            .put("conversation_id", conversationId)
            .put("kind", "media")
            .put("client_msg_id", clientMsgId)
            .put("body", caption.ifBlank { mediaBodyFallback(mediaType, displayName) })
            .put("media", media)
        val data = call("messages", "POST", payload)
        return parseOne(data.getJSONObject("message"), "sent", peerUserId)
    }

    /**
     * Decided by the MIME prefix alone, in lower case: "Video/MP4" gives "video", and any other or
     * empty MIME gives "file".
     */
    fun inferMediaType(mime: String, displayName: String): String = when {
        mime.lowercase().startsWith("image/") -> "image"
        mime.lowercase().startsWith("video/") -> "video"
        mime.lowercase().startsWith("audio/") -> "audio"
        else -> "file"
    }

    /**
     * The `else` branch covers "image" and any unknown type, and shows the caption or "📷 Photo".
     * For example, type "file" with blank name and caption gives "📎 File".
     */
    fun mediaPreviewLabel(type: String, name: String, caption: String): String = when (type) {
        "video" -> "🎬 Video"
        "audio" -> if (caption.isNotBlank()) "🎵 ${caption.take(40)}" else "🎵 Audio"
        "file" -> "📎 ${(name.ifBlank { caption.ifBlank { "File" } }).take(48)}"
        else -> caption.takeIf { it.isNotBlank() }?.take(48) ?: "📷 Photo"
    }

    /**
     * Body text for media sent without a caption; a file uses its name when one is present.
     */
    fun mediaBodyFallback(type: String, name: String): String = when (type) {
        "video" -> "Video"
        "audio" -> "Audio"
        "file" -> name.ifBlank { "File" }
        else -> "Photo"
    }

    /**
     * Reads the whole file into memory for the PUT. The returned URL is the slot's `public_url`,
     * not anything from the upload reply.
     */
    private fun uploadR2(slot: JSONObject, file: File, mime: String): String {
        val uploadUrl = slot.getString("upload_url")
        val req = Request.Builder()
            .url(uploadUrl)
            .put(file.readBytes().toRequestBody(mime.toMediaType()))
            .header("Content-Type", mime)
            .build()
        // `use` closes the response; any non-2xx status throws `ApiException` with that status.
        client.newCall(req).execute().use { res ->
            if (!res.isSuccessful) throw ApiException("Upload failed (${res.code})", res.code)
        }
        return slot.getString("public_url")
    }

    /**
     * Unlike the R2 path, the file is streamed from disk with `asRequestBody`.
     */
    private fun uploadRelay(slot: JSONObject, file: File, mime: String): String {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("media_key", slot.getString("media_key"))
            .addFormDataPart("mime", mime)
            .addFormDataPart(
                "file",
                file.name,
                file.asRequestBody(mime.toMediaType())
            )
            .build()
        // The header is set explicitly here, so the interceptor sees an existing Authorization
        // header and adds nothing.
        val token = SessionStore.token()
        val req = Request.Builder()
            .url("$BASE?action=media-upload")
            .post(body)
            .header("Authorization", "Bearer $token")
            .build()
        client.newCall(req).execute().use { res ->
            val text = res.body?.string() ?: ""
            // A non-JSON reply makes this constructor throw JSONException rather than
            // `ApiException`.
            val data = JSONObject(text)
            // Success is judged only by the `ok` flag, not by the HTTP status.
            if (!data.optBoolean("ok", false)) {
                throw ApiException(data.optString("error", "Upload failed"), res.code)
            }
            return data.getJSONObject("media").getString("url")
        }
    }

    /**
     * Returns the reply's `call` object for one call id.
     */
    fun callStatus(callId: Int): JSONObject {
        return call("call-status", "GET", null, query = mapOf("call_id" to callId.toString())).getJSONObject("call")
    }

    /**
     * Reshapes each ringing call into an object of type "call.incoming". Missing ints become 0 and
     * a missing `call_type` becomes "video".
     */
    fun incomingRingingCalls(): List<JSONObject> {
        val data = call("call-incoming", "GET", null)
        val arr = data.optJSONArray("calls") ?: JSONArray()
        return buildList {
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                add(
                    JSONObject()
                        .put("type", "call.incoming")
                        .put("call_id", o.optInt("call_id"))
                        .put("conversation_id", o.optInt("conversation_id"))
                        .put("call_type", o.optString("call_type", "video"))
                        .put("caller_id", o.optInt("caller_id"))
                        .put("caller_name", o.optString("caller_name"))
                        .put("room_id", o.optString("room_id"))
                )
            }
        }
    }

    /**
     * An `ApiException` shows its own message. Errors whose class name contains a key-spec, X509
     * or OpenSSL fragment get a fixed retry message.
     */
    fun userFacingError(e: Throwable): String = when {
        e is ApiException -> e.message?.takeIf { it.isNotBlank() } ?: "Something went wrong. Try again."
        e.javaClass.name.contains("InvalidKeySpec") ||
            e.javaClass.name.contains("X509") ||
            e.javaClass.name.contains("OpenSSL") ->
            "Could not send — reopen the chat and try again."
        else -> e.message?.let { msg ->
            msg.takeIf {
                // Any other message is shown only when it is non-blank and does not begin with a
                // `java.` or `com.android.` prefix; otherwise the generic text is used.
                it.isNotBlank() &&
                    !it.startsWith("com.android.") &&
                    !it.startsWith("java.")
            } ?: "Something went wrong. Try again."
        } ?: "Something went wrong. Try again."
    }

    /**
     * Reports the given message id as read in the conversation.
     */
    fun markRead(conversationId: Int, messageId: Long) {
        call(
            "read",
            "POST",
            JSONObject().put("conversation_id", conversationId).put("message_id", messageId)
        )
    }

    /**
     * Returns the reply's `call` object for the new offer.
     */
    fun offerCall(conversationId: Int, callType: String): JSONObject {
        val data = call(
            "call-offer",
            "POST",
            JSONObject()
                .put("conversation_id", conversationId)
                .put("call_type", callType)
        )
        return data.getJSONObject("call")
    }

    /**
     * The boolean is sent as the string "accept" or "decline".
     */
    fun respondCall(callId: Int, accept: Boolean): JSONObject {
        val data = call(
            "call-respond",
            "POST",
            JSONObject()
                .put("call_id", callId)
                .put("response", if (accept) "accept" else "decline")
        )
        return data.getJSONObject("result")
    }

    /**
     * The cancel, expire and end calls post only the call id and ignore the reply.
     */
    fun cancelCall(callId: Int) {
        call("call-cancel", "POST", JSONObject().put("call_id", callId))
    }

    fun expireCall(callId: Int) {
        call("call-expire", "POST", JSONObject().put("call_id", callId))
    }

    fun endCall(callId: Int) {
        call("call-end", "POST", JSONObject().put("call_id", callId))
    }

    /**
     * Sends nothing without a stored token, and swallows request failures, so this method never
     * throws from the network call.
     */
    fun logout() {
        if (!SessionStore.hasToken()) return
        try {
            call("logout", "POST", JSONObject())
        } catch (e: Exception) {
        }
    }

    /**
     * A null array gives an empty list, and every parsed message gets status "sent".
     */
    private fun parseMessages(arr: JSONArray?, peerUserId: Int = 0): List<ChatMessage> {
        if (arr == null) return emptyList()
        val list = mutableListOf<ChatMessage>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(parseOne(o, "sent", peerUserId))
        }
        return list
    }

    /**
     * Media bodies are checked in order for video, audio and file markers; any other media body
     * becomes "📷 Photo".
     */
    fun formatPreview(body: String, kind: String): String {
        if (kind == "media" && (body.equals("Video", true) || body.contains("🎬"))) return "🎬 Video"
        if (kind == "media" && (body.equals("Audio", true) || body.contains("🎵"))) return "🎵 Audio"
        if (kind == "media" && (body.equals("File", true) || body.contains("📎"))) return "📎 ${body.take(48)}"
        if (kind == "media") return "📷 Photo"
        // For non-media kinds, a body that is media JSON gets a label. For example, a text body
        // `{"type":"audio","url":"u"}` gives "🎵 Audio"; any other body is returned unchanged.
        parseMediaJson(body)?.let { media ->
            return mediaPreviewLabel(media.type, media.name, media.caption)
        }
        return body
    }

    /**
     * Handles three cases. A media message with both URL and type is returned as is. A media
     * message with only a URL gets its type inferred from the MIME and, if needed, a fallback
     * body. A message whose body is media JSON is rebuilt as a media message.
     */
    fun normalizeMessage(m: ChatMessage): ChatMessage {
        if (m.kind == "media" && m.mediaUrl.isNotBlank() && m.mediaType.isNotBlank()) {
            return m
        }
        if (m.kind == "media" && m.mediaUrl.isNotBlank()) {
            val type = m.mediaType.ifBlank { inferMediaType(m.mediaMime, m.mediaName) }
            return m.copy(mediaType = type, body = m.body.ifBlank { mediaBodyFallback(type, m.mediaName) })
        }
        val media = parseMediaJson(m.body) ?: return m
        return m.copy(
            kind = "media",
            mediaType = media.type,
            mediaUrl = media.url,
            caption = media.caption,
            mediaMime = media.mime,
            mediaName = media.name,
            body = media.caption.ifBlank { mediaBodyFallback(media.type, media.name) }
        )
    }

    /**
     * Only text that starts with "{" after trimming is parsed; JSON errors give null instead of
     * throwing.
     */
    fun parseMediaJson(raw: String): ParsedMedia? {
        val trimmed = raw.trim()
        if (!trimmed.startsWith("{")) return null
        return try {
            applyMediaJson(JSONObject(trimmed))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Accepts only the four known types and a non-blank URL; anything else gives null.
     */
    private fun applyMediaJson(o: JSONObject): ParsedMedia? {
        val type = o.optString("type")
        if (!setOf("image", "video", "audio", "file").contains(type)) return null
        val url = o.optString("url")
        if (url.isBlank()) return null
        return ParsedMedia(
            url = url,
            caption = o.optString("caption"),
            type = type,
            mime = o.optString("mime"),
            name = o.optString("name")
        )
    }

    /**
     * `applyMediaJson` guarantees a type and URL, so `normalizeMessage` returns this copy through
     * its first branch.
     */
    private fun messageFromMedia(base: ChatMessage, parsed: ParsedMedia, status: String): ChatMessage {
        return normalizeMessage(
            base.copy(
                kind = "media",
                status = status,
                mediaType = parsed.type,
                mediaUrl = parsed.url,
                caption = parsed.caption,
                mediaMime = parsed.mime,
                mediaName = parsed.name,
                body = parsed.caption.ifBlank { mediaBodyFallback(parsed.type, parsed.name) }
            )
        )
    }

    /**
     * Uses the same slot-and-upload flow as `sendMedia` with purpose "profile" and no filename,
     * and returns the URL without posting any message.
     */
    fun uploadProfilePhoto(imageFile: File, mime: String): String {
        val upload = call(
            "media-upload-url",
            "POST",
            JSONObject()
                .put("mime", mime)
                .put("size", imageFile.length())
                .put("purpose", "profile")
        )
        val slot = upload.getJSONObject("upload")
        return if (slot.optString("driver") == "r2") {
            uploadR2(slot, imageFile, mime)
        } else {
            uploadRelay(slot, imageFile, mime)
        }
    }

    /**
     * Shared by every API call, both upload paths and the Coil loader, with 20-second connect and
     * 30-second read timeouts.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val original = chain.request()
            val request = original.newBuilder()
            // The bearer token is attached only to HTTPS requests whose host matches the API host
            // and that carry no token of their own. Images loaded through coilLoader and uploads to
            // presigned URLs on other hosts go out without it.
            if (SessionStore.hasToken() && original.header("Authorization") == null && original.url.isHttps && original.url.host.equals(apiHost, ignoreCase = true)) {
                request.header("Authorization", "Bearer ${SessionStore.token()}")
            }
            chain.proceed(request.build())
        }
        .build()

    /**
     * Builds a new ImageLoader on each call, but every loader reuses the shared `httpClient` and
     * its interceptor.
     */
    fun coilLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context).okHttpClient(httpClient).build()

    /**
     * Alias used by the request methods, so they all go through the shared client.
     */
    private val client: OkHttpClient get() = httpClient

    /**
     * With an `e2e` object, the body becomes its preview, or "Older encrypted message" when the
     * preview is blank, and no media parsing is done. `id`, `conversation_id` and `sender_id` are
     * required and `get*` throws without them.
     */
    private fun parseOne(o: JSONObject, status: String, peerUserId: Int): ChatMessage {
        val rawBody = o.optString("body")
        val storedKind = o.optString("kind", "text")
        val e2e = o.optJSONObject("e2e")
        val baseBody = if (e2e != null) {
            e2e.optString("preview").ifBlank { "Older encrypted message" }
        } else {
            rawBody
        }
        val base = ChatMessage(
            id = o.getLong("id"),
            conversationId = o.getInt("conversation_id"),
            senderId = o.getInt("sender_id"),
            body = baseBody,
            kind = storedKind,
            clientMsgId = o.optString("client_msg_id"),
            createdAt = o.optString("created_at"),
            status = status
        )
        if (e2e == null) {
            // A `media` object takes precedence over the body. If it is present but rejected by
            // `applyMediaJson`, the body is not tried as JSON here.
            if (o.has("media")) {
                val parsed = applyMediaJson(o.getJSONObject("media"))
                if (parsed != null) {
                    return messageFromMedia(base, parsed, status)
                }
            } else {
                parseMediaJson(rawBody)?.let {
                    return messageFromMedia(base, it, status)
                }
            }
        }
        // Plain messages, and media that failed to parse above, still go through
        // `normalizeMessage`.
        return normalizeMessage(base)
    }

    /**
     * Performs every JSON API request, and either returns the parsed reply or throws.
     */
    private fun call(
        action: String,
        method: String,
        body: JSONObject?,
        auth: Boolean = true,
        query: Map<String, String> = emptyMap(),
        bearer: String? = null
    ): JSONObject {
        // Keys are added as given and only values are URL-encoded. For example, `q = "a b"` gives
        // `?action=users&q=a+b`.
        val q = buildString {
            append("?action=").append(action)
            for ((k, v) in query) {
                append('&').append(k).append('=')
                append(URLEncoder.encode(v, "UTF-8"))
            }
        }
        val req = Request.Builder().url("$BASE$q")
        // An explicit `bearer` wins, then the stored token when `auth` is true, else nothing.
        // Leaving the header off here still lets the interceptor add the stored token for an HTTPS
        // request to the API host.
        val token = bearer ?: if (auth) SessionStore.token() else ""
        if (token.isNotEmpty()) {
            req.header("Authorization", "Bearer $token")
        }
        // Only POST sends a body, with `{}` when none is given; any other method is sent as a GET.
        if (method == "POST") {
            val payload = (body ?: JSONObject()).toString()
            req.post(payload.toRequestBody(json))
        }
        client.newCall(req.build()).execute().use { res ->
            val text = res.body?.string().orEmpty()
            // A body that is not JSON becomes an empty object, so the error text below falls back
            // to the status-based messages.
            val data = runCatching { JSONObject(text) }.getOrDefault(JSONObject())
            // A 2xx reply with `ok: false` also fails, and the thrown exception then carries that
            // 2xx code.
            if (!res.isSuccessful || (data.has("ok") && !data.optBoolean("ok", false))) {
                var message = data.optString("error", "")
                // A blank or generic server error is replaced by text chosen from the status. For
                // example, a 422 with no `error` gives "Invalid request".
                if (message.isBlank() || message == "Chat request failed") {
                    message = when {
                        res.code == 404 -> "This app feature needs an update. Reinstall PamojaMeet.apk from the website."
                        res.code == 403 -> "Not allowed — sign in again or verify your email."
                        res.code == 422 -> data.optString("error", "Invalid request")
                        res.code >= 500 -> "Server error (${res.code}). Try again shortly."
                        else -> "Request failed (${res.code})"
                    }
                }
                // Only a 403 whose `code` is "email_unverified" raises `EmailUnverifiedException`,
                // carrying the possibly replaced message.
                if (res.code == 403 && data.optString("code") == "email_unverified") {
                    throw EmailUnverifiedException(message)
                }
                throw ApiException(message, res.code)
            }
            // Returning inside `use` still closes the response.
            return data
        }
    }
}
