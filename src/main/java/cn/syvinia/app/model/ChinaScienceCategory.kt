/*
 * One category parsed by Gson; content_type fills contentType, other keys match names.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ChinaScienceCategory(
    val code: String = "",
    val name: String = "",
    @SerializedName("content_type")
    val contentType: String = "",
    val order: Int = 0
)
