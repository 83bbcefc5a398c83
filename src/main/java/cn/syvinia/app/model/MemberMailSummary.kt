/*
 * Holds mail counters decoded by Gson from snake_case keys, each with a constructor default of
 * zero.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class MemberMailSummary(
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("claimable_count") val claimableCount: Int = 0,
    @SerializedName("latest_mail_id") val latestMailId: Int = 0,
)
