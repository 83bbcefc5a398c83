/*
 * Carries drift-bottle counters as pairs of a current count and a limit for picking, treasures and
 * throwing, plus kindness and fragment totals, with the current order and a list of own orders
 * nested as FarmDriftBottle.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmDrift(
    @SerializedName("pick_count") val pickCount: Int = 0,
    @SerializedName("pick_limit") val pickLimit: Int = 0,
    @SerializedName("treasure_count") val treasureCount: Int = 0,
    @SerializedName("treasure_limit") val treasureLimit: Int = 0,
    @SerializedName("throw_count") val throwCount: Int = 0,
    @SerializedName("throw_limit") val throwLimit: Int = 0,
    val kindness: Int = 0,
    @SerializedName("bottle_fragments") val bottleFragments: Int = 0,
    @SerializedName("current_order") val currentOrder: FarmDriftBottle? = null,
    @SerializedName("my_orders") val myOrders: List<FarmDriftBottle> = emptyList(),
)
