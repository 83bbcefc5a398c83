package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** Nvdacn 文章分页列表 */
data class NvdacnListResult(
    val category: String = "",
    val page: Int = 1,
    val size: Int = 20,
    @SerializedName("has_next") val hasNext: Boolean = false,
    val items: List<NvdacnArticle> = emptyList(),
)
