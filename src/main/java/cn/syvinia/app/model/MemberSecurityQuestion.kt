/*
 * Describes one security question by id and text, with an integer sort value.
 */
package cn.syvinia.app.model

data class MemberSecurityQuestion(
    val id: String = "",
    val text: String = "",
    val sort: Int = 0,
)
