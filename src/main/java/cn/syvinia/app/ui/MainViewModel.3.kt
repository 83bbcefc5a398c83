package cn.syvinia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.model.ArticleSummary
import cn.syvinia.app.model.AssessmentActionResult
import cn.syvinia.app.model.AssessmentParentAnswers
import cn.syvinia.app.model.AssessmentQuestionSet
import cn.syvinia.app.model.AssessmentRecordDetail
import cn.syvinia.app.model.AssessmentRecordSummary
import cn.syvinia.app.model.AssessmentReportConfirmation
import cn.syvinia.app.model.AssessmentReportResult
import cn.syvinia.app.model.AssessmentResult
import cn.syvinia.app.model.AssessmentScale
import cn.syvinia.app.model.AssessmentShareResult
import cn.syvinia.app.model.AssessmentStatus
import cn.syvinia.app.model.AssessmentWenAnswer
import cn.syvinia.app.model.AssessmentWenPrepared
import cn.syvinia.app.model.JobDetail
import cn.syvinia.app.model.JobMyInfo
import cn.syvinia.app.model.TagCategory
import cn.syvinia.app.model.YuceTool
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.JobDetailPublisherPolicy
import cn.syvinia.app.repository.JobPublishDraftPolicy
import cn.syvinia.app.repository.SyviniaRepository

class MainViewModel(application: Application) : AndroidViewModel(application), AssessmentReportGateway {
    private val repository = SyviniaRepository(application)

    /**
     * Returns info unchanged unless the draft policy asks for a sync. Otherwise it folds matching
     * public-list entries into the status.
     */
    private suspend fun syncJobApprovalFromPublicList(info: JobMyInfo): JobMyInfo {
        if (!JobPublishDraftPolicy.needsPublicApprovalSync(info)) return info

        // A 7 or 8 in cll wins over type, and 7 is the fallback. For example, cll=3 with type=8
        // scans list 8, and neither set scans list 7.
        val listType = when {
            info.cll == 7 || info.cll == 8 -> info.cll
            info.type == 7 || info.type == 8 -> info.type
            else -> 7
        }
        var synced = info
        var page = 1
        // Scan at most five pages of the public list until the job shows up as approved.
        repeat(5) {
            // Pages are 20 entries each, so the five pages cover at most 100 entries.
            when (val result = repository.jobList(listType, page, 20)) {
                is AppResult.Success -> {
                    synced = JobPublishDraftPolicy.syncStatusFromPublicList(synced, result.value)
                    // Stops once the status reads "已审核" or the list has no more pages. Later pages
                    // would only cost requests.
                    if (synced.status == "已审核" || !result.value.hasNext) return synced
                    page += 1
                }
                is AppResult.Error -> return synced
            }
        }
        return synced
    }

    /**
     * Fills in a blank publisher only for the signed-in user's own job. Any failed lookup returns
     * the detail unchanged.
     */
    private suspend fun enrichJobDetailPublisher(detail: JobDetail): JobDetail {
        // An existing publisher is never overwritten, and guests skip the two network calls.
        if (detail.publisher.isNotBlank() || !isLoggedIn()) return detail
        val job = when (val result = jobMy()) {
            is AppResult.Success -> result.value
            is AppResult.Error -> return detail
        }
        if (!JobDetailPublisherPolicy.isOwnDetail(detail, job)) return detail

        val publisher = when (val result = member()) {
            is AppResult.Success -> JobDetailPublisherPolicy.resolvePublisher(detail, job, result.value)
            is AppResult.Error -> ""
        }
        return if (publisher.isBlank()) detail else detail.copy(publisher = publisher)
    }

    suspend fun yuceTools(): AppResult<List<YuceTool>> {
        return repository.yuceTools()
    }

    suspend fun assessmentStatus(): AppResult<AssessmentStatus> {
        return repository.assessmentStatus()
    }

    /**
     * Null means not loaded yet. Only successful loads are stored, so an error never clears an
     * earlier list.
     */
    private var assessmentScaleCache: List<AssessmentScale>? = null

