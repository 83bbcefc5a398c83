/*
 * Describes one medal with level bounds, a linked fragment item and its counts, effect texts and
 * an upgrade flag, decoded by Gson.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * canUpgrade is stored as received; nothing here checks it against level or the fragment counts.
 */
data class FarmMedal(
    val id: String = "",
    val name: String = "",
    val level: Int = 0,
    @SerializedName("max_level")
    val maxLevel: Int = 0,
    @SerializedName("fragment_item_id")
    val fragmentItemId: String = "",
    @SerializedName("fragment_name")
    val fragmentName: String = "",
    @SerializedName("fragment_count")
    val fragmentCount: Int = 0,
    @SerializedName("need_count")
    val needCount: Int = 0,
    @SerializedName("effect_text")
    val effectText: String = "",
    @SerializedName("battle_effect_text")
    val battleEffectText: String = "",
    @SerializedName("can_upgrade")
    val canUpgrade: Boolean = false
)
