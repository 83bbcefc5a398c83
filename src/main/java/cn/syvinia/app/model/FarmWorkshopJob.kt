/*
 * Holds one farm workshop job: its name, a ready flag, and status text read from the status_text
 * key.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmWorkshopJob(
    val id: String = "",
    val name: String = "",
    val ready: Boolean = false,
    @SerializedName("status_text") val statusText: String = "",
)