    suspend fun assessmentScales(forceRefresh: Boolean = false): AppResult<List<AssessmentScale>> {
        // With a cache present, no request is made unless forceRefresh is set.
        if (!forceRefresh) assessmentScaleCache?.let { return AppResult.Success(it) }
        val result = repository.assessmentScales()
        if (result is AppResult.Success) assessmentScaleCache = result.value
        return result
    }

    /**
     * Reads only the cache, matching ids case-insensitively. Returns null until a load has
     * succeeded.
     */
    fun assessmentScale(scaleId: String): AssessmentScale? =
        assessmentScaleCache?.firstOrNull { it.scaleId.equals(scaleId, ignoreCase = true) }

    /**
     * Empty until a load has succeeded.
     */
    fun assessmentScaleList(): List<AssessmentScale> = assessmentScaleCache.orEmpty()

    suspend fun assessmentQuestions(scaleId: String): AppResult<AssessmentQuestionSet> {
        return repository.assessmentQuestions(scaleId)
    }

    suspend fun assessmentScore(scaleId: String, answers: List<Int>): AppResult<AssessmentResult> {
        return repository.assessmentScore(scaleId, answers)
    }

    suspend fun assessmentScore(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentResult> {
        return repository.assessmentScore(scaleId, answers)
    }

    override suspend fun assessmentSave(scaleId: String, answers: List<Int>): AppResult<AssessmentActionResult> {
        return repository.assessmentSave(scaleId, answers)
    }

    override suspend fun assessmentSave(scaleId: String, answers: AssessmentParentAnswers): AppResult<AssessmentActionResult> {
        return repository.assessmentSave(scaleId, answers)
    }

    suspend fun assessmentHistory(): AppResult<List<AssessmentRecordSummary>> {
        return repository.assessmentHistory()
    }

    override suspend fun assessmentDetail(recordId: String): AppResult<AssessmentRecordDetail> {
        return repository.assessmentDetail(recordId)
    }

    suspend fun assessmentShare(recordId: String): AppResult<AssessmentShareResult> {
        return repository.assessmentShare(recordId)
    }

    override suspend fun assessmentReportQuote(recordId: String): AppResult<AssessmentReportResult> {
        return repository.assessmentReportQuote(recordId)
    }

    override suspend fun assessmentReportConfirm(recordId: String, quoteId: String): AssessmentReportConfirmation {
        return repository.assessmentReportConfirm(recordId, quoteId)
    }

    private lateinit var assessmentReportChargeStateMachine: AssessmentReportChargeStateMachine

    /**
     * The confirm step defaults to this view model's own confirmation call. Callers can pass a
     * substitute.
     */
    fun startAssessmentReportCharge(
        recordId: String,
        quoteId: String,
        baselineDeepReport: String,
        confirm: suspend (String, String) -> AssessmentReportConfirmation = ::assessmentReportConfirm
    ): Boolean = assessmentReportChargeStateMachine.start(recordId, quoteId, baselineDeepReport, confirm)

    fun resumeAssessmentReportCharge(
        recordId: String,
        confirm: suspend (String, String) -> AssessmentReportConfirmation = ::assessmentReportConfirm
    ): Boolean = assessmentReportChargeStateMachine.resume(recordId, confirm)

    suspend fun assessmentWenPrepare(recordId: String, result: AssessmentResult): AppResult<AssessmentWenPrepared> {
        return repository.assessmentWenPrepare(recordId, result)
    }

    suspend fun assessmentWenAnswer(prepared: AssessmentWenPrepared, dryRun: Boolean, confirmCharge: Boolean): AppResult<AssessmentWenAnswer> {
        return repository.assessmentWenAnswer(prepared, dryRun, confirmCharge)
    }

    suspend fun assessmentWenSave(recordId: String, answer: String): AppResult<AssessmentActionResult> {
        return repository.assessmentWenSave(recordId, answer)
    }

    suspend fun assessmentDelete(recordId: String): AppResult<AssessmentActionResult> {
        return repository.assessmentDelete(recordId)
    }

    suspend fun tagCategories(): AppResult<List<TagCategory>> {
        return repository.tagCategories()
    }

    suspend fun tagArticles(tag: String, page: Int): AppResult<List<ArticleSummary>> {
        return repository.tagArticles(tag, page, 20)
    }
}
