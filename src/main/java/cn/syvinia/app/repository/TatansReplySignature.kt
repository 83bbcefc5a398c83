package cn.syvinia.app.repository

object TatansReplySignature {
    const val SIGNATURE = "本楼来自：[视障通](https://app-site.example)"

    fun withSignature(content: String): String {
        val trimmed = content.trim()
        // Already-signed text is returned unchanged, so repeated calls never stack the signature.
        if (trimmed.contains("本楼来自：") || trimmed.contains("app-site.example")) return trimmed
        return "$trimmed\n\n$SIGNATURE"
    }
}
