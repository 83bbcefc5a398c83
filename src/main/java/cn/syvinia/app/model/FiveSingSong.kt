/*
 * Holds one song record read with Gson, where SerializedName maps the snake_case JSON keys onto
 * the camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FiveSingSong(
    val id: String,
    val title: String,
    val artist: String,
    @SerializedName("song_type")
    val songType: String = "bz",
    @SerializedName("type_name")
    val typeName: String = "",
    @SerializedName("play_count")
    val playCount: Long = 0,
    @SerializedName("detail_url")
    val detailUrl: String = "",
) {
    /**
     * Joins the non-blank values of title, artist and typeName with a full-width comma, so title
     * "A", blank artist and typeName "B" give "A，B"; if all three are blank, a fixed fallback text
     * is returned.
     */
    val accessibilityLabel: String
        get() = listOf(title, artist, typeName)
            .filter { it.isNotBlank() }
            .joinToString("，")
            .ifBlank { "未命名歌曲" }
}
