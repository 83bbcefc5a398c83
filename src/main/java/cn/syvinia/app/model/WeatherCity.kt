/*
 * Holds one city record with empty-string defaults; displayName builds a readable label from its
 * parts.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class WeatherCity(
    @SerializedName("city_id") val cityId: String = "",
    val name: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val pinyin: String = "",
    val initials: String = "",
    @SerializedName("display_name") val serverDisplayName: String = ""
) {
    val displayName: String
        get() {
            if (serverDisplayName.isNotBlank()) return serverDisplayName
            // For example, province A, city B, a blank district and name C give A，B，C; if every
            // part is blank, name and then cityId are used.
            return listOf(province, city, district.ifBlank { name })
                .filter { it.isNotBlank() }
                .joinToString("，")
                .ifBlank { name.ifBlank { cityId } }
        }
}
