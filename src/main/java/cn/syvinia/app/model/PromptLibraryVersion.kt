/*
 * Gson maps the JSON key updated_at onto updatedAt, while the other fields use their own names.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class PromptLibraryVersion(
    val version: String = "",
    val hash: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
    val count: Int = 0
)
