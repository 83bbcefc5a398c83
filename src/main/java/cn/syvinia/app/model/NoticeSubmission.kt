/*
 * Holds a notice submission result read by Gson, mapping snake_case keys such as charged_points to
 * camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay raw strings, and missing fields fall back to zero or empty.
 */
data class NoticeSubmission(
    val id: Long = 0L,
    val scope: String = "",
    val status: String = "",
    val days: Int = 0,
    @SerializedName("unit_price") val unitPrice: Int = 0,
    @SerializedName("charged_points") val chargedPoints: Int = 0,
    val balance: Int = 0,
    @SerializedName("start_at") val startAt: String = "",
    @SerializedName("end_at") val endAt: String = "",
    val idempotent: Boolean = false
)
