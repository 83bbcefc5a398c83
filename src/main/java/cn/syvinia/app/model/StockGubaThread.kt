/*
 * One Guba thread as Gson reads it; snake_case keys map through SerializedName, and absent fields
 * keep their empty or zero defaults.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockGubaThread(
    val id: String = "",
    val code: String = "",
    val title: String = "",
    val author: String = "",
    @SerializedName("reply_count")
    val replyCount: Int = 0,
    @SerializedName("read_count")
    val readCount: Int = 0,
    @SerializedName("updated_at")
    val updatedAt: String = "",
    val url: String = "",
)
