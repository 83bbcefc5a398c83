/*
 * Groups one realm snapshot, with its time slot, weather, energy, weekly data and land list, for
 * Gson parsing; every field has an empty default.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmRealm(
    @SerializedName("time_slot") val timeSlot: FarmRealmTimeSlot = FarmRealmTimeSlot(),
    val weather: FarmRealmWeather = FarmRealmWeather(),
    val energy: FarmRealmEnergy = FarmRealmEnergy(),
    val weekly: FarmRealmWeekly = FarmRealmWeekly(),
    val lands: List<FarmRealmLand> = emptyList()
)
