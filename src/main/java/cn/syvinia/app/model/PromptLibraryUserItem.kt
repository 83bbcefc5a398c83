/*
 * Holds one prompt entry as plain text fields, each defaulting to an empty string, so an instance
 * can be built from any subset of them.
 */
package cn.syvinia.app.model

data class PromptLibraryUserItem(
    val id: String = "",
    val originalId: String = "",
    val title: String = "",
    val categoryName: String = "",
    val scene: String = "",
    val prompt: String = "",
    val tips: String = "",
    val notice: String = "",
    val itemKey: String = "",
    val createdAt: String = ""
)
