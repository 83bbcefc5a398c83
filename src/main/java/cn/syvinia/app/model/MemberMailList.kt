/*
 * One page of mail items from Gson; missing keys default to page 1 of 1 with no next page.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class MemberMailList(
    val page: Int = 1,
    @SerializedName("total_pages")
    val totalPages: Int = 1,
    val total: Int = 0,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    val items: List<MemberMailItem> = emptyList(),
)
