/*
 * Caches forum threads as JSON lists in plain preferences. One list is a most-recent-first history
 * capped at 50, and the other is a pool keyed by tid and capped at 500. Recording a recent thread
 * also merges it into the pool.
 */
package cn.syvinia.app.storage

import android.content.Context

import cn.syvinia.app.model.TatansThread

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DmqForumCacheStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("dmq_forum_cache", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type = object : TypeToken<List<TatansThread>>() {}.type

    fun recent(): List<TatansThread> = read("recent")

    fun addRecent(thread: TatansThread) {
        if (thread.tid.isBlank()) return
        // The thread is moved to the front, and any older copy with the same tid is dropped. For
        // example, if recent is [A, B, C] and B is opened, the result is [B, A, C].
        write("recent", (listOf(thread) + recent().filterNot { it.tid == thread.tid }).take(50))
        addLoaded(listOf(thread))
    }

    fun addLoaded(threads: List<TatansThread>) {
        val merged = read("cache").associateBy { it.tid }.toMutableMap()
        threads.filter { it.tid.isNotBlank() }.forEach { merged[it.tid] = it }
        // The map keeps insertion order and overwriting keeps a key's first position, so the
        // earliest-inserted threads are the ones cut past 500.
        write("cache", merged.values.toList().takeLast(500))
    }

    private fun read(key: String): List<TatansThread> = runCatching {
        // Unparseable JSON or a null parse result gives an empty list rather than an exception.
        gson.fromJson<List<TatansThread>>(prefs.getString(key, "[]"), type).orEmpty()
    }.getOrDefault(emptyList())

    private fun write(key: String, items: List<TatansThread>) {
        prefs.edit().putString(key, gson.toJson(items)).apply()
    }
}
