/*
 * Models one post of a thread and derives display text from it: floorName labels floor 1 or below
 * as 楼主 and any other floor as N楼, and previewTitle joins that label, the author, at most 200 body
 * characters, the posting time and quoteText.
 */
package cn.syvinia.app.model

data class AimangPost(
    val pid: String,
    val floor: Int,
    val author: String,
    val authorId: String = "",
    val parentPostId: String = "",
    val parentFloor: Int = 0,
    val parentAuthor: String = "",
    val canEdit: Boolean = true,
    val contentText: String,
    val contentHtml: String = "",
    val postedAt: String = "",
) {
    val floorName: String
        get() = if (floor <= 1) "楼主" else "${floor}楼"

    val quoteText: String
        get() = if (floor > 1 && parentFloor > 1) {
            val name = if (parentAuthor.isBlank()) "" else " $parentAuthor"
            "引用${parentFloor}楼$name"
        } else {
            ""
        }

    val previewTitle: String
        get() {
            val body = contentText.take(200)
            val builder = StringBuilder()
            builder.append(floorName).append(" ").append(author)
            if (floor > 1) builder.append("说")
            if (body.isNotBlank()) builder.append(" ").append(body)
            if (postedAt.isNotBlank()) builder.append(" 发表于（").append(postedAt).append("）")
            builder.append(quoteText)
            return builder.toString()
        }
}
