/*
 * Gson-parsed reply holding recorded and server_time, both defaulted when absent.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class LegalConsentResponseData(
    val recorded: Boolean = false,
    @SerializedName("server_time")
    val serverTime: String = "",
)
