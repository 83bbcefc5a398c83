/*
 * Holds one lookup result deserialized by Gson, mapping snake_case JSON keys onto properties and
 * nesting ExpressTrace entries in traces.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-arg constructor exists and absent JSON keys keep these
 * defaults.
 */
data class ExpressResult(
    val provider: String = "",
    @SerializedName("company_code") val companyCode: String = "",
    @SerializedName("company_name") val companyName: String = "",
    val number: String = "",
    @SerializedName("state_text") val stateText: String = "",
    val source: String = "",
    @SerializedName("is_cache") val isCache: Boolean = false,
    @SerializedName("official_url") val officialUrl: String = "",
    val traces: List<ExpressTrace> = emptyList()
)
