/*
 * One prompt entry, carrying its category id and name, display texts, tag and variable lists and a
 * searchText string, with every field defaulting to empty.
 */
package cn.syvinia.app.model

data class PromptLibraryItem(
    val id: String = "",
    val categoryId: String = "",
    val categoryName: String = "",
    val title: String = "",
    val scene: String = "",
    val difficulty: String = "",
    val tags: List<String> = emptyList(),
    val variables: List<String> = emptyList(),
    val prompt: String = "",
    val example: String = "",
    val tips: String = "",
    val notice: String = "",
    val summary: String = "",
    val searchText: String = "",
)
