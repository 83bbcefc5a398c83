/*
 * Versioned catalog of navigation categories; the JSON key updated_at maps to updatedAt.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class WebNavigationCatalog(
    val version: Int = 0,
    @SerializedName("updated_at")
    val updatedAt: String = "",
    val categories: List<WebNavigationCategory> = emptyList()
)
