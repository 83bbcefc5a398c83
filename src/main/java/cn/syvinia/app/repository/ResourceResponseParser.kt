/*
 * Turns JSON responses from the resource API into model objects, and checks and packs the draft
 * fields sent back when a resource is saved. Each public parser first passes its input through
 * unwrapData. It then reads fields through helpers built on firstExisting, which accept several
 * alternative key names and take the first one that is present and non-null. Short text fields go
 * through decode, while the body text goes through decodePlain so that its lines survive.
 * extractEditableIntro and extractResourceSize read that body text. The object keeps no state, and
 * action reuses detail to parse an embedded item.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ResourceActionResult
import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.model.ResourceDraft
import cn.syvinia.app.model.ResourcePage
import cn.syvinia.app.model.ResourcePrivateInfo
import cn.syvinia.app.model.ResourceSummary

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import org.jsoup.Jsoup
import org.jsoup.parser.Parser

object ResourceResponseParser {
    fun page(element: JsonElement): ResourcePage {
        // A payload that is not an object, such as a bare array, becomes an empty object, so the
        // page gets default values and no items instead of throwing.
        val data = asObjectOrNull(unwrapData(element)) ?: JsonObject()
        // Missing or non-array list keys give an empty list, and mapNotNull drops entries that are
        // not objects.
        val items = arrayItems(firstExisting(data, "items", "list", "rows"))
            .mapNotNull { item ->
                val obj = asObjectOrNull(item) ?: return@mapNotNull null
                // A missing id or url becomes "", and a title that is blank after decoding gets
                // the placeholder name. isTop is true only when the flag reads as true, so a null
                // flag counts as false.
                ResourceSummary(
                    id = stringValue(obj, "id").orEmpty(),
                    title = decode(stringValue(obj, "title")).ifBlank { "未命名资源" },
                    excerpt = decode(stringValue(obj, "excerpt", "summary")),
                    subcategory = decode(stringValue(obj, "subcategory", "subcategory_name", "typeName")),
                    subcategoryId = stringValue(obj, "subcategory_id", "cll").orEmpty(),
                    url = stringValue(obj, "url").orEmpty(),
                    isTop = booleanValue(obj, "is_top", "top") == true,
                )
            }

        // A missing total falls back to the count of items kept after filtering: 3 valid entries
        // and no "total" give total 3.
        return ResourcePage(
            page = intValue(data, "page") ?: 1,
            size = intValue(data, "size") ?: 20,
            total = intValue(data, "total") ?: items.size,
            items = items,
        )
    }

    fun detail(element: JsonElement): ResourceDetail {
        // Unlike page, detail throws when the payload is not an object. action catches this and
        // leaves its item null.
        val data = asObjectOrNull(unwrapData(element))
            ?: error("接口返回数据为空")
        // A private_info that is present but not an object becomes null, and every private field
        // then becomes "".
        val privateInfo = firstExisting(data, "private_info", "privateInfo")?.let(::asObjectOrNull)

        return ResourceDetail(
            id = stringValue(data, "id").orEmpty(),
            title = decode(stringValue(data, "title")).ifBlank { "未命名资源" },
            contentText = decodePlain(stringValue(data, "content_text", "contentText", "content")),
            contentHtml = stringValue(data, "content_html", "contentHtml").orEmpty(),
            audioUrl = stringValue(data, "audio_url", "audioUrl").orEmpty(),
            downloadChannel = decode(stringValue(data, "download_channel", "channel")),
            price = intValue(data, "price") ?: 0,
            purchased = booleanValue(data, "purchased") == true,
            downloadVisible = booleanValue(data, "download_visible", "downloadVisible") == true,
            privateInfo = ResourcePrivateInfo(
                audioUrl = privateInfo?.let { stringValue(it, "audio_url", "audioUrl") }.orEmpty(),
                downloadChannel = decode(privateInfo?.let { stringValue(it, "download_channel", "channel") }),
                downloadUrl = privateInfo?.let { stringValue(it, "download_url", "downloadUrl") }.orEmpty(),
                extractCode = decode(privateInfo?.let { stringValue(it, "extract_code", "extractCode") }),
                unzipPassword = decode(privateInfo?.let { stringValue(it, "unzip_password", "unzipPassword") }),
            ),
            date = decode(stringValue(data, "date", "created_at", "time")),
            publisher = decode(stringValue(data, "publisher", "username", "member_name")),
            subcategory = decode(stringValue(data, "subcategory", "subcategory_name", "typeName")),
            statusText = decode(stringValue(data, "status_text", "statusText", "status")),
            isTop = booleanValue(data, "is_top", "top") == true,
            topUntil = decode(stringValue(data, "top_until", "topUntil")),
            url = stringValue(data, "url").orEmpty(),
        )
    }

    fun action(element: JsonElement): ResourceActionResult {
        val data = asObjectOrNull(unwrapData(element)) ?: JsonObject()
        // A nested item or resource object is tried first. The payload itself is tried only when
        // it carries title or content_text, so a response holding only a message gets item null.
        val itemObject = firstExisting(data, "item", "resource")
        // runCatching turns any failure inside detail into null, including a non-object item or a
        // success of false on the nested object.
        val item = itemObject?.let { runCatching { detail(it) }.getOrNull() }
            ?: data.takeIf { it.has("title") || it.has("content_text") }?.let { runCatching { detail(it) }.getOrNull() }

        // Counts that are missing or not numeric become null rather than 0. balance keeps a
        // numeric value as its text.
        return ResourceActionResult(
            message = decode(stringValue(data, "message", "msg")),
            balance = decode(stringValue(data, "balance", "points")),
            topUntil = decode(stringValue(data, "top_until", "topUntil")),
            cost = intValue(data, "cost"),
            hours = intValue(data, "hours"),
            topHours = intValue(data, "top_hours", "topHours"),
            days = intValue(data, "days"),
            item = item,
        )
    }

    fun myList(element: JsonElement): List<ResourceSummary> {
        // Accepts either a bare array payload or an object that wraps one under items, list or
        // rows. Any other shape gives an empty list.
        val data = unwrapData(element)
        val items = when {
            data.isJsonArray -> data.asJsonArray.toList()
            data.isJsonObject -> arrayItems(firstExisting(data.asJsonObject, "items", "list", "rows"))
            else -> emptyList()
        }

        return items.mapNotNull { item ->
            val obj = asObjectOrNull(item) ?: return@mapNotNull null
            // When a status field is present, the excerpt slot shows the status text instead of a
            // summary. subcategoryId is not read here, so it keeps the model's default.
            ResourceSummary(
                id = stringValue(obj, "id").orEmpty(),
                title = decode(stringValue(obj, "title")).ifBlank { "未命名资源" },
                excerpt = decode(stringValue(obj, "status_text", "status", "excerpt")),
                subcategory = decode(stringValue(obj, "subcategory", "subcategory_name")),
                url = stringValue(obj, "url").orEmpty(),
                isTop = booleanValue(obj, "is_top", "top") == true,
            )
        }
    }

    fun extractEditableIntro(detail: ResourceDetail): String {
        // Lines are trimmed before matching, so indented markers still match. Both full-width and
        // ASCII colons are accepted.
        val lines = detail.contentText.lines().map { it.trim() }
        val introIndex = lines.indexOfFirst { it == "资源介绍：" || it == "资源介绍:" }
        // Without the intro marker, the whole text is returned trimmed.
        if (introIndex < 0) return detail.contentText.trim()

        // For example, the lines "资源介绍：", "第一行", "", "演示音频：", "第二行", "资源大小：1GB" give "第一行\n第二行".
        // Collection stops at the size line, and the blank line and the audio marker are dropped.
        val intro = lines
            .drop(introIndex + 1)
            .takeWhile {
                !it.startsWith("资源大小：") &&
                    !it.startsWith("资源大小:") &&
                    !it.startsWith("下载渠道：") &&
                    !it.startsWith("下载渠道:")
            }
            .filter { it.isNotBlank() && it != "演示音频：" }
            .joinToString("\n")
            .trim()

        return intro
    }

    fun extractResourceSize(contentText: String): String {
        // Only the first match is used, and .+ stops at the end of its line, so "资源大小： 1.2
        // GB\n下载渠道：x" gives "1.2 GB". Text without the label gives "".
        return Regex("资源大小[：:]\\s*(.+)")
            .find(contentText)
            ?.groupValues
            ?.getOrNull(1)
            ?.trim()
            .orEmpty()
    }

    fun validateDraft(draft: ResourceDraft): String? {
        // Returns the message for the first rule that fails, or null when every check passes, so
        // the user sees one problem at a time in this order.
        if (draft.title.trim().isBlank()) return "请填写资源标题。"
        if (draft.title.trim().length > 80) return "资源标题不能超过80字。"
        if (draft.intro.trim().isBlank()) return "请填写资源介绍。"
        // This limit counts the untrimmed intro, including surrounding whitespace.
        if (draft.intro.length > 4000) return "资源介绍不能超过4000字。"
        if (draft.size.trim().isBlank()) return "请填写资源大小。"
        if (draft.channel.trim().isBlank()) return "请选择下载渠道。"
        if (draft.downloadUrl.trim().isBlank()) return "请填写下载地址。"
        if (draft.audioUrl.trim().isNotBlank() && !draft.audioUrl.trim().startsWith("http://") && !draft.audioUrl.trim().startsWith("https://")) {
            return "音频演示请填写 http 或 https 开头的直连地址。"
        }
        return null
    }

    fun appendAliasFields(draft: ResourceDraft): List<Pair<String, String>> {
        // Each value is sent under two key names, giving 16 pairs in a fixed order. Empty optional
        // fields are still included as "".
        return listOf(
            "title" to draft.title.trim(),
            "resourceTitle" to draft.title.trim(),
            "audio_url" to draft.audioUrl.trim(),
            "audioUrl" to draft.audioUrl.trim(),
            "intro" to draft.intro.trim(),
            "resourceIntro" to draft.intro.trim(),
            "size" to draft.size.trim(),
            "resourceSize" to draft.size.trim(),
            "download_channel" to draft.channel.trim(),
            "channel" to draft.channel.trim(),
            "download_url" to draft.downloadUrl.trim(),
            "downloadUrl" to draft.downloadUrl.trim(),
            "extract_code" to draft.extractCode.trim(),
            "extractCode" to draft.extractCode.trim(),
            "unzip_password" to draft.unzipPassword.trim(),
            "unzipPassword" to draft.unzipPassword.trim(),
        )
    }

    // Throws when the envelope reports success = false, otherwise returns its payload (or the element itself).
    private fun unwrapData(element: JsonElement): JsonElement {
        // Arrays and primitives pass through unchanged, with no success check.
        if (!element.isJsonObject) return element
        val obj = element.asJsonObject
        val successValue = firstExisting(obj, "success")
        // Only a success value that reads as false throws. A success that is absent, null or
        // unreadable as a boolean lets the response through.
        if (successValue != null && successValue.asBooleanSafely() == false) {
            val message = decode(stringValue(obj, "message", "msg", "error"))
            error(message.ifBlank { "操作失败，请稍后重试。" })
        }
        // When no data, result or item key holds a value, the envelope object itself is treated as
        // the payload.
        return firstExisting(obj, "data", "result", "item") ?: element
    }

    private fun decode(value: String?): String {
        // Strips tags, unescapes entities and collapses whitespace, so "a&amp;b<br>c" becomes "a&b
        // c". It is for single-line fields only.
        return Jsoup.parse(value.orEmpty()).text().trim()
    }

    private fun decodePlain(value: String?): String {
        // Only entities are unescaped and tags stay in the text. Replacing CRLF and CR with \n
        // leaves the stored text with a single kind of line break.
        return Parser.unescapeEntities(value.orEmpty(), false)
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .trim()
    }

    private fun arrayItems(element: JsonElement?): List<JsonElement> {
        return if (element != null && element.isJsonArray) element.asJsonArray.toList() else emptyList()
    }

    private fun asObjectOrNull(element: JsonElement?): JsonObject? {
        return element?.takeIf { it.isJsonObject }?.asJsonObject
    }

    /**
     * Key order sets priority, and the first present key wins even when its type is unusable. With
     * {"excerpt": {}, "summary": "x"}, stringValue(obj, "excerpt", "summary") returns null, not
     * "x".
     */
    private fun firstExisting(obj: JsonObject, vararg names: String): JsonElement? {
        for (name in names) {
            if (obj.has(name) && !obj.get(name).isJsonNull) return obj.get(name)
        }
        return null
    }

    private fun stringValue(obj: JsonObject, vararg names: String): String? {
        val value = firstExisting(obj, *names) ?: return null
        // Numbers and booleans come back as their text, so 42 becomes "42".
        return value.takeIf { it.isJsonPrimitive }?.asString
    }

    private fun intValue(obj: JsonObject, vararg names: String): Int? {
        val value = firstExisting(obj, *names) ?: return null
        // Numeric strings such as "12" are accepted. Anything that does not convert becomes null
        // through runCatching.
        return runCatching { value.takeIf { it.isJsonPrimitive }?.asInt }.getOrNull()
    }

    private fun booleanValue(obj: JsonObject, vararg names: String): Boolean? {
        val value = firstExisting(obj, *names) ?: return null
        return value.asBooleanSafely()
    }

    private fun JsonElement.asBooleanSafely(): Boolean? {
        return runCatching {
            when {
                isJsonPrimitive && asJsonPrimitive.isBoolean -> asBoolean
                // A number counts as true when its int value is non-zero, so 0.5 truncates to 0
                // and reads false. A string is true only for "1" or "true" in any case, so "yes"
                // reads false.
                isJsonPrimitive && asJsonPrimitive.isNumber -> asInt != 0
                isJsonPrimitive && asJsonPrimitive.isString -> asString == "1" || asString.equals("true", ignoreCase = true)
                else -> null
            }
        }.getOrNull()
    }
}
