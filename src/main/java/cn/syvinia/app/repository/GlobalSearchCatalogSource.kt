package cn.syvinia.app.repository

import com.google.gson.annotations.SerializedName

/** 分类清单中的单个搜索来源。 */
data class GlobalSearchCatalogSource(
    val code: String,
    val label: String,
    @SerializedName("member_only") val memberOnly: Boolean = false,
    val enabled: Boolean? = null,
) {
    /** 未指定 enabled 时视为启用。 */
    val isEnabled: Boolean get() = enabled != false
}
