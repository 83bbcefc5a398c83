/*
 * Persists each member's chat messages as a JSON file in the app's files directory, named by the
 * SHA-256 hex of the member id. load reads and filters a file, save writes it through
 * AtomicFileStore, and remove runs load, a filter by ids, then save, returning the list that is
 * left. Blank member ids read as empty and are never written.
 */
package cn.syvinia.app.storage

import android.content.Context
import cn.syvinia.app.model.WenChatMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.security.MessageDigest

class WenConversationStore(context: Context) {
    private val directory = File(context.applicationContext.filesDir, "wen_conversations").apply { mkdirs() }
    private val gson = Gson()
    private val listType = object : TypeToken<List<WenChatMessage>>() {}.type

    fun load(memberId: String): List<WenChatMessage> {
        if (memberId.isBlank()) return emptyList()
        val file = fileFor(memberId)
        if (!file.isFile) return emptyList()
        val messages = runCatching {
            gson.fromJson<List<WenChatMessage>>(file.readText(Charsets.UTF_8), listType)
        }.getOrNull().orEmpty()
        // Entries with a blank id or blank content are dropped on every load, so the next remove
        // also drops them from the file when it saves.
        return messages.filter { it.id.isNotBlank() && it.content.isNotBlank() }
    }

    fun save(memberId: String, messages: List<WenChatMessage>) {
        if (memberId.isBlank()) return
        // Write failures are swallowed, so callers get no sign that the file was left unchanged.
        runCatching {
            AtomicFileStore.writeText(fileFor(memberId), gson.toJson(messages))
        }
    }

    fun remove(memberId: String, messageId: String): List<WenChatMessage> {
        return remove(memberId, setOf(messageId))
    }

    fun remove(memberId: String, messageIds: Set<String>): List<WenChatMessage> {
        val next = load(memberId).filterNot { it.id in messageIds }
        save(memberId, next)
        return next
    }

    fun clear(memberId: String) {
        if (memberId.isNotBlank()) fileFor(memberId).delete()
    }

    private fun fileFor(memberId: String): File = File(directory, "${sha256(memberId)}.json")

    private fun sha256(value: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, giving a 64-character file name.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
