/*
 * Builds form-urlencoded bodies whose keys and values are encoded as GBK bytes, joining each pair
 * as key=value with &.
 */
package cn.syvinia.app.repository

import java.nio.charset.Charset

object AimangGbkFormEncoder {
    private val gbk: Charset = Charset.forName("GBK")

    fun form(vararg params: Pair<String, String>): String {
        return params.joinToString("&") { (key, value) ->
            "${encodeValue(key)}=${encodeValue(value)}"
        }
    }

    // Form-urlencodes the GBK bytes of the value: space as '+', unreserved as is, the rest as %XX
    fun encodeValue(value: String): String {
        val unreserved = ('A'..'Z').toSet() + ('a'..'z').toSet() + ('0'..'9').toSet() + setOf('-', '_', '.', '*')
        return buildString {
            value.toByteArray(gbk).forEach { byteValue ->
                val char = byteValue.toInt().and(0xFF).toChar()
                when {
                    char == ' ' -> append('+')
                    char in unreserved -> append(char)
                    else -> append('%').append(byteValue.toInt().and(0xFF).toString(16).uppercase().padStart(2, '0'))
                }
            }
        }
    }
}
