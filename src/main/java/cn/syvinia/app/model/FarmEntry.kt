/*
 * Carries one game's entry as read by Gson from snake_case JSON keys, grouping its enable,
 * whitelist, maintenance and announcement fields in one immutable value.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * exists and member lack SerializedName, so Gson binds them by property name; absent keys keep
 * their defaults.
 */
data class FarmEntry(
    @SerializedName("game_code") val gameCode: String = "",
    @SerializedName("game_name") val gameName: String = "",
    @SerializedName("player_game_id") val playerGameId: String = "",
    @SerializedName("game_enabled") val gameEnabled: Boolean = true,
    @SerializedName("member_whitelisted") val memberWhitelisted: Boolean = false,
    @SerializedName("maintenance_message") val maintenanceMessage: String = "",
    @SerializedName("announcement_enabled") val announcementEnabled: Boolean = false,
    @SerializedName("announcement_title") val announcementTitle: String = "",
    @SerializedName("announcement_body") val announcementBody: String = "",
    @SerializedName("announcement_version") val announcementVersion: String = "",
    val exists: Boolean = false,
    val member: Member? = null
)
