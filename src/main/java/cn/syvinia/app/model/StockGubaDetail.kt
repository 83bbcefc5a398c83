/*
 * Holds one decoded post's detail, including author, publish time, text body, and read and reply
 * counts, with snake_case JSON keys renamed.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class StockGubaDetail(
    val provider: String = "",
    val id: String = "",
    val code: String = "",
    val title: String = "",
    val author: String = "",
    @SerializedName("published_at")
    val publishedAt: String = "",
    @SerializedName("content_text")
    val contentText: String = "",
    @SerializedName("read_count")
    val readCount: Int = 0,
    @SerializedName("reply_count")
    val replyCount: Int = 0,
    val url: String = "",
)
