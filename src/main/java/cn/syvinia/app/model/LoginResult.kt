/*
 * Holds a login response's token, expiry hours, remember-me token and flag, and member; Gson reads
 * the snake_case keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class LoginResult(
    val token: String? = null,
    @SerializedName("expires_hours") val expiresHours: Int? = null,
    @SerializedName("remember_token") val rememberToken: String? = null,
    @SerializedName("remember_saved") val rememberSaved: Boolean = false,
    val member: Member? = null
)
