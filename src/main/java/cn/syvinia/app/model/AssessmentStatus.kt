package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** 功能可见性 + 白名单信息。 */
data class AssessmentStatus(
    val enabled: Boolean = true,
    val allowed: Boolean = true,
    @SerializedName("maintenance_message")
    val maintenanceMessage: String = "",
    @SerializedName("member_whitelisted")
    val memberWhitelisted: Boolean = false,
)
