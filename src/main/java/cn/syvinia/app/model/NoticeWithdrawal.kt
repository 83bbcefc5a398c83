package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** 公告活动撤回结果 */
data class NoticeWithdrawal(
    val id: Long = 0,
    val status: String = "",
    @SerializedName("refunded_points") val refundedPoints: Int = 0,
    val balance: Int = 0,
    val idempotent: Boolean = false,
)
