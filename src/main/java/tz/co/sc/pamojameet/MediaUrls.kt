package tz.co.sc.pamojameet

/** Turns a media URL from the API into an absolute URL; relative paths are put under the site. */
object MediaUrls {
  private const val SITE = "https://site.example"

  /**
   * Returns null for null or blank input.
   */
  fun resolve(raw: String?): String? {
    val url = raw?.trim().orEmpty()
    if (url.isEmpty()) return null
    if (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)) {
      // Absolute URLs containing PEM markers are rejected.
      if (url.contains("BEGIN CERTIFICATE") || url.contains("BEGIN PRIVATE KEY")) return null
      return url
    }
    // "x.png" and "/x.png" both become SITE + "/x.png".
    return "$SITE${if (url.startsWith("/")) url else "/$url"}"
  }

  fun needsAuth(url: String): Boolean =
    url.contains("api-chat.php") && url.contains("media-fetch")
}
