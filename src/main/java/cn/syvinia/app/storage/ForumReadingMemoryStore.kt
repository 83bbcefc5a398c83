/*
 * Saves reading positions for one forum type as a single JSON array under the "items" key in its
 * own preferences file. Each operation reads the whole array through all() and rewrites it. Lookup
 * and merging are left to ForumReadingMemoryPolicy. save stamps every record with this store's
 * forumType.
 */
package cn.syvinia.app.storage

import android.content.Context
import cn.syvinia.app.model.ForumReadingMemory
import cn.syvinia.app.repository.ForumReadingMemoryPolicy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ForumReadingMemoryStore(
    context: Context,
    prefsName: String,
    private val forumType: String,
) {
    private companion object {
        const val KEY_ITEMS = "items"
    }

    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type = object : TypeToken<List<ForumReadingMemory>>() {}.type

    fun all(): List<ForumReadingMemory> {
        return runCatching {
            // A missing key defaults to "[]". A null or failed parse becomes an empty list.
            gson.fromJson<List<ForumReadingMemory>>(prefs.getString(KEY_ITEMS, "[]"), type)
        }.getOrNull().orEmpty()
    }

    fun get(threadId: String): ForumReadingMemory? {
        // Reads the full list on every lookup.
        return ForumReadingMemoryPolicy.findByThread(all(), threadId)
    }

    fun save(memory: ForumReadingMemory) {
        // The store's own forumType always overrides the incoming source, and page is raised to at
        // least 1, so 0 becomes 1.
        val next = memory.copy(
            source = forumType,
            page = memory.page.coerceAtLeast(1)
        )

        val updated = ForumReadingMemoryPolicy.add(
            all(),
            next
        )

        prefs.edit()
            .putString(KEY_ITEMS, gson.toJson(updated))
            .apply()
    }

    fun clear(threadId: String) {
        prefs.edit()
            .putString(
                KEY_ITEMS,
                gson.toJson(all().filterNot { it.threadId == threadId })
            )
            .apply()
    }

    fun clearAll() {
        // Clears the whole preferences file, including any keys besides "items".
        prefs.edit()
            .clear()
            .apply()
    }
}
