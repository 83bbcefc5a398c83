/*
 * Searches and merges cached radio station lists, identified by station key.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.RadioStation

object RadioCachePolicy {
    /**
     * A blank query returns nothing rather than every station; duplicates collapse on the key, or
     * on region, name and URL when the key is blank.
     */
    fun search(stations: List<RadioStation>, query: String): List<RadioStation> {
        val keyword = query.trim()
        if (keyword.isBlank()) return emptyList()
        return stations
            .filter {
                it.name.contains(keyword, ignoreCase = true) ||
                    it.region.contains(keyword, ignoreCase = true)
            }
            .distinctBy { it.stationKey.ifBlank { "${it.region}:${it.name}:${it.streamUrl}" } }
    }

    fun upsertStations(current: List<RadioStation>, incoming: List<RadioStation>): List<RadioStation> {
        return buildMap {
            // Blank-key stations are dropped; incoming entries go in second, so they replace
            // current ones with the same key while keeping that key's first position.
            current.filter { it.stationKey.isNotBlank() }.forEach { put(it.stationKey, it) }
            incoming.filter { it.stationKey.isNotBlank() }.forEach { put(it.stationKey, it) }
        }.values.toList()
    }
}
