/*
 * Holds one page of notice summaries deserialized by Gson; has_more maps to hasMore.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class NoticePage(
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_more") val hasMore: Boolean = false,
    val items: List<NoticeSummary> = emptyList()
)
