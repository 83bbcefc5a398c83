/*
 * Keeps recently searched city names as one JSON array in private shared preferences. remember
 * puts a new city in front of what all reads back, and both paths go through normalize, so the
 * stored and returned lists stay trimmed, unique without regard to case, and capped.
 */
package cn.syvinia.app.storage

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class WeatherSearchHistoryStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val listType = object : TypeToken<List<String>>() {}.type

    /**
     * Missing or unreadable JSON gives an empty list instead of an exception.
     */
    fun all(): List<String> = runCatching {
        val raw = preferences.getString(KEY_CITIES, null) ?: return@runCatching emptyList()
        val parsed = gson.fromJson<List<String>>(raw, listType).orEmpty()
        normalize(parsed)
    }.getOrElse { emptyList() }

    fun remember(city: String): List<String> {
        val normalizedCity = city.trim()
        if (normalizedCity.isEmpty()) return all()
        // The new city goes first, so its casing wins over an older duplicate: stored ["paris"]
        // plus "Paris" gives ["Paris", "paris"], which normalizes to ["Paris"].
        val next = normalize(listOf(normalizedCity) + all())
        preferences.edit().putString(KEY_CITIES, gson.toJson(next)).apply()
        return next
    }

    // Trims, drops empty entries, de-duplicates case-insensitively and keeps the 20 most recent.
    private fun normalize(values: List<String>): List<String> {
        val seen = linkedSetOf<String>()
        return values
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .filter { seen.add(it.lowercase()) }
            .take(20)
    }

    private companion object {
        const val PREFERENCES_NAME = "weather_search_history"
        const val KEY_CITIES = "cities"
    }
}
