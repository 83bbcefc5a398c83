/*
 * Holds list metadata: a count, a stale flag that defaults to false, and updated_at text.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class RadioReplayListMeta(
    val count: Int = 0,
    val stale: Boolean = false,
    @SerializedName("updated_at") val updatedAt: String = ""
)
