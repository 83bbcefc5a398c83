/*
 * Represents one stored note as Gson decodes it, with tags as a JSON string array and timestamps
 * as raw strings.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class CloudNote(
    val id: String = "",
    val title: String = "",
    val content: String = "",
    val tags: List<String> = emptyList(),
    val summary: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
