/*
 * Stores radio regions, stations and the last write time as Gson JSON in private
 * SharedPreferences. Reads and full saves drop regions with a blank name and stations lacking both
 * a key and a stream URL. Unparsable data reads as an empty list.
 */
package cn.syvinia.app.storage

import android.content.Context
import cn.syvinia.app.model.RadioRegion
import cn.syvinia.app.model.RadioStation
import cn.syvinia.app.repository.RadioCachePolicy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** 电台地区与电台列表的本地缓存。 */
class RadioCacheStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("radio_cache", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * The TypeToken keeps the List element type, so Gson builds RadioRegion objects rather than
     * generic maps.
     */
    private val regionListType = object : TypeToken<List<RadioRegion>>() {}.type
    private val stationListType = object : TypeToken<List<RadioStation>>() {}.type

    fun regions(): List<RadioRegion> = runCatching {
        gson.fromJson<List<RadioRegion>>(prefs.getString(KEY_REGIONS, "[]"), regionListType)
    }.getOrNull().orEmpty().filter { it.name.isNotBlank() }

    fun stations(): List<RadioStation> = runCatching {
        gson.fromJson<List<RadioStation>>(prefs.getString(KEY_STATIONS, "[]"), stationListType)
    }.getOrNull().orEmpty().filter { it.stationKey.isNotBlank() || it.streamUrl.isNotBlank() }

    /**
     * Zero means nothing has been saved yet, since every save method stamps the current time.
     */
    fun updatedAt(): Long = prefs.getLong(KEY_UPDATED_AT, 0L)

    /**
     * Only the regions are replaced. Stored stations are kept, but the timestamp still moves
     * forward.
     */
    fun saveRegions(regions: List<RadioRegion>) {
        prefs.edit()
            .putString(KEY_REGIONS, gson.toJson(regions.filter { it.name.isNotBlank() }))
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .apply()
    }

    fun saveAll(regions: List<RadioRegion>, stations: List<RadioStation>) {
        prefs.edit()
            .putString(KEY_REGIONS, gson.toJson(regions.filter { it.name.isNotBlank() }))
            .putString(
                KEY_STATIONS,
                gson.toJson(stations.filter { it.stationKey.isNotBlank() || it.streamUrl.isNotBlank() })
            )
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .apply()
    }

    fun upsertStations(stations: List<RadioStation>) {
        // Reads the filtered stored list, passes it with the incoming stations to
        // RadioCachePolicy, and stores whatever that returns.
        val merged = RadioCachePolicy.upsertStations(stations(), stations)
        prefs.edit()
            .putString(KEY_STATIONS, gson.toJson(merged))
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .apply()
    }

    /**
     * Decodes the whole stored list on each call and returns the first exact key match, or null.
     */
    fun stationByKey(stationKey: String): RadioStation? =
        stations().firstOrNull { it.stationKey == stationKey }

    private companion object {
        const val KEY_REGIONS = "regions"
        const val KEY_STATIONS = "stations"
        const val KEY_UPDATED_AT = "updated_at"
    }
}
