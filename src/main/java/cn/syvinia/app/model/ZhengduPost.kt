/*
 * Holds one reply: its floor number, author and text. It derives display strings and an edit check
 * from these values.
 */
package cn.syvinia.app.model

data class ZhengduPost(
    val pid: String,
    val uid: String = "",
    val floor: Int,
    val author: String,
    val contentText: String,
    val contentHtml: String = "",
    val time: String = ""
) {
    /**
     * True only when pid, uid and the token are non-blank and uid equals auth.uid.
     */
    fun canEdit(auth: ZhengduAuth?): Boolean {
        return pid.isNotBlank() && uid.isNotBlank() && auth != null && auth.auth.isNotBlank() && uid == auth.uid
    }

    /**
     * For example, floor 3 gives "3楼", and floor 0 or 1 gives the first-post label.
     */
    val floorName: String
        get() = if (floor <= 1) "楼主" else "${floor}楼"

    val previewTitle: String
        get() = buildString {
            val preview = contentText.take(200)
            append(floorName)
            append(" ")
            append(author)
            if (preview.isNotBlank()) append(" ").append(preview)
            if (time.isNotBlank()) append(" 发表于（").append(time).append("）")
        }
}
