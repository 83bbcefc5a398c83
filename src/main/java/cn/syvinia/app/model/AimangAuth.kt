/*
 * Bundles session, user and cookie values into one record; every field defaults to an empty
 * string.
 */
package cn.syvinia.app.model

data class AimangAuth(
    val sessionId: String = "",
    val auth: String = "",
    val uid: String = "",
    val username: String = "",
    val cookieHeader: String = "",
    val cookiepre: String = "",
    val saltkey: String = "",
    val formhash: String = "",
)
