/*
 * Builds embedded-player and watch-page URLs from a BV id and a 1-based page number, and validates
 * BV ids and player URLs. An id is valid when, after trimming, it is "BV" plus ten ASCII letters
 * or digits.
 */
package cn.syvinia.app.repository

import java.net.URI

internal object BilibiliUrlPolicy {
    private val bvidRegex = Regex("^BV[0-9A-Za-z]{10}$")

    fun playerUrl(bvidValue: String, page: Int): String {
        val safeBvid = bvidValue.trim()
        if (!bvidRegex.matches(safeBvid) || page < 1) invalidUrl()
        return "https://player.bilibili.com/player.html?bvid=$safeBvid&page=$page&autoplay=0&danmaku=0"
    }

    fun originalUrl(bvidValue: String, page: Int): String {
        val safeBvid = bvidValue.trim()
        if (!bvidRegex.matches(safeBvid) || page < 1) invalidUrl()
        return "https://www.bilibili.com/video/$safeBvid/?p=$page"
    }

    fun validBvid(value: String): Boolean = bvidRegex.matches(value.trim())

    /**
     * Checks only the HTTPS scheme, the exact host and the absence of user info; the path and
     * query are not checked.
     */
    fun isPlayerUrl(value: String): Boolean = runCatching {
        val uri = URI(value.trim())
        uri.scheme.equals("https", ignoreCase = true) &&
            uri.host.equals("player.bilibili.com", ignoreCase = true) &&
            uri.rawUserInfo == null
    }.getOrDefault(false)

    private fun invalidUrl(): Nothing = throw IllegalStateException("视频地址无效。")
}
