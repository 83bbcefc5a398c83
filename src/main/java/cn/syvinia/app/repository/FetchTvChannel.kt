/*
 * Looks up a TV channel by key; blank keys fail before any call, and a null parse result throws.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TvChannel

suspend fun SyviniaRepository.tvChannel(channelKey: String): TvChannel {
    if (channelKey.isBlank()) throw IllegalStateException("收藏记录无效，无法打开。")
    return TvResponseParser.channel(api.tvChannel(playKey = channelKey)) ?: throw IllegalStateException("暂未获取到播放地址。")
}
