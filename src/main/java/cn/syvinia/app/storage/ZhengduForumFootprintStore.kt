/*
 * Stores viewed forum threads as a JSON list in shared preferences. add reads the current list,
 * lets ZhengduFootprintPolicy build the next one, and writes it back, so ordering and limits come
 * from that policy.
 */
package cn.syvinia.app.storage

import android.content.Context
import cn.syvinia.app.model.ZhengduThread
import cn.syvinia.app.repository.ZhengduFootprintPolicy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ZhengduForumFootprintStore(context: Context) {
    private val prefs = context.getSharedPreferences("zhengdu_forum_footprints", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type = object : TypeToken<List<ZhengduThread>>() {}.type

    fun all(): List<ZhengduThread> {
        // A missing key defaults to an empty JSON array, and unparsable JSON also gives an empty
        // list.
        val raw = prefs.getString(KEY_ITEMS, "[]")
        return runCatching {
            gson.fromJson<List<ZhengduThread>>(raw, type)
        }.getOrNull().orEmpty()
    }

    fun add(thread: ZhengduThread) {
        val next = ZhengduFootprintPolicy.add(all(), thread)
        prefs.edit().putString(KEY_ITEMS, gson.toJson(next)).apply()
    }

    private companion object {
        const val KEY_ITEMS = "items"
    }
}
