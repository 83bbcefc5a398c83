/*
 * Describes one listed tool parsed by Gson, reading apiMode and canRun from snake_case keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * An absent canRun stays null rather than false.
 */
data class YuceTool(
    val id: String? = null,
    val name: String? = null,
    val category: String? = null,
    val url: String? = null,
    @SerializedName("api_mode") val apiMode: String? = null,
    @SerializedName("can_run") val canRun: Boolean? = null,
    val note: String? = null,
)
