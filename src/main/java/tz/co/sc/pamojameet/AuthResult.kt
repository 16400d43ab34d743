package tz.co.sc.pamojameet

/** A signed-in session: its token, the user and whether the name screen must follow. */
data class AuthResult(
    val token: String,
    val user: ChatUser,
    val needsName: Boolean,
)
