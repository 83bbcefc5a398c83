/*
 * Holds current and maximum energy, a countdown in seconds and status text, read from snake_case
 * JSON keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmRealmEnergy(
    val current: Int = 0,
    val max: Int = 0,
    @SerializedName("next_seconds") val nextSeconds: Int = 0,
    @SerializedName("status_text") val statusText: String = ""
)
