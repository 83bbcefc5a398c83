/*
 * Gson-mapped detail of one fun-test record, where snake_case JSON keys map onto camelCase
 * properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Because every property has a default, an absent key yields an empty string or a default
 * FunTestResult instead of null.
 */
data class FunTestDetail(
    @SerializedName("record_id")
    val recordId: String = "",
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("deep_report")
    val deepReport: String = "",
    @SerializedName("deep_report_version")
    val deepReportVersion: String = "",
    @SerializedName("ai_answer")
    val aiAnswer: String = "",
    val result: FunTestResult = FunTestResult(),
)
