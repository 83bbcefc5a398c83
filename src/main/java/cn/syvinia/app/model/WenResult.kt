/*
 * Holds one question-and-answer response parsed with Gson; annotated properties read snake_case
 * JSON keys, the rest match by property name, and any field may be absent.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Only referenceGroups is non-null, defaulting to an empty list when its key is missing, so
 * callers can iterate it directly.
 */
data class WenResult(
    val question: String? = null,
    val answer: String? = null,
    @SerializedName("requires_confirm") val requiresConfirm: Boolean? = null,
    @SerializedName("reference_count") val referenceCount: Int? = null,
    @SerializedName("retrieval_ms") val retrievalMs: Long? = null,
    @SerializedName("ai_ms") val aiMs: Long? = null,
    val tokens: String? = null,
    val billing: String? = null,
    val model: String? = null,
    val references: List<WenReference>? = null,
    @SerializedName("reference_groups") val referenceGroups: List<WenReferenceGroup> = emptyList(),
    val memberLevel: String? = null,
    val cost: String? = null,
    val balance: String? = null,
)
