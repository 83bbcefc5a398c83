/*
 * Carries a name tool's output: tool, title, source with source_url, and full_text, each
 * defaulting to empty strings.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class NameToolResult(
    val tool: String = "",
    val title: String = "",
    val source: String = "",
    @SerializedName("source_url") val sourceUrl: String = "",
    @SerializedName("full_text") val fullText: String = "",
)
