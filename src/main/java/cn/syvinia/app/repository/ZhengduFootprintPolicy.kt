/*
 * Puts a thread first in a recent list, drops an older entry with the same tid, and keeps LIMIT
 * entries.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZhengduThread

object ZhengduFootprintPolicy {
    const val LIMIT = 50

    fun add(current: List<ZhengduThread>, thread: ZhengduThread): List<ZhengduThread> =
        (listOf(thread) + current.filterNot { it.tid == thread.tid }).take(LIMIT)
}
