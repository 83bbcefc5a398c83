/*
 * Holds a member's account profile as read from JSON through Gson: identity, nickname-change
 * status, contact emails, role and VIP state, block status, currency amounts and security
 * settings. Nearly every property is nullable with a null default, so a payload may leave any of
 * them out.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class Member(
    val id: String? = null,
    val username: String? = null,
    @SerializedName("auth_type") val authType: String? = null,
    val nickname: String? = null,
    @SerializedName("nickname_changed_at") val nicknameChangedAt: String? = null,
    @SerializedName("nickname_change_available_at") val nicknameChangeAvailableAt: String? = null,
    @SerializedName("can_change_nickname") val canChangeNickname: Boolean = false,
    @SerializedName("passport_name") val passportName: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("masked_email") val maskedEmail: String? = null,
    val role: String? = null,
    @SerializedName("level_text") val levelText: String? = null,
    @SerializedName("is_vip") val isVip: Boolean? = null,
    @SerializedName("vip_expires_at") val vipExpiresAt: String? = null,
    @SerializedName("vip_days_left") val vipDaysLeft: Int? = null,
    @SerializedName("member_blocked") val memberBlocked: Boolean? = null,
    @SerializedName("block_reason") val blockReason: String? = null,
    val balance: String? = null,
    @SerializedName(value = "points_name", alternate = ["pointsName"])
    val pointsName: String? = null,
    val coin: String? = null,
    val premium: String? = null,
    @SerializedName("premium_game") val premiumGame: String? = null,
    @SerializedName("premium_convertible") val premiumConvertible: String? = null,
    @SerializedName("email_bound") val emailBound: Boolean? = null,
    @SerializedName("recovery_email") val recoveryEmail: String? = null,
    @SerializedName("security_question_set") val securityQuestionSet: Boolean = false,
)
