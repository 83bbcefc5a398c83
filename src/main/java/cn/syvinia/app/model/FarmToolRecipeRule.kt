/*
 * Gson model of a crafting recipe in which up to two input items with counts, plus coin and gold
 * costs, produce an output item.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Output count defaults to one; all other numbers default to zero.
 */
data class FarmToolRecipeRule(
    val id: String = "",
    val name: String = "",
    @SerializedName("output_item_id") val outputItemId: Int = 0,
    @SerializedName("output_count") val outputCount: Int = 1,
    @SerializedName("input_item_id") val inputItemId: Int = 0,
    @SerializedName("input_count") val inputCount: Int = 0,
    @SerializedName("input_item2_id") val inputItem2Id: Int = 0,
    @SerializedName("input2_count") val input2Count: Int = 0,
    @SerializedName("coin_cost") val coinCost: Int = 0,
    @SerializedName("gold_cost") val goldCost: Int = 0,
)
