/*
 * Unwraps a success/message/data response envelope and deserializes "data" with Gson into one of
 * the notice model types. Each public function only selects the target type. Every failure
 * surfaces as IllegalStateException carrying the server message when non-blank, otherwise
 * API_ERROR.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.NoticeBootstrap
import cn.syvinia.app.model.NoticeDetail
import cn.syvinia.app.model.NoticeMinePage
import cn.syvinia.app.model.NoticePage
import cn.syvinia.app.model.NoticeSettings
import cn.syvinia.app.model.NoticeSubmission
import cn.syvinia.app.model.NoticeWithdrawal

import com.google.gson.Gson
import com.google.gson.JsonElement

object NoticeResponseParser {
    const val API_ERROR = "通知专栏接口返回异常，请稍后重试。"
    private val gson = Gson()

    fun bootstrap(element: JsonElement) = parse<NoticeBootstrap>(element)
    fun list(element: JsonElement) = parse<NoticePage>(element)
    fun detail(element: JsonElement) = parse<NoticeDetail>(element)
    fun settings(element: JsonElement) = parse<NoticeSettings>(element)
    fun submission(element: JsonElement) = parse<NoticeSubmission>(element)
    fun mine(element: JsonElement) = parse<NoticeMinePage>(element)
    fun withdrawal(element: JsonElement) = parse<NoticeWithdrawal>(element)

    /**
     * The type parameter is reified so that T::class.java is available to Gson at the call site.
     */
    private inline fun <reified T> parse(element: JsonElement): T {
        if (!element.isJsonObject) throw IllegalStateException(API_ERROR)
        val root = element.asJsonObject
        // Only a success flag that reads as true passes; a missing flag, false, or an unreadable
        // value all count as failure.
        if (runCatching { root.get("success")?.asBoolean }.getOrNull() != true) {
            throw IllegalStateException(
                runCatching { root.get("message")?.asString?.trim() }.getOrNull()
                    ?.takeIf { it.isNotBlank() } ?: API_ERROR,
            )
        }
        val data = root.get("data")
        if (data == null || data.isJsonNull) throw IllegalStateException(API_ERROR)
        // Any Gson deserialization error is replaced by API_ERROR, and the original cause is
        // discarded.
        return runCatching { gson.fromJson(data, T::class.java) }
            .getOrElse { throw IllegalStateException(API_ERROR) }
    }
}
