package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.AssessmentActionResult
import cn.syvinia.app.model.AssessmentParentAnswers
import cn.syvinia.app.model.AssessmentQuestionSet
import cn.syvinia.app.model.AssessmentRecordDetail
import cn.syvinia.app.model.AssessmentRecordSummary
import cn.syvinia.app.model.AssessmentReportResult
import cn.syvinia.app.model.AssessmentResult
import cn.syvinia.app.model.AssessmentScale
import cn.syvinia.app.model.AssessmentScalePolicy
import cn.syvinia.app.model.AssessmentShareResult
import cn.syvinia.app.model.AssessmentStatus
import cn.syvinia.app.model.TopHubAiResult
import cn.syvinia.app.model.TopHubItem

/**
 * topHubAi goes through chargeApi and every assessment call goes through api. Both are the same
 * service unless a separate one is passed in.
 */
class SyviniaRepository(private val api: SyviniaApiService, private val chargeApi: SyviniaApiService = api) {
    suspend fun topHubAi(
        item: TopHubItem,
        question: String,
        context: String,
        dryRun: Boolean,
        confirmCharge: Boolean
    ): AppResult<TopHubAiResult> = call {
        // Without a token this fails before any request is sent.
        val token = getToken() ?: throw IllegalStateException("请先登录会员后使用AI精读。")
        // Context is cut to its first 2400 characters, and both flags are sent as 1 or 0.
        TopHubAiResponseParser.parse(
            chargeApi.topHubAi(
                token = token,
                title = item.title.trim(),
                url = item.url.trim(),
                source = item.source.trim(),
                description = item.description.trim(),
                contentId = item.id.trim(),
                question = TopHubAiPolicy.question(question),
                context = context.take(2400),
                dryRun = if (dryRun) 1 else 0,
                confirmCharge = if (confirmCharge) 1 else 0
            )
        )
    }

    suspend fun assessmentScales(): AppResult<List<AssessmentScale>> = assessmentCall {
        AssessmentResponseParser.scales(api.assessmentScales())
    }

    suspend fun assessmentStatus(): AppResult<AssessmentStatus> = assessmentCall {
        // A missing token is sent as an empty string rather than failing, unlike save and history,
        // which use requireToken.
        AssessmentResponseParser.status(api.assessmentStatus(getToken().orEmpty()))
    }

    suspend fun assessmentQuestions(scaleId: String): AppResult<AssessmentQuestionSet> = assessmentCall {
        // A null here means the parsed set was rejected, which is reported as the scale being
        // absent from the question bank.
        AssessmentRepositoryPolicy
            .questionSet(AssessmentResponseParser.questionSet(api.assessmentQuestions(scaleId)))
            ?: error("测评题库暂不包含该量表。")
    }

    suspend fun assessmentScore(scaleId: String, answers: List<Int>): AppResult<AssessmentResult> = assessmentCall {
        // Answers are checked before the request, so an invalid set never reaches the server.
        validateAssessmentAnswers(scaleId, answers)
        // Scoring sends no token, and the answers go as a comma list, e.g. [0, 2, 1] becomes
        // "0,2,1".
        val result = AssessmentResponseParser.result(api.assessmentScore(scaleId = scaleId, answers = answers.joinToString(",")))
        // Fall back to the requested scale when the server leaves the id or name blank.
        result.copy(
            scaleId = result.scaleId.ifBlank { scaleId },
            scaleName = result.scaleName.ifBlank { AssessmentScalePolicy.defaultName(scaleId) }
        )
    }

    suspend fun assessmentScore(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentResult> = assessmentCall {
        validateParentAssessmentAnswers(scaleId, answers)
        // Parent answers are sent as JSON instead of a comma list, through the same endpoint.
        val result = AssessmentResponseParser.result(api.assessmentScore(scaleId = scaleId, answers = answers.encodeJson()))
        // Fall back to the requested scale when the server leaves the id or name blank.
        result.copy(
            scaleId = result.scaleId.ifBlank { scaleId },
            scaleName = result.scaleName.ifBlank { AssessmentScalePolicy.defaultName(scaleId) }
        )
    }

    suspend fun assessmentSave(scaleId: String, answers: List<Int>): AppResult<AssessmentActionResult> = assessmentCall {
        validateAssessmentAnswers(scaleId, answers)
        AssessmentResponseParser.save(api.assessmentSave(token = requireToken(), scaleId = scaleId, answers = answers.joinToString(",")))
    }

    suspend fun assessmentSave(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentActionResult> = assessmentCall {
        validateParentAssessmentAnswers(scaleId, answers)
        AssessmentResponseParser.save(api.assessmentSave(token = requireToken(), scaleId = scaleId, answers = answers.encodeJson()))
    }

    suspend fun assessmentHistory(): AppResult<List<AssessmentRecordSummary>> = assessmentCall {
        AssessmentResponseParser.history(api.assessmentHistory(requireToken()))
    }

    suspend fun assessmentDetail(recordId: String): AppResult<AssessmentRecordDetail> = assessmentCall {
        // A null detail is reported as a missing or deleted record.
        AssessmentRepositoryPolicy
            .detail(AssessmentResponseParser.detail(api.assessmentDetail(getToken().orEmpty(), recordId)))
            ?: throw IllegalStateException("测评记录不存在或已删除。")
    }

    suspend fun assessmentShare(recordId: String): AppResult<AssessmentShareResult> = assessmentCall {
        val result = AssessmentResponseParser.share(api.assessmentShare(getToken().orEmpty(), recordId))
        result
    }

    suspend fun assessmentReportQuote(recordId: String): AppResult<AssessmentReportResult> = assessmentCall {
        val report = AssessmentResponseParser.report(api.assessmentReportQuote(getToken().orEmpty(), recordId))
        report
    }

}
