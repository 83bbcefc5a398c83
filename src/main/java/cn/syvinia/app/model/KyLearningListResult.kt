/*
 * One Gson-parsed page of KyLearningArticle items with its category and paging fields.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class KyLearningListResult(
    val category: String = "",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<KyLearningArticle> = emptyList(),
)
