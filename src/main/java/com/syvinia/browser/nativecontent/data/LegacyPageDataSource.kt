/*
 * Downloads a page with an HTTP GET, using 12-second connect and read timeouts, and decodes it to
 * a String. The whole body is buffered into memory before decoding. The charset is taken from the
 * Content-Type header, or from a URL-based fallback when none is declared. Any exception,
 * including an unknown charset name, becomes a failed Result through runCatching.
 */
package com.syvinia.browser.nativecontent.data

import cn.syvinia.app.api.AppHttpClients
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

class LegacyPageDataSource {
    fun load(url: String): Result<String> = runCatching {
        val connection = AppHttpClients.openConnection(url) as HttpURLConnection
        connection.connectTimeout = 12_000
        connection.readTimeout = 12_000
        connection.requestMethod = "GET"
        connection.setRequestProperty("User-Agent", "PortalBrowser/NativeContent")

        val bytes = connection.inputStream.use { stream ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) break
                output.write(buffer, 0, read)
            }
            output.toByteArray()
        }

        // Prefer the charset declared by the server, otherwise fall back by URL
        val contentType = connection.contentType.orEmpty()
        // For "text/html; charset=gb2312" this yields "gb2312"; a header without charset= yields a
        // blank value, which triggers the fallback below.
        val declaredCharset = contentType.substringAfter("charset=", "")
            .substringBefore(";")
            .trim()
        val charsetName = declaredCharset.ifBlank {
            if (usesLegacyWapEncoding(url)) "GBK" else "UTF-8"
        }
        String(bytes, Charset.forName(charsetName))
    }

    private fun usesLegacyWapEncoding(url: String): Boolean =
        url.contains("") || url.endsWith("", ignoreCase = true)
}
