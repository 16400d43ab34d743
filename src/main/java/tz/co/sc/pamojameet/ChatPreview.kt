/*
 * Holds a short summary of one message.
 */
package tz.co.sc.pamojameet

data class ChatPreview(val id: Int, val body: String, val senderId: Int, val kind: String)
