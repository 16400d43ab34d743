/*
 * Tests attachments end to end. It covers picking through the attach sheet and the system picker's
 * result, voice notes, and the media viewer's download, retry, share, open-elsewhere and PDF
 * paging. The peer's token reads back what the server stored for the conversation. slot and upload
 * create server media outside the app, in that order: a slot's URL fails until its file is
 * uploaded. Reflection reaches FileProvider's static cache and the thread's recorder, so renaming
 * those fields breaks these tests.
 */
package tz.co.sc.pamojameet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class MediaJobsTest : AppTest() {
    private val app get() = PamojaApplication.instance

    // FileProvider keeps the first test's file roots in a static cache.
    @Before
    fun clearFileRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /** A thread with a new peer, whose token is returned too. */
    private fun openThread(): Triple<ThreadActivity, Int, String> {
        val me = signIn("Media User")
        val peer = Stub.account("Pendo Media")
        // The peer opens the conversation with the signed-in user, so the thread belongs to both.
        val cid = Stub.api("conversations", JSONObject().put("user_id", me.getJSONObject("user").getInt("id")), peer.getString("token")).getJSONObject("conversation").getInt("id")
        val i = Intent(app, ThreadActivity::class.java).putExtra("conversation_id", cid).putExtra("title", "Pendo Media")
        return Triple(Robolectric.buildActivity(ThreadActivity::class.java, i).setup().get(), cid, peer.getString("token"))
    }

    /**
     * Keeps only media messages in the server's order and returns their media objects (type, name,
     * MIME type, URL).
     */
    private fun serverMedia(token: String, cid: Int): List<JSONObject> {
        val a = Stub.api("messages", token = token, query = "&conversation_id=$cid").getJSONArray("messages")
        return (0 until a.length()).map { a.getJSONObject(it) }.filter { it.getString("kind") == "media" }.map { it.getJSONObject("media") }
    }

    /**
     * Reserves an upload slot and returns its media_key; nothing is stored at that key until
     * upload is called.
     */
    private fun slot(token: String, name: String, mime: String) =
        Stub.api("media-upload-url", JSONObject().put("mime", mime).put("filename", name), token).getJSONObject("upload").getString("media_key")

    /**
     * Posts the file as multipart form data with the slot's media_key, bypassing the app's own
     * upload code.
     */
    private fun upload(token: String, key: String, name: String, mime: String, content: String) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("media_key", key)
            .addFormDataPart("file", name, content.toRequestBody(mime.toMediaType())).build()
        // The response is closed at once; only the side effect on the server matters.
        OkHttpClient().newCall(Request.Builder().url("${Stub.url}?action=media-upload").header("Authorization", "Bearer $token").post(body).build()).execute().close()
    }

    /** Picks [file] from the attach sheet's [button] through the system picker's result. */
    private fun attach(t: Activity, button: Int, type: String, file: File) {
        t.findViewById<View>(R.id.attach).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        val uri = FileProvider.getUriForFile(t, "${t.packageName}.fileprovider", file)
        // Closing a provider's descriptor needs java.io opened to Robolectric, so the stream is served directly.
        shadowOf(t.contentResolver).registerInputStream(uri, file.inputStream())
        // The picker request must be ACTION_GET_CONTENT with the sheet button's MIME filter.
        val req = shadowOf(t).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, type), listOf(req.intent.action, req.intent.type))
        // Returning RESULT_OK with the content URI hands the picked file to the thread's result
        // handler.
        shadowOf(t).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun attachSheetUploadsPhotoAndDocumentAsMediaMessages() {
        val (t, cid, peer) = openThread()
        val dir = File(app.filesDir, "picked").apply { mkdirs() }
        // ImageIO writes a real 5×3 PNG, so the viewer later has an image it can decode.
        attach(t, R.id.attachPhotos, "image/*", File(dir, "beach.png").apply { ImageIO.write(BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", this) })
        waitFor("photo") { serverMedia(peer, cid).size == 1 }
        attach(t, R.id.attachDocs, "*/*", File(dir, "notes.txt").apply { writeText("Orodha ya leo") })
        // The document row shows the paperclip, the file name and the sent mark once its upload
        // and message succeed.
        waitFor("document shown") { screen(t).contains("📎 | notes.txt | ✓") }
        // The destructuring relies on server order, with the photo sent before the document.
        val (photo, doc) = serverMedia(peer, cid)
        assertEquals(listOf("image", "beach.png"), listOf(photo.getString("type"), photo.getString("name")))
        assertEquals(listOf("file", "notes.txt", "text/plain"), listOf(doc.getString("type"), doc.getString("name"), doc.getString("mime")))
        // The stored URL serves the exact bytes of the picked file.
        assertEquals("Orodha ya leo", Stub.http(doc.getString("url")))
        waitFor("photo shown") { t.findViewById<View>(R.id.photo)?.visibility == View.VISIBLE }
        t.findViewById<View>(R.id.photo).performClick()
        val v = Robolectric.buildActivity(MediaViewerActivity::class.java, shadowOf(t).nextStartedActivity).setup().get()
        waitFor("image shown") { v.findViewById<ImageView>(R.id.imageView).visibility == View.VISIBLE }
        // A width of 5 shows the image was decoded at full size.
        assertEquals(5, (v.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap.width)
        // A file that fails to upload shows the error and never enters the text resend queue.
        Stub.api("logout", null, SessionStore.token())
        attach(t, R.id.attachDocs, "*/*", File(dir, "mpango-kazi.docx").apply { writeText("Mpango") })
        waitFor("upload error") { ShadowToast.getTextOfLatestToast() == "Your session has ended. Sign in again." }
        // The failed upload leaves no pending row, so a reconnect will not resend it as text.
        assertTrue(app.db.pending().isEmpty())
        assertFalse(screen(t).contains("mpango-kazi.docx"))
    }

    @Test
    fun voiceNoteRecordsAndSendsAsAudio() {
        val (t, cid, peer) = openThread()
        // Granting the permission lets the mic tap start recording instead of asking first.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        t.findViewById<View>(R.id.voiceNote).performClick()
        assertTrue(screen(t).contains("Recording… tap the mic again to send"))
        // The shadowed recorder writes nothing; the test writes the audio it would have.
        val rec = (ThreadActivity::class.java.getDeclaredField("recorder\$delegate").apply { isAccessible = true }.get(t) as Lazy<*>).value!!
        (VoiceNoteRecorder::class.java.getDeclaredField("output").apply { isAccessible = true }.get(rec) as File).writeBytes(ByteArray(2000))
        // Moves the main-looper clock forward two seconds before the second tap stops and sends
        // the recording.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        t.findViewById<View>(R.id.voiceNote).performClick()
        waitFor("voice note sent") { serverMedia(peer, cid).isNotEmpty() }
        val m = serverMedia(peer, cid).single()
        assertEquals(listOf("audio", "audio/mp4"), listOf(m.getString("type"), m.getString("mime")))
        // The note is named from the time of day, as "Voice note HH:MM.m4a".
        assertTrue(m.getString("name").matches(Regex("Voice note \\d\\d:\\d\\d\\.m4a")))
        waitFor("voice note shown") { screen(t).contains("🎤 | ${m.getString("name")} | ✓") }
        assertFalse(screen(t).contains("Recording…"))
    }

    @Test
    fun mediaViewerShowsDownloadedFileRetriesAndHandsItOn() {
        val (t, cid, peer) = openThread()
        val key = slot(peer, "plan.txt", "text/plain")
        val url = "${Stub.origin}/media/$key/plan.txt"
        val media = JSONObject().put("type", "file").put("url", url).put("mime", "text/plain").put("name", "plan.txt")
        // The peer posts a media message whose URL points at the empty slot, so downloading it
        // gets a 404.
        Stub.api("messages", JSONObject().put("conversation_id", cid).put("kind", "media").put("body", "plan.txt").put("media", media), peer)
        t.onEvent("message.new", JSONObject().put("conversation_id", cid))
        waitFor("media row") { screen(t).contains("📎 | plan.txt") }
        // Tapping the attachment opens MediaViewerActivity with the message's URL, type and name.
        t.findViewById<View>(R.id.attachmentRoot).performClick()
        val v = Robolectric.buildActivity(MediaViewerActivity::class.java, shadowOf(t).nextStartedActivity).setup().get()
        // Not uploaded yet: the download fails and offers a retry.
        waitFor("error") { v.findViewById<View>(R.id.btnRetry).visibility == View.VISIBLE }
        assertTrue(screen(v).contains("Could not load media (404) | Retry"))
        upload(peer, key, "plan.txt", "text/plain", "Mkutano saa nne")
        v.findViewById<View>(R.id.btnRetry).performClick()
        waitFor("text shown") { screen(v).contains("Mkutano saa nne") }
        v.findViewById<View>(R.id.btnShare).performClick()
        // Share starts a chooser, and the ACTION_SEND intent is wrapped in its EXTRA_INTENT.
        val share = shadowOf(v).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The shared URI serves the downloaded file's text.
        assertEquals("Mkutano saa nne", v.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
        v.findViewById<View>(R.id.btnOpenExternal).performClick()
        val open = shadowOf(v).nextStartedActivity
        // Open elsewhere uses the same URI and MIME type in an ACTION_VIEW intent.
        assertEquals(listOf(Intent.ACTION_VIEW, "text/plain", uri), listOf(open.action, open.type, open.data))
        val pdfKey = slot(peer, "ajenda.pdf", "application/pdf")
        // A hand-built three-page PDF with a 595×842 media box, enough for the platform renderer
        // to page through.
        upload(peer, pdfKey, "ajenda.pdf", "application/pdf", "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
            "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 595 842] >> endobj\n" +
            (3..5).joinToString("") { "$it 0 obj << /Type /Page /Parent 2 0 R >> endobj\n" } + "trailer << /Root 1 0 R >>\n%%EOF\n")
        MediaViewerActivity.open(t, "${Stub.origin}/media/$pdfKey/ajenda.pdf", "application/pdf", "ajenda.pdf", "file")
        val pdf = Robolectric.buildActivity(MediaViewerActivity::class.java, shadowOf(t).nextStartedActivity).setup().get()
        waitFor("pdf shown") { screen(pdf).contains("1 / 3") }
        // 1190 is twice the 595-point page width, so the page is drawn at two pixels per point.
        assertEquals(1190, (pdf.findViewById<ImageView>(R.id.pdfPage).drawable as BitmapDrawable).bitmap.width)
        // Previous on the first page leaves the viewer at "1 / 3".
        pdf.click(R.id.btnPdfPrev)
        assertTrue(screen(pdf).contains("1 / 3"))
        pdf.click(R.id.btnPdfNext)
        assertTrue(screen(pdf).contains("2 / 3"))
    }
}
