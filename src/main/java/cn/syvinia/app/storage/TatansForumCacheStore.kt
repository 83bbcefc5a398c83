/*
 * Keeps two JSON thread lists in SharedPreferences: a recent list, newest first and capped at 50,
 * and a loaded cache capped at 500. addRecent also feeds the cache, and search scans both lists.
 */
package cn.syvinia.app.storage

import android.content.Context
import cn.syvinia.app.model.TatansThread
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TatansForumCacheStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("tatans_forum_cache", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type = object : TypeToken<List<TatansThread>>() {}.type

    fun recent(): List<TatansThread> = read(KEY_RECENT)

    fun addRecent(thread: TatansThread) {
        if (thread.tid.isBlank()) return
        // Moves the thread to the front and drops any older entry with the same tid. With 50
        // stored and a new tid, the last one falls off.
        val items = (listOf(thread) + recent().filterNot { it.tid == thread.tid }).take(MAX_RECENT)
        write(KEY_RECENT, items)
        addLoaded(listOf(thread))
    }

    fun addLoaded(threads: List<TatansThread>) {
        val newItems = LinkedHashMap<String, TatansThread>()
        // LinkedHashMap keeps first-insertion order, so an updated tid keeps its old position.
        // takeLast then trims the oldest-added entries: 500 stored plus 3 new leaves the last 500.
        read(KEY_CACHE).forEach { newItems[it.tid] = it }
        threads.filter { it.tid.isNotBlank() }.forEach { newItems[it.tid] = it }
        write(KEY_CACHE, newItems.values.toList().takeLast(MAX_CACHE))
    }

    /**
     * 在本地缓存与最近访问的帖子中按标题、版块名和作者检索。
     */
    fun search(keyword: String): List<TatansThread> {
        val query = keyword.trim()
        if (query.isBlank()) return emptyList()
        // Cache entries come first, so distinctBy keeps the cached copy of a tid found in both
        // lists.
        return (read(KEY_CACHE) + recent())
            .distinctBy { it.tid }
            .filter {
                it.title.contains(query, ignoreCase = true) ||
                    it.forumName.contains(query, ignoreCase = true) ||
                    it.author.contains(query, ignoreCase = true)
            }
    }

    private fun read(key: String): List<TatansThread> {
        return runCatching { gson.fromJson<List<TatansThread>>(prefs.getString(key, "[]"), type).orEmpty() }
            .getOrDefault(emptyList())
    }

    private fun write(key: String, items: List<TatansThread>) {
        prefs.edit().putString(key, gson.toJson(items)).apply()
    }

    private companion object {
        const val KEY_RECENT = "recent"
        const val KEY_CACHE = "cache"
        const val MAX_RECENT = 50
        const val MAX_CACHE = 500
    }
}
