/*
 * Keeps a most-recent-first list of visited threads, at most 50, with one entry per tid.
 * Revisiting a thread moves it to the front.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.AimangThread

internal object AimangFootprintPolicy {
    private const val MAX_ITEMS = 50

    fun add(
        current: List<AimangThread>,
        thread: AimangThread,
    ): List<AimangThread> =
        if (thread.tid.isBlank()) {
            // A thread with a blank tid is not recorded; the existing list is only capped.
            current.take(MAX_ITEMS)
        } else {
            (listOf(thread) + current.filterNot { it.tid == thread.tid }).take(MAX_ITEMS)
        }
}
