package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** Nvdacn 文章 */
data class NvdacnArticle(
    val id: String = "",
    val title: String = "",
    val summary: String = "",
    @SerializedName("pub_time") val pubTime: String = "",
    val source: String = "",
    @SerializedName("content_text") val contentText: String = "",
    val url: String = "",
    val links: List<ZhengduTextLink> = emptyList(),
)
