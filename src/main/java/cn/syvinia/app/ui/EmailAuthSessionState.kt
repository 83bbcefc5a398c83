/*
 * Keeps the email sign-in page's open flag, draft fields, status text and two challenge records in
 * a SavedStateHandle, so they outlive process recreation. Challenge deadlines are stored as
 * absolute elapsed-realtime milliseconds built from the caller's clock reading, and each
 * time-based query must be passed a reading from that same clock. updateDraftEmail ignores edits
 * while a login challenge id is stored, and close resets every key to its default.
 */
package cn.syvinia.app.ui

import androidx.lifecycle.SavedStateHandle

internal class EmailAuthSessionState(
    private val state: SavedStateHandle
) {
    var isPageOpen: Boolean
        get() = state[KEY_PAGE_OPEN] ?: false
        private set(value) {
            state[KEY_PAGE_OPEN] = value
        }

    var email: String
        get() = state[KEY_EMAIL] ?: ""
        set(value) {
            // Longer input is cut to its first 50 characters without any error.
            state[KEY_EMAIL] = value.take(50)
        }

    var nickname: String
        get() = state[KEY_NICKNAME] ?: ""
        set(value) {
            // Longer nicknames are cut to 16 characters.
            state[KEY_NICKNAME] = value.take(16)
        }

    val challengeId: String
        get() = state[KEY_CHALLENGE_ID] ?: ""

    val expiresSeconds: Int
        get() = state[KEY_EXPIRES_SECONDS] ?: 600

    var status: String
        get() = state[KEY_STATUS] ?: DEFAULT_STATUS
        set(value) {
            state[KEY_STATUS] = value
        }

    fun open() {
        isPageOpen = true
    }

    fun updateDraftEmail(value: String) {
        // The address stays fixed once a challenge has been issued.
        if (challengeId.isBlank()) {
            email = value
        }
    }

    fun close() {
        state[KEY_PAGE_OPEN] = false
        clearChallenge()
        clearRegistrationChallenge()
        state[KEY_EMAIL] = ""
        state[KEY_NICKNAME] = ""
        state[KEY_STATUS] = DEFAULT_STATUS
    }

    fun saveChallenge(
        challengeId: String,
        expiresSeconds: Int,
        resendAfterSeconds: Int,
        nowElapsedRealtime: Long
    ) {
        state[KEY_CHALLENGE_ID] = challengeId
        // Zero or negative inputs are stored as 1, and the resend delay is likewise at least one
        // second, so with now 5_000 and resendAfterSeconds 0 the deadline becomes 6_000.
        state[KEY_EXPIRES_SECONDS] = expiresSeconds.coerceAtLeast(1)
        state[KEY_RESEND_DEADLINE] =
            nowElapsedRealtime + resendAfterSeconds.coerceAtLeast(1) * 1_000L
    }

    fun clearChallenge() {
        state.remove<String>(KEY_CHALLENGE_ID)
        state.remove<Int>(KEY_EXPIRES_SECONDS)
        state.remove<Long>(KEY_RESEND_DEADLINE)
    }

    fun saveRegistrationChallenge(
        challengeId: String,
        notBeforeSeconds: Int,
        expiresSeconds: Int,
        nowElapsedRealtime: Long
    ) {
        state[KEY_REGISTER_CHALLENGE_ID] = challengeId
        // The not-before delay is clamped at 0, so the ready deadline is never earlier than now,
        // while expiry is at least one second away.
        state[KEY_REGISTER_READY_DEADLINE] =
            nowElapsedRealtime + notBeforeSeconds.coerceAtLeast(0) * 1_000L
        state[KEY_REGISTER_EXPIRES_DEADLINE] =
            nowElapsedRealtime + expiresSeconds.coerceAtLeast(1) * 1_000L
    }

    /**
     * True only while an id is present and the expiry deadline is still ahead. The ready deadline
     * is not checked here.
     */
    fun hasRegistrationChallenge(nowElapsedRealtime: Long): Boolean {
        val id = state.get<String>(KEY_REGISTER_CHALLENGE_ID)
        val expiresAt = state.get<Long>(KEY_REGISTER_EXPIRES_DEADLINE)
        return !id.isNullOrBlank() &&
            expiresAt != null &&
            nowElapsedRealtime < expiresAt
    }

    /**
     * Yields the id only inside the window from the ready deadline to the expiry deadline. Saved
     * at 10_000 with notBefore 3 and expires 60, it returns "" before 13_000, the id from 13_000
     * through 69_999, and "" from 70_000.
     */
    fun registrationChallengeId(nowElapsedRealtime: Long): String {
        if (!hasRegistrationChallenge(nowElapsedRealtime)) return ""
        val notBefore = state.get<Long>(KEY_REGISTER_READY_DEADLINE)
        if (notBefore == null || nowElapsedRealtime < notBefore) return ""
        return state.get<String>(KEY_REGISTER_CHALLENGE_ID).orEmpty()
    }

    fun clearRegistrationChallenge() {
        state.remove<String>(KEY_REGISTER_CHALLENGE_ID)
        state.remove<Long>(KEY_REGISTER_READY_DEADLINE)
        state.remove<Long>(KEY_REGISTER_EXPIRES_DEADLINE)
    }

    /**
     * Partial seconds round up, so the countdown shows 1 until the deadline is reached. 1_001 ms
     * left gives 2, 1 ms gives 1, and a missing or passed deadline gives 0.
     */
    fun remainingResendSeconds(nowElapsedRealtime: Long): Int {
        val deadline = state.get<Long>(KEY_RESEND_DEADLINE) ?: return 0
        val remaining = deadline - nowElapsedRealtime
        return if (remaining > 0L) {
            ((remaining + 999L) / 1_000L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        } else {
            0
        }
    }

    companion object {
        /**
         * Returned when no status is stored, and written back by close.
         */
        const val DEFAULT_STATUS = "请输入邮箱地址并获取验证码。"
        private const val KEY_PAGE_OPEN = "email_auth_page_open"
        private const val KEY_EMAIL = "email_auth_email"
        private const val KEY_NICKNAME = "email_auth_nickname"
        private const val KEY_CHALLENGE_ID = "email_auth_challenge_id"
        private const val KEY_EXPIRES_SECONDS = "email_auth_expires_seconds"
        private const val KEY_RESEND_DEADLINE = "email_auth_resend_deadline"
        private const val KEY_REGISTER_CHALLENGE_ID = "email_auth_register_challenge_id"
        private const val KEY_REGISTER_READY_DEADLINE =
            "email_auth_register_ready_deadline"
        private const val KEY_REGISTER_EXPIRES_DEADLINE =
            "email_auth_register_expires_deadline"
        private const val KEY_STATUS = "email_auth_status"
    }
}
