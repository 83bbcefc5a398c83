/*
 * Holds one collection category's discovery progress and bonus state, read by Gson from snake_case
 * JSON keys through the SerializedName mappings.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Percent is stored as received rather than computed from the two counts, and bonusReady and
 * bonusActive are separate flags.
 */
data class FarmCollectionCategory(
    val id: String = "",
    val name: String = "",
    @SerializedName("discovered_count") val discoveredCount: Int = 0,
    @SerializedName("total_count") val totalCount: Int = 0,
    val percent: Int = 0,
    @SerializedName("bonus_key") val bonusKey: String = "",
    @SerializedName("bonus_text") val bonusText: String = "",
    @SerializedName("bonus_ready") val bonusReady: Boolean = false,
    @SerializedName("bonus_active") val bonusActive: Boolean = false
)
