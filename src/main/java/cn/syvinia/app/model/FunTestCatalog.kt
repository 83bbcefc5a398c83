/*
 * Holds the test catalog: a version number, a knowledge note, category names and test summaries,
 * with empty defaults.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestCatalog(
    val version: Int = 0,
    @SerializedName("knowledge_note")
    val knowledgeNote: String = "",
    val categories: List<String> = emptyList(),
    val items: List<FunTestSummary> = emptyList()
)
