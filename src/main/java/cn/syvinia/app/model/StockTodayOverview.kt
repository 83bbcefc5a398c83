/*
 * Holds a daily summary block, with a fixed default title, session and update texts, and a list of
 * display lines.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockTodayOverview(
    val title: String = "今日概况",
    @SerializedName("session_text")
    val sessionText: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    val lines: List<String> = emptyList(),
)
