/*
 * Keeps favorites and browsing history for native content in a private preferences file named
 * native_content. Each list is stored as one codec-encoded string under its own key. Every read
 * decodes the whole string and every change re-encodes and rewrites the whole list. Both lists are
 * kept newest first, because new entries are inserted at index 0.
 */
package com.syvinia.browser.nativecontent.storage

import android.content.Context
import android.content.SharedPreferences

import com.syvinia.browser.nativecontent.model.ContentDetail
import com.syvinia.browser.nativecontent.model.FavoriteItem
import com.syvinia.browser.nativecontent.model.HistoryItem

class NativeContentStorage(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("native_content", Context.MODE_PRIVATE)

    fun favorites(): List<FavoriteItem> =
        NativeBookmarkCodec.decodeFavorites(prefs.getString(KEY_FAVORITES, "").orEmpty())

    fun isFavorite(url: String): Boolean = favorites().any { it.url == url }

    /**
     * Removes the entry with a matching URL, or prepends a new one stamped with the current time.
     * Returns true only when it added one, so callers can tell which way the toggle went.
     */
    fun toggleFavorite(detail: ContentDetail): Boolean {
        val current = favorites().toMutableList()
        val index = current.indexOfFirst { it.url == detail.url }
        val added = if (index >= 0) {
            current.removeAt(index)
            false
        } else {
            current.add(0, FavoriteItem(detail.url, detail.title, detail.categoryTitle, System.currentTimeMillis(), detail.sourceType))
            true
        }
        prefs.edit().putString(KEY_FAVORITES, NativeBookmarkCodec.encodeFavorites(current)).apply()
        return added
    }

    fun history(): List<HistoryItem> =
        NativeBookmarkCodec.decodeHistory(prefs.getString(KEY_HISTORY, "").orEmpty())

    fun recordHistory(detail: ContentDetail) {
        // Dropping any earlier visit to the same URL moves a revisit to the front with a fresh
        // time instead of duplicating it. take(100) then caps the stored list, discarding the
        // oldest visits.
        val history = history().filterNot { it.url == detail.url }.toMutableList()
        history.add(0, HistoryItem(detail.url, detail.title, detail.categoryTitle, System.currentTimeMillis(), detail.sourceType))
        prefs.edit()
            .putString(KEY_HISTORY, NativeBookmarkCodec.encodeHistory(history.take(100)))
            .apply()
    }

    companion object {
        private const val KEY_FAVORITES = "favorites"
        private const val KEY_HISTORY = "history"
    }
}
