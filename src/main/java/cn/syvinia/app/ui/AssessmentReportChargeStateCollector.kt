/*
 * Reacts to a map of deep-report charge states keyed by record id, acting only on the entry for
 * the assessment detail the activity currently shows. The handled state is stored on the activity
 * first, so a later emission carrying an equal state for that record is skipped. Each phase then
 * picks a render path. Pending and unknown re-render with a warning message. Confirmed merges the
 * report into a copied detail and refreshes. Explicit failure also queues focus on the deep
 * section.
 */
package cn.syvinia.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class AssessmentReportChargeStateCollector(
    private val activity: NativeListActivity,
) : FlowCollector<Map<String, AssessmentReportChargeState>> {
    override suspend fun emit(value: Map<String, AssessmentReportChargeState>) {
                    val detail = activity.currentAssessmentDetail ?: return
                    val state = value[detail.recordId] ?: return
                    // The check uses equality, so re-emitting the whole map after some other
                    // record changes does not re-render this detail.
                    if (state == activity.handledAssessmentReportChargeState) return
                    activity.handledAssessmentReportChargeState = state
                    when (state.phase) {
                        AssessmentReportChargePhase.PENDING -> activity.renderAssessmentDetail(
                            detail,
                            state.message.ifBlank { "原报价正在处理中，请勿重新生成。" },
                        )
                        AssessmentReportChargePhase.UNKNOWN -> activity.renderAssessmentDetail(
                            detail,
                            state.message.ifBlank { "服务器处理结果暂时无法确认，请先刷新测评详情和积分余额，请勿重复生成。" },
                        )
                        AssessmentReportChargePhase.CONFIRMED -> {
                            val updatedDetail = detail.copy(
                                result = detail.result.copy(
                                    deepReport = state.confirmedDeepReport.ifBlank {
                                        detail.deepReport
                                    },
                                ),
                            )
                            activity.refreshAssessmentDetailAfterCharge(
                                state.recordId,
                                updatedDetail,
                                state.message.ifBlank { "深度解读已生成。" },
                            )
                        }
                        AssessmentReportChargePhase.EXPLICIT_FAILURE -> {
                            // Only the failure phase sets a pending focus id.
                            activity.pendingAssessmentFocusId = "deep"
                            activity.renderAssessmentDetail(
                                detail,
                                state.message.ifBlank { "深度解读生成失败，请重新获取报价。" },
                            )
                        }
                    }
    }
}
