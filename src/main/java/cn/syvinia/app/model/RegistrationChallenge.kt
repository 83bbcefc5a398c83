/*
 * Carries a registration challenge id with its not-before and expiry values in seconds.
 */
package cn.syvinia.app.model

data class RegistrationChallenge(
    val challengeId: String,
    val notBeforeSeconds: Int,
    val expiresSeconds: Int
)
