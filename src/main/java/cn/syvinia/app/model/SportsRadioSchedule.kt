/*
 * Holds one day's sports radio schedule decoded by Gson, with its programs, selectable dates and a
 * cache flag.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class SportsRadioSchedule(
    val date: String = "",
    val timezone: String = "",
    @SerializedName("is_cache") val isCache: Boolean = false,
    @SerializedName("available_dates") val availableDates: List<SportsRadioDate> = emptyList(),
    val items: List<SportsRadioProgram> = emptyList(),
)
