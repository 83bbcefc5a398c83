/*
 * Tracks a paid deep-report charge per assessment record through a small phase machine, mirrored
 * into a SavedStateHandle so it survives process recreation. start opens a new charge and resume
 * retries one left in PENDING or UNKNOWN; both persist a PENDING state under the lock, then launch
 * a lazy confirm job. When the job ends, its outcome is written back only if the record still
 * holds the same quote in PENDING. States are read through the states flow, and activeJobs keeps
 * at most one running job per record.
 */
package cn.syvinia.app.ui

import androidx.lifecycle.SavedStateHandle
import cn.syvinia.app.model.AssessmentReportConfirmation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AssessmentReportChargeStateMachine(
    private val savedStateHandle: SavedStateHandle,
    private val scope: CoroutineScope
) {
    /**
     * Guards activeJobs and every read-modify-write of mutableStates, because confirm jobs finish
     * on coroutine threads.
     */
    private val lock = Any()
    /**
     * Holds the confirm job currently registered for each record id; an entry is removed when its
     * job completes.
     */
    private val activeJobs = linkedMapOf<String, Job>()
    private val mutableStates = MutableStateFlow(restoredStates())
    val states: StateFlow<Map<String, AssessmentReportChargeState>> = mutableStates.asStateFlow()

    fun start(
        recordId: String,
        quoteId: String,
        baselineDeepReport: String,
        confirm: suspend (String, String) -> AssessmentReportConfirmation
    ): Boolean {
        if (recordId.isBlank() || quoteId.isBlank()) return false
        val job = synchronized(lock) {
            val current = mutableStates.value[recordId]
            val active = activeJobs[recordId]
            // A record already PENDING or UNKNOWN, or with a live job, cannot be charged again
            // through start; resume is the only way back in.
            if ((active?.isActive == true) || (current?.phase in LOCKED_PHASES)) return false
            val pending = AssessmentReportChargeState(
                recordId = recordId,
                quoteId = quoteId,
                phase = AssessmentReportChargePhase.PENDING,
                baselineDeepReport = baselineDeepReport
            )
            persist(mutableStates.value + (recordId to pending))
            newConfirmJob(pending, confirm)
        }
        // The job is started only after it is registered in activeJobs and the PENDING state is
        // persisted, so confirm never runs before its guard entries exist.
        job.start()
        return true
    }

    fun resume(
        recordId: String,
        confirm: suspend (String, String) -> AssessmentReportConfirmation
    ): Boolean {
        if (recordId.isBlank()) return false
        val job = synchronized(lock) {
            val current = mutableStates.value[recordId]
            val active = activeJobs[recordId]
            // This is the inverse of start's check: only a locked phase with no live job may be
            // retried, so CONFIRMED, EXPLICIT_FAILURE or an unknown record return false.
            if ((active?.isActive == true) || current?.phase !in LOCKED_PHASES) return false
            val pending = current!!.copy(phase = AssessmentReportChargePhase.PENDING)
            persist(mutableStates.value + (recordId to pending))
            newConfirmJob(pending, confirm)
        }
        job.start()
        return true
    }

    private fun newConfirmJob(
        pending: AssessmentReportChargeState,
        confirm: suspend (String, String) -> AssessmentReportConfirmation
    ): Job {
        // LAZY lets the caller register and persist before the body runs; a cancelled job leaves
        // the record PENDING, which resume accepts.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            val outcome = confirm(pending.recordId, pending.quoteId)
            val nextPhase = when (outcome) {
                is AssessmentReportConfirmation.Confirmed -> AssessmentReportChargePhase.CONFIRMED
                is AssessmentReportConfirmation.Pending -> AssessmentReportChargePhase.PENDING
                AssessmentReportConfirmation.Unknown -> AssessmentReportChargePhase.UNKNOWN
                is AssessmentReportConfirmation.ExplicitFailure -> if (outcome.terminalNoCharge) {
                    AssessmentReportChargePhase.EXPLICIT_FAILURE
                } else {
                    AssessmentReportChargePhase.UNKNOWN
                }
                else -> null
            } ?: return@launch
            synchronized(lock) {
                val latest = mutableStates.value[pending.recordId]
                // Drops stale results: the outcome applies only if the record still carries this
                // quote and is PENDING.
                if (latest?.quoteId == pending.quoteId &&
                    latest.phase == AssessmentReportChargePhase.PENDING
                ) {
                    persist(
                        mutableStates.value + (
                            pending.recordId to latest.copy(
                                phase = nextPhase,
                                message = when (outcome) {
                                    is AssessmentReportConfirmation.Confirmed -> "深度解读已生成。"
                                    is AssessmentReportConfirmation.Pending -> outcome.message
                                    is AssessmentReportConfirmation.ExplicitFailure -> outcome.message
                                    else -> "服务器处理结果暂时无法确认，请先刷新测评详情和积分余额，请勿重复生成。"
                                },
                                confirmedDeepReport = if (outcome is AssessmentReportConfirmation.Confirmed) {
                                    outcome.value.deepReport
                                } else {
                                    // Outcomes other than Confirmed keep any previously confirmed
                                    // report and version.
                                    latest.confirmedDeepReport
                                },
                                confirmedDeepReportVersion = if (outcome is AssessmentReportConfirmation.Confirmed) {
                                    outcome.value.deepReportVersion
                                } else {
                                    latest.confirmedDeepReportVersion
                                }
                            )
                        )
                    )
                }
            }
        }
        activeJobs[pending.recordId] = job
        job.invokeOnCompletion {
            // The identity check keeps an older job's completion from removing a newer job
            // registered for the same record.
            synchronized(lock) { if (activeJobs[pending.recordId] === job) activeJobs.remove(pending.recordId) }
        }
        return job
    }

    /**
     * Rebuilds the map keyed by recordId; if two saved entries share an id, associateBy keeps the
     * last one.
     */
    private fun restoredStates(): Map<String, AssessmentReportChargeState> =
        savedStateHandle.get<ArrayList<AssessmentReportChargeState>>(KEY_STATES)
            ?.associateBy(AssessmentReportChargeState::recordId)
            .orEmpty()

    private fun persist(value: Map<String, AssessmentReportChargeState>) {
        // The saved copy is written before the flow is updated, so collectors never see a state
        // that is not yet saved.
        savedStateHandle[KEY_STATES] = ArrayList(value.values)
        mutableStates.value = value
    }

    private companion object {
        const val KEY_STATES = "assessment_report_charge_states"
        val LOCKED_PHASES = setOf(AssessmentReportChargePhase.PENDING, AssessmentReportChargePhase.UNKNOWN)
    }
}
