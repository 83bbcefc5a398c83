/*
 * Validates and converts self-test API responses into model objects. Every public method first
 * passes the raw element through unwrap, which requires an object envelope, stops on success=false
 * and returns the non-null data member. Gson then maps that member onto the model, and require
 * checks reject incomplete content. Envelope problems surface as IllegalStateException from error,
 * content problems as IllegalArgumentException from require. The only shared state is one Gson
 * instance, and no method depends on another being called first.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FunTestAiAnswer
import cn.syvinia.app.model.FunTestAiConfirmation
import cn.syvinia.app.model.FunTestAiPrepared
import cn.syvinia.app.model.FunTestAiQuote
import cn.syvinia.app.model.FunTestBilling
import cn.syvinia.app.model.FunTestCatalog
import cn.syvinia.app.model.FunTestDetail
import cn.syvinia.app.model.FunTestQuestion
import cn.syvinia.app.model.FunTestQuestionSet
import cn.syvinia.app.model.FunTestScoreResponse

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object FunTestResponseParser {
    private val gson = Gson()

    fun catalog(element: JsonElement): FunTestCatalog {
        val value = gson.fromJson(unwrap(element), FunTestCatalog::class.java)
        require(value.version > 0) { "心理自测目录版本无效。" }
        // Each id must be "fun_" followed by exactly three digits, for example fun_007, with 10 to
        // 30 questions inclusive; an empty items list passes because all() on nothing is true.
        require(value.items.all { item ->
            item.id.matches(Regex("""fun_\d{3}""")) && item.questionCount in 10..30
        }) { "心理自测目录内容无效。" }
        return value
    }

    fun questions(element: JsonElement): FunTestQuestionSet {
        val value = gson.fromJson(unwrap(element), FunTestQuestionSet::class.java)
        require(value.testId.matches(Regex("""fun_\d{3}"""))) { "心理自测编号无效。" }
        require(value.questionCount in 10..30 && value.items.size == value.questionCount) {
            "心理自测题目数量无效。"
        }
        // Numbers must run 1..questionCount in list order: with 10 questions only [1, 2, ..., 10]
        // passes, so a gap, a duplicate or a swapped pair fails.
        require(value.items.map(FunTestQuestion::no) == (1..value.questionCount).toList()) {
            "心理自测题号不连续。"
        }
        require(value.items.all { it.options.isNotEmpty() && it.text.isNotBlank() }) { "心理自测题目内容无效。" }
        return value
    }

    fun score(element: JsonElement): FunTestScoreResponse {
        val value = gson.fromJson(unwrap(element), FunTestScoreResponse::class.java)
        require(value.recordId.isNotBlank()) { "心理自测结果缺少记录编号。" }
        require(value.result.testId.isNotBlank() && value.result.resultCode.isNotBlank()) {
            "心理自测结果不完整。"
        }
        require(value.result.dimensions.isNotEmpty()) { "心理自测维度结果不完整。" }
        return value
    }

    fun detail(element: JsonElement): FunTestDetail {
        val value = gson.fromJson(unwrap(element), FunTestDetail::class.java)
        require(value.recordId.isNotBlank()) { "心理自测记录编号无效。" }
        require(value.result.testId.isNotBlank()) { "心理自测结果不完整。" }
        return value
    }

    fun aiPrepared(element: JsonElement): FunTestAiPrepared {
        val value = gson.fromJson(unwrap(element), FunTestAiPrepared::class.java)
        require(value.promptKey in setOf("p1", "p2", "p3")) { "心理自测AI问题无效。" }
        require(value.q.isNotBlank() && value.context.isNotBlank()) { "心理自测AI上下文为空。" }
        return value
    }

    fun aiQuote(element: JsonElement): FunTestAiQuote {
        // asJsonObject throws when data is a primitive or an array rather than an object.
        val source = unwrap(element).asJsonObject
        // Billing is read from quote.billing, else from quote, else from the data object itself.
        val quoteSource = source.get("quote")?.takeUnless { it.isJsonNull }
        // A quote member that is a primitive or an array is treated like a missing one, so billing
        // is read from the whole data object.
        val billing = if (quoteSource?.isJsonObject == true) {
            val billingSource = quoteSource.asJsonObject.get("billing")?.takeUnless { it.isJsonNull }
            if (billingSource?.isJsonObject == true) {
                gson.fromJson(billingSource, FunTestBilling::class.java)
            } else {
                gson.fromJson(quoteSource, FunTestBilling::class.java)
            }
        } else {
            gson.fromJson(source, FunTestBilling::class.java)
        }
        require(billing.quoteId.isNotBlank()) { "心理自测报价无效，本次未扣除积分。" }
        // A missing or non-string context becomes "", and the same billing instance fills both of
        // the last two constructor arguments.
        return FunTestAiQuote(source.string("context"), billing, billing)
    }

    fun aiConfirmation(element: JsonElement): FunTestAiConfirmation {
        val value = gson.fromJson(unwrap(element), FunTestAiConfirmation::class.java)
        require(value.deepReport.isNotBlank()) { "心理自测深度解读未生成，本次未扣除积分。" }
        return value
    }

    fun aiAnswer(element: JsonElement): FunTestAiAnswer {
        val value = gson.fromJson(unwrap(element), FunTestAiAnswer::class.java)
        require(value.recordId.isNotBlank() && value.aiAnswer.isNotBlank()) { "心理自测AI回答保存失败。" }
        return value
    }

    private fun unwrap(element: JsonElement): JsonElement {
        val source = element.asObjectOrNull()
            ?: error("心理自测接口返回了无法识别的数据。")
        // Only an explicit false stops here; a missing success member lets the response through,
        // and a blank message falls back to the generic failure text.
        if (source.get("success")?.asBoolean == false) {
            error(source.string("message").ifBlank { "心理自测接口请求失败。" })
        }
        // A missing data member and an explicit JSON null are both rejected the same way.
        return source.get("data")?.takeUnless(JsonElement::isJsonNull)
            ?: error("心理自测接口缺少数据。")
    }

    private fun JsonElement.asObjectOrNull(): JsonObject? = takeIf { it.isJsonObject }?.asJsonObject

    /**
     * Yields "" when the member is missing, JSON null or not convertible to a string, such as an
     * object, because the thrown exception is caught.
     */
    private fun JsonObject.string(name: String): String =
        runCatching { get(name)?.asString }.getOrDefault("").orEmpty()
}
