/*
 * Gson-mapped result of a named tool, holding its title, source, source link and full text.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ZodiacToolResult(
    val tool: String = "",
    val title: String = "",
    val source: String = "",
    @SerializedName("source_url") val sourceUrl: String = "",
    @SerializedName("full_text") val fullText: String = ""
)
