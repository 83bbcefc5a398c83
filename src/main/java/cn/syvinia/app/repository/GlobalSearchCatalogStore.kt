/*
 * Stores validated catalogs in private preferences under one key per version. load tries the
 * newest key first and falls back to the built-in catalog. save validates a catalog before writing
 * it.
 */
package cn.syvinia.app.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser

/** 按版本缓存分类清单；读取时从最新版本开始尝试，均无效时使用内置清单。 */
internal class GlobalSearchCatalogStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "global_search_catalog",
        Context.MODE_PRIVATE,
    )
    private val gson = Gson()

    fun load(): GlobalSearchCatalog {
        // Unreadable JSON or a catalog that fails validation is skipped, and the next older key is
        // tried.
        listOf(KEY_V4, KEY_V3, KEY_V2).forEach { key ->
            val raw = preferences.getString(key, null) ?: return@forEach
            runCatching { GlobalSearchCatalogParser.parseData(JsonParser.parseString(raw)) }
                .getOrNull()
                ?.let { return it }
        }
        return GlobalSearchCatalogParser.defaultCatalog()
    }

    fun save(catalog: GlobalSearchCatalog) {
        val raw = gson.toJson(catalog)
        // The result is discarded; the call is there to throw before anything is written.
        GlobalSearchCatalogParser.parseData(JsonParser.parseString(raw))
        // parseData above accepts only versions 2 to 4, so only version 2 reaches else.
        val key = when (catalog.version) {
            4 -> KEY_V4
            3 -> KEY_V3
            else -> KEY_V2
        }
        // Keys for older versions are kept, but load still reads the newest valid one first.
        preferences.edit().putString(key, raw).apply()
    }

    private companion object {
        const val KEY_V2 = "catalog_v2"
        const val KEY_V3 = "catalog_v3"
        const val KEY_V4 = "catalog_v4"
    }
}
