/*
 * Checks ChatApi's request and response rules. These cover which requests get the stored bearer
 * token and how status codes and error bodies become ApiException messages. They also cover how
 * exceptions are worded for users and how message media is parsed, normalized and labelled. Server
 * behaviour comes from Stub where it can produce it. answered() swaps OkHttpClient's interceptor
 * list by reflection, so ChatApi receives fixed responses, and it restores the list afterwards.
 * Pure helpers such as parseMediaJson, normalizeMessage and mediaPreviewLabel are called directly
 * on crafted values.
 */
package tz.co.sc.pamojameet

import java.io.IOException
import java.security.spec.InvalidKeySpecException
import java.util.UUID
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import tz.co.sc.pamojameet.ChatApi.ApiException

class ChatApiRulesTest : AppTest() {
    /**
     * Runs block and returns what it threw. If nothing was thrown, !! makes the test fail.
     */
    private fun err(block: () -> Any?) = runCatching(block).exceptionOrNull()!!

    /** Every ChatApi request inside [block] gets [code] and [body]: answers the stand-in never gives. */
    private fun <T> answered(code: Int, body: String, block: () -> T): T {
        // Reaches the client's private interceptors field by reflection. This only affects ChatApi
        // if its calls go through this same client instance.
        val f = OkHttpClient::class.java.getDeclaredField("interceptors").apply { isAccessible = true }
        val real = f.get(ChatApi.httpClient)
        // The single interceptor answers every call without network and drops any interceptors
        // ChatApi had installed, so results show ChatApi's response handling alone.
        f.set(ChatApi.httpClient, listOf(Interceptor {
            Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(code).message("-").body(body.toResponseBody()).build()
        }))
        // The finally block restores the original list even when block throws, so later tests get
        // the normal client back.
        try { return block() } finally { f.set(ChatApi.httpClient, real) }
    }

    @Test
    fun storedTokenGoesOnlyToApiHostRequestsWithoutOneOfTheirOwn() {
        signIn("Ann")
        val sent = mutableListOf<String?>()
        // newBuilder keeps the client's own interceptors ahead of this recording one, which sees
        // the headers they set and answers without network.
        val c = ChatApi.httpClient.newBuilder().addInterceptor {
            sent += it.request().header("Authorization")
            Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(200).message("-").body("{}".toResponseBody()).build()
        }.build()
        val host = Stub.url.toHttpUrl().host
        // Three cases: the API host with no header, the API host with its own header, and another
        // host.
        for ((url, own) in listOf("https://$host/a" to null, "https://$host/a" to "Bearer other", "https://elsewhere.example/a" to null)) {
            c.newCall(Request.Builder().url(url).apply { own?.let { header("Authorization", it) } }.build()).execute().close()
        }
        // The token is added only in the first case. An existing header is kept, and other hosts
        // get none.
        assertEquals(listOf("Bearer ${SessionStore.token()}", "Bearer other", null), sent)
    }

    @Test
    fun standInErrorsKeepServerTextAndOnlyUnverifiedLoginIsSpecial() {
        signIn("Ann")
        val email = "u${UUID.randomUUID().toString().take(8)}@example.com"
        Stub.api("register", JSONObject().put("name", "Uma").put("email", email).put("password", "secret123"))
        val unverified = err { ChatApi.login(email, "secret123") }
        // Logging in to an unverified account raises the dedicated exception carrying the server's
        // text.
        assertTrue(unverified is ChatApi.EmailUnverifiedException)
        assertEquals("Verify your email first. We sent a link to $email.", unverified.message)
        val wrong = err { ChatApi.login(email, "wrong-pass") } as ApiException
        assertEquals(401 to "Wrong email or password.", wrong.code to wrong.message)
        val ben = Stub.account("Ben")
        val cara = Stub.account("Cara").getJSONObject("user").getInt("id")
        val conv = Stub.api("conversations", JSONObject().put("user_id", cara), ben.getString("token")).getJSONObject("conversation").getInt("id")
        val denied = err { ChatApi.messages(conv) } as ApiException
        // The conversation belongs to two other accounts, so the signed-in user gets 403 with the
        // server's text.
        assertEquals(403 to "You are not in this conversation.", denied.code to denied.message)
    }

