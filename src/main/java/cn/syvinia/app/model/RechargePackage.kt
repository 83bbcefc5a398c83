/*
 * Describes one recharge option decoded by Gson, with money and points held as strings.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * The order type reads from order_type or orderType, and missing keys fall back to the defaults.
 */
data class RechargePackage(
    val id: String = "",
    val title: String = "",
    val money: String = "",
    val points: String = "",
    @SerializedName(value = "order_type", alternate = ["orderType"])
    val orderType: String = "",
    val months: Int = 0,
    @SerializedName("benefits_text")
    val benefitsText: String = "",
    val enabled: Boolean = true
)
