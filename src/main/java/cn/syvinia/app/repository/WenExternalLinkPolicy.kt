/*
 * Accepts a URL only if it parses with an http or https scheme, in any letter case.
 */
package cn.syvinia.app.repository

import java.net.URI
import java.util.Locale

object WenExternalLinkPolicy {
    fun isAllowed(url: String): Boolean =
        runCatching {
            val scheme = URI(url).scheme?.lowercase(Locale.ROOT)
            scheme == "http" || scheme == "https"
        }.getOrDefault(false)
}
