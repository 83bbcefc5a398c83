/*
 * Keeps a most-recent-first thread history: adding moves a thread to the front, drops its older
 * entry by id, and caps the list at LIMIT.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.BaoyiThread

object BaoyiFootprintPolicy {
    const val LIMIT: Int = 50

    fun add(current: List<BaoyiThread>, thread: BaoyiThread): List<BaoyiThread> {
        return (listOf(thread) + current.filterNot { it.id == thread.id }).take(LIMIT)
    }
}
