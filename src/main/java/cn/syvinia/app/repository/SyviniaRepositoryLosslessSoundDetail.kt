/*
 * Fetches one sound's detail after trimming both inputs; only the id must be non-blank.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.LosslessSoundDetail

suspend fun SyviniaRepository.losslessSoundDetail(id: String, detailUrl: String): LosslessSoundDetail {
    val trimmedId = id.trim()
    if (trimmedId.isBlank()) throw IllegalStateException("音效记录无效，无法播放。")

    // A blank detailUrl is not rejected and still reaches the API.
    return LosslessSoundResponseParser.detail(api.losslessSoundDetail(id = trimmedId, detailUrl = detailUrl.trim()))
}
