/*
 * Holds a parsed AI answer with its title, cache flag, references and billing; Gson reads the JSON
 * key requires_confirm into requiresConfirm.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class TopHubAiResult(
    val title: String = "",
    val answer: String = "",
    val cached: Boolean = false,
    @SerializedName("requires_confirm") val requiresConfirm: Boolean = false,
    val references: List<TopHubAiReference> = emptyList(),
    val billing: TopHubAiBilling = TopHubAiBilling()
)
