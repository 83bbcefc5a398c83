/*
 * Holds an email verification result: a token valid for expiresHours and whether the account is
 * new. The member may be null, and remember fields default to null and false.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class EmailVerifyResult(
    val token: String,
    val expiresHours: Int,
    val isNew: Boolean,
    val member: Member?,
    @SerializedName("remember_token")
    val rememberToken: String? = null,
    @SerializedName("remember_saved")
    val rememberSaved: Boolean = false,
)
