/*
 * Holds one recorded answer, read by Gson with question_id mapped to questionId.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestRecordedAnswer(
    @SerializedName("question_id") val questionId: String = "",
    val value: Int = 0,
    val score: Int = 0,
)
