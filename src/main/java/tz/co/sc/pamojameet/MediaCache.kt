/*
 * Returns a cached copy of a media URL and downloads it with the shared chat HTTP client only when
 * no non-empty file exists yet. The file name joins a hash of the resolved URL, a cleaned
 * suggested name, and an extension taken from the name or, failing that, the mime type.
 */
package tz.co.sc.pamojameet

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import okhttp3.Request

/** Downloads media into the app cache. */
object MediaCache {
  fun download(context: Context, url: String, suggestedName: String, mime: String): File {
    val resolvedUrl = MediaUrls.resolve(url) ?: throw Exception("Invalid media URL")
    val ext = extension(suggestedName, mime)
    // This keeps the first 16 hex characters (8 bytes) of the SHA-256 of the resolved URL, so the
    // same URL with the same name always maps to one file.
    val hash = MessageDigest.getInstance("SHA-256")
      .digest(resolvedUrl.toByteArray())
      .joinToString("") { "%02x".format(it) }
      .take(16)
    // Example: "my photo (1).jpg" becomes "my_photo__1_", and a blank name becomes "pamoja-media".
    val safeBase = suggestedName.ifBlank { "pamoja-media" }
      .substringBeforeLast('.')
      .replace(Regex("[^a-zA-Z0-9._-]"), "_")
      .take(48)

    val file = File(context.cacheDir, "media-$hash-$safeBase.$ext")
    if (file.exists() && file.length() > 0L) return file

    ChatApi.httpClient.newCall(Request.Builder().url(resolvedUrl).build()).execute().use { response ->
      if (!response.isSuccessful) throw Exception("Could not load media (${response.code})")
      val body = response.body?.byteStream() ?: throw Exception("Empty response")
      // Written to a side file and renamed when complete, so a broken download is never reused.
      val part = File(file.path + ".part")
      body.use { input ->
        FileOutputStream(part).use { output -> input.copyTo(output) }
      }
      part.renameTo(file)
    }
    return file
  }

  private fun extension(name: String, mime: String): String {
    // A name suffix of 2 to 5 characters wins, so "clip.webm" gives "webm". A name without a dot
    // gives an empty suffix and falls through to the mime checks.
    val fromName = name.substringAfterLast('.', "").takeIf { it.length in 2..5 }
    if (fromName != null) return fromName
    val m = mime.lowercase()
    return when {
      "jpeg" in m || "jpg" in m -> "jpg"
      "png" in m -> "png"
      "webp" in m -> "webp"
      "gif" in m -> "gif"
      "pdf" in m -> "pdf"
      "mpeg" in m -> "mp3"
      m.startsWith("audio/") && "mp4" in m -> "m4a"
      m.startsWith("video/") -> "mp4"
      "plain" in m -> "txt"
      else -> "bin"
    }
  }
}
