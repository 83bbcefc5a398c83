/*
 * Maps one cited source from JSON, with Gson reading site_name and date_published into renamed
 * properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class TopHubAiReference(
    val title: String = "",
    @SerializedName("site_name") val siteName: String = "",
    @SerializedName("date_published") val publishedAt: String = "",
    val url: String = "",
)
