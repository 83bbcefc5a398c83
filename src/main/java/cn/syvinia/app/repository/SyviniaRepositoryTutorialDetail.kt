/*
 * Loads one tutorial's detail by id and rejects ids of zero or below with an
 * IllegalStateException.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TutorialDetail

internal suspend fun SyviniaRepository.tutorialDetail(id: Int): TutorialDetail {
    check(id > 0) { "教程记录无效" }
    return TutorialResponseParser.detail(api.tutorialDetail(id = id))
}
