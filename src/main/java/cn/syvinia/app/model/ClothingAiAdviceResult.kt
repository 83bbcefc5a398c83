/*
 * Holds a clothing advice reply; Gson maps snake_case keys such as requires_confirm and ai_ms onto
 * the camelCase properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ClothingAiAdviceResult(
    val advice: String = "",
    @SerializedName("requires_confirm")
    val requiresConfirm: Boolean = false,
    @SerializedName("ai_ms")
    val aiMs: Long = 0,
    val billing: ClothingAiBilling = ClothingAiBilling()
)
