/*
 * Models one floor of a thread and derives display text from it: previewTitle combines floorName,
 * author, trimmed content, posting time and quoteText into one line.
 */
package cn.syvinia.app.model

data class TatansPost(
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
    val parentCommentId: String = ""
) {
    /**
     * Floor 1 or below gets the fixed opening label, while floor 3 gives "3楼".
     */
    val floorName: String
        get() = if (floor <= 1) "楼主" else "${floor}楼"

    /**
     * Empty if either this floor or the parent floor is 1 or below; parentAuthor is added, with a
     * leading space, only when it is not blank.
     */
    val quoteText: String
        get() = if (floor <= 1 || parentFloor <= 1) "" else "引用${parentFloor}楼${parentAuthor.takeIf { it.isNotBlank() }?.let { " $it" }.orEmpty()}"

    val previewTitle: String
        get() {
            val builder = StringBuilder()
            builder.append(floorName).append(" ").append(author)
            if (floor > 1) {
                builder.append("说")
            }
            // Collapses whitespace runs to single spaces and caps the result at 200 characters, so
            // blank content adds nothing.
            val text = contentText
                .replace(Regex("\\s+"), " ")
                .trim()
                .take(200)
                .takeIf { it.isNotBlank() }
            if (text != null) {
                builder.append(" ").append(text)
            }
            if (postedAt.isNotBlank()) {
                builder.append(" 发表于（").append(postedAt).append("）")
            }
            // The quote text is appended directly, without a separator
            return builder.append(quoteText).toString()
        }
}
