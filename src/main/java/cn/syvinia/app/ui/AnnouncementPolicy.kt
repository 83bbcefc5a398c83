/*
 * Shows only when enabled and the id is non-blank. A new id shows at once, and a repeated id shows
 * again once the interval has passed.
 */
package cn.syvinia.app.ui

/**
 * 公告弹窗显示策略。
 */
object AnnouncementPolicy {
    fun shouldShow(
        enabled: Boolean?,
        id: String?,
        intervalHours: Int?,
        lastId: String?,
        lastTimeMillis: Long,
        nowMillis: Long,
    ): Boolean {
        val enableFlag = enabled == true
        val nid = id.orEmpty()
        if (!enableFlag || nid.isBlank()) return false
        if (nid != lastId.orEmpty()) return true
        // Null means 24 hours, giving 86,400,000 ms. A negative value becomes 0, so a repeated id
        // shows every time.
        val safeHours = (intervalHours ?: 24).coerceAtLeast(0)
        val dueMs = safeHours * 3600 * 1000L
        return nowMillis - lastTimeMillis >= dueMs
    }
}
