/*
 * Turns an error message into Chinese text for the user. Text that already holds CJK ideographs
 * passes through trimmed; other text is matched by keyword.
 */
package cn.syvinia.app.repository

internal object DmqForumErrorMapper {
    fun toChinese(message: String?): String {
        val trimmed = message?.trim().orEmpty()
        val hasChinese = trimmed.any { character -> character in '\u4E00'..'\u9FFF' }
        val lower = trimmed.lowercase()
        return if (hasChinese) trimmed else when {
            // The checks run in order, so "token timeout" gets the login message.
            lower.contains("login required") || lower.contains("token") -> "点明圈登录已失效，请重新登录。"
            lower.contains("timeout") || lower.contains("abort") -> "请求超时，请稍后重试。"
            lower.contains("network") || lower.contains("http") -> "网络连接失败，请稍后重试。"
            else -> "点明圈暂时不可用，请稍后重试。"
        }
    }
}
