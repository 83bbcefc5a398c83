/*
 * Turns favorite and history lists into one string and back, so each list fits in a single
 * preferences value. Each item becomes five fields in a fixed order: url, title, category,
 * timestamp, source name. Fields are joined by the unit separator and items by the record
 * separator. Decoding drops any row that does not split into exactly five fields or whose
 * timestamp is not a number. An unknown source name becomes WEB_FALLBACK.
 */
package com.syvinia.browser.nativecontent.storage

import com.syvinia.browser.nativecontent.model.FavoriteItem
import com.syvinia.browser.nativecontent.model.HistoryItem
import com.syvinia.browser.nativecontent.model.SourceType

object NativeBookmarkCodec {
    // ASCII record and unit separators keep rows and fields apart
    private const val ROW = "\u001E"
    private const val FIELD = "\u001F"

    fun encodeFavorites(items: List<FavoriteItem>): String = items.joinToString(ROW) {
        listOf(it.url, it.title, it.categoryTitle, it.savedAt.toString(), it.sourceType.name).joinToString(FIELD)
    }

    fun decodeFavorites(value: String): List<FavoriteItem> {
        if (value.isBlank()) return emptyList()
        return value.split(ROW).mapNotNull {
            val parts = it.split(FIELD)
            // A title containing either separator changes the split count, so that row is dropped
            // instead of being read with shifted fields.
            if (parts.size != 5) null else FavoriteItem(parts[0], parts[1], parts[2], parts[3].toLongOrNull() ?: return@mapNotNull null, runCatching { SourceType.valueOf(parts[4]) }.getOrDefault(SourceType.WEB_FALLBACK))
        }
    }

    fun encodeHistory(items: List<HistoryItem>): String = items.joinToString(ROW) {
        listOf(it.url, it.title, it.categoryTitle, it.visitedAt.toString(), it.sourceType.name).joinToString(FIELD)
    }

    fun decodeHistory(value: String): List<HistoryItem> {
        if (value.isBlank()) return emptyList()
        return value.split(ROW).mapNotNull {
            val parts = it.split(FIELD)
            if (parts.size != 5) null else HistoryItem(parts[0], parts[1], parts[2], parts[3].toLongOrNull() ?: return@mapNotNull null, runCatching { SourceType.valueOf(parts[4]) }.getOrDefault(SourceType.WEB_FALLBACK))
        }
    }
}
