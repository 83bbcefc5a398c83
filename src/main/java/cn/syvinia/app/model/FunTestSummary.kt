/*
 * Holds one test summary entry decoded from JSON with Gson.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Snake_case JSON keys map to camelCase fields, and because every parameter has a default, absent
 * keys leave blanks, zeros and enabled false.
 */
data class FunTestSummary(
    val id: String = "",
    val category: String = "",
    val title: String = "",
    @SerializedName("question_count")
    val questionCount: Int = 0,
    val model: String = "",
    @SerializedName("knowledge_key")
    val knowledgeKey: String = "",
    @SerializedName("sort_order")
    val sortOrder: Int = 0,
    val enabled: Boolean = false,
)
