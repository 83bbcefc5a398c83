/*
 * Builds playback headers holding a trimmed Referer, omitted when blank.
 */
package cn.syvinia.app.ui

object ItingwaPlaybackHeaders {
    fun forReferer(refererUrl: String): Map<String, String> = mapOf(
        "Referer" to refererUrl.trim(),
    ).filterValues(String::isNotBlank)
}
