/*
 * Holds a url plus content_type and resolved_at values, which Gson maps onto camel-case properties
 * through SerializedName.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class RadioReplayPlay(
    val url: String = "",
    @SerializedName("content_type") val contentType: String = "",
    @SerializedName("resolved_at") val resolvedAt: String = ""
)
