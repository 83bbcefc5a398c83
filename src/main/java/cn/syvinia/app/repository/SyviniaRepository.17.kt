package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.AssessmentActionResult
import cn.syvinia.app.model.AssessmentReportConfirmation
import cn.syvinia.app.model.AssessmentResult
import cn.syvinia.app.model.AssessmentWenAnswer
import cn.syvinia.app.model.AssessmentWenPrepared
import cn.syvinia.app.model.FunTestAiAnswer
import cn.syvinia.app.model.FunTestAiConfirmation
import cn.syvinia.app.model.FunTestAiPrepared
import cn.syvinia.app.model.FunTestAiQuote
import cn.syvinia.app.model.FunTestCatalog
import cn.syvinia.app.model.FunTestDetail
import cn.syvinia.app.model.FunTestQuestionSet
import cn.syvinia.app.model.FunTestScoreResponse
import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.storage.TokenStore
import java.util.concurrent.CancellationException

class SyviniaRepository(
    private val tokenStore: TokenStore,
    internal val api: SyviniaApiService,
    internal val chargeApi: SyviniaApiService
) {
    private companion object {
        /**
         * Codes for which a failed report confirmation is final with no charge. Any other code
         * reaches ExplicitFailure with false.
         */
        private val ASSESSMENT_REPORT_TERMINAL_NO_CHARGE_CODES = setOf(
            "assessment_record_required",
            "assessment_version_unsupported",
            "billing_quote_required",
            "billing_quote_expired",
            "insufficient_balance",
            "report_generation_failed"
        )
    }

    suspend fun assessmentReportConfirm(recordId: String, quoteId: String): AssessmentReportConfirmation {
        // These checks return before any network call, so no charge request is made.
        if (recordId.isBlank()) {
            return AssessmentReportConfirmation.ExplicitFailure(
                "请先保存本次测评；保存本身不扣积分。",
                "assessment_record_required",
                true
            )
        }
        if (quoteId.isBlank()) {
            return AssessmentReportConfirmation.ExplicitFailure(
                "缺少有效报价，本次未扣积分。",
                "billing_quote_required",
                true
            )
        }
        return runCatching {
            val data = chargeApi.assessmentReport(
                token = requireToken(),
                recordId = recordId,
                quoteId = quoteId,
                confirm = 1
            )
            if (data.isJsonObject) {
                val success = data.asJsonObject["success"]
                // Only an explicit false counts as failure. A missing or unreadable "success"
                // falls through to the normal parse.
                if (success != null && success.asBooleanSafely() == false) {
                    // The error code may sit at the top level or inside "data".
                    val code = runCatching {
                        // The code is trimmed and lowercased before matching. If it is missing or
                        // unreadable, it becomes empty, which matches no terminal code.
                        data.asJsonObject["error_code"]?.takeUnless { it.isJsonNull }?.asString
                            ?: data.asJsonObject.getAsJsonObject("data")
                                ?.get("error_code")
                                ?.takeUnless { it.isJsonNull }
                                ?.asString
                    }.getOrNull().orEmpty().trim().lowercase()
                    // The user message comes from the exception the parser throws on this failed
                    // response. If it is blank, a default text is used.
                    val message = runCatching { AssessmentResponseParser.reportConfirm(data) }
                        .exceptionOrNull()
                        ?.message
                        .orEmpty()
                        .ifBlank { "深度解读生成失败。" }
                    // A quote still being processed is Pending, not a failure, so the caller keeps
                    // checking the same quote instead of generating again.
                    return@runCatching if (code == "billing_quote_processing") {
                        AssessmentReportConfirmation.Pending(
                            code,
                            "原报价仍在处理中，请稍后继续核对，请勿重新生成。"
                        )
                    } else {
                        AssessmentReportConfirmation.ExplicitFailure(
                            message,
                            code,
                            ASSESSMENT_REPORT_TERMINAL_NO_CHARGE_CODES.contains(code)
                        )
                    }
                }
            }
            val report = AssessmentResponseParser.reportConfirm(data)
            // The reply must belong to the requested record and quote. A mismatch throws and is
            // reported as Unknown, not Confirmed.
            check(report.recordId == recordId) { "assessment report record mismatch" }
            check(report.billing?.quoteId == quoteId) { "assessment report quote mismatch" }
            AssessmentReportConfirmation.Confirmed(report)
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            // Any other failure, including one after the request was sent, leaves the charge state
            // undetermined.
            AssessmentReportConfirmation.Unknown
        }
    }

    suspend fun assessmentWenPrepare(recordId: String): AppResult<AssessmentWenPrepared> =
        assessmentCall {
            AssessmentResponseParser.wenPrepared(api.assessmentWenPrepare(requireToken(), recordId))
        }

    /**
     * Sends the same request as the record-only overload; result is not passed on.
     */
    suspend fun assessmentWenPrepare(recordId: String, result: AssessmentResult): AppResult<AssessmentWenPrepared> =
        assessmentWenPrepare(recordId)

    suspend fun assessmentWenAnswer(
        prepared: AssessmentWenPrepared,
        dryRun: Boolean,
        confirmCharge: Boolean
    ): AppResult<AssessmentWenAnswer> = assessmentCall {
        // Calls that may charge go through chargeApi; reads and saves use api.
        AssessmentResponseParser.wenAnswer(
            chargeApi.assessmentWenAnswer(requireToken(), prepared, dryRun, confirmCharge)
        )
    }

    suspend fun assessmentWenSave(recordId: String, answer: String): AppResult<AssessmentActionResult> =
        assessmentCall {
            AssessmentResponseParser.action(api.assessmentWenSave(requireToken(), recordId, answer))
        }

    suspend fun assessmentDelete(recordId: String): AppResult<AssessmentActionResult> =
        assessmentCall {
            AssessmentResponseParser.action(api.assessmentDelete(requireToken(), recordId))
        }

    suspend fun funTestList(): AppResult<FunTestCatalog> = assessmentCall {
        FunTestResponseParser.catalog(api.funTestList(requireToken()))
    }

    suspend fun funTestQuestions(testId: String): AppResult<FunTestQuestionSet> = assessmentCall {
        FunTestResponseParser.questions(api.funTestQuestions(requireToken(), testId))
    }

    suspend fun funTestScore(
        testId: String,
        answers: List<Int>,
        requestId: String
    ): AppResult<FunTestScoreResponse> = assessmentCall {
        FunTestResponseParser.score(api.funTestScore(requireToken(), testId, answers, requestId))
    }

    suspend fun funTestDetail(recordId: String): AppResult<FunTestDetail> = assessmentCall {
        FunTestResponseParser.detail(api.funTestDetail(requireToken(), recordId))
    }

    suspend fun funTestAiPrepare(recordId: String, promptKey: String): AppResult<FunTestAiPrepared> =
        assessmentCall {
            FunTestResponseParser.aiPrepared(api.funTestAiPrepare(requireToken(), recordId, promptKey))
        }

    suspend fun funTestAiQuote(recordId: String, promptKey: String): AppResult<FunTestAiQuote> =
        assessmentCall {
            FunTestResponseParser.aiQuote(api.funTestAiQuote(requireToken(), recordId, promptKey))
        }

    suspend fun funTestAiConfirm(recordId: String, promptKey: String, quoteId: String): AppResult<FunTestAiConfirmation> =
        assessmentCall {
            FunTestResponseParser.aiConfirmation(
                chargeApi.funTestAiConfirm(requireToken(), recordId, promptKey, quoteId)
            )
        }

    suspend fun funTestAiSaveAnswer(recordId: String, promptKey: String, answer: String): AppResult<FunTestAiAnswer> =
        assessmentCall {
            FunTestResponseParser.aiAnswer(api.funTestAiSaveAnswer(requireToken(), recordId, promptKey, answer))
        }

    suspend fun login(username: String, password: String): AppResult<LoginResult> {
        val result = call {
            // Login goes ahead without a device identity, sending empty strings in its place.
            val identity = rememberIdentity(optional = true)
            val data = unwrapDataOrThrow(
                api.login(
                    username = username,
                    password = password,
                    deviceClientType = identity?.clientType.orEmpty(),
                    deviceInstanceId = identity?.instanceId.orEmpty(),
                    deviceDigest = identity?.deviceDigest.orEmpty()
                )
            )
            val login = parseLoginResult(data)
            val token = login.token
            // A reply with a blank token is treated as failed before anything is saved.
            if (token.isNullOrBlank()) throw IllegalStateException("登录失败，请检查用户名和密码。")
            tokenStore.saveLogin(
                token = token,
                memberId = login.member?.id,
                username = login.member?.nickname ?: login.member?.username ?: username,
                member = login.member,
                rememberToken = login.rememberToken,
                rememberSaved = login.rememberSaved
            )
            login
        }
        // The current session is cleared only for credential errors, so other failures such as
        // network errors keep it.
        if (result is AppResult.Error && isCredentialLoginError(result.message)) {
            tokenStore.clearCurrent()
        }
        return result
    }

}
