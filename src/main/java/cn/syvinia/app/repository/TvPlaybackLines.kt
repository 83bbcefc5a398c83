package cn.syvinia.app.repository

import cn.syvinia.app.model.TvChannel

internal object TvPlaybackLines {
    fun build(channel: TvChannel): List<String> {
        // The primary URL comes first. Spaces become %20, and duplicates are removed after that
        // change.
        return (listOf(channel.streamUrl) + channel.streamUrls)
            .map { it.trim().replace(" ", "%20") }
            .filterNot { it.isBlank() }
            .distinct()
    }

    // Walks the other lines in order after the current one, wrapping around, and returns the first not yet failed.
    fun nextUntriedIndex(currentIndex: Int, total: Int, failedIndexes: Set<Int>): Int? {
        // With currentIndex 2, total 4 and {3} failed, it tries 3, 0, 1 and returns 0. It returns
        // null when every other index has failed.
        if (total <= 1) return null
        return (1 until total)
            .map { (currentIndex + it) % total }
            .firstOrNull { it !in failedIndexes }
    }
}
