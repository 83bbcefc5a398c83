/*
 * Fetches playback data for a radio program id; a blank id throws before any API call.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.SportsRadioPlay

internal suspend fun SyviniaRepository.sportsRadioPlay(id: String): SportsRadioPlay {
    if (id.isBlank()) error("该节目暂不可播放。")
    val json = api.sportsRadioPlay(id = id)
    return SportsRadioResponseParser.play(json)
}
