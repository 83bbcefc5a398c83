/*
 * Consent record whose fields serialize under their Kotlin names, with platform defaulting to
 * "android" and others empty.
 */
package cn.syvinia.app.model

data class LegalConsentRecord(
    val userAgreementVersion: String = "",
    val userAgreementHash: String = "",
    val privacyPolicyVersion: String = "",
    val privacyPolicyHash: String = "",
    val platform: String = "android",
    val appVersion: String = "",
    val acceptedAt: String = "",
)
