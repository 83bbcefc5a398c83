/*
 * Lists the stream URLs to try for a station and picks the next one after a failure, with
 * nextUntriedIndex taking an index into the list build returns.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.RadioStation

object RadioPlaybackLines {
    fun build(station: RadioStation): List<String> {
        // Primary URL first, then extra URLs, then built-in backups; spaces become %20 and
        // duplicates keep their first position, so a non-blank primary stays at index 0.
        return (
            listOf(station.streamUrl) +
                station.streamUrls +
                builtInBackups(station.name)
        )
            .map { it.trim().replace(" ", "%20") }
            .filter { it.isNotBlank() }
            .distinct()
    }

    fun nextUntriedIndex(
        currentIndex: Int,
        total: Int,
        failedIndexes: Set<Int>
    ): Int? {
        // With one line or none there is nothing to switch to. E.g. current 2, total 4, failed
        // {3}: tries 3, then 0, returns 0; the current index itself is never returned.
        if (total <= 1) return null
        // Walk the other lines in order after the current one, wrapping around.
        return (1 until total)
            .map { offset -> (currentIndex + offset) % total }
            .firstOrNull { it !in failedIndexes }
    }

    /**
     * The first branch whose text appears in the name wins; other names get no backups.
     */
    private fun builtInBackups(name: String): List<String> = when {
        name.contains("中国之声") -> listOf(
            "https://ngcdn001.cnr.cn/live/zgzs/index.m3u8",
            "https://ngcdn002.cnr.cn/live/zgzs/index.m3u8",
            "http://ngcdn001.cnr.cn/live/zgzs/index.m3u8",
            "http://ngcdn002.cnr.cn/live/zgzs/index.m3u8"
        )
        name.contains("经济之声") -> listOf(
            "https://ngcdn001.cnr.cn/live/jjzs/index.m3u8",
            "https://ngcdn002.cnr.cn/live/jjzs/index.m3u8"
        )
        name.contains("音乐之声") -> listOf(
            "https://ngcdn001.cnr.cn/live/yyzs/index.m3u8",
            "https://ngcdn002.cnr.cn/live/yyzs/index.m3u8"
        )
        else -> emptyList()
    }
}
