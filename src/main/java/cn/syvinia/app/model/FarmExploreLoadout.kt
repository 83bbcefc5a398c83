/*
 * Holds the aromas, tool and spirit taken into an exploration, read from JSON with snake_case keys
 * mapped through SerializedName.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * contractedSpirit is the only nullable field and is null when its key is absent; supportAromaIds
 * defaults to an empty list.
 */
data class FarmExploreLoadout(
    @SerializedName("main_aroma_id")
    val mainAromaId: String = "",
    @SerializedName("main_aroma_name")
    val mainAromaName: String = "",
    @SerializedName("support_aroma_ids")
    val supportAromaIds: List<String> = emptyList(),
    @SerializedName("tool_id")
    val toolId: String = "",
    @SerializedName("tool_name")
    val toolName: String = "",
    @SerializedName("contracted_spirit")
    val contractedSpirit: FarmExploreSpirit? = null
)
