/*
 * Holds one page of daily articles; has_next maps through SerializedName, and the defaults are
 * page 1, size 20 and no items.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class AibaseDailyListResult(
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next") val hasNext: Boolean = false,
    val items: List<AibaseDailyArticle> = emptyList(),
)
