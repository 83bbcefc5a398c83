/*
 * Holds one field plot's state as read from JSON by Gson, where @SerializedName maps snake_case
 * keys such as unlock_level onto the camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * All properties have defaults, so Kotlin emits a no-argument constructor and keys absent from the
 * JSON keep these values; unlockLevel alone starts at 1.
 */
data class FarmSpiritFieldPlot(
    val index: Int = 0,
    val name: String = "",
    @SerializedName("unlock_level")
    val unlockLevel: Int = 1,
    val unlocked: Boolean = false,
    val status: Int = 0,
    @SerializedName("status_text")
    val statusText: String = "",
    @SerializedName("item_type")
    val itemType: String = "",
    @SerializedName("item_id")
    val itemId: String = "",
    @SerializedName("item_name")
    val itemName: String = "",
    @SerializedName("need_count")
    val needCount: Int = 0,
    @SerializedName("remaining_seconds")
    val remainingSeconds: Int = 0,
    @SerializedName("remaining_text")
    val remainingText: String = "",
    @SerializedName("can_plant")
    val canPlant: Boolean = false,
    @SerializedName("can_harvest")
    val canHarvest: Boolean = false
)
