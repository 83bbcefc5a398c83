/*
 * Gson model of a shop entry: item id, price in a named currency, and daily limit.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmToolShopRule(
    @SerializedName("item_id") val itemId: Int = 0,
    val name: String = "",
    val currency: String = "",
    val price: Int = 0,
    @SerializedName("daily_limit") val dailyLimit: Int = 0,
)
