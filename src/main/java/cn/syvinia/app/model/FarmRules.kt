/*
 * Gson-mapped rule set that pairs two point and gold conversion values with lists of seed, recipe,
 * aroma and tool rules; omitted lists come back empty instead of null.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmRules(
    @SerializedName("points_per_gold")
    val pointsPerGold: Int = 5,
    @SerializedName("point_to_gold")
    val pointToGold: Int = 10,
    val seeds: List<FarmSeedRule> = emptyList(),
    val recipes: List<FarmRecipeRule> = emptyList(),
    @SerializedName("aroma_recipes")
    val aromaRecipes: List<FarmAromaRecipeRule> = emptyList(),
    @SerializedName("tool_items")
    val toolItemRules: List<FarmToolItemRule> = emptyList(),
    @SerializedName("tool_recipes")
    val toolRecipeRules: List<FarmToolRecipeRule> = emptyList(),
    @SerializedName("tool_shop")
    val toolShopRules: List<FarmToolShopRule> = emptyList(),
    @SerializedName("tool_sell")
    val toolSellRules: List<FarmToolSellRule> = emptyList()
)
