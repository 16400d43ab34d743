/*
 * Describes one conversation list entry. The avatar and peer fields default to blank or 0.
 */
package tz.co.sc.pamojameet

data class Conversation(
  val id: Int,
  val title: String,
  val lastBody: String,
  val lastAt: String,
  val unread: Int,
  val avatarUrl: String = "",
  val peerName: String = "",
  val peerUserId: Int = 0,
)
