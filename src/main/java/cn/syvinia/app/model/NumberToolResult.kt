package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** 号码工具结果 */
data class NumberToolResult(
    val tool: String = "",
    val title: String = "",
    val source: String = "",
    @SerializedName("full_text") val fullText: String = "",
    val disclaimer: String = "",
)
