/*
 * Gson model of one test's facts, where only testId and resultTitle are renamed from snake_case
 * JSON keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestAiFacts(
    @SerializedName("test_id")
    val testId: String = "",
    val title: String = "",
    val category: String = "",
    @SerializedName("result_title")
    val resultTitle: String = "",
    val boundary: String = "",
)
