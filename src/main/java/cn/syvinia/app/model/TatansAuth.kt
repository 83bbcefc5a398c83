/*
 * Carries an auth token, with the user id and name defaulting to empty.
 */
package cn.syvinia.app.model

data class TatansAuth(
    val token: String,
    val userId: String = "",
    val username: String = ""
)
