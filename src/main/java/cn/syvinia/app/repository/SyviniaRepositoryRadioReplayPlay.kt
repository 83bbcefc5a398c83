/*
 * Fetches, unwraps and parses a replay into a RadioReplayPlay, rejecting blank ids before any
 * call.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.RadioReplayPlay

suspend fun SyviniaRepository.radioReplayPlay(playId: String): RadioReplayPlay {
    if (playId.isBlank()) throw IllegalStateException("该回听节目地址暂时不可用，请稍后重试。")
    // Only replays with an https stream address are accepted.
    val replay = parseObject(
        api.radioReplayPlay(playId = playId).unwrapDataOrThrow(),
        RadioReplayPlay::class.java,
    )?.takeIf { it.url.startsWith("https://", ignoreCase = true) }
    // A null parse result and a url without the https scheme both throw the same message as a
    // blank id.
    return replay ?: throw IllegalStateException("该回听节目地址暂时不可用，请稍后重试。")
}
