/*
 * Updates an existing tutorial: checks the ID, validates the draft, fetches the token, then sends
 * trimmed fields and parses the action result.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TutorialActionResult
import cn.syvinia.app.model.TutorialDraft

suspend fun SyviniaRepository.tutorialUpdate(draft: TutorialDraft): TutorialActionResult {
    // IDs of zero or less fail before validation or any token lookup.
    if (draft.id <= 0) throw IllegalStateException("教程记录无效")
    validateTutorialDraft(draft)
    val token = requireToken()
    return TutorialResponseParser.action(
        api.tutorialUpdate(
            // The same token is sent in both token fields
            token = token,
            atoken = token,
            id = draft.id,
            categoryId = draft.categoryId,
            title = draft.title.trim(),
            body = draft.body.trim(),
        )
    )
}
