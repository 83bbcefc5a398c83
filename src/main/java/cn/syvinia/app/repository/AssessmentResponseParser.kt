/*
 * Turns the psychological-assessment service's JSON responses into the app's model objects. Every
 * public method first passes the response through unwrapData, which rejects a non-object body,
 * throws a localized error when the envelope reports failure, and otherwise returns the first
 * wrapped payload it finds. The private JsonObject helpers then read each field by trying
 * snake_case and camelCase aliases in order. They coerce loosely and yield null instead of
 * throwing when a value has the wrong shape. Text is passed through clean for single-line labels
 * or cleanPlain for multi-line prose, and the report quote and confirm paths also validate the
 * billing block before returning.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentActionResult
import cn.syvinia.app.model.AssessmentAnswer
import cn.syvinia.app.model.AssessmentBilling
import cn.syvinia.app.model.AssessmentDimensionScore
import cn.syvinia.app.model.AssessmentInstrument
import cn.syvinia.app.model.AssessmentOption
import cn.syvinia.app.model.AssessmentParentAnswerValue
import cn.syvinia.app.model.AssessmentParentDimensions
import cn.syvinia.app.model.AssessmentParentRecordedAnswer
import cn.syvinia.app.model.AssessmentParentResult
import cn.syvinia.app.model.AssessmentQuestion
import cn.syvinia.app.model.AssessmentQuestionSafety
import cn.syvinia.app.model.AssessmentQuestionSet
import cn.syvinia.app.model.AssessmentRecordDetail
import cn.syvinia.app.model.AssessmentRecordSummary
import cn.syvinia.app.model.AssessmentReportResult
import cn.syvinia.app.model.AssessmentResult
import cn.syvinia.app.model.AssessmentSafety
import cn.syvinia.app.model.AssessmentSafetySignal
import cn.syvinia.app.model.AssessmentScale
import cn.syvinia.app.model.AssessmentScalePolicy
import cn.syvinia.app.model.AssessmentScoreSemantics
import cn.syvinia.app.model.AssessmentShareResult
import cn.syvinia.app.model.AssessmentStatus
import cn.syvinia.app.model.AssessmentWenAnswer
import cn.syvinia.app.model.AssessmentWenPrepared
import cn.syvinia.app.ui.PointTerm

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import org.jsoup.Jsoup
import org.jsoup.parser.Parser

object AssessmentResponseParser {
    /**
     * These message constants are shared by reportData, reportQuote, reportConfirm and
     * validateBilling; INVALID_QUOTE_MESSAGE is also the text that errorToChinese returns for the
     * billing_quote_required code.
     */
    private const val INVALID_DATA_MESSAGE = "心理测评接口返回了无法识别的数据，本次操作未完成，也未扣除积分。"
    private const val INVALID_QUOTE_MESSAGE = "缺少有效报价，本次操作未完成，也未扣除积分。请重新获取报价。"
    private const val CONFIRM_UNKNOWN_MESSAGE = "服务器处理结果暂时无法确认，请先刷新测评详情和积分余额，请勿重复生成。"

    /**
     * A non-object payload becomes an empty object here instead of an error. Missing enabled and
     * allowed default to true, so a sparse payload leaves the feature open, while
     * memberWhitelisted is true only when the flag is present and truthy.
     */
    fun status(element: JsonElement): AssessmentStatus {
        val root = unwrapData(element).asObjectOrNull() ?: JsonObject()
        return AssessmentStatus(
            enabled = root.boolean("enabled") ?: true,
            allowed = root.boolean("allowed") ?: true,
            maintenanceMessage = clean(root.string("maintenance_message", "maintenanceMessage"))
                .ifBlank { "心理测评正在维护中。" },
            memberWhitelisted = root.boolean("member_whitelisted", "memberWhitelisted") == true
        )
    }

    /**
     * items accepts either a bare array or an object that wraps one, and rows that are not objects
     * are dropped. Missing fields get defaults: a placeholder name, 0 questions and the "single"
     * answer schema.
     */
    fun scales(element: JsonElement): List<AssessmentScale> = items(unwrapData(element)).mapNotNull { item ->
        val row = item.asObjectOrNull() ?: return@mapNotNull null
        // An empty scale id does not drop the row; the scale is still listed with scaleId "".
        val scaleId = row.string("scale_id", "scaleId", "id").orEmpty()
        AssessmentScale(
            scaleId = scaleId,
            name = clean(row.string("name", "title")).ifBlank { "未命名量表" },
            description = clean(row.string("description", "intro")),
            introduction = AssessmentScalePolicy.normalizeIntroduction(row.string("introduction").orEmpty()),
            totalQuestions = row.int("total_questions", "totalQuestions", "count") ?: 0,
            answerSchema = clean(row.string("answer_schema", "answerSchema")).ifBlank { "single" },
            columns = row.first("columns")?.stringItems().orEmpty()
        )
    }

    /**
     * Unlike status, this throws when the payload is not an object, because a question set cannot
     * be built from nothing.
     */
    fun questions(element: JsonElement): AssessmentQuestionSet {
        val root = unwrapData(element).asObjectOrNull()
            ?: throw IllegalStateException("心理测评接口返回异常，请稍后重试。")
        val scaleId = root.string("scale_id", "scaleId", "id").orEmpty()
        // offset is the row's position in the array and serves as the 1-based fallback for both
        // index and questionId. For example, the third row with no index and no id gets index 3
        // and questionId "3".
        val questions = items(root.first("items", "questions", "list", "rows")).mapIndexedNotNull { offset, item ->
            val row = item.asObjectOrNull() ?: return@mapIndexedNotNull null
            // strictInt is used so an index such as 2.5 is rejected and falls back to offset + 1
            // instead of being truncated to 2.
            val index = row.strictInt("index", "question_index", "questionIndex") ?: (offset + 1)
            // An option is kept only if it is an object with an integer value under value, id or
            // score; the filter below then drops options whose cleaned text is blank.
            val options = items(row.first("options", "answers")).mapNotNull { option ->
                val value = option.asObjectOrNull()
                    ?.let { it.strictInt("value", "id", "score") }
                    ?: return@mapNotNull null
                // The non-null assertion relies on the elvis above, which has already returned for
                // any option that is not an object.
                AssessmentOption(value, clean(option.asObjectOrNull()!!.string("text", "title", "name")))
            }.filter { it.text.isNotBlank() }

            AssessmentQuestion(
                index = index,
                questionId = row.string("question_id", "questionId", "id").orEmpty().ifBlank { (offset + 1).toString() },
                text = clean(row.string("text", "title", "question")),
                // Fall back to the scale's built-in options when the server sends none.
                options = options.ifEmpty {
                    // The fallback also applies when options were sent but every one was dropped
                    // for a missing integer value or blank text. It is looked up by scale id and
                    // question index.
                    AssessmentScalePolicy.options(scaleId, index).map { (value, text) ->
                        AssessmentOption(value, text)
                    }
                },
                safety = questionSafety(row.first("safety")?.asObjectOrNull())
            )
        }

        // When the name is missing, the scale name falls back to the policy's default for this
        // scale id, which may itself be empty if scaleId is.
        return AssessmentQuestionSet(
            scaleId = scaleId,
            scaleName = clean(root.string("name", "scale_name", "scaleName"))
                .ifBlank { AssessmentScalePolicy.defaultName(scaleId) },
            questions = questions,
            answerSchema = clean(root.string("answer_schema", "answerSchema")).ifBlank { "single" },
            columns = root.first("columns")?.stringItems().orEmpty()
        )
    }

    /**
     * The result may be nested under item or result. When neither key is present, the unwrapped
     * object itself is read as the result.
     */
    fun result(element: JsonElement): AssessmentResult {
        val root = unwrapData(element).asObjectOrNull()
            ?: throw IllegalStateException("心理测评接口返回异常，请稍后重试。")
        val payload = root.first("item", "result")?.asObjectOrNull() ?: root
        return resultFromObject(payload)
    }

    /**
     * root keeps the outer envelope because unwrapData strips it, and message is read there first.
     */
    fun save(element: JsonElement): AssessmentActionResult {
        val root = element.asObjectOrNull()
        val data = unwrapData(element).asObjectOrNull() ?: JsonObject()
        val item = data.first("item")?.asObjectOrNull() ?: data
        // A detail is built only when the item carries result-like keys, so a bare acknowledgement
        // such as {"data":{"record_id":"r1"}} gives detail = null instead of an empty record.
        val detail = if (item.first("result", "raw_score", "rawScore", "standard_score", "standardScore", "answers") != null) {
            detailFromItem(item)
        } else {
            null
        }
        // The record id is taken from data, then from item, then from the parsed detail. For
        // {"data":{"item":{"record_id":"r1","raw_score":5}}}, data has no id, so "r1" comes from
        // item and a detail is also built.
        return AssessmentActionResult(
            recordId = data.string("record_id", "recordId", "id")
                .orEmpty()
                .ifBlank { item.string("record_id", "recordId", "id").orEmpty() }
                .ifBlank { detail?.recordId.orEmpty() },
            message = clean(root?.string("message", "msg") ?: data.string("message", "msg")),
            detail = detail
        )
    }

    /**
     * Each row goes through the full detail parser, and the summary keeps only a few fields. Rows
     * whose record id resolves blank are dropped by the takeIf.
     */
    fun history(element: JsonElement): List<AssessmentRecordSummary> = items(unwrapData(element)).mapNotNull { item ->
        val row = item.asObjectOrNull() ?: return@mapNotNull null
        val detail = detailFromItem(row)
        AssessmentRecordSummary(
            recordId = detail.recordId,
            scaleId = detail.result.scaleId,
            scaleName = detail.scaleName,
            createdAt = detail.createdAt,
            riskLevel = detail.riskLevel
        ).takeIf { it.recordId.isNotBlank() }
    }

    /**
     * The record may be wrapped in item or record, or the unwrapped data may be the record itself.
     * Anything that is not an object throws the record-not-found message.
     */
    fun detail(element: JsonElement): AssessmentRecordDetail {
        val data = unwrapData(element)
        val dataObject = data.asObjectOrNull()
        val item = (dataObject?.first("item", "record")?.asObjectOrNull()
            ?: data.asObjectOrNull())
            ?: throw IllegalStateException("测评记录不存在。")
        return detailFromItem(item)
    }

    /**
     * rawString is used so the share text keeps its whitespace and markup exactly. A missing or
     * blank text counts as a failed generation and throws.
     */
    fun share(element: JsonElement): AssessmentShareResult {
        val row = unwrapData(element).asObjectOrNull() ?: JsonObject()
        val text = row.rawString("share_text", "shareText").orEmpty()
        if (text.isBlank()) {
            throw IllegalStateException("完整测评资料生成失败，请稍后重试。")
        }
        return AssessmentShareResult(text)
    }

    /**
     * Plain report fetch: unlike reportQuote and reportConfirm, no record id or billing checks are
     * applied.
     */
    fun report(element: JsonElement): AssessmentReportResult = reportData(element).second

    /**
     * A quote is accepted only with a record id and a complete billing block in the
     * awaiting-confirmation, uncharged state. Any gap raises INVALID_QUOTE_MESSAGE.
     */
    fun reportQuote(element: JsonElement): AssessmentReportResult {
        val (row, report) = reportData(element)
        val recordId = row.string("record_id", "recordId").orEmpty()
        if (recordId.isBlank()) throw IllegalStateException(INVALID_QUOTE_MESSAGE)
        validateBilling(report.billing, quote = true)
        return report
    }

    /**
     * A confirmation passes only with a record id, a non-blank report and version "v2", compared
     * without case, so "V2" passes. Any other shape is treated as an unverifiable outcome, not as
     * a plain failure.
     */
    fun reportConfirm(element: JsonElement): AssessmentReportResult {
        val (row, report) = reportData(element)
        val recordId = row.string("record_id", "recordId").orEmpty()
        if (recordId.isBlank() || report.deepReport.isBlank() || !report.deepReportVersion.equals("v2", ignoreCase = true)) {
            throw IllegalStateException(CONFIRM_UNKNOWN_MESSAGE)
        }
        validateBilling(report.billing, quote = false)
        return report
    }

    /**
     * The raw row is returned alongside the report so callers can check record_id themselves. The
     * report text is stripped of HTML and split into numbered lines.
     */
    private fun reportData(element: JsonElement): Pair<JsonObject, AssessmentReportResult> {
        val row = unwrapData(element).asObjectOrNull()
            ?: throw IllegalStateException(INVALID_DATA_MESSAGE)
        return row to AssessmentReportResult(
            deepReport = normalizeNumberedLines(cleanPlain(row.string("deep_report", "deepReport", "report", "content"))),
            deepReportVersion = row.string("deep_report_version", "deepReportVersion").orEmpty(),
            billing = billing(row.first("billing")?.asObjectOrNull()),
            recordId = row.string("record_id", "recordId").orEmpty()
        )
    }

    // A quote must still await confirmation and be uncharged; a confirmation must no longer require one.
    private fun validateBilling(billing: AssessmentBilling?, quote: Boolean) {
        // Blank strings are mapped to null so they count as missing: billing() turns absent
        // strings into "", and without takeIf they would pass. A null billing makes every entry
        // null.
        val required = listOf(
            billing?.isVip,
            billing?.chargeEnabled,
            billing?.confirmRequired,
            billing?.charged,
            billing?.canAfford,
            billing?.coins,
            billing?.estimatedCoins,
            billing?.balanceBefore,
            billing?.balanceAfter,
            billing?.projectedBalanceAfter,
            billing?.quoteId?.takeIf { it.isNotBlank() },
            billing?.quoteExpiresAt?.takeIf { it.isNotBlank() },
            billing?.failurePolicy?.takeIf { it.isNotBlank() }
        )
        // One missing field fails the whole check, with the message chosen by mode.
        if (required.any { it == null }) {
            throw IllegalStateException(if (quote) INVALID_QUOTE_MESSAGE else CONFIRM_UNKNOWN_MESSAGE)
        }
        if (quote) {
            // Both flags must be exact: confirmRequired true and charged false. A quote that
            // reports charged = true is rejected.
            if (billing?.confirmRequired != true || billing?.charged != false) {
                throw IllegalStateException(INVALID_QUOTE_MESSAGE)
            }
        } else if (billing?.confirmRequired != false) {
            // A confirmation passes once confirmRequired is false; charged is not checked in this
            // branch.
            throw IllegalStateException(CONFIRM_UNKNOWN_MESSAGE)
        }
    }

    /**
     * Top-level q/question and context win over those inside a nested prepared object. Each field
     * falls back on its own, so the two may come from different places.
     */
    fun wenPrepared(element: JsonElement): AssessmentWenPrepared {
        val root = unwrapData(element).asObjectOrNull() ?: JsonObject()
        // first returns null when prepared is absent, and asObjectOrNull accepts a nullable
        // receiver, so prepared is simply null.
        val prepared = root.first("prepared").asObjectOrNull()
        return AssessmentWenPrepared(
            question = cleanPlain(root.string("q", "question") ?: prepared?.string("q", "question")),
            context = cleanPlain(root.string("context") ?: prepared?.string("context"))
        )
    }

    /**
     * The billing block is parsed but not validated, unlike the report quote and confirm paths.
     */
    fun wenAnswer(element: JsonElement): AssessmentWenAnswer {
        val row = unwrapData(element).asObjectOrNull() ?: JsonObject()
        return AssessmentWenAnswer(
            answer = cleanPlain(row.string("answer", "content", "text")),
            billing = billing(row.first("billing")?.asObjectOrNull())
        )
    }

    /**
     * removed is true only when the flag is explicitly truthy; a missing flag reads as false.
     */
    fun action(element: JsonElement): AssessmentActionResult {
        val root = element.asObjectOrNull()
        val data = unwrapData(element).asObjectOrNull() ?: JsonObject()
        return AssessmentActionResult(
            recordId = data.string("record_id", "recordId", "id").orEmpty(),
            message = clean(root?.string("message", "msg") ?: data.string("message", "msg")),
            removed = data.boolean("removed") == true
        )
    }

    /**
     * The result may sit under a nested result object, while record metadata such as the id,
     * creation time, deep report and wen answer are read from the outer item.
     */
    private fun detailFromItem(item: JsonObject): AssessmentRecordDetail {
        val payload = item.first("result")?.asObjectOrNull() ?: item
        val itemDeepReport = normalizeNumberedLines(cleanPlain(item.string("deep_report", "deepReport")))
        val itemWenAnswer = cleanPlain(item.string("wen_advice", "wenAnswer", "wen_answer"))
        val payloadResult = resultFromObject(payload)
        // A non-blank item-level deep report or wen answer overrides the one parsed from the
        // payload; otherwise the payload's value is kept.
        return AssessmentRecordDetail(
            recordId = item.string("record_id", "recordId", "id").orEmpty(),
            createdAt = clean(item.string("created_at", "createdAt", "time", "date")),
            result = payloadResult.copy(
                deepReport = itemDeepReport.ifBlank { payloadResult.deepReport },
                wenAnswer = itemWenAnswer.ifBlank { payloadResult.wenAnswer }
            )
        )
    }

    /**
     * Missing scores default to 0.0 and missing text to "", so callers cannot tell an absent score
     * from a real zero.
     */
    private fun resultFromObject(payload: JsonObject): AssessmentResult {
        val scaleId = payload.string("scale_id", "scaleId", "id").orEmpty()
        return AssessmentResult(
            resultSchemaVersion = payload.first("result_schema_version", "resultSchemaVersion"),
            scaleId = scaleId,
            scaleName = clean(payload.string("scale_name", "scaleName", "name"))
                .ifBlank { AssessmentScalePolicy.defaultName(scaleId) },
            rawScore = payload.double("raw_score", "rawScore") ?: 0.0,
            standardScore = payload.double("standard_score", "standardScore") ?: 0.0,
            riskLevel = clean(payload.string("risk_level", "riskLevel", "result_level", "resultLevel", "level")),
            riskCode = payload.string("risk_code", "riskCode").orEmpty(),
            basicSummary = cleanPlain(payload.string("basic_summary", "basicSummary", "summary")),
            basicInterpretation = cleanPlain(payload.string("basic_interpretation", "basicInterpretation", "interpretation")),
            deepReport = normalizeNumberedLines(cleanPlain(payload.string("deep_report", "deepReport"))),
            wenAnswer = cleanPlain(payload.string("wen_advice", "wenAnswer", "wen_answer")),
            // Single-column answers; rows with father/mother values are parent answers.
            answers = items(payload.first("answers", "answer_items", "answerItems")).mapIndexedNotNull { offset, element ->
                val row = element.asObjectOrNull()
                // The answers array is read twice, and each row lands in exactly one list. For
                // example, {"index":1,"value":2} becomes an AssessmentAnswer here, while
                // {"index":1,"father":2} is skipped and picked up by parentAnswers.
                if (row == null || row.has("father") || row.has("mother")) return@mapIndexedNotNull null
                // value falls back to 0 when it is missing or not a whole number, and the
                // option-text fallback below then looks up text for 0.
                val value = row.strictInt("value", "answer", "selected") ?: 0
                val index = row.strictInt("index", "question_index", "questionIndex") ?: offset + 1
                // When the row carries no selected text, it comes from the scale policy using the
                // value and question index.
                AssessmentAnswer(
                    index = index,
                    questionId = row.string("question_id", "questionId", "id").orEmpty().ifBlank { (offset + 1).toString() },
                    questionText = clean(row.string("question_text", "questionText", "question", "text", "title")),
                    value = value,
                    score = row.int("score", "point") ?: 0,
                    selectedText = clean(row.string("text", "answer_text", "selectedText", "option_text"))
                        .ifBlank { AssessmentScalePolicy.optionText(scaleId, value, index) }
                )
            },
            parentDimensions = parentDimensions(payload.first("dimension_scores", "dimensionScores")?.asObjectOrNull()),
            parentAnswers = items(payload.first("answers", "answer_items", "answerItems")).mapIndexedNotNull { offset, element ->
                val row = element.asObjectOrNull()
                // This is the exact complement of the filter above: only rows with a father or
                // mother key are kept.
                if (row == null || (!row.has("father") && !row.has("mother"))) return@mapIndexedNotNull null
                val index = row.strictInt("index", "question_index", "questionIndex") ?: offset + 1
                // Either side may be null when its key is missing or its value cannot be read.
                AssessmentParentRecordedAnswer(
                    index = index,
                    questionId = row.string("question_id", "questionId", "id").orEmpty().ifBlank { (offset + 1).toString() },
                    questionText = clean(row.string("question_text", "questionText", "question", "text", "title")),
                    father = parentAnswerValue(row.get("father"), scaleId),
                    mother = parentAnswerValue(row.get("mother"), scaleId)
                )
            },
            safety = safety(payload.first("safety")?.asObjectOrNull()),
            instrument = instrument(payload.first("instrument")?.asObjectOrNull()),
            scoreSemantics = scoreSemantics(payload.first("score_semantics", "scoreSemantics")?.asObjectOrNull()),
            dimensionScores = dimensionScores(payload.first("dimension_scores", "dimensionScores")?.asObjectOrNull())
        )
    }

    /**
     * Returns null when the question has no safety object; missing trigger or urgent lists become
     * empty lists.
     */
    private fun questionSafety(raw: JsonObject?): AssessmentQuestionSafety? = raw?.let {
        AssessmentQuestionSafety(
            code = it.string("code").orEmpty(),
            triggerValues = it.first("trigger_values", "triggerValues").intItems(),
            urgentValues = it.first("urgent_values", "urgentValues").intItems(),
            free = it.boolean("free") == true,
            independentOfTotalScore = it.boolean("independent_of_total_score", "independentOfTotalScore") == true,
            message = cleanPlain(it.string("message"))
        )
    }

    /**
     * level defaults to "none". A signal's question id is read with the lenient int(), so 4.7
     * becomes 4 and a missing id becomes 0.
     */
    private fun safety(raw: JsonObject?): AssessmentSafety? = raw?.let {
        AssessmentSafety(
            triggered = it.boolean("triggered") == true,
            level = it.string("level").orEmpty().ifBlank { "none" },
            free = it.boolean("free") == true,
            independentOfTotalScore = it.boolean("independent_of_total_score", "independentOfTotalScore") == true,
            signals = items(it.first("signals")).mapNotNull { signal ->
                val row = signal.asObjectOrNull() ?: return@mapNotNull null
                AssessmentSafetySignal(
                    code = row.string("code").orEmpty(),
                    questionId = row.int("question_id", "questionId") ?: 0,
                    level = row.string("level").orEmpty(),
                    message = cleanPlain(row.string("message"))
                )
            }
        )
    }

    /**
     * clinicalCutoffsSupported stays nullable, so "not reported" stays distinct from false.
     */
    private fun instrument(raw: JsonObject?): AssessmentInstrument? = raw?.let {
        AssessmentInstrument(
            displayName = clean(it.string("display_name", "displayName")),
            instrumentStatus = it.string("instrument_status", "instrumentStatus").orEmpty(),
            clinicalCutoffsSupported = it.boolean("clinical_cutoffs_supported", "clinicalCutoffsSupported")
        )
    }

    /**
     * normReferenced also stays nullable, while the two score descriptions default to "".
     */
    private fun scoreSemantics(raw: JsonObject?): AssessmentScoreSemantics? = raw?.let {
        AssessmentScoreSemantics(
            rawScore = clean(it.string("raw_score", "rawScore")),
            standardScore = clean(it.string("standard_score", "standardScore")),
            normReferenced = it.boolean("norm_referenced", "normReferenced")
        )
    }

    // Only entries with score, count and average all present are kept.
    private fun dimensionScores(raw: JsonObject?): Map<String, AssessmentDimensionScore> {
        // linkedMapOf keeps the dimensions in the server's key order. The same dimension_scores
        // object is also read by parentDimensions, which looks only at its father and mother keys.
        val result = linkedMapOf<String, AssessmentDimensionScore>()
        raw?.entrySet()?.forEach { (key, value) ->
            val row = value.asObjectOrNull() ?: return@forEach
            val score = row.double("score") ?: return@forEach
            val count = row.int("count") ?: return@forEach
            val average = row.double("average") ?: return@forEach
            // The label may be empty; only the numeric fields decide whether an entry is kept.
            result[key] = AssessmentDimensionScore(
                label = clean(row.string("label", "name")),
                score = score,
                count = count,
                average = average
            )
        }
        return result
    }

    /**
     * Never returns null: a missing block gives a default-constructed AssessmentParentDimensions,
     * and a missing side gives null for that parent.
     */
    private fun parentDimensions(raw: JsonObject?): AssessmentParentDimensions =
        raw?.let {
        AssessmentParentDimensions(
            father = parentResult(it.get("father")),
            mother = parentResult(it.get("mother"))
        )
    } ?: AssessmentParentDimensions()

    /**
     * Numeric fields default to 0, so a missing maximum reads as careMax = 0.
     */
    private fun parentResult(raw: JsonElement?): AssessmentParentResult? {
        val row = raw.asObjectOrNull() ?: return null
        return AssessmentParentResult(
            completed = row.boolean("completed") == true,
            care = row.int("care") ?: 0,
            careMax = row.int("care_max", "careMax") ?: 0,
            overprotection = row.int("overprotection", "protection") ?: 0,
            overprotectionMax = row.int("overprotection_max", "overprotectionMax", "protectionMax") ?: 0,
            style = clean(row.string("style", "profile"))
        )
    }

    // Accepts either an object with value/text or a bare numeric value.
    private fun parentAnswerValue(raw: JsonElement?, scaleId: String): AssessmentParentAnswerValue? {
        // Object form: value comes from strictInt and may be null. In that case text stays empty
        // unless the row carries its own text.
        raw.asObjectOrNull()?.let { row ->
            val value = row.strictInt("value", "answer", "selected")
            return AssessmentParentAnswerValue(
                value = value,
                text = clean(row.string("text", "answer_text", "selectedText", "option_text"))
                    .ifBlank { value?.let { AssessmentScalePolicy.optionText(scaleId, it) }.orEmpty() }
            )
        }
        // Scalar form: a JSON null or an absent key yields no answer.
        if (raw == null || raw.isJsonNull) return null
        // Both 3 and "3" parse to 3. A number such as 3.0 has the string form "3.0", which toInt
        // rejects, so the result is null. Non-scalars also fail here and yield null.
        val value = runCatching { raw.asString.trim().toInt() }.getOrNull()
        return value?.let {
            AssessmentParentAnswerValue(
                value = it,
                text = AssessmentScalePolicy.optionText(scaleId, it)
            )
        }
    }

    /**
     * Booleans and numbers stay null when absent, which lets validateBilling detect gaps. Strings
     * default to "" and are mapped back to null there. coins accepts four aliases, and
     * balanceAfter also accepts plain "balance".
     */
    private fun billing(raw: JsonObject?): AssessmentBilling? = raw?.let {
        AssessmentBilling(
            isVip = it.boolean("is_vip", "isVip"),
            chargeEnabled = it.boolean("charge_enabled", "chargeEnabled"),
            confirmRequired = it.boolean("confirm_required", "confirmRequired"),
            charged = it.boolean("charged"),
            canAfford = it.boolean("can_afford", "canAfford"),
            coins = it.double("coins", "cost", "charged_coins", "chargedCoins"),
            estimatedCoins = it.double("estimated_coins", "estimatedCoins"),
            balanceBefore = it.double("balance_before", "balanceBefore"),
            balanceAfter = it.double("balance_after", "balanceAfter", "balance"),
            projectedBalanceAfter = it.double("projected_balance_after", "projectedBalanceAfter"),
            quoteId = it.string("quote_id", "quoteId").orEmpty(),
            quoteExpiresAt = it.string("quote_expires_at", "quoteExpiresAt").orEmpty(),
            failurePolicy = cleanPlain(it.string("failure_policy", "failurePolicy"))
        )
    }

    // Throws a localized error when the envelope reports failure; otherwise returns the payload.
    private fun unwrapData(element: JsonElement): JsonElement {
        // Any response that is not a JSON object is rejected outright.
        val obj = element.asObjectOrNull()
            ?: throw IllegalStateException("心理测评接口返回了无法识别的数据，本次操作未完成，也未扣除积分。")
        // Only an explicit false counts as failure, as read by boolean(), so false, 0 and "false"
        // all qualify. A missing success flag lets the payload through.
        if (obj.boolean("success") == false) {
            // The error code is taken from the envelope first, then from a nested data object.
            val errorCode = obj.string("error_code", "code") ?: obj.first("data").asObjectOrNull()?.string("error_code", "code")
            throw IllegalStateException(errorToChinese(errorCode, obj.string("message", "msg", "error")))
        }
        // The first present wrapper key wins. An items or list array is returned as is, which
        // items() then accepts; with no wrapper key, the whole envelope is the payload.
        return obj.first("data", "result", "items", "list", "item") ?: element
    }

    /**
     * Codes are trimmed and lowercased before matching, so " Insufficient_Balance" matches.
     * Unknown or missing codes fall through to the message text.
     */
    private fun errorToChinese(errorCode: String?, message: String?): String {
        when (errorCode.orEmpty().trim().lowercase()) {
            "assessment_version_unsupported" -> return "该历史结果版本不支持本次操作，本次未扣除积分。请重新完成当前版本测评。"
            "insufficient_balance" -> return "${PointTerm.name}余额不足，本次操作未完成，也未扣除积分。"
            "billing_quote_expired" -> return "本次报价已过期，本次操作未完成，也未扣除积分。请重新获取报价。"
            "billing_quote_required" -> return INVALID_QUOTE_MESSAGE
            "billing_quote_processing" -> return "本次报价仍在处理中，请稍后重试。系统尚未确认扣除积分。"
            "pbi_facts_incomplete" -> return "该历史记录缺少可核验的父母分列维度，不能进行本次AI解读。"
            "assessment_record_required" -> return "请先保存本次测评；保存本身不扣积分。"
            "report_generation_failed" -> return "深度解读生成失败，本次未扣除积分。"
        }
        // These checks are case-insensitive substring matches tried in order; unmatched text is
        // passed to ChineseErrorMapper.
        val raw = message.orEmpty().trim()
        return when {
            raw.contains("login required", ignoreCase = true) -> "请先登录会员。"
            raw.contains("insufficient balance", ignoreCase = true) -> "${PointTerm.name}余额不足。"
            raw.contains("assessment result required", ignoreCase = true) -> "测评结果不完整，请重新测试。"
            raw.contains("question required", ignoreCase = true) -> "请输入问题。"
            raw.contains("assessment context required", ignoreCase = true) -> "心理测评问爱上下文为空，请稍后重试。"
            raw.contains("record not found", ignoreCase = true) -> "测评记录不存在。"
            raw.contains("invalid api_key", ignoreCase = true) -> "接口密钥无效。"
            else -> ChineseErrorMapper.toChinese(raw)
        }
    }

    // Puts each numbered item ("1、", "2.", "3．") on its own line; a decimal such as "3.5" or a
    // number ending the text stays.
    private fun normalizeNumberedLines(value: String): String =
        value.replace(Regex("\\s+(\\d+(?:、|[.．](?!\\d|$)))"), "\n$1").trim()

    /**
     * An object is searched for a nested list under items, questions, list or rows and recursed
     * into. For example, {"rows":[a,b]} gives [a,b]. Scalars and objects without such a key give
     * an empty list.
     */
    private fun items(element: JsonElement?): List<JsonElement> = when {
        element == null || element.isJsonNull -> emptyList()
        element.isJsonArray -> element.asJsonArray.toList()
        element.isJsonObject -> element.asJsonObject.let { obj -> obj.first("items", "questions", "list", "rows")?.let { items(it) } ?: emptyList() }
        else -> emptyList()
    }

    /**
     * Non-scalar entries, entries that cannot be read as strings and entries that are blank after
     * trimming are skipped; kept entries are trimmed.
     */
    private fun JsonElement.stringItems(): List<String> =
        if (isJsonArray) asJsonArray.mapNotNull { it.takeIf(JsonElement::isJsonPrimitive)?.runCatching { asString.trim() }?.getOrNull()?.ifBlank { null } } else emptyList()

    /**
     * Entries that Gson cannot read as an int, such as non-numeric strings, are dropped instead of
     * failing the list.
     */
    private fun JsonElement?.intItems(): List<Int> =
        if (this == null || isJsonNull || !isJsonArray) emptyList()
        else asJsonArray.mapNotNull { it.takeIf(JsonElement::isJsonPrimitive)?.runCatching { asInt }?.getOrNull() }

    /**
     * This is null-tolerant, so it can be chained directly after lookups that may return null.
     */
    private fun JsonElement?.asObjectOrNull(): JsonObject? =
        takeIf { this?.isJsonObject == true }?.asJsonObject

    // First present, non-null value among the given keys.
    private fun JsonObject.first(vararg keys: String): JsonElement? =
        keys.firstNotNullOfOrNull { key -> get(key)?.takeIf { !it.isJsonNull } }

    /**
     * Blank values become null. Because first has already chosen the key, a blank value under an
     * earlier alias does not fall through to later aliases. Numbers come back in their string
     * form.
     */
    private fun JsonObject.string(vararg keys: String): String? =
        first(*keys)
            ?.takeIf(JsonElement::isJsonPrimitive)
            ?.runCatching { asString }
            ?.getOrNull()
            ?.takeIf { it.isNotBlank() }

    /**
     * Unlike string(), blank and whitespace-only values are returned unchanged.
     */
    private fun JsonObject.rawString(vararg keys: String): String? =
        first(*keys)?.takeIf(JsonElement::isJsonPrimitive)?.runCatching { asString }?.getOrNull()

    /**
     * Gson truncates numeric values here, so 2.7 becomes 2, while a string "2.7" fails to parse
     * and gives null.
     */
    private fun JsonObject.int(vararg keys: String): Int? =
        first(*keys)?.takeIf(JsonElement::isJsonPrimitive)?.runCatching { asInt }?.getOrNull()

    // Unlike int(), rejects fractional values instead of truncating them.
    private fun JsonObject.strictInt(vararg keys: String): Int? =
        first(*keys)
            ?.takeIf(JsonElement::isJsonPrimitive)
            ?.runCatching { asString.trim().toInt() }
            ?.getOrNull()

    /**
     * Numeric strings such as "1.5" are also accepted; anything unparseable gives null.
     */
    private fun JsonObject.double(vararg keys: String): Double? =
        first(*keys)?.takeIf(JsonElement::isJsonPrimitive)?.runCatching { asDouble }?.getOrNull()

    private fun JsonObject.boolean(vararg keys: String): Boolean? =
        first(*keys)
            ?.takeIf(JsonElement::isJsonPrimitive)
            ?.runCatching {
                // JSON booleans are used as they are. Numbers are true when their int value is
                // non-zero, so 2 is true and 0.5 truncates to 0 and is false. Strings are true
                // only for "1" or "true" in any case.
                when {
                    asJsonPrimitive.isBoolean -> asBoolean
                    asJsonPrimitive.isNumber -> asInt != 0
                    else -> asString == "1" || asString.equals("true", ignoreCase = true)
                }
            }
            ?.getOrNull()

    /**
     * Jsoup decodes entities and drops tags, but its text() also flattens line breaks, so this is
     * only for single-line labels. Runs of whitespace are then collapsed to one space.
     */
    private fun clean(value: String?): String {
        val rendered = Jsoup.parse(value.orEmpty()).text()
        return rendered.replace(Regex("\\s+"), " ").trim()
    }

    // Strips HTML while keeping line breaks from <br> and closing block tags.
    private fun cleanPlain(value: String?): String {
        // Entities are decoded before tags are stripped, so encoded markup such as &lt;b&gt; is
        // removed as a tag too.
        val renderedEntities = Parser.unescapeEntities(value.orEmpty(), false)
        // Only the three literal br spellings are turned into breaks. Closing p, div and li tags
        // may have spaces before the >.
        val breaksAndBlocks = renderedEntities
            .replace("<br>", "\n", ignoreCase = true)
            .replace("<br/>", "\n", ignoreCase = true)
            .replace("<br />", "\n", ignoreCase = true)
            .replace(Regex("(?i)</p\\s*>"), "\n")
            .replace(Regex("(?i)</div\\s*>"), "\n")
            .replace(Regex("(?i)</li\\s*>"), "\n")
        // All remaining tags are stripped. Each line is trimmed with runs of spaces and tabs
        // collapsed, and three or more newlines shrink to one blank line. For example,
        // "<p>a</p><p>b</p>" becomes "a\nb".
        return breaksAndBlocks
            .replace(Regex("<[^>]+>"), "")
            .lineSequence()
            .joinToString("\n") { line -> line.trim().replace(Regex("[ \\t]+"), " ") }
            .replace(Regex("\\n{3,}"), "\n\n")
            .trim()
    }
}
