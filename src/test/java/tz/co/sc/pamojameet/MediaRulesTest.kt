/*
 * Checks the two media helpers. MediaUrls.resolve trims input and keeps absolute URLs, places
 * relative paths under the site, and returns null for blank and rejected input.
 * MediaCache.download names each cached file by a hash of the URL plus a cleaned file name. It
 * reuses a non-empty cached file and raises readable errors for bad URLs and failed downloads.
 */
package tz.co.sc.pamojameet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MediaRulesTest : AppTest() {
    @Test
    fun resolveKeepsAbsoluteUrlsAndPutsPathsUnderSite() {
        assertEquals(
            listOf(null, null, "HTTPS://cdn.example/a.png", null, "https://site.example/m/x.png", "https://site.example/m/x.png"),
            listOf(null, "  ", " HTTPS://cdn.example/a.png ", "https://x/-----BEGIN CERTIFICATE-----", "m/x.png", "/m/x.png").map(MediaUrls::resolve)
        )
    }

    @Test
    fun cacheNamesFilesByUrlAndReusesThem() {
        val ctx = PamojaApplication.instance
        val url = "${Stub.origin}/outbox?to=nobody"
        fun get(u: String = url, name: String = "my photo (1).jpeg", mime: String = "") = MediaCache.download(ctx, u, name, mime)
        val f = get()
        // Spaces and brackets become underscores, so "my photo (1).jpeg" turns into "media-<16
        // hex>-my_photo__1_.jpeg".
        assertTrue(f.name, f.name.matches(Regex("media-[0-9a-f]{16}-my_photo__1_\\.jpeg")))
        assertEquals("[]", f.readText())
        f.writeText("cached")
        assertEquals("cached", get().readText())
        f.writeText("")
        // An empty cached file doesn't count as cached, so the stub's "[]" is downloaded again.
        assertEquals("[]", get().readText())
        val audio = get("$url&x=1", "", "audio/mp4").name
        // With no name, the file is called pamoja-media and the extension comes from the MIME
        // type: audio/mp4 gives .m4a.
        assertTrue(audio, audio.matches(Regex("media-[0-9a-f]{16}-pamoja-media\\.m4a")))
        // The first 22 characters are "media-" plus the 16-hex hash, and a different URL gives a
        // different hash.
        assertNotEquals(f.name.take(22), audio.take(22))
        // The unknown extension ".longext" is replaced by the one for video/quicktime, .mp4.
        assertTrue(get(name = "clip.longext", mime = "video/quicktime").name.endsWith("-clip.mp4"))
        assertEquals("Could not load media (404)", runCatching { get("${Stub.origin}/none") }.exceptionOrNull()?.message)
        assertEquals("Invalid media URL", runCatching { get(" ") }.exceptionOrNull()?.message)
    }
}
