/*
 * Carries on/off flags for each home module, read from snake_case JSON keys, and every flag
 * defaults to true.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class HomeModuleSettings(
    @SerializedName("job_enabled") val jobEnabled: Boolean = true,
    @SerializedName("resource_enabled") val resourceEnabled: Boolean = true,
    @SerializedName("assessment_enabled") val assessmentEnabled: Boolean = true,
    @SerializedName("tutorial_enabled") val tutorialEnabled: Boolean = true,
    @SerializedName("game_enabled") val gameEnabled: Boolean = true
) {
    companion object {
        /**
         * Shared instance with every module enabled.
         */
        val DEFAULT = HomeModuleSettings()
    }
}
