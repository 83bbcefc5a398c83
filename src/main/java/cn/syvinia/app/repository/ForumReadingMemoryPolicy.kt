/*
 * Keeps reading memories newest first, with one entry per thread id, capped at LIMIT.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ForumReadingMemory

object ForumReadingMemoryPolicy {
    const val LIMIT = 100

    fun add(current: List<ForumReadingMemory>, memory: ForumReadingMemory): List<ForumReadingMemory> {
        // Re-adding a thread moves it to the front. Adding a new thread to 100 entries drops the
        // oldest.
        return (listOf(memory) + current.filterNot { it.threadId == memory.threadId }).take(LIMIT)
    }

    fun findByThread(current: List<ForumReadingMemory>, threadId: String): ForumReadingMemory? {
        return current.firstOrNull { it.threadId == threadId }
    }
}
