/*
 * One scoring dimension as Gson parses it, pairing a raw score with its theoretical bounds and a
 * normalized score.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Each value defaults to 0.0 when its key is absent.
 */
data class FunTestDimensionScore(
    val key: String = "",
    val title: String = "",
    @SerializedName("raw_score")
    val rawScore: Double = 0.0,
    @SerializedName("theoretical_min")
    val theoreticalMin: Double = 0.0,
    @SerializedName("theoretical_max")
    val theoreticalMax: Double = 0.0,
    @SerializedName("normalized_score")
    val normalizedScore: Double = 0.0,
)
