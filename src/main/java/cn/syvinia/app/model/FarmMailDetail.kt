/*
 * Holds one farm mail read from JSON, with its text, send and expiry times, claim status flags and
 * attached rewards.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a missing JSON key leaves an empty string, zero, false or an
 * empty list.
 */
data class FarmMailDetail(
    @SerializedName("mail_id") val mailId: Int = 0,
    val title: String = "",
    val body: String = "",
    @SerializedName("send_at") val sendAt: String = "",
    @SerializedName("expires_at") val expiresAt: String = "",
    @SerializedName("has_attachment") val hasAttachment: Boolean = false,
    @SerializedName("is_claimed") val isClaimed: Boolean = false,
    @SerializedName("is_expired") val isExpired: Boolean = false,
    @SerializedName("is_claimable") val isClaimable: Boolean = false,
    val attachments: List<FarmMailAttachment> = emptyList()
)