    @Test
    fun blankOrGenericErrorsTakeTextFromStatus() {
        // fetchProfile serves only as a convenient ChatApi call to carry each fixed response.
        fun fail(code: Int, body: String) = answered(code, body) { err { ChatApi.fetchProfile() } }
        val got = listOf(
            fail(200, """{"ok":false,"error":"Quota reached"}"""), fail(404, """{"ok":false}"""),
            fail(403, """{"ok":false,"error":"Chat request failed"}"""), fail(422, "{}"),
            fail(502, "<html>Bad gateway</html>"), fail(429, """{"error":""}"""),
            fail(401, """{"error":"Session ended","code":"email_unverified"}""")
        ).map { (it as ApiException).code to it.message }
        // Specific server text is kept, even on 200 with ok false. A missing or generic error is
        // replaced per status: 404 asks for an update, 403 asks to sign in again, and 422 gives
        // "Invalid request". A non-JSON 502 names the server code, and a blank 429 gives "Request
        // failed (429)". The 401 carrying email_unverified keeps its own text.
        assertEquals(listOf(
            200 to "Quota reached", 404 to "This app feature needs an update. Reinstall PamojaMeet.apk from the website.",
            403 to "Not allowed — sign in again or verify your email.", 422 to "Invalid request",
            502 to "Server error (502). Try again shortly.", 429 to "Request failed (429)", 401 to "Session ended"
        ), got)
        val unverified = fail(403, """{"ok":false,"code":"email_unverified"}""")
        // Only this 403 carrying email_unverified becomes EmailUnverifiedException, and it takes
        // the generic 403 wording.
        assertTrue(unverified is ChatApi.EmailUnverifiedException)
        assertEquals("Not allowed — sign in again or verify your email.", unverified.message)
        // A 2xx body without "ok" succeeds; one that is not JSON fails in the caller.
        assertEquals(7, answered(200, """{"user":{"id":7}}""") { ChatApi.fetchProfile() }.getInt("id"))
        // A non-JSON success body surfaces as a JSONException rather than an ApiException.
        assertTrue(fail(200, "OK") is JSONException)
    }

    @Test
    fun userFacingErrorHidesInternals() {
        val generic = "Something went wrong. Try again."
        // Plain messages are kept. A blank one, a null one and messages naming internal classes
        // become the generic text. A key-spec failure gets its own resend advice.
        assertEquals(
            listOf("Slow down", generic, "Could not send — reopen the chat and try again.", generic, generic, generic, "No connection"),
            listOf(
                ApiException("Slow down", 429), ApiException(" ", 500), InvalidKeySpecException("bad key"),
                IOException("java.net.SocketException: reset"), IllegalStateException("com.android.org.conscrypt failed"),
                RuntimeException(), IOException("No connection")
            ).map(ChatApi::userFacingError)
        )
    }

    @Test
    fun messagesAndSendReadMediaFromBodyOrMediaObject() {
        val ann = signIn("Ann").getString("token")
        val ben = Stub.account("Ben")
        // Opened with the signed-in user's session, so that user sends and reads in this
        // conversation.
        val conv = ChatApi.openDirect(ben.getJSONObject("user").getInt("id")).id
        val video = "${Stub.origin}/v.mp4"
        val sent = ChatApi.send(conv, """{"type":"video","url":"$video","name":"v.mp4"}""", "c-1")
        // A media JSON body is sent back as a media message, labelled "Video", with the client id
        // kept.
        assertEquals(listOf("media", "video", video, "Video", "sent", "c-1"), sent.run { listOf(kind, mediaType, mediaUrl, body, status, clientMsgId) })
        fun post(b: JSONObject) = Stub.api("messages", b.put("conversation_id", conv), ben.getString("token"))
        post(JSONObject().put("kind", "media").put("body", "").put("client_msg_id", "b-1").put("media",
            JSONObject().put("type", "file").put("url", "${Stub.origin}/r").put("name", "report.pdf").put("mime", "application/pdf")))
        // "gif" is not taken as a media type, so this message stays text with the raw JSON as its
        // body.
        post(JSONObject().put("body", """{"type":"gif","url":"u"}"""))
        // Two peer messages are still unacknowledged before messages() runs.
        assertEquals(2, Stub.api("messages-sync", token = ann).getJSONArray("messages").length())
        assertEquals(listOf(
            listOf("media", "video", "Video", "v.mp4"), listOf("media", "file", "report.pdf", "report.pdf"),
            listOf("text", "", """{"type":"gif","url":"u"}""", "")
        ), ChatApi.messages(conv).map { listOf(it.kind, it.mediaType, it.body, it.mediaName) })
        // messages() acknowledged the peer's messages, so the inbox sync no longer offers them.
        assertEquals(0, Stub.api("messages-sync", token = ann).getJSONArray("messages").length())
    }

