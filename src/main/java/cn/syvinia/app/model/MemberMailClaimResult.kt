/*
 * Gson model of a mail claim reply listing the granted reward amounts and an optional member
 * record.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys missing from the JSON leave fields at zero, empty or null.
 */
data class MemberMailClaimResult(
    @SerializedName("action_id")
    val actionId: String = "",
    @SerializedName("mail_id")
    val mailId: Int = 0,
    @SerializedName("claim_count")
    val claimCount: Int = 0,
    val points: Int = 0,
    val coin: Int = 0,
    @SerializedName("premium_convertible")
    val premiumConvertible: Int = 0,
    @SerializedName("premium_game")
    val premiumGame: Int = 0,
    val member: Member? = null,
)
