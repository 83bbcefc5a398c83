/*
 * Holds a whole prompt library as read from JSON: header fields such as version, source, hash and
 * two counts, plus the category list and the flat item list.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class PromptLibraryData(
    val version: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    val source: String = "",
    val hash: String = "",
    @SerializedName("category_count")
    val categoryCount: Int = 0,
    val count: Int = 0,
    val categories: List<PromptLibraryCategory> = emptyList(),
    val items: List<PromptLibraryItem> = emptyList(),
)