    @Test
    fun mediaJsonAndNormalizeRules() {
        // Any text before the JSON, a truncated object or a blank url gives null.
        assertNull(ChatApi.parseMediaJson("""see {"type":"image","url":"u"}"""))
        assertNull(ChatApi.parseMediaJson("""{"type":"image","url":"u""""))
        assertNull(ChatApi.parseMediaJson("""{"type":"image","url":" "}"""))
        // Leading whitespace is allowed, and the caption and mime are carried into ParsedMedia.
        assertEquals(ParsedMedia("u", "hi", "audio", "audio/ogg", ""), ChatApi.parseMediaJson(""" {"type":"audio","url":"u","caption":"hi","mime":"audio/ogg"}"""))
        val m = ChatMessage(1, 1, 2, "", "media", "c", "", "sent")
        val full = m.copy(mediaUrl = "u", mediaType = "image")
        // A message that already has a url and type comes back as the same instance.
        assertSame(full, ChatApi.normalizeMessage(full))
        // The type comes from the MIME alone, whatever the name says.
        val typed = ChatApi.normalizeMessage(m.copy(mediaUrl = "u", mediaMime = "Video/MP4", mediaName = "clip.jpg"))
        assertEquals("video" to "Video", typed.mediaType to typed.body)
        // A text whose body is media JSON becomes media, and its caption becomes the body.
        val promoted = ChatApi.normalizeMessage(m.copy(kind = "text", body = """{"type":"image","url":"u","caption":"Look"}"""))
        assertEquals(listOf("media", "image", "u", "Look"), promoted.run { listOf(kind, mediaType, mediaUrl, body) })
        val noUrl = m.copy(body = "Photo")
        // Without a media url, normalizeMessage returns the message untouched.
        assertSame(noUrl, ChatApi.normalizeMessage(noUrl))
        // An unknown MIME gives "file" even when the name ends in ".mp3".
        assertEquals("file", ChatApi.inferMediaType("application/octet-stream", "song.mp3"))
    }

    @Test
    fun previewsLabelMedia() {
        // Media previews use the emoji label for the type, and a body with no known label counts
        // as a photo. A text body holding media JSON shows the caption after its type's emoji, and
        // other text passes through.
        assertEquals(
            listOf("🎬 Video", "🎵 Audio", "📎 File", "📷 Photo", "🎵 Meeting notes", "hello"),
            listOf("Video" to "media", "🎵 x" to "media", "File" to "media", "Sunset" to "media",
                """{"type":"audio","url":"u","caption":"Meeting notes"}""" to "text", "hello" to "text")
                .map { ChatApi.formatPreview(it.first, it.second) }
        )
        // Arguments are type, name and caption. A caption is cut to 40 characters and a file name
        // to 48. A file's name wins over its caption. Video ignores both, an unknown type shows
        // its caption alone, and an empty image gives "📷 Photo".
        assertEquals(
            listOf("🎵 " + "a".repeat(40), "📎 File", "📎 " + "n".repeat(48), "🎬 Video", "Hi", "📷 Photo"),
            listOf(listOf("audio", "", "a".repeat(45)), listOf("file", "", ""), listOf("file", "n".repeat(60), "cap"),
                listOf("video", "x", "y"), listOf("sticker", "", "Hi"), listOf("image", "", ""))
                .map { ChatApi.mediaPreviewLabel(it[0], it[1], it[2]) }
        )
    }
}
