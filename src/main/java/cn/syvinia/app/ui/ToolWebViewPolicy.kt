package cn.syvinia.app.ui

import java.net.URI
import java.util.Locale

object ToolWebViewPolicy {
    /**
     * Only absolute http and https URLs with a host may open in ToolWebViewActivity; blank,
     * unparsable, javascript:, file:, intent: and other schemes give false.
     */
    fun isAllowedUrl(url: String): Boolean =
        runCatching {
            val uri = URI(url.trim())
            val scheme = uri.scheme?.lowercase(Locale.ROOT)
            (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
        }.getOrDefault(false)
}
