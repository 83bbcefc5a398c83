/*
 * Keeps a list of forum threads as one JSON array under a single preferences key. add loads the
 * whole list, passes it and the new thread to AimangFootprintPolicy.add, and writes back the
 * entire returned list, so every call rewrites the full array.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.repository.AimangFootprintPolicy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AimangForumFootprintStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("aimang_forum_footprints", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type = object : TypeToken<List<AimangThread>>() {}.type

    fun all(): List<AimangThread> {
        val json = prefs.getString(KEY_ITEMS, "[]")
        // Unparseable JSON, or a stored JSON null, yields an empty list rather than an exception.
        return runCatching { gson.fromJson<List<AimangThread>>(json, type) }.getOrNull().orEmpty()
    }

    fun add(thread: AimangThread) {
        prefs.edit().putString(KEY_ITEMS, gson.toJson(AimangFootprintPolicy.add(all(), thread))).apply()
    }

    private companion object {
        const val KEY_ITEMS = "items"
    }
}
