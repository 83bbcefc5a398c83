package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** 量表的标准分 vs 原始分语义说明。 */
data class AssessmentScoreSemantics(
    @SerializedName("raw_score")
    val rawScore: String = "",
    @SerializedName("standard_score")
    val standardScore: String = "",
    @SerializedName("norm_referenced")
    val normReferenced: Boolean? = null,
)
