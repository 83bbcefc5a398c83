/*
 * Turns a JSON response from the medical query API into a TcmSearchPage. search first calls
 * dataObject, which throws IllegalStateException when the root is not an object, when success is
 * false, or when data is not an object; chineseMessage supplies the text for the success=false
 * case. Each entry in data.items becomes a TcmItem, with every string read through clean, which
 * strips HTML tags and normalises whitespace. When page metadata is missing or unreadable, the
 * caller's arguments are used instead.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TcmItem
import cn.syvinia.app.model.TcmSearchPage
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * 中医查询接口共用的解析器。
 *
 * 统一读取 `data.items` 列表结构，并保证空值、HTML 清理和缺省名称口径一致。
 */
object TcmResponseParser {
    /**
     * Used when the response carries no disclaimer, or only a blank one.
     */
    private const val DEFAULT_DISCLAIMER = "仅供学习和从业查询参考，不能替代医生诊断、处方和治疗。"

    /** 解析统一搜索结果。 */
    fun search(element: JsonElement, type: String = "", query: String = "", page: Int = 1, size: Int = 20): TcmSearchPage {
        // Exceptions from dataObject reach the caller unchanged, so a failed response never yields
        // a page.
        val data = dataObject(element)
        // If items is missing or is not an array, the result is an empty list. Entries that are
        // not objects are skipped.
        val items = data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { value ->
            val item = value.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val name = item.clean("name")
            // Entries with a blank name are dropped, so they are left out of items and out of the
            // minimum that total is held to.
            if (name.isBlank()) return@mapNotNull null
            // An item without its own type takes the requested type.
            val itemType = item.clean("type").ifBlank { type }
            // Without an id, one is built from type and name. For example, type "herb" and name
            // "甘草" give "herb:甘草". If the type is also blank, the id is ":甘草".
            TcmItem(
                id = item.clean("id").ifBlank { "$itemType:$name" },
                type = itemType,
                name = name,
                code = item.clean("code"),
                pinyin = item.clean("pinyin"),
                aliases = item.clean("aliases"),
                meridian = item.clean("meridian"),
                bodyRegion = item.clean("body_region"),
                location = item.clean("location"),
                indications = item.clean("indications"),
                operationNote = item.clean("operation_note"),
                massageCaution = item.clean("massage_caution"),
                professionalNote = item.clean("professional_note"),
                category = item.clean("category"),
                natureFlavor = item.clean("nature_flavor"),
                meridianEntry = item.clean("meridian_entry"),
                professionalEffects = item.clean("professional_effects"),
                professionalIndications = item.clean("professional_indications"),
                cautionLevel = item.clean("caution_level"),
                toxicityNote = item.clean("toxicity_note"),
                professionalContraindications = item.clean("professional_contraindications"),
                professionalSource = item.clean("professional_source"),
                professionalComposition = item.clean("professional_composition"),
                professionalFunction = item.clean("professional_function"),
                patternIndication = item.clean("pattern_indication"),
                formulaAnalysis = item.clean("formula_analysis"),
                commonSymptoms = item.clean("common_symptoms"),
                commonPatterns = item.clean("common_patterns"),
                differentialPoints = item.clean("differential_points"),
                redFlags = item.clean("red_flags"),
                careBoundary = item.clean("care_boundary"),
                englishName = item.clean("english_name"),
                region = item.clean("region"),
                group = item.clean("group"),
                origin = item.clean("origin"),
                insertion = item.clean("insertion"),
                actions = item.clean("actions"),
                nerve = item.clean("nerve"),
                relatedMovements = item.clean("related_movements"),
                learningNote = item.clean("learning_note"),
                riskNote = item.clean("risk_note"),
                sourceNote = item.clean("source_note"),
                updatedAt = item.clean("updated_at")
            )
        }.orEmpty()
        // page and size are raised to at least 1, so "0" becomes 1. total cannot be below the
        // number of parsed items: a reported total of 3 with 5 parsed items becomes 5. A missing
        // has_next reads as false.
        return TcmSearchPage(
            type = data.clean("type").ifBlank { type },
            query = data.clean("q").ifBlank { query },
            page = data.intField("page", page).coerceAtLeast(1),
            size = data.intField("size", size).coerceAtLeast(1),
            total = data.intField("total", items.size).coerceAtLeast(items.size),
            hasNext = data.boolField("has_next"),
            disclaimer = data.clean("disclaimer").ifBlank { DEFAULT_DISCLAIMER },
            items = items
        )
    }

    /** 提取 `data`，并把接口 success=false 转为可读异常。 */
    private fun dataObject(element: JsonElement): JsonObject {
        // A root that is an array or a primitive cannot hold success or data.
        if (!element.isJsonObject) throw IllegalStateException("中医查询接口返回异常，请稍后重试。")
        val root = element.asJsonObject
        // A response without success is treated as successful. When success is present, anything
        // that boolField does not read as true counts as failure.
        if (root.has("success") && !root.boolField("success")) {
            throw IllegalStateException(chineseMessage(root.clean("message")))
        }
        // Even with success true, a missing or non-object data is an error.
        return root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException("中医查询接口返回异常，请稍后重试。")
    }

    /** 把接口或网关的英文错误转成可直接展示的中文。 */
    private fun chineseMessage(error: String): String = when {
        // A blank message gets a generic text, and an invalid-key error gets its own text. Error
        // text containing "html" or a doctype, such as a gateway page, is replaced with the
        // generic text. Any other message is shown as received.
        error.isBlank() -> "中医查询暂时不可用，请稍后重试。"
        error.contains("invalid api_key", ignoreCase = true) -> "接口密钥无效。"
        error.contains("html", ignoreCase = true) || error.contains("<!doctype", ignoreCase = true) ->
            "中医查询接口返回异常，请稍后重试。"
        else -> error
    }

    /** 读取并清理字符串字段，去掉混入的 HTML 标签并还原换行和实体。 */
    private fun JsonObject.clean(name: String): String {
        // Missing, null, object or array fields read as "", while numbers and booleans come back
        // as their string form. The line-break tags become \n before other tags are stripped;
        // otherwise they would vanish with the rest. Entities are decoded after stripping, so an
        // escaped "&lt;b&gt;" survives as visible text. The whitespace collapse leaves \n alone,
        // and three or more newlines shrink to one blank line.
        val primitive = get(name)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return ""
        return primitive.asString
            .replace("<br>", "\n", ignoreCase = true)
            .replace("<br/>", "\n", ignoreCase = true)
            .replace("<br />", "\n", ignoreCase = true)
            .replace(Regex("<[^>]+>"), "")
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace(Regex("[ \\t\\x0B\\f\\r]+"), " ")
            .replace(Regex("\\n{3,}"), "\n\n")
            .trim()
    }

    /**
     * The value goes through clean, so " 7 " parses as 7. "7.5", a missing field or an empty field
     * uses the fallback.
     */
    private fun JsonObject.intField(name: String, fallback: Int): Int =
        clean(name).toIntOrNull() ?: fallback

    /**
     * A missing field, null, an object or an array reads as false. runCatching turns a failed
     * primitive conversion into false.
     */
    private fun JsonObject.boolField(name: String): Boolean =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { value ->
            runCatching { value.asBoolean }.getOrElse { false }
        } ?: false
}
