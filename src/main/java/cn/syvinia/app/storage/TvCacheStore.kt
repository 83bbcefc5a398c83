/*
 * Stores TV regions and channels as two JSON strings in one preferences file. Both writes and
 * reads filter the lists, so stored and returned lists pass the same rules: regions need a
 * non-blank name, and channels go through TvCachePolicy.validDistinct. upsertChannels and
 * channelByKey parse the whole stored list on every call.
 */
package cn.syvinia.app.storage

import android.content.Context
import cn.syvinia.app.model.TvChannel
import cn.syvinia.app.model.TvRegion
import cn.syvinia.app.repository.TvCachePolicy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** 电视台地区与频道列表的本地缓存，与 RadioCacheStore 同一做法。 */
class TvCacheStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("tv_cache", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Type tokens keep the element types that erasure would drop, so Gson builds TvRegion and
     * TvChannel objects.
     */
    private val regionListType = object : TypeToken<List<TvRegion>>() {}.type
    private val channelListType = object : TypeToken<List<TvChannel>>() {}.type

    fun regions(): List<TvRegion> = runCatching {
        // A missing key parses as "[]"; unparseable or null JSON gives an empty list.
        gson.fromJson<List<TvRegion>>(prefs.getString(KEY_REGIONS, "[]"), regionListType)
    }.getOrNull().orEmpty().filter { it.name.isNotBlank() }

    /** Only channels TvCachePolicy counts as valid (key, name and a playable line) are read back. */
    fun channels(): List<TvChannel> = runCatching {
        gson.fromJson<List<TvChannel>>(prefs.getString(KEY_CHANNELS, "[]"), channelListType)
    }.getOrNull().orEmpty().let(TvCachePolicy::validDistinct)

    fun saveRegions(regions: List<TvRegion>) {
        prefs.edit()
            .putString(KEY_REGIONS, gson.toJson(regions.filter { it.name.isNotBlank() }))
            .apply()
    }

    fun saveAll(regions: List<TvRegion>, channels: List<TvChannel>) {
        prefs.edit()
            .putString(KEY_REGIONS, gson.toJson(regions.filter { it.name.isNotBlank() }))
            .putString(KEY_CHANNELS, gson.toJson(TvCachePolicy.validDistinct(channels)))
            .apply()
    }

    /**
     * Merges the given channels into the stored ones with TvCachePolicy.upsert and writes the
     * result back.
     */
    fun upsertChannels(channels: List<TvChannel>) {
        prefs.edit()
            .putString(KEY_CHANNELS, gson.toJson(TvCachePolicy.upsert(channels(), channels)))
            .apply()
    }

    fun channelByKey(key: String): TvChannel? = channels().firstOrNull { it.channelKey == key }

    private companion object {
        const val KEY_REGIONS = "regions"
        const val KEY_CHANNELS = "channels"
    }
}
