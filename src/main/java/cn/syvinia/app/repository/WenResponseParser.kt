/*
 * Turns a JSON response into a WenResult by reading each field under several alternative key
 * names, often falling back to the nested "billing" object. Cost and balance come first from known
 * keys, then from a recursive scan of the whole tree for cost-like keys or Chinese cost and
 * balance phrases matched by regex. Reference text is stripped of HTML and whitespace-collapsed.
 * The object holds only lookup tables and a shared Gson instance, so parse can be called with any
 * element in any order.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WenReference
import cn.syvinia.app.model.WenReferenceGroup
import cn.syvinia.app.model.WenResult
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale
import org.jsoup.Jsoup

object WenResponseParser {

    private val gson = Gson()
    /**
     * Lower-cased substrings that mark a key as cost-related; matching uses contains, so
     * "estimated_cost" and "points_used" both match.
     */
    private val COST_KEY_PARTS = listOf(
        "cost",
        "fee",
        "charge",
        "deduct",
        "consume",
        "spend",
        "pay",
        "point",
        "coin",
        "tongdian",
        "estimate"
    )
    /**
     * Substrings that veto a cost match even when a cost part is present, so "balance_after" or
     * "cost_ms" are not read as charges.
     */
    private val NON_COST_KEY_PARTS = listOf(
        "balance",
        "remain",
        "after",
        "before",
        "token",
        "count",
        "reference",
        "retrieval",
        "input",
        "output",
        "prompt",
        "completion",
        "model",
        "ms"
    )
    /**
     * Chinese cost words, checked in keys and in string values; a string without one is skipped
     * unless it sits under a cost-like key.
     */
    private val COST_WORDS = listOf("扣除", "扣费", "通点", "费用", "消费")
    /**
     * Group 1 is the first number within 20 non-digit characters after a cost verb; "本次扣除 3 通点"
     * yields "3".
     */
    private val COST_AMOUNT_REGEX = "(?:扣除|扣费|消费|费用|花费|需要|需|预计|实际)[^0-9]{0,20}(\\d+(\\.\\d+)?)\\s*(?:通点|点)?".toRegex()
    /**
     * Handles the amount written before the verb, as in "5通点已扣除" yielding "5"; up to eight
     * non-punctuation characters may sit between.
     */
    private val AMOUNT_BEFORE_COST_REGEX = "(\\d+(\\.\\d+)?)\\s*(?:通点|点)[^，。；,.]{0,8}(?:扣除|扣费|消费|费用|花费)".toRegex()
    /**
     * "当前余额：120 通点" yields "120".
     */
    private val CURRENT_BALANCE_REGEX = "(?:当前余额|余额|剩余)[^0-9]{0,20}(\\d+(\\.\\d+)?)\\s*(?:通点|点)?".toRegex()
    private val NUMBER_REGEX = "\\d+(\\.\\d+)?".toRegex()

    /**
     * A non-object element gives an empty WenResult instead of throwing, and every field may stay
     * null.
     */
    fun parse(element: JsonElement): WenResult {
        val obj = element.asObjectOrNull() ?: return WenResult()
        return WenResult(
            question = obj.firstString("question", "q"),
            answer = obj.firstString("answer", "content", "text"),
            requiresConfirm = obj.firstBoolean("requires_confirm", "need_confirm"),
            referenceCount = obj.firstInt("reference_count"),
            retrievalMs = obj.firstLong("retrieval_ms"),
            aiMs = obj.firstLong("ai_ms"),
            tokens = obj.get("tokens")?.toReadableValue(),
            billing = obj.get("billing")?.toReadableValue(),
            model = obj.firstString("model"),
            references = obj.get("references").parseReferences(),
            referenceGroups = obj.get("reference_groups").parseReferenceGroups(),
            memberLevel = obj.parseMemberLevel(),
            cost = obj.parseCost(),
            balance = obj.parseBalance()
        )
    }

    /**
     * Example: {"cost":0,"billing":{"note":"扣除 2 通点"}} gives directCost "0", so the scan runs. It
     * finds "0" under "cost" and "2" in the note, and returns "2".
     */
    private fun JsonObject.parseCost(): String? {
        val directCost = firstString(
            "cost",
            "fee",
            "charge",
            "coins",
            "points",
            "amount",
            "estimated_cost",
            "estimated_fee",
            "estimated_charge"
        ) ?: get("billing")
            ?.asObjectOrNull()
            ?.firstString("cost", "fee", "charge", "coins", "points", "amount", "estimated_cost", "estimated_fee", "estimated_charge")

        if (directCost != null && directCost != "0") return directCost

        val candidates = findCostCandidates()
        // Fallback order: first non-zero scanned amount, then the explicit "0", then a scanned
        // "0".
        return candidates.firstOrNull { it != "0" } ?: directCost ?: candidates.firstOrNull()
    }

    private fun JsonObject.parseBalance(): String? {
        val billingObject = get("billing")?.asObjectOrNull()
        val before = firstString("balance_before") ?: billingObject?.firstString("balance_before")
        val after = firstString("balance_after") ?: billingObject?.firstString("balance_after")
        // Before and after may come from different levels; 100 and 98 give "100 -> 98".
        if (before != null && after != null) return "$before -> $after"

        // The last resort scans every string in the object, so free text such as "剩余 40 点" still
        // yields "40".
        return firstString("balance", "remaining_balance", "balance_after")
            ?: billingObject?.firstString("balance", "remaining_balance", "balance_after")
            ?: findCurrentBalance(this)
    }

    /**
     * Items that Gson cannot map are dropped instead of failing the whole parse.
     */
    private fun JsonElement?.parseReferences(): List<WenReference> {
        if (this == null || !isJsonArray) return emptyList()
        return asJsonArray.mapNotNull {
            runCatching { gson.fromJson(it, WenReference::class.java) }
                .getOrNull()
                ?.cleaned()
        }
    }

    /**
     * Group titles and every item are cleaned the same way as top-level references.
     */
    private fun JsonElement?.parseReferenceGroups(): List<WenReferenceGroup> {
        if (this == null || !isJsonArray) return emptyList()
        return asJsonArray.mapNotNull {
            runCatching { gson.fromJson(it, WenReferenceGroup::class.java) }
                .getOrNull()
                ?.let { group ->
                    group.copy(
                        title = cleanText(group.title),
                        items = group.items.map { item -> item.cleaned() }
                    )
                }
        }
    }

    /**
     * Precedence: top-level level, then billing level, level or role, then an is_vip flag mapped
     * to a fixed label.
     */
    private fun JsonObject.parseMemberLevel(): String? {
        firstString("member_level", "memberLevel")?.let { return cleanText(it) }
        val billingObject = get("billing")?.asObjectOrNull() ?: return null
        billingObject.firstString("member_level", "level", "role")?.let { return cleanText(it) }
        return billingObject.firstBoolean("is_vip")?.let { if (it) "VIP用户" else "普通用户" }
    }

    /**
     * Null title, category or excerpt become empty strings after cleaning.
     */
    private fun WenReference.cleaned(): WenReference {
        return copy(
            title = cleanText(title.orEmpty()),
            category = cleanText(category.orEmpty()),
            excerpt = cleanText(excerpt.orEmpty())
        )
    }

    /**
     * Jsoup parses the value as HTML, so tags are dropped and entities decoded; "<b>A</b>\n\n B"
     * becomes "A B".
     */
    private fun cleanText(value: String): String {
        return Jsoup.parse(value)
            .text()
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * A token object with input 10 and output 20 becomes "输入 10，输出 20". Other objects join key and
     * value pairs recursively, and arrays join their elements.
     */
    private fun JsonElement.toReadableValue(): String? {
        return when {
            isJsonNull -> null
            isJsonPrimitive -> asString
            isJsonObject -> {
                val obj = asJsonObject
                val input = obj.firstString("input", "prompt", "prompt_tokens")
                val output = obj.firstString("output", "completion", "completion_tokens")
                when {
                    input != null && output != null -> "输入 $input，输出 $output"
                    input != null -> "输入 $input"
                    output != null -> "输出 $output"
                    else -> obj.entrySet().joinToString("，") { "${it.key} ${it.value.toReadableValue().orEmpty()}" }
                }
            }
            isJsonArray -> asJsonArray.joinToString("，") { it.toReadableValue().orEmpty() }
            else -> null
        }
    }

    // Collects numbers under cost-like keys, plus amounts found in strings that mention a cost.
    private fun JsonElement.findCostCandidates(parentLooksLikeCost: Boolean = false): List<String> {
        return when {
            isJsonObject -> asJsonObject.entrySet().flatMap { (key, value) ->
                val keyLooksLikeCost = key.looksLikeCostKey()
                val keyLooksLikeNonCost = key.looksLikeNonCostKey()
                // The cost flag is inherited from the parent but cut off by a non-cost key. In
                // {"fee":{"amount":3,"balance":50}} the scan collects 3 and never 50.
                val valueLooksLikeCost = (parentLooksLikeCost || keyLooksLikeCost) && !keyLooksLikeNonCost
                val directValues = when {
                    valueLooksLikeCost -> value.extractNumbers(requireCostWordsForStrings = false)
                    // Strings under unrelated keys are still searched, but only cost phrases or
                    // strings containing a cost word contribute.
                    value.isJsonPrimitive && value.asJsonPrimitive.isString -> value.extractNumbers(requireCostWordsForStrings = true)
                    else -> emptyList()
                }
                directValues + value.findCostCandidates(valueLooksLikeCost)
            }
            isJsonArray -> asJsonArray.flatMap { it.findCostCandidates(parentLooksLikeCost) }
            else -> if (parentLooksLikeCost) extractNumbers(requireCostWordsForStrings = false) else emptyList()
        }
    }

    /**
     * Numbers come back as-is. Strings prefer regex cost amounts, so "共3篇，扣除2通点" gives "2" rather
     * than both numbers. Booleans, arrays and objects give nothing.
     */
    private fun JsonElement.extractNumbers(requireCostWordsForStrings: Boolean): List<String> {
        if (isJsonPrimitive && asJsonPrimitive.isNumber) return listOf(asNumber.toString())
        if (isJsonPrimitive && asJsonPrimitive.isString) {
            val raw = asString
            val hasCostWord = COST_WORDS.any { raw.contains(it, ignoreCase = true) }
            val costAmounts = extractCostAmounts(raw)
            if (costAmounts.isNotEmpty()) return costAmounts
            // With the flag set, a plain string such as "3.5" under a cost key still counts.
            if (!requireCostWordsForStrings || hasCostWord) {
                return NUMBER_REGEX.findAll(raw).map { it.value }.toList()
            }
        }
        return emptyList()
    }

    /**
     * Amounts after the verb are preferred; the reversed form is tried only when none are found.
     */
    private fun extractCostAmounts(text: String): List<String> {
        val directMatches = COST_AMOUNT_REGEX.findAll(text)
            .mapNotNull { it.groupValues.getOrNull(1) }
            .toList()
        if (directMatches.isNotEmpty()) return directMatches

        return AMOUNT_BEFORE_COST_REGEX.findAll(text)
            .mapNotNull { it.groupValues.getOrNull(1) }
            .toList()
    }

    /**
     * Depth-first search that returns the first match in entry order. Numeric primitives are
     * ignored, so a numeric balance is found only through parseBalance's key lookups.
     */
    private fun findCurrentBalance(element: JsonElement): String? {
        when {
            element.isJsonObject -> {
                element.asJsonObject.entrySet().forEach { (_, value) ->
                    findCurrentBalance(value)?.let { return it }
                }
            }
            element.isJsonArray -> {
                element.asJsonArray.forEach { item ->
                    findCurrentBalance(item)?.let { return it }
                }
            }
            element.isJsonPrimitive && element.asJsonPrimitive.isString -> {
                val text = element.asString
                CURRENT_BALANCE_REGEX.find(text)?.groupValues?.getOrNull(1)?.let { return it }
            }
        }
        return null
    }

    private fun String.looksLikeCostKey(): Boolean {
        val lower = lowercase(Locale.ROOT)
        // The Chinese-word check runs on the original key, since lowercasing does not affect those
        // characters.
        return COST_KEY_PARTS.any { lower.contains(it) } || COST_WORDS.any { contains(it, ignoreCase = true) }
    }

    private fun String.looksLikeNonCostKey(): Boolean {
        val lower = lowercase(Locale.ROOT)
        return NON_COST_KEY_PARTS.any { lower.contains(it) }
    }

    private fun JsonElement.asObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

    /**
     * Non-primitive or blank values are skipped so the next name is tried. Numbers and booleans
     * come back in their string form.
     */
    private fun JsonObject.firstString(vararg names: String): String? {
        return names.firstNotNullOfOrNull { name ->
            get(name)
                ?.takeIf { it.isJsonPrimitive }
                ?.asString
                ?.takeIf { it.isNotBlank() }
        }
    }

    /**
     * runCatching turns a value that is not an int into null, so the next name is tried.
     */
    private fun JsonObject.firstInt(vararg names: String): Int? {
        return names.firstNotNullOfOrNull { name ->
            runCatching { get(name)?.asInt }.getOrNull()
        }
    }

    private fun JsonObject.firstLong(vararg names: String): Long? {
        return names.firstNotNullOfOrNull { name ->
            runCatching { get(name)?.asLong }.getOrNull()
        }
    }

    /**
     * This returns true for a JSON true, a nonzero number, "1" or "true". Any other primitive
     * gives false rather than null, which stops the search at that name.
     */
    private fun JsonObject.firstBoolean(vararg names: String): Boolean? {
        return names.firstNotNullOfOrNull { name ->
            runCatching {
                get(name)?.takeIf { it.isJsonPrimitive }?.let { element ->
                    when {
                        element.asJsonPrimitive.isBoolean -> element.asBoolean
                        element.asJsonPrimitive.isNumber -> element.asInt != 0
                        else -> element.asString == "1" || element.asString.equals("true", ignoreCase = true)
                    }
                }
            }.getOrNull()
        }
    }
}
