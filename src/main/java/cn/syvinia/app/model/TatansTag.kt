/*
 * Describes a tag by its name, with id, description and topic count optional.
 */
package cn.syvinia.app.model

data class TatansTag(
    val id: String = "",
    val name: String,
    val description: String = "",
    val topicCount: Int = 0
)
