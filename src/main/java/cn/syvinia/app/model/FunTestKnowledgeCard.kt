/*
 * Gson-mapped learning card, where only daily_example needs renaming to a camelCase property.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestKnowledgeCard(
    val title: String = "",
    val concept: String = "",
    @SerializedName("daily_example")
    val dailyExample: String = "",
    val relation: String = "",
    val exercise: String = "",
)
