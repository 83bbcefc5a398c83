/*
 * Carries a challenge id plus expiry and resend delay, both in seconds.
 */
package cn.syvinia.app.model

data class EmailChallenge(
    val challengeId: String,
    val expiresSeconds: Int,
    val resendAfterSeconds: Int,
)
