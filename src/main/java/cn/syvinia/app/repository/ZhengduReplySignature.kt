/*
 * Trims the reply text, rejects blank input, and appends a fixed signature unless the text already
 * contains the signature's prefix or its link host.
 */
package cn.syvinia.app.repository

object ZhengduReplySignature {
    const val SIGNATURE = "本楼来自：[url=https://app.example]视障通[/url]"

    fun withSignature(message: String): String {
        val value = message.trim()
        require(value.isNotBlank()) { "回复内容不能为空。" }
        return if (value.contains("本楼来自：", ignoreCase = true) ||
            value.contains("app.example", ignoreCase = true)
        ) {
            value
        } else {
            "$value\n\n$SIGNATURE"
        }
    }
}
