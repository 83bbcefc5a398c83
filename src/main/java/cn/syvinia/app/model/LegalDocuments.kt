/*
 * Pairs two LegalDocument values; neither has a default, so both must be supplied.
 */
package cn.syvinia.app.model

data class LegalDocuments(
    val userAgreement: LegalDocument,
    val privacyPolicy: LegalDocument,
)
