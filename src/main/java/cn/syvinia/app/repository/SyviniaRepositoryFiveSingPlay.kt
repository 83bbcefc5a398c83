/*
 * Requests playback data for a trimmed song record ID, rejecting blank IDs, and hands the reply to
 * FiveSingResponseParser.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FiveSingPlay

internal suspend fun SyviniaRepository.runFiveSingPlay(id: String, type: String): FiveSingPlay {
    val safeId = id.trim().ifBlank { throw IllegalStateException("歌曲记录无效，无法播放。") }
    return FiveSingResponseParser.play(api.fiveSingPlay(id = safeId, type = safeFiveSingType(type)))
}
