/*
 * Cloud clipboard text with its length; the JSON key updated_at fills updatedAt.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class CloudClipboardData(
    val exists: Boolean = false,
    val content: String = "",
    val length: Int = 0,
    @SerializedName("updated_at") val updatedAt: String = ""
)
