/*
 * Resolves hrefs into absolute URLs by checking their form in this order: empty, javascript:,
 * fragment, query, absolute, protocol-relative, root-relative, and finally relative paths.
 */
package com.syvinia.browser.nativecontent.data

object UrlNormalizer {
    private const val DEFAULT_BASE = "https://portal.example"

    fun normalize(url: String, baseUrl: String = DEFAULT_BASE): String {
        val value = url.trim()
        // Empty input returns baseUrl itself.
        if (value.isEmpty()) return baseUrl
        if (value.startsWith("javascript:", ignoreCase = true)) return ""
        if (value.startsWith("#")) return baseUrl.baseWithoutFragment() + value
        if (value.startsWith("?")) return baseUrl.baseWithoutFragment().substringBefore('?') + value
        if (value.startsWith("http://") || value.startsWith("https://")) return value
        if (value.startsWith("//")) return "https:$value"
        // Root-relative paths always use DEFAULT_BASE, whatever host baseUrl has.
        if (value.startsWith("/")) return DEFAULT_BASE.trimEnd('/') + value

        // Resolve relative paths against the directory of the base URL
        val base = baseUrl.baseWithoutFragment().substringBefore('?')
        val directory = if (base.endsWith("/")) base else {
            val schemeEnd = base.indexOf("://").let { if (it >= 0) it + 3 else 0 }
            val slash = base.lastIndexOf('/')
            if (slash >= schemeEnd) base.substring(0, slash + 1) else "$base/"
        }
        return directory + value.trimStart('/')
    }

    private fun String.baseWithoutFragment(): String = substringBefore('#')
}
