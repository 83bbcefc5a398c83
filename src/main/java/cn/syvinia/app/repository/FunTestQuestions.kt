/*
 * Loads the question set for one test id, which is normalized and checked before the request.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FunTestQuestionSet

suspend fun SyviniaRepository.funTestQuestions(testId: String): FunTestQuestionSet {
    val safeTestId = testId.trim().lowercase()
    // " FUN_007 " becomes "fun_007" and passes. "fun_07" and "fun_0071" fail because matches needs
    // the whole string.
    require(Regex("fun_\\d{3}").matches(safeTestId)) { "心理自测编号无效。" }
    return FunTestResponseParser.questions(
        api.funTestQuestions(token = requireToken(), testId = safeTestId),
    )
}
