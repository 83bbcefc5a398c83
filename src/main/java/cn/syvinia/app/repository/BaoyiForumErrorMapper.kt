/*
 * Turns server messages, error codes and exceptions into short Chinese messages for the user.
 * toChinese tests its cases in order, so the first match wins, and passes unmatched text through
 * repairMojibake. fromThrowable maps network exceptions directly and otherwise hands the exception
 * message to toChinese.
 */
package cn.syvinia.app.repository

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.Locale

object BaoyiForumErrorMapper {
    fun toChinese(message: String?, code: Int? = null): String {
        val raw = message.orEmpty()
        val trimmed = raw.trim()
        val lower = trimmed.lowercase(Locale.ROOT)
        // Code -100 wins over any message, and a null or blank message gives the generic retry
        // text; for example "Token invalid" lowercases to contain both words and maps to the
        // re-login text.
        return when {
            code == -100 -> "请先登录后查看"
            trimmed.isBlank() -> "操作失败，请稍后重试。"
            // also matches the garbled form of the same server message
            trimmed.contains("当前时间不可回帖") ||
                (trimmed.contains("褰撳墠") && trimmed.contains("鍥炲笘")) -> "当前时间不可回帖，请在 7:00 到 23:00 回帖"
            trimmed.contains("请先登录") || trimmed.contains("未登录") ||
                lower.contains("login required") || lower.contains("auth required") -> "请先登录后查看"
            lower.contains("token") && lower.contains("invalid") -> "登录已失效，请重新登录"
            // Bare field names such as "body" or "postId" match only as the whole message,
            // ignoring case.
            lower == "body" || trimmed.contains("内容不能为空") -> "内容不能为空"
            lower == "title" || trimmed.contains("标题不能为空") -> "标题不能为空"
            lower == "postid" || trimmed.contains("帖子编号") -> "帖子编号无效"
            lower.contains("timeout") -> "请求超时，请稍后重试"
            lower.contains("network") -> "网络连接失败，请稍后重试"
            else -> repairMojibake(trimmed)
        }
    }

    /**
     * SocketTimeoutException and UnknownHostException are both IOExceptions, so the timeout case
     * must come first; a null message ends in the generic text.
     */
    fun fromThrowable(error: Throwable): String = when (error) {
        is SocketTimeoutException -> "请求超时，请稍后重试"
        is UnknownHostException, is IOException -> "网络连接失败，请稍后重试"
        else -> toChinese(error.message)
    }

    // Re-decodes text that shows typical garbled characters; falls back to the input on failure.
    private fun repairMojibake(value: String): String {
        // Only text holding one of these marker characters is re-decoded; anything else is
        // returned unchanged.
        if (!value.contains("褰") && !value.contains("涓") && !value.contains("鍥")) return value
        // Re-encodes the text as GBK bytes and reads them back as UTF-8; if this throws, the
        // original text is kept.
        val repaired = runCatching { String(value.toByteArray(Charset.forName("GBK")), Charsets.UTF_8) }
            .getOrDefault(value)
        return if (repaired.contains("当前时间不可回帖")) "当前时间不可回帖，请在 7:00 到 23:00 回帖" else repaired
    }
}
