/*
 * Turns the AI service's JSON reply into a TopHubAiResult. It throws IllegalStateException when
 * the root is not an object or success is not true, preferring the server's message text.
 * Otherwise it reads the data leniently: missing or wrongly typed fields become "", false, 0.0 or
 * null through the private helpers, text is stripped of HTML, and references without a title or an
 * http(s) URL are dropped.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TopHubAiBilling
import cn.syvinia.app.model.TopHubAiReference
import cn.syvinia.app.model.TopHubAiResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URI
import org.jsoup.Jsoup

object TopHubAiResponseParser {
    fun parse(element: JsonElement): TopHubAiResult {
        val root = element.takeIf(JsonElement::isJsonObject)?.asJsonObject
            ?: throw IllegalStateException("AI精读接口返回异常，请稍后重试。")
        if (root["success"].boolean() != true) {
            throw IllegalStateException(root.string("message").ifBlank { "AI精读服务暂时不可用，请稍后重试。" })
        }
        // A missing or non-object data member becomes an empty object, so every field takes its
        // default instead of failing.
        val data = root.get("data")?.takeIf(JsonElement::isJsonObject)?.asJsonObject ?: JsonObject()
        val title = data.string("title").clean()
        val answer = data.string("answer").clean()
        return TopHubAiResult(
            cached = data["cached"].boolean() ?: false,
            requiresConfirm = data["requires_confirm"].boolean() ?: false,
            title = title,
            answer = answer,
            references = data.array("references").mapNotNull { element ->
                if (!element.isJsonObject) return@mapNotNull null
                val item = element.asJsonObject
                // Snake_case keys are tried before camelCase ones; a blank first value falls
                // through to the next key.
                val referenceTitle = item.string("title").ifBlank { item.string("name") }.clean()
                val siteName = item.string("site_name").ifBlank { item.string("siteName") }.clean()
                val published = item.string("date_published")
                    .ifBlank { item.string("datePublished") }
                    .ifBlank { item.string("published_at") }
                    .clean()
                // A reference whose URL fails safeUrl gets "", which the takeIf below then drops.
                val url = item.string("url").safeUrl()
                TopHubAiReference(referenceTitle, siteName, published, url)
                    .takeIf { it.title.isNotBlank() && it.url.isNotBlank() }
            },
            billing = data.get("billing")?.takeIf(JsonElement::isJsonObject)?.asJsonObject?.let { billing ->
                TopHubAiBilling(
                    isVip = billing["is_vip"].boolean() ?: false,
                    charged = billing["charged"].boolean() ?: false,
                    coins = billing["coins"].double(),
                    estimatedCoins = billing["estimated_coins"].double(),
                    balanceBefore = billing["balance_before"].nullableDouble(),
                    balanceAfter = billing["balance_after"].nullableDouble()
                )
            } ?: TopHubAiBilling()
        )
    }

    /**
     * Gson's asBoolean on a non-boolean primitive parses its text, so only "true" in any case
     * counts as true and 1 reads as false.
     */
    private fun JsonElement?.boolean(): Boolean? = takeIf { it != null && it.isJsonPrimitive }?.asBoolean
    private fun JsonElement?.double(): Double = nullableDouble() ?: 0.0
    private fun JsonElement?.nullableDouble(): Double? = takeIf { it != null && it.isJsonPrimitive }?.asDouble

    /**
     * A missing or non-array member yields an empty list.
     */
    private fun JsonObject.array(name: String) =
        get(name)?.takeIf(JsonElement::isJsonArray)?.asJsonArray?.toList() ?: emptyList()

    private fun JsonObject.string(name: String): String {
        val element = get(name)
        // Number and boolean primitives come back as their string form; objects, arrays and JSON
        // null give "".
        return if (element != null && element.isJsonPrimitive) element.asString else ""
    }

    private fun String.clean(): String = Jsoup.parse(this).text().trim()

    /**
     * Unparsable text and any scheme other than http or https, including relative URLs, give "".
     */
    private fun String.safeUrl(): String {
        val uri = runCatching { URI(trim()) }.getOrNull() ?: return ""
        return if (uri.scheme == "http" || uri.scheme == "https") uri.toString() else ""
    }
}
