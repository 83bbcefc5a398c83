/*
 * Holds one page of finance news flashes deserialized with Gson; SerializedName maps the
 * snake_case JSON keys, and every field has a default.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FinanceLiveResult(
    val source: String = "",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    @SerializedName("refresh_seconds")
    val refreshSeconds: Int = 60,
    @SerializedName("new_count")
    val newCount: Int = 0,
    @SerializedName("since_id")
    val sinceId: String = "",
    val items: List<FinanceLiveItem> = emptyList(),
)
