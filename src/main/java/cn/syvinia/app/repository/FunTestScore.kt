/*
 * Checks a fun-test submission, then posts the normalized test id, comma-joined answers and
 * trimmed request id with the auth token and parses the score.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FunTestScoreResponse
import java.util.Locale

suspend fun SyviniaRepository.funTestScore(
    testId: String,
    answers: List<Int>,
    requestId: String,
): FunTestScoreResponse {
    val id = testId.trim().lowercase(Locale.ROOT)
    // E.g. " FUN_007 " normalizes to fun_007 and passes; fun_7 fails.
    require(id.matches(Regex("fun_\\d{3}"))) { "心理自测编号无效。" }
    require(answers.size in 10..30 && answers.all { it in 1..4 }) { "请完成全部心理自测题目后再提交。" }
    require(requestId.trim().length in 8..120) { "心理自测请求编号无效。" }
    return FunTestResponseParser.score(
        api.funTestScore(
            authorization = requireToken(),
            testId = id,
            answers = answers.joinToString(","),
            requestId = requestId.trim(),
        ),
    )
}
