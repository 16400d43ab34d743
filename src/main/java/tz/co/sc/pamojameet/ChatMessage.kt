/*
 * Holds one chat message, including its delivery status and optional media fields, which default
 * to empty.
 */
package tz.co.sc.pamojameet

data class ChatMessage(
    val id: Long,
    val conversationId: Int,
    val senderId: Int,
    val body: String,
    val kind: String,
    val clientMsgId: String,
    val createdAt: String,
    val status: String,
    val mediaUrl: String = "",
    val caption: String = "",
    val mediaType: String = "",
    val mediaMime: String = "",
    val mediaName: String = "",
)
