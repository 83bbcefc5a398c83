/*
 * Decides whether to announce unread member mail, tracking per session the last unread count, the
 * highest mail id seen and the last reminder time. Callers feed each poll to observe, which resets
 * state whenever the session key changes.
 */
package cn.syvinia.app.ui

/** Groups member-mail reminders while allowing a new message to interrupt the quiet interval. */
class MemberMailReminderPolicy {
    private var sessionKey: String? = null
    private var unreadCount = 0
    private var latestMailId = 0
    private var lastReminderAt: Long? = null

    fun observe(sessionKey: String?, unreadCount: Int, latestMailId: Int, nowMillis: Long): Boolean {
        if (sessionKey.isNullOrBlank()) return false
        if (this.sessionKey != sessionKey) reset(sessionKey)
        val newMailArrived = latestMailId.coerceAtLeast(0) > this.latestMailId
        val unreadObserved = unreadCount.coerceAtLeast(0)
        val hadUnread = this.unreadCount > 0
        this.unreadCount = unreadObserved
        this.latestMailId = maxOf(this.latestMailId, latestMailId.coerceAtLeast(0))
        if (unreadObserved == 0) {
            // Clearing the timestamp lets the next unread mail remind at once.
            lastReminderAt = null
            return false
        }
        val quietPeriodActive = lastReminderAt?.let { nowMillis - it < REMINDER_INTERVAL_MS } == true
        // Remind when unread mail first appears, when a higher mail id arrives, or once ten
        // minutes have passed since the last reminder.
        val shouldRemind = !hadUnread || newMailArrived || !quietPeriodActive
        if (shouldRemind) lastReminderAt = nowMillis
        return shouldRemind
    }

    fun reset(sessionKey: String? = null) {
        this.sessionKey = sessionKey
        unreadCount = 0
        latestMailId = 0
        lastReminderAt = null
    }

    companion object {
        const val REMINDER_INTERVAL_MS = 10 * 60_000L
    }
}
