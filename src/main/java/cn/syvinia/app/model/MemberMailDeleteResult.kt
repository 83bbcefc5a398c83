/*
 * Gson model of a mail delete reply; deleted stays false when the key is absent.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class MemberMailDeleteResult(
    @SerializedName("action_id")
    val actionId: String = "",
    @SerializedName("mail_id")
    val mailId: Int = 0,
    val deleted: Boolean = false,
)
