/*
 * Holds one member's account fields as plain strings, each empty when absent.
 */
package cn.syvinia.app.model

data class BaoyiMember(
    val username: String = "",
    val userId: String = "",
    val level: String = "",
    val point: String = "",
    val balance: String = "",
    val diamond: String = "",
    val mobile: String = ""
)
