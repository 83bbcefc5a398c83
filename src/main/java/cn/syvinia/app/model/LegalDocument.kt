/*
 * One legal document parsed by Gson, with snake_case keys mapped to fields and absent keys left at
 * their defaults.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class LegalDocument(
    @SerializedName("document_type")
    val documentType: String = "",
    val version: String = "",
    @SerializedName("effective_at")
    val effectiveAt: String = "",
    @SerializedName("requires_reconsent")
    val requiresReconsent: Boolean = false,
    @SerializedName("change_summary")
    val changeSummary: List<String> = emptyList(),
    val sha256: String = "",
    val body: String = "",
)
