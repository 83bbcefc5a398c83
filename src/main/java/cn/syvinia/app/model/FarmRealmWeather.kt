/*
 * Carries one weather entry with its bonus and risk text.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * A missing JSON key leaves its field as an empty string.
 */
data class FarmRealmWeather(
    val id: String = "",
    val name: String = "",
    @SerializedName("date_key") val dateKey: String = "",
    @SerializedName("bonus_text") val bonusText: String = "",
    @SerializedName("risk_text") val riskText: String = "",
)
