/*
 * Sends a prepared question and context to the assessment wen endpoint, choosing api or chargeApi
 * from the dry-run and charge flags.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AssessmentWenAnswer
import cn.syvinia.app.model.AssessmentWenPrepared

internal suspend fun SyviniaRepository.loadAssessmentWenAnswerInternal(
    prepared: AssessmentWenPrepared,
    dryRun: Boolean,
    confirmCharge: Boolean,
): AssessmentWenAnswer {
    if (prepared.question.isBlank() || prepared.context.isBlank()) {
        throw IllegalStateException("心理测评问爱上下文为空，请稍后重试。")
    }
    val token = requireToken()
    // Only a real run with confirmed charge uses chargeApi, so dryRun true with confirmCharge true
    // still uses api.
    val requestApi = if (dryRun || !confirmCharge) api else chargeApi
    return AssessmentResponseParser.wenAnswer(
        requestApi.assessmentWen1(
            token = token,
            memberToken = token,
            question = prepared.question,
            context = prepared.context,
            dryRun = if (dryRun) 1 else 0,
            confirmCharge = if (confirmCharge) 1 else 0,
        ),
    )
}
