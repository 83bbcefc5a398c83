/*
 * Produces the lowercase hexadecimal MD5 digest of a string's UTF-8 bytes, always 32 characters
 * long.
 */
package cn.syvinia.app.repository

import java.security.MessageDigest

internal object TatansForumPasswordHasher {
    fun md5Hex(value: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        // Masking with 0xff makes each byte unsigned, so -1 prints as "ff", and %02x pads small
        // values, so 5 prints as "05".
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
    }
}
