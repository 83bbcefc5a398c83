/*
 * Gson model of one list row, with MemberMailDetail's fields minus the body.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * The send_at and expires_at values stay raw strings, and no date parsing happens here.
 */
data class MemberMailItem(
    val id: Int = 0,
    val title: String = "",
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
