/*
 * Tracks when announcements were shown. Each positive numeric id gets its own timestamp key that
 * decides whether it is due again, while lastId and lastTimeMillis hold only the most recent mark
 * from either markShown overload.
 */
package cn.syvinia.app.storage

import android.content.Context

class AnnouncementStore(context: Context) {
    private val prefs = context.getSharedPreferences("announcement_state", Context.MODE_PRIVATE)

    val lastId: String
        get() = prefs.getString(KEY_ID, "") ?: ""

    val lastTimeMillis: Long
        get() = prefs.getLong(KEY_TIME, 0L)

    fun shouldShow(id: Long, nowMillis: Long = System.currentTimeMillis()): Boolean {
        // Non-positive ids are never shown and never recorded.
        if (id <= 0) return false
        val last = prefs.getLong(noticeKey(id), 0L)
        return when {
            // Shown at 1000 ms: a check at 1000 + 86,400,000 returns true, a check at 999 also
            // returns true because the clock moved backwards, and a check at 5000 returns false.
            last <= 0L -> true
            nowMillis < last -> true
            nowMillis - last >= REPEAT_INTERVAL_MILLIS -> true
            else -> false
        }
    }

    fun markShown(id: Long, timeMillis: Long = System.currentTimeMillis()) {
        if (id <= 0) return
        prefs.edit()
            .putLong(noticeKey(id), timeMillis)
            .putString(KEY_ID, id.toString())
            .putLong(KEY_TIME, timeMillis)
            .apply()
    }

    /**
     * This overload updates only the shared last id and time, not any per-id key, so it has no
     * effect on shouldShow.
     */
    fun markShown(id: String, timeMillis: Long) {
        prefs.edit()
            .putString(KEY_ID, id)
            .putLong(KEY_TIME, timeMillis)
            .apply()
    }

    private fun noticeKey(id: Long): String = "notice_$id"

    companion object {
        const val KEY_ID = "announcement_id"
        const val KEY_TIME = "announcement_time"
        /**
         * 24 hours, which is 86,400,000 ms.
         */
        const val REPEAT_INTERVAL_MILLIS = 24L * 60L * 60L * 1000L
    }
}
