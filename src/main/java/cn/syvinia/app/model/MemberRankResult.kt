/*
 * Wraps ranked items with their type, title and updated_at time; limit defaults to ten.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class MemberRankResult(
    val type: String = "",
    val title: String = "",
    val limit: Int = 10,
    @SerializedName("updated_at") val updatedAt: String = "",
    val items: List<MemberRankItem> = emptyList(),
)
