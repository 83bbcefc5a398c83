/*
 * Builds a ZhengduAuth from raw Set-Cookie values by putting every "name=value" segment of every
 * header into one map, attributes such as Path included. It then picks the token, uid and username
 * by trying alternative names and URL-decodes each one. Returns null when no non-blank token is
 * present.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ZhengduAuth
import java.net.URLDecoder
import kotlin.text.Charsets

object ZhengduCookieAuthExtractor {
    fun extract(setCookies: List<String>): ZhengduAuth? {
        val cookies = setCookies
            .flatMap { cookie ->
                cookie.split(';').mapNotNull { part ->
                    val index = part.indexOf('=')
                    // Segments without "=" or starting with it are skipped, and a later duplicate
                    // name overwrites an earlier one in toMap.
                    if (index <= 0) null else part.substring(0, index).trim() to part.substring(index + 1).trim()
                }
            }
            .toMap()

        val token = cookies.firstValue("bbs_auth", "bbs_token", "auth", "token") ?: return null
        return ZhengduAuth(
            auth = token.decode(),
            uid = cookies.firstValue("bbs_uid", "uid").orEmpty().decode(),
            username = cookies.firstValue("bbs_username", "username").orEmpty().decode(),
        )
    }

    private fun Map<String, String>.firstValue(vararg names: String): String? =
        names.firstNotNullOfOrNull { name -> this[name]?.takeIf { it.isNotBlank() } }

    /**
     * Undecodable text, such as a stray "%", is kept as it is; "+" decodes to a space.
     */
    private fun String.decode(): String = runCatching { URLDecoder.decode(this, Charsets.UTF_8.name()) }.getOrElse { this }
}
