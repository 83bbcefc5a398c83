/*
 * Carries mail counters and the newest mail id, decoded by Gson.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep zero or empty defaults.
 */
data class FarmMailSummary(
    @SerializedName("unread_count")
    val unreadCount: Int = 0,
    @SerializedName("claimable_count")
    val claimableCount: Int = 0,
    @SerializedName("latest_mail_id")
    val latestMailId: Int = 0,
    @SerializedName("server_time")
    val serverTime: String = ""
)
