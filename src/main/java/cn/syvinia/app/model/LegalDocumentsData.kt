/*
 * Wraps a list of LegalDocument values, defaulting to an empty list.
 */
package cn.syvinia.app.model

data class LegalDocumentsData(
    val documents: List<LegalDocument> = emptyList()
)
