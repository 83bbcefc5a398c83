/*
 * Holds one article parsed by Gson, mapping snake_case keys to fields; absent keys keep
 * empty-string defaults.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class KyLearningArticle(
    val id: String = "",
    val title: String = "",
    val summary: String = "",
    @SerializedName("pub_time")
    val pubTime: String = "",
    @SerializedName("content_text")
    val contentText: String = "",
)
