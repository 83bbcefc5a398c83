/*
 * One Gson-read page of Guba threads for a code; paging flags prefer server values.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockGubaListResult(
    val provider: String = "",
    val code: String = "",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_previous")
    private val serverHasPrevious: Boolean? = null,
    @SerializedName("has_next")
    private val serverHasNext: Boolean? = null,
    val items: List<StockGubaThread> = emptyList(),
) {
    val hasPrevious: Boolean
        get() = serverHasPrevious ?: (page > 1)

    /**
     * Without has_next, a full page implies more: 20 items at size 20 gives true.
     */
    val hasNext: Boolean
        get() = serverHasNext ?: (items.size >= size)
}
