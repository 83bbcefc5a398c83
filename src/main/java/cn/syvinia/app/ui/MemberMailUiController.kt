package cn.syvinia.app.ui

import kotlinx.coroutines.Job

/**
 * The member mail pages' state: the page of the list shown, the unread count of the latest summary,
 * the one summary request and the one mutation (claim or delete) that may still apply, and the row
 * to focus when the next mail page is drawn. [currentScreen] gives the page on screen.
 */
class MemberMailUiController(private val currentScreen: () -> Any?) {
    /** A claim or delete started on [screen]. */
    class Mutation(val screen: Any?)

    /** A summary request; only the latest one is current. */
    class Summary

    var page = 1
    var unreadCount = 0
        private set
    val reminders = MemberMailReminderPolicy()
    var reminderJob: Job? = null
    private var summary: Summary? = null
    private var mutation: Mutation? = null
    private var focusId: String? = null

    fun newSummary(): Summary = Summary().also { summary = it }

    fun isSummaryCurrent(summary: Summary): Boolean = summary === this.summary

    /**
     * Takes the unread count of a current summary. True when it is news to show: on the member
     * center any change (its mail row carries the count), elsewhere only more unread mail.
     */
    fun acceptSummary(summary: Summary, unreadCount: Int, onMemberCenter: Boolean): Boolean {
        if (!isSummaryCurrent(summary)) return false
        this.summary = null
        val before = this.unreadCount
        this.unreadCount = unreadCount
        return unreadCount != before && (onMemberCenter || unreadCount > before)
    }

    /** A new mutation on the page on screen, or null while another one runs. */
    fun startMutation(): Mutation? = if (mutation != null) null else Mutation(currentScreen()).also { mutation = it }

    fun canApplyMutation(mutation: Mutation): Boolean = mutation === this.mutation

    fun finishMutation(mutation: Mutation) {
        if (canApplyMutation(mutation)) this.mutation = null
    }

    /** The page the mutation started on is still on screen. */
    fun canRenderMutation(mutation: Mutation): Boolean = mutation.screen === currentScreen()

    fun setPendingFocusId(id: String?) {
        focusId = id
    }

    fun takePendingFocusId(): String? = focusId.also { focusId = null }

    /** The mail after the deleted one, else the one before it, else the refresh row. */
    fun focusAfterDelete(mailId: Int, previousIds: List<Int>): String {
        val index = previousIds.indexOf(mailId)
        val next = previousIds.getOrNull(index + 1).takeIf { index >= 0 } ?: previousIds.getOrNull(index - 1)
        return next?.let(MemberMailRowsBuilder::mailRowId) ?: "member_mail_refresh"
    }

    /** The page to show after a delete: the one before when none of this page's mails remain. */
    fun pageAfterDelete(remainingOnPage: Int): Int = if (remainingOnPage <= 0 && page > 1) page - 1 else page

    /** A new session: nothing unread known, no reminder given, no request pending. */
    fun reset() {
        reminderJob?.cancel()
        reminderJob = null
        reminders.reset()
        unreadCount = 0
        page = 1
        summary = null
        mutation = null
    }
}
