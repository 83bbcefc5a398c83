/*
 * Describes one prompt category with lists of tag and variable names; every field defaults to
 * empty.
 */
package cn.syvinia.app.model

data class PromptLibraryCategory(
    val id: String = "",
    val name: String = "",
    val tags: List<String> = emptyList(),
    val variables: List<String> = emptyList(),
    val notice: String = ""
)
