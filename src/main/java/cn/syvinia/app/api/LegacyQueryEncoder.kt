/*
 * Percent-encodes a string using its GBK bytes instead of UTF-8, and turns spaces into plus signs.
 */
package cn.syvinia.app.api

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object LegacyQueryEncoder {
    @Throws(UnsupportedEncodingException::class)
    fun encode(value: String): String {
        return URLEncoder.encode(value, "GBK")
    }
}
