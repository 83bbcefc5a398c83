/*
 * Holds one chat message with its role, text and creation time; raw text, member level and
 * references default to empty.
 */
package cn.syvinia.app.model

data class WenChatMessage(
    val id: String,
    val role: WenMessageRole,
    val content: String,
    val createdAt: Long,
    val rawContent: String = "",
    val memberLevel: String = "",
    val references: List<WenReference> = emptyList(),
    val referenceGroups: List<WenReferenceGroup> = emptyList()
)
