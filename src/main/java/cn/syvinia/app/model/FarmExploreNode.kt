/*
 * Describes one exploration node decoded by Gson: title, status and scene text, clue strings,
 * choices and the latest result text.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Omitted JSON keys leave the empty-string or empty-list defaults.
 */
data class FarmExploreNode(
    val title: String = "",
    @SerializedName("status_summary") val statusSummary: String = "",
    @SerializedName("scene_summary") val sceneSummary: String = "",
    @SerializedName("scene_detail") val sceneDetail: String = "",
    val clues: List<String> = emptyList(),
    val choices: List<FarmExploreChoice> = emptyList(),
    @SerializedName("recent_result") val recentResult: String = ""
)
