/*
 * Keeps a list of forum threads as one JSON array under a single preferences key. add loads the
 * whole list, passes it and the new thread to BaoyiFootprintPolicy.add, and rewrites the full
 * returned list on every call.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import cn.syvinia.app.model.BaoyiThread
import cn.syvinia.app.repository.BaoyiFootprintPolicy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class BaoyiForumFootprintStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("baoyi_forum_footprints", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type = object : TypeToken<List<BaoyiThread>>() {}.type

    fun all(): List<BaoyiThread> {
        val json = prefs.getString(KEY_ITEMS, "[]")
        // Corrupt JSON, or a stored JSON null, yields an empty list rather than an exception.
        return runCatching { gson.fromJson<List<BaoyiThread>>(json, type) }.getOrNull().orEmpty()
    }

    fun add(thread: BaoyiThread) {
        prefs.edit().putString(KEY_ITEMS, gson.toJson(BaoyiFootprintPolicy.add(all(), thread))).apply()
    }

    private companion object {
        const val KEY_ITEMS = "items"
    }
}
