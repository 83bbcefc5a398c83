/*
 * Gson model of one mail with its body text; the read, claimed, expired and claimable flags come
 * straight from JSON, not from the dates.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class MemberMailDetail(
    val id: Int = 0,
    val title: String = "",
    val body: String = "",
    @SerializedName("send_at")
    val sendAt: String = "",
    @SerializedName("expires_at")
    val expiresAt: String = "",
    val read: Boolean = false,
    val claimed: Boolean = false,
    val expired: Boolean = false,
    val claimable: Boolean = false,
    val attachments: List<MemberMailAttachment> = emptyList(),
)
