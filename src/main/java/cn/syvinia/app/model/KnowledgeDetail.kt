/*
 * Immutable article record; Gson's SerializedName maps snake_case keys such as body_text onto
 * camelCase properties, whose constructor defaults are empty strings.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class KnowledgeDetail(
    val id: String = "",
    val title: String = "",
    val source: String = "",
    @SerializedName("source_url") val sourceUrl: String = "",
    @SerializedName("published_at") val publishedAt: String = "",
    val category: String = "",
    @SerializedName("body_text") val bodyText: String = ""
)
