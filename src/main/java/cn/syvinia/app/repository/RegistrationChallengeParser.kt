/*
 * Checks a registration-challenge response and builds a RegistrationChallenge from it. Any failure
 * throws IllegalStateException, carrying either the fixed INVALID_RESPONSE text or the server
 * message mapped by ChineseErrorMapper. The checks run in order: object shape, an explicit failure
 * flag, optional "data" envelope, challenge-id format, then timing values with defaults.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.RegistrationChallenge
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object RegistrationChallengeParser {
    private const val INVALID_RESPONSE = "注册验证接口返回异常，请稍后重试。"
    private val challengeIdPattern = Regex("^[a-f0-9]{32}$")

    fun parse(element: JsonElement): RegistrationChallenge {
        if (!element.isJsonObject) throw IllegalStateException(INVALID_RESPONSE)
        val root = element.asJsonObject
        // Only an explicit false rejects the response; a missing or unreadable success field lets
        // parsing continue.
        if (root.booleanOrNull("success") == false) throw IllegalStateException(ChineseErrorMapper.toChinese(root.string("message")))
        // Fields may be nested under "data" or sit directly on the root.
        val data = root["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: root
        val challengeId = data.string("challenge_id")
            ?.takeIf { challengeIdPattern.matches(it) }
            ?: throw IllegalStateException(INVALID_RESPONSE)
        return RegistrationChallenge(
            challengeId = challengeId,
            notBeforeSeconds = data.intOrNull("not_before_seconds")?.coerceAtLeast(0) ?: 3,
            expiresSeconds = data.intOrNull("expires_seconds")?.coerceAtLeast(1) ?: 1800
        )
    }

    private fun JsonObject.string(name: String): String? = runCatching {
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotBlank() }
    }.getOrNull()

    private fun JsonObject.intOrNull(name: String): Int? = runCatching {
        get(name)?.takeIf { it.isJsonPrimitive }?.asInt
    }.getOrNull()

    private fun JsonObject.booleanOrNull(name: String): Boolean? = runCatching {
        get(name)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
            // Any nonzero number counts as true. Among strings, only "1" or a case-insensitive
            // "true" counts as true.
            when {
                it.isBoolean -> it.asBoolean
                it.isNumber -> it.asInt != 0
                else -> it.asString == "1" || it.asString.equals("true", true)
            }
        }
    }.getOrNull()
}
