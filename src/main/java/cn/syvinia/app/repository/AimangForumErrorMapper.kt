/*
 * Maps an exception or raw error text to a short Chinese message by keyword; fromThrowable passes
 * the exception message, empty if null, to toChinese.
 */
package cn.syvinia.app.repository

object AimangForumErrorMapper {
    fun fromThrowable(error: Throwable): String {
        return toChinese(error.message.orEmpty())
    }

    fun toChinese(message: String): String {
        val lowered = message.lowercase()
        // Order matters: text naming both login and password gets the login message; unmatched
        // text is cut to 80 characters.
        return when {
            message.isBlank() -> "操作失败，请稍后重试。"
            lowered.contains("login") || message.contains("未登录") || message.contains("请先登录") -> "请先登录后查看"
            lowered.contains("password") || message.contains("密码") -> "爱盲论坛登录失败，请检查账号密码。"
            lowered.contains("timeout") -> "请求超时，请稍后重试。"
            lowered.contains("network") || lowered.contains("failed to connect") -> "网络连接失败，请稍后重试。"
            message.contains("标题") -> "标题不能为空。"
            message.contains("内容") -> "内容不能为空。"
            else -> message.take(80).ifBlank { "操作失败，请稍后重试。" }
        }
    }
}
