/*
 * Turns a thrown error into user-facing Chinese text. Timeouts get a fixed notice and other I/O
 * failures give empty text. Any other error is matched on its message.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.ui.PointTerm
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object AssessmentErrorMapper {
    fun fromThrowable(error: Throwable): String {
        // SocketTimeoutException is a subclass of IOException, so its branch must come before the
        // IOException one or the timeout message would never be chosen.
        return when (error) {
            is SocketTimeoutException -> "请求超时，请稍后重试。"
            is UnknownHostException, is IOException -> ""
            else -> fromMessage(error.message)
        }
    }

    private fun fromMessage(message: String?): String {
        val text = message.orEmpty().trim()
        // Checks test the lowercased copy so matching ignores case, and they run in order with the
        // first hit winning.
        val lower = text.lowercase()
        if (text.isBlank()) return ""
        // Bodies that look like HTML pages get no message instead of raw markup.
        if (text.startsWith("<") || text.contains("<html", ignoreCase = true)) return ""
        if (lower.contains("invalid token") || lower.contains("token expired")) return ""
        if (lower.contains("login required")) return "请先登录会员。"
        if (lower.contains("insufficient balance")) return PointTerm.name + ""
        if (lower.contains("assessment result required")) return ""
        if (lower.contains("assessment context required")) return "心理测评问爱上下文为空，请稍后重试。"
        if (lower.contains("question required")) return ""
        if (lower.contains("assessment not found") || lower.contains("record not found")) return "本次测评不存在或已删除。"
        if (lower.contains("invalid api_key")) return "接口密钥无效。"
        // Messages containing CJK text are shown as they are, other ones are hidden.
        return if (text.any { it.code in 0x3400..0x9fff }) PointTerm.replace(text) else ""
    }
}
