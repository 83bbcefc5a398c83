package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** 公告摘要 */
data class NoticeSummary(
    val id: Long = 0,
    val title: String = "",
    @SerializedName("source_type") val sourceType: String = "",
    val scope: String = "",
    @SerializedName("published_at") val publishedAt: String = "",
    @SerializedName("start_at") val startAt: String = "",
    @SerializedName("end_at") val endAt: String = "",
)
