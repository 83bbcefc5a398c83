/*
 * Cleans and combines cached channel lists. Every operation first drops channels that lack a key,
 * a name or a playable line, and collapses duplicate keys.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TvChannel

internal object TvCachePolicy {
    fun validDistinct(channels: List<TvChannel>): List<TvChannel> {
        return channels.asSequence()
            .filter { it.channelKey.isNotBlank() && it.name.isNotBlank() && TvPlaybackLines.build(it).isNotEmpty() }
            .distinctBy { it.channelKey }
            .toList()
    }

    fun search(channels: List<TvChannel>, query: String): List<TvChannel> {
        val keyword = query.trim()
        if (keyword.isBlank()) return emptyList()
        return validDistinct(channels).filter {
            it.name.contains(keyword, ignoreCase = true) || it.region.contains(keyword, ignoreCase = true)
        }
    }

    fun upsert(current: List<TvChannel>, incoming: List<TvChannel>): List<TvChannel> {
        // Incoming wins on a shared key but keeps the position that key first had in current, and
        // new keys are appended.
        return (validDistinct(current) + validDistinct(incoming)).associateBy { it.channelKey }.values.toList()
    }

    fun mergeRefresh(cached: List<TvChannel>, fresh: List<TvChannel>, refreshedRegions: Set<String>): List<TvChannel> {
        val retained = cached.filterNot { it.region in refreshedRegions }
        // Fresh comes first, so it beats a retained copy of the same key.
        return validDistinct(fresh + retained)
    }
}
