/*
 * Maps failures from the quick-ask requests to short messages for the user. Timeout and JSON
 * parsing exception types map directly. Anything else is classified by keywords in its message,
 * and the first matching rule wins.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.ui.PointTerm

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import java.io.EOFException
import java.net.SocketTimeoutException
import java.util.Locale

object WenErrorMapper {
    fun fromThrowable(error: Throwable): String =
        when (error) {
            is SocketTimeoutException -> "问爱暂时无法回答，请稍后重试。"
            is JsonParseException,
            is MalformedJsonException,
            is EOFException -> "快速问爱接口返回异常，请稍后重试。"
            else -> fromMessage(error.message)
        }

    fun fromMessage(message: String?): String {
        // A null message becomes empty and matches no keyword, so it falls through to the generic
        // fallback.
        val text = message.orEmpty().trim()
        val normalized = text.lowercase(Locale.ROOT)
        // Rule order decides overlaps. For example, a message containing both "json" and "timeout"
        // is reported as a malformed response, not a timeout.
        return when {
            // A leading "<" marks a markup body returned in place of JSON.
            text.startsWith("<") ||
                normalized.contains("json") ||
                normalized.contains("malformed") ||
                normalized.contains("end of input") ->
                "快速问爱接口返回异常，请稍后重试。"
            normalized.contains("timeout") ||
                normalized.contains("timed out") ||
                text.contains("超时") ->
                "问爱暂时无法回答，请稍后重试。"
            normalized.contains("insufficient") ||
                normalized.contains("not enough") ||
                text.contains("余额不足") ||
                text.contains("通点不足") ->
                "${PointTerm.name}余额不足。"
            (normalized.contains("login") && normalized.contains("required")) ||
                text.contains("请先登录") ->
                "请先登录会员。"
            (normalized.contains("question") && normalized.contains("required")) ||
                text.contains("请输入问题") ->
                "请输入问题。"
            else ->
                "快速问爱暂时不可用，请稍后重试。"
        }
    }
}
