/*
 * Holds a recharge order read by Gson, whose order type accepts both order_type and orderType
 * keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class RechargeOrder(
    @SerializedName("order_no")
    val orderNo: String = "",
    val status: String = "",
    val money: String = "",
    val points: String = "",
    @SerializedName(value = "order_type", alternate = ["orderType"])
    val orderType: String = "",
    val months: Int = 0,
    @SerializedName("pay_url")
    val payUrl: String = ""
) {
    /**
     * True only when status is exactly paid; any other text, blank included, means unpaid.
     */
    val isPaid: Boolean
        get() = status == "paid"
}
