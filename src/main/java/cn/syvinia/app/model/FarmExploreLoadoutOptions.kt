/*
 * Carries Gson-decoded lists of aroma and tool options plus an optional spirit, mapping snake_case
 * JSON keys onto camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON keys that are left out keep an empty list or null.
 */
data class FarmExploreLoadoutOptions(
    @SerializedName("main_aromas") val mainAromas: List<FarmExploreAromaOption> = emptyList(),
    @SerializedName("support_aromas") val supportAromas: List<FarmExploreAromaOption> = emptyList(),
    val tools: List<FarmExploreToolOption> = emptyList(),
    @SerializedName("contracted_spirit") val contractedSpirit: FarmExploreSpirit? = null
)
