package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** A short-lived link to download the clipboard file. */
data class CloudClipboardFileTicket(
    val url: String = "",
    @SerializedName("expires_at") val expiresAt: String = ""
)
