/*
 * Rejects a file when its extension, its MIME type or a video/ MIME prefix is on a block list.
 */
package cn.syvinia.app.model

/** Which files the clipboard file upload takes: anything but videos and executables. */
object CloudClipboardFileRules {
    private val blockedExtensions = setOf(
        "mp4", "m4v", "mkv", "avi", "mov", "wmv", "flv", "webm", "3gp", "mpg", "mpeg", "rm", "rmvb", "ts",
        "exe", "msi", "com", "bat", "cmd", "scr", "apk", "jar", "dll", "sh", "ps1", "vbs", "dmg",
    )
    private val blockedMimes = setOf(
        "application/vnd.android.package-archive", "application/x-msdownload", "application/x-executable",
        "application/x-sh", "application/java-archive",
    )

    fun isAllowed(fileName: String, mime: String): Boolean {
        // No dot gives an empty extension, which passes; "clip.Part.MP4" gives "mp4".
        val extension = fileName.substringAfterLast('.', "").lowercase()
        val type = mime.trim().lowercase()
        // The type is trimmed and lowercased, so " Video/MP4" still hits the video/ check.
        return extension !in blockedExtensions && !type.startsWith("video/") && type !in blockedMimes
    }
}
