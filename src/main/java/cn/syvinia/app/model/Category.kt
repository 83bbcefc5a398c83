/*
 * Category tree node whose children nest recursively; Gson reads parentId from the JSON key
 * parent_id, and every field may be null.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class Category(
    val id: String? = null,
    val name: String? = null,
    @SerializedName("parent_id")
    val parentId: String? = null,
    val children: List<Category>? = null
)
