/*
 * Holds the outcome of a check-in as parsed by Gson, with every field nullable and defaulting to
 * null, so keys absent from the input stay null. Reward amounts, balances, coin values and the
 * date are kept as strings, not numbers. The base amounts sit beside separate VIP amounts, with
 * isVip alongside them.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class CheckInResult(
    val already: Boolean? = null,
    val reward: String? = null,
    @SerializedName(value = "reward_text", alternate = ["rewardText"])
    val rewardText: String? = null,
    @SerializedName(value = "vip_reward_text", alternate = ["vipRewardText"])
    val vipRewardText: String? = null,
    @SerializedName(value = "base_points", alternate = ["basePoints"])
    val basePoints: String? = null,
    @SerializedName(value = "base_coin", alternate = ["baseCoin"])
    val baseCoin: String? = null,
    @SerializedName(value = "base_diamond", alternate = ["baseDiamond"])
    val baseDiamond: String? = null,
    @SerializedName(value = "vip_points", alternate = ["vipPoints"])
    val vipPoints: String? = null,
    @SerializedName(value = "vip_coin", alternate = ["vipCoin"])
    val vipCoin: String? = null,
    @SerializedName(value = "vip_diamond", alternate = ["vipDiamond"])
    val vipDiamond: String? = null,
    @SerializedName(value = "is_vip", alternate = ["isVip"])
    val isVip: Boolean? = null,
    val balance: String? = null,
    val coin: String? = null,
    @SerializedName(value = "premium_convertible", alternate = ["premiumConvertible"])
    val premiumConvertible: String? = null,
    @SerializedName(value = "points_name", alternate = ["pointsName"])
    val pointsName: String? = null,
    val date: String? = null
)
