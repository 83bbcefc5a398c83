/*
 * Gson decodes notice data into this class, mapping snake_case JSON keys to properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, absent keys keep it, e.g. rotationSeconds stays 10.
 */
data class NoticeBootstrap(
    val emergency: NoticeSummary? = null,
    @SerializedName("member_global")
    val memberGlobal: NoticeSummary? = null,
    @SerializedName("category_items")
    val categoryItems: List<NoticeSummary> = emptyList(),
    @SerializedName("rotation_seconds")
    val rotationSeconds: Int = 10,
    @SerializedName("config_version")
    val configVersion: Long = 0,
    @SerializedName("server_time")
    val serverTime: String = ""
)
