/*
 * Holds one stock announcement decoded by Gson, with snake_case JSON keys mapped onto camelCase
 * properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockAnnouncement(
    val id: String = "",
    val title: String = "",
    @SerializedName("column_name")
    val columnName: String = "",
    @SerializedName("display_time")
    val displayTime: String = "",
    @SerializedName("notice_date")
    val noticeDate: String = "",
    val url: String = "",
)
