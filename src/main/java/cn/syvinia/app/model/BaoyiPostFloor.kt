/*
 * Models one reply floor of a thread and builds display strings from it: a label that is the owner
 * tag or the floor number, a note naming the quoted parent floor, and a preview line that joins
 * the label, author, body, post time and that note.
 */
package cn.syvinia.app.model

data class BaoyiPostFloor(
    val id: String,
    val floor: Int,
    val author: String,
    val authorId: String = "",
    val parentPostId: String = "",
    val parentFloor: Int = 0,
    val parentAuthor: String = "",
    val canEdit: Boolean = true,
    val contentText: String,
    val rawContent: String = "",
    val createTimeCn: String = "",
    val audioUrl: String? = null,
    val isOwner: Boolean = false
) {
    val floorName: String
        get() = if (isOwner) "楼主" else "${floor}楼"

    val quoteText: String
        get() {
            // A blank or "0" parent id, or a floor below 1, means no quote; for example, parent
            // floor 3 by author A gives "引用3楼 A".
            if (parentPostId.isBlank() || parentPostId == "0" || parentFloor <= 0) return ""
            val author = parentAuthor.takeIf { it.isNotBlank() }?.let { " $it" }.orEmpty()
            return "引用${parentFloor}楼$author"
        }

    val previewTitle: String
        get() {
            // Capped at 200 characters so long posts keep the preview short.
            val body = contentText.take(200)
            return buildString {
                append(floorName)
                append(" ").append(author)
                if (!isOwner) append("说")
                if (body.isNotBlank()) append(" ").append(body)
                if (createTimeCn.isNotBlank()) append(" 发表于（$createTimeCn）")
                if (quoteText.isNotBlank()) append(quoteText)
            }
        }
}
