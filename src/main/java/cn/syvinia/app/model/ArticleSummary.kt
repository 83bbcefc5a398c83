/*
 * Lighter article record for Gson, carrying an excerpt where ArticleDetail has body text, HTML and
 * audio fields.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class ArticleSummary(
    val id: String? = null,
    val title: String? = null,
    val excerpt: String? = null,
    val date: String? = null,
    val source: String? = null,
    val views: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("subcategory_id") val subcategoryId: String? = null,
    val url: String? = null
)
