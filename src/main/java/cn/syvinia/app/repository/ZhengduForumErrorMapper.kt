/*
 * Turns error messages and exceptions into short Chinese user-facing texts. toChinese checks
 * Chinese login phrases in the raw text first, then known English phrases case-insensitively, and
 * otherwise returns the trimmed message unchanged. fromThrowable maps I/O exceptions directly and
 * passes all others through toChinese.
 */
package cn.syvinia.app.repository

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ZhengduForumErrorMapper {
    fun toChinese(message: String?): String {
        val raw = message.orEmpty().trim()
        val key = raw.lowercase()

        if (raw.isBlank()) return "操作失败，请稍后重试。"
        if (raw.contains("请先登录") || raw.contains("请登录后查看") || raw.contains("登录后查看")) {
            return "请先登录后查看"
        }

        // Branches are checked in order, so a message containing both "timeout" and "network" gets
        // the timeout text.
        return when {
            key.contains("login required") -> "请先登录后查看"
            key.contains("auth invalid") || key.contains("token invalid") -> "登录已失效，请重新登录"
            key.contains("keyword required") -> "搜索关键词不能为空。"
            key.contains("timeout") -> "请求超时，请稍后重试"
            key.contains("network") -> "网络连接失败，请稍后重试"
            else -> raw
        }
    }

    fun fromThrowable(error: Throwable): String = when (error) {
        // SocketTimeoutException is an IOException, so it has to be matched first
        is SocketTimeoutException -> "请求超时，请稍后重试"
        is UnknownHostException,
        is IOException,
        -> "网络连接失败，请稍后重试"
        else -> toChinese(error.message)
    }
}
