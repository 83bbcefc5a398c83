/*
 * Gson decodes one notice record: submission time, schedule, days, unit price, charged and
 * refunded points, queue position and review reason.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Each parameter defaults to zero or an empty string, so missing JSON keys leave those values.
 */
data class NoticeMine(
    val id: Long = 0,
    val title: String = "",
    val scope: String = "",
    val status: String = "",
    @SerializedName("submitted_at")
    val submittedAt: String = "",
    @SerializedName("start_at")
    val startAt: String = "",
    @SerializedName("end_at")
    val endAt: String = "",
    val days: Int = 0,
    @SerializedName("unit_price")
    val unitPrice: Int = 0,
    @SerializedName("charged_points")
    val chargedPoints: Int = 0,
    @SerializedName("refunded_points")
    val refundedPoints: Int = 0,
    @SerializedName("queue_position")
    val queuePosition: Int = 0,
    @SerializedName("review_reason")
    val reviewReason: String = ""
)
