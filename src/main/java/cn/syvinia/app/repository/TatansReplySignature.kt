/*
 * Adds the signature, after a blank line, to a reply's trimmed text unless the text already names
 * it.
 */
package cn.syvinia.app.repository

object TatansReplySignature {
    const val SIGNATURE = "本楼来自：[url=https://app-site.example]视障通[/url]"

    fun withSignature(content: String): String {
        val trimmed = content.trim()
        // Either marker is enough, so a second call returns the signed text unchanged.
        if (trimmed.contains("本楼来自：") || trimmed.contains("app-site.example")) return trimmed
        return "$trimmed\n\n$SIGNATURE"
    }
}
