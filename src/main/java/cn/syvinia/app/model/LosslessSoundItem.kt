/*
 * Holds one search-result sound and builds its accessibility label.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class LosslessSoundItem(
    val id: String,
    val title: String,
    @SerializedName("detail_url") val detailUrl: String = "",
    val duration: String = "",
    val source: String = ""
) {
    /**
     * Nonblank title and duration are joined by a full-width comma; if both are blank, a fixed
     * fallback label is used.
     */
    val accessibilityLabel: String
        get() = listOf(title, duration)
            .filter { it.isNotBlank() }
            .joinToString("，")
            .ifBlank { "未命名音效" }
}
