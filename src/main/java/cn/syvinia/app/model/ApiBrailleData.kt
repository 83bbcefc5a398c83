/*
 * Holds a braille dataset: metadata strings plus category and item lists, with updated_at bound
 * through SerializedName.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string or list rather than null.
 */
data class ApiBrailleData(
    val version: String = "",
    val source: String = "",
    val hash: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    val categories: List<BrailleCategory> = emptyList(),
    val items: List<BrailleItem> = emptyList()
)
