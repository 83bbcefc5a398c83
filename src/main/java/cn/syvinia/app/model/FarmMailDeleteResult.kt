/*
 * Holds the server reply to deleting a mail: its id and a message.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FarmMailDeleteResult(
    @SerializedName("mail_id") val mailId: Int = 0,
    val message: String = ""
)
