/*
 * Pairs a tag name with its count, read from JSON by Gson.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class CloudNoteTag(
    @SerializedName("name") val name: String = "",
    @SerializedName("count") val count: Int = 0,
)
