/*
 * Holds one replay station read by Gson, mapping snake_case JSON keys onto fields that default to
 * empty strings.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class RadioReplayStation(
    val id: String = "",
    val name: String = "",
    @SerializedName("category_name")
    val categoryName: String = "",
    val source: String = "",
    @SerializedName("cover_url")
    val coverUrl: String = ""
)
