/*
 * Sealed set of report outcomes: a when over it must cover all four cases, and only Confirmed
 * carries a result.
 */
package cn.syvinia.app.model

/**
 * 报告接口的确认结论：
 * 1）成功；2）明确失败；3）等待确认；4）无法确认。
 */
sealed class AssessmentReportConfirmation {
    data class Confirmed(val value: AssessmentReportResult) : AssessmentReportConfirmation()
    /**
     * errorCode and terminalNoCharge default to empty and false when omitted.
     */
    data class ExplicitFailure(val message: String, val errorCode: String = "", val terminalNoCharge: Boolean = false) : AssessmentReportConfirmation()
    data class Pending(val errorCode: String, val message: String) : AssessmentReportConfirmation()

    /** 服务器处理结果无法确认。 */
    data object Unknown : AssessmentReportConfirmation() {
        const val message = "服务器处理结果暂时无法确认，请先刷新测评详情和积分余额，请勿重复生成。"
    }
}
