/*
 * One page of sound search results, with its page number, total pages and previous and next flags.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class LosslessSoundSearchPage(
    val page: Int,
    @SerializedName("total_pages") val totalPages: Int,
    @SerializedName("has_previous") val hasPrevious: Boolean,
    @SerializedName("has_next") val hasNext: Boolean,
    val items: List<LosslessSoundItem>
)
