/*
 * Immutable value holding five strings for one media item: its URL, caption, type, MIME type and
 * name.
 */
package tz.co.sc.pamojameet

data class ParsedMedia(
    val url: String,
    val caption: String,
    val type: String,
    val mime: String,
    val name: String,
)
