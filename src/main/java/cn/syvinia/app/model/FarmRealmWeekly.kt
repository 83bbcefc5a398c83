/*
 * Gson-mapped weekly state: a week key string, nested time-of-day marks, and flags for blend
 * availability and use.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmRealmWeekly(
    @SerializedName("week_key")
    val weekKey: String = "",
    val marks: FarmRealmWeeklyMarks = FarmRealmWeeklyMarks(),
    @SerializedName("blend_available")
    val blendAvailable: Boolean = false,
    @SerializedName("blend_used")
    val blendUsed: Boolean = false
)
