/*
 * Holds one mail entry as Gson decodes it, mapping snake_case JSON keys to fields.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * The four status flags arrive independently; nothing here derives claimable from the others or
 * parses the time strings.
 */
data class FarmMailItem(
    @SerializedName("mail_id")
    val mailId: Int = 0,
    val title: String = "",
    @SerializedName("send_at")
    val sendAt: String = "",
    @SerializedName("expires_at")
    val expiresAt: String = "",
    @SerializedName("is_read")
    val isRead: Boolean = false,
    @SerializedName("has_attachment")
    val hasAttachment: Boolean = false,
    @SerializedName("is_claimed")
    val isClaimed: Boolean = false,
    @SerializedName("is_expired")
    val isExpired: Boolean = false,
    @SerializedName("is_claimable")
    val isClaimable: Boolean = false
)
