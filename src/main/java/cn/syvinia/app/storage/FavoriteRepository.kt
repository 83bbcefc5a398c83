/*
 * Keeps each token's favorite items as one JSON list in private SharedPreferences, under a key
 * built from the SHA-256 hex digest of the token. Every change runs through loadAll, edits the
 * whole list in memory and writes it back through save. Because of that, each call is a full
 * read-modify-write, and the apply() commit happens asynchronously. Items are matched by kind,
 * source and id together. loadAll cleans entries on the way in and returns an empty list for a
 * blank token, missing data or any failure.
 */
package cn.syvinia.app.storage

import android.content.Context
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.repository.FavoriteTagPolicy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.security.MessageDigest

class FavoriteRepository(
    context: Context,
    prefsName: String = "syvinia_favorites",
) {
    /**
     * Uses the application context so the repository keeps no reference to a shorter-lived
     * context.
     */
    private val prefs = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Gson needs this TypeToken to know the element type of the list, because the generic type is
     * erased at runtime.
     */
    private val itemListType = object : TypeToken<List<FavoriteItem>>() {}.type

    fun loadAll(token: String): List<FavoriteItem> {
        if (token.isBlank()) return emptyList()
        // Any exception while reading or parsing, such as malformed JSON, yields an empty list, so
        // the next write replaces the corrupt data.
        return runCatching {
            val json = prefs.getString(keyFor(token), "").orEmpty()
            if (json.isBlank()) {
                emptyList()
            } else {
                // Drops entries that lack kind or source, or that lack both id and url. An item
                // with a blank id but a url is still loaded, even though addOrUpdate would refuse
                // to store it.
                gson.fromJson<List<FavoriteItem>>(json, itemListType)
                    .filter { it.kind.isNotBlank() && it.source.isNotBlank() && (it.id.isNotBlank() || it.url.isNotBlank()) }
                    .map { it.copy(tags = FavoriteTagPolicy.normalize(it.tags)) }
            }
        }.getOrDefault(emptyList())
    }

    // Unknown groups keep every item.
    fun loadByGroup(token: String, group: String): List<FavoriteItem> =
        loadAll(token).filter { item ->
            when (group) {
                "prompt" -> item.kind == "prompt"
                "resource" -> item.kind == "resource"
                "utility" -> item.kind == "stock" || item.kind == "prompt"
                "job" -> item.kind == "job"
                "info" -> item.kind == "article" || item.kind == "hot-rank"
                "audio" ->
                    item.kind == "audio" ||
                        item.kind == "voicebus-program" ||
                        item.kind == "radio-station" ||
                        item.kind == "tv-channel"
                "forum" ->
                    item.kind == "zhengdu-thread" ||
                        item.kind == "baoyi-thread" ||
                        item.kind == "aimang-thread" ||
                        item.kind == "tatans-thread" ||
                        item.kind == "dmq-thread"
                else -> true
            }
        }

    fun addOrUpdate(
        token: String,
        favorite: FavoriteItem,
        nowMillis: Long = System.currentTimeMillis(),
    ): Boolean {
        // Returns false without writing when any key field is blank, so false means either
        // rejected or updated.
        if (token.isBlank() || favorite.kind.isBlank() || favorite.source.isBlank() || favorite.id.isBlank()) return false
        val current = loadAll(token).toMutableList()
        val index = current.indexOfFirst { it.sameKey(favorite) }
        // A positive createdAt is kept as given. For example, createdAt 0 becomes nowMillis.
        val next = favorite.copy(createdAt = favorite.createdAt.takeIf { it > 0L } ?: nowMillis)
        val inserted = index < 0
        if (inserted) {
            // The front position only lasts until the sort below, which orders the list by
            // createdAt.
            current.add(0, next)
        } else {
            val previous = current[index]
            // Keeps the existing createdAt and lastOpenedAt, so saving an item again refreshes its
            // other fields without moving it or resetting when it was opened.
            current[index] = next.copy(
                createdAt = previous.createdAt,
                lastOpenedAt = previous.lastOpenedAt,
            )
        }
        // Sorts newest first and keeps 2000 items. If a 2001st item arrives with the oldest
        // createdAt, the item just added is dropped, yet the method still returns true.
        save(token, current.sortedByDescending { it.createdAt }.take(MAX_ITEMS))
        return inserted
    }

    fun remove(token: String, kind: String, source: String, id: String): Boolean {
        val current = loadAll(token)
        val next = current.filterNot { it.kind == kind && it.source == source && it.id == id }
        // No matching item means nothing is written. Otherwise every entry with the same kind,
        // source and id is removed.
        if (next.size == current.size) return false
        save(token, next)
        return true
    }

    fun markOpened(
        token: String,
        kind: String,
        source: String,
        id: String,
        openedAt: Long = System.currentTimeMillis(),
    ) {
        val next = loadAll(token).map { item ->
            if (item.kind == kind && item.source == source && item.id == id) {
                // Every matching entry gets the new lastOpenedAt. The list is saved again even
                // when nothing matched.
                item.copy(lastOpenedAt = openedAt)
            } else {
                item
            }
        }
        save(token, next)
    }

    fun clearAll(token: String) {
        if (token.isBlank()) return
        // Removes only this token's entry and leaves other tokens' favorites in the file.
        prefs.edit().remove(keyFor(token)).apply()
    }

    private fun save(token: String, items: List<FavoriteItem>) {
        prefs.edit().putString(keyFor(token), gson.toJson(items)).apply()
    }

    private fun keyFor(token: String): String = "favorites_${token.sha256()}"

    private fun FavoriteItem.sameKey(other: FavoriteItem): Boolean =
        kind == other.kind && source == other.source && id == other.id

    private fun String.sha256(): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, so the key suffix is always 64 characters
        // long.
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
    }

    companion object {
        /**
         * This cap is enforced only in addOrUpdate. Lists written by remove or markOpened are not
         * trimmed.
         */
        private const val MAX_ITEMS = 2000
    }
}
