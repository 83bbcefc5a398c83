/*
 * Holds one page of cloud notes decoded by Gson, together with the tags, counts, paging position
 * and limits sent with it.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON give empty lists, zero counts and
 * page 1.
 */
data class CloudNotePage(
    @SerializedName("items") val items: List<CloudNote> = emptyList(),
    @SerializedName("tags") val tags: List<CloudNoteTag> = emptyList(),
    @SerializedName("count") val count: Int = 0,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("stored_total") val storedTotal: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("total_pages") val totalPages: Int = 0,
    @SerializedName("limits") val limits: CloudNoteLimits = CloudNoteLimits(),
)
