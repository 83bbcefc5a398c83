/*
 * Turns a forum error message into Chinese text. A message that already contains Chinese is
 * returned trimmed. Any other message is matched against keywords in order, where the first match
 * wins, and null or unmatched input gets a generic "unavailable" message.
 */
package cn.syvinia.app.repository

internal object TatansForumErrorMapper {
    fun toChinese(message: String?): String {
        val trimmed = message?.trim().orEmpty()
        // One character from U+4E00..U+9FFF, the CJK Unified Ideographs block, is enough to keep
        // the whole message unchanged.
        val hasChinese = trimmed.any { character -> character in '\u4E00'..'\u9FFF' }
        return if (hasChinese) trimmed else when {
            // Order matters here: "http token expired" maps to the login-expired text, because
            // "token" is checked before "http".
            trimmed.lowercase().contains("token") -> "天坦社区登录已失效，请重新登录。"
            trimmed.lowercase().contains("timeout") || trimmed.lowercase().contains("abort") -> "请求超时，请稍后重试。"
            trimmed.lowercase().contains("network") || trimmed.lowercase().contains("http") -> "网络连接失败，请稍后重试。"
            else -> "天坦社区暂时不可用，请稍后重试。"
        }
    }
}
