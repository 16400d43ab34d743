/*
 * Holds a chat user's id, name and email, plus an optional phone that defaults to empty.
 */
package tz.co.sc.pamojameet

data class ChatUser(
  val id: Int,
  val name: String,
  val email: String,
  val phone: String = "",
)
