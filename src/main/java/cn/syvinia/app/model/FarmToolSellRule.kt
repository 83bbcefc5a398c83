/*
 * Gson model of an item's sell entry: price, sellable flag and description.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmToolSellRule(
    @SerializedName("item_id") val itemId: Int = 0,
    val name: String = "",
    val price: Int = 0,
    val sell: Boolean = false,
    val description: String = "",
)
