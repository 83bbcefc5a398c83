/*
 * Holds an auth token; uid and username default to empty strings.
 */
package cn.syvinia.app.model

data class ZhengduAuth(
    val auth: String,
    val uid: String = "",
    val username: String = ""
)
