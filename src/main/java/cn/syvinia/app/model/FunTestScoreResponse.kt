/*
 * Pairs the reply's record_id with the full FunTestResult it carries.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestScoreResponse(
    @SerializedName("record_id") val recordId: String = "",
    val result: FunTestResult = FunTestResult(),
)
