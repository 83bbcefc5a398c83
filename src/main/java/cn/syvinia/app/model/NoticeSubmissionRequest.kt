/*
 * Gives the input for a notice submission: link and contact fields default to empty, and actionId
 * has no default.
 */
package cn.syvinia.app.model

data class NoticeSubmissionRequest(
    val scope: String,
    val days: Int,
    val title: String,
    val body: String,
    val linkName: String = "",
    val linkUrl: String = "",
    val wechat: String = "",
    val phone: String = "",
    val actionId: String
)
