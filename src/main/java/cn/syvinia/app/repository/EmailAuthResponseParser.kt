/*
 * Turns JSON from the email auth endpoints into EmailChallenge and EmailVerifyResult values. Both
 * public methods first pass through dataObject, which rejects non-objects and failed responses
 * with an IllegalStateException that carries a mapped user message, then reads from the nested
 * "data" object or from the root. The private readers accept alternate key names in order, turn
 * type mismatches into null, and leave defaults to the callers.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.EmailChallenge
import cn.syvinia.app.model.EmailVerifyResult
import cn.syvinia.app.model.Member
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object EmailAuthResponseParser {
    fun challenge(element: JsonElement): EmailChallenge {
        val data = dataObject(element)
        // fromMessage(null) yields the bad-response text, so a missing id reads as a malformed
        // reply.
        val challengeId = data.string("challenge_id")
            ?: throw IllegalStateException(EmailAuthErrorMapper.fromMessage(null))
        // Values below 1 are raised to 1 (0 becomes 1). A missing or non-numeric field falls back
        // to 600 and 60 seconds.
        return EmailChallenge(
            challengeId = challengeId,
            expiresSeconds = data.int("expires_seconds")?.coerceAtLeast(1) ?: 600,
            resendAfterSeconds = data.int("resend_after_seconds")?.coerceAtLeast(1) ?: 60
        )
    }

    fun verification(element: JsonElement): EmailVerifyResult {
        val data = dataObject(element)
        // The token is the only required field. A missing or non-object member gives a null
        // member.
        return EmailVerifyResult(
            token = data.string("token") ?: throw IllegalStateException(EmailAuthErrorMapper.fromMessage(null)),
            expiresHours = data.int("expires_hours")?.coerceAtLeast(1) ?: 168,
            isNew = data.boolean("is_new") ?: false,
            member = data.objectValue("member")?.toMember(),
            rememberToken = data.string("remember_token"),
            rememberSaved = data.boolean("remember_saved") ?: false
        )
    }

    private fun dataObject(element: JsonElement): JsonObject {
        if (!element.isJsonObject) throw IllegalStateException(EmailAuthErrorMapper.fromMessage(null))
        val root = element.asJsonObject
        // A missing success key passes. Only an explicit false, 0 or "0" counts as failure.
        if (root.boolean("success") == false) {
            throw IllegalStateException(EmailAuthErrorMapper.fromMessage(root.string("message")))
        }
        // Without a "data" object, the fields are read straight from the root.
        return root.objectValue("data") ?: root
    }

    /**
     * For each field the first present key wins, so id comes from "member_id" when "id" is absent.
     */
    private fun JsonObject.toMember(): Member = Member(
        id = string("id", "member_id", "uid"),
        username = string("username", "user", "name"),
        nickname = string("nickname"),
        passportName = string("passport_name"),
        maskedEmail = string("masked_email"),
        role = string("role", "status"),
        isVip = boolean("is_vip", "vip"),
        balance = string("balance", "points", "tongdian"),
        emailBound = boolean("email_bound"),
        recoveryEmail = string("recovery_email")
    )

    /**
     * Blank strings count as absent, so the next name is tried. A number is returned as its text
     * form.
     */
    private fun JsonObject.string(vararg names: String): String? = names.firstNotNullOfOrNull { name ->
        runCatching { get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf(String::isNotEmpty) }.getOrNull()
    }

    /**
     * A non-numeric string makes asInt throw, which becomes null, and the next name is tried.
     */
    private fun JsonObject.int(vararg names: String): Int? = names.firstNotNullOfOrNull { name ->
        runCatching { get(name)?.takeIf { it.isJsonPrimitive }?.asInt }.getOrNull()
    }

    private fun JsonObject.boolean(vararg names: String): Boolean? = names.firstNotNullOfOrNull { name ->
        runCatching {
            get(name)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { primitive ->
                when {
                    primitive.isBoolean -> primitive.asBoolean
                    // Any non-zero number is true (2 gives true). A string is true only when it is
                    // "1" or "true" in any case, so "yes" gives false.
                    primitive.isNumber -> primitive.asInt != 0
                    else -> primitive.asString == "1" || primitive.asString.equals("true", ignoreCase = true)
                }
            }
        }.getOrNull()
    }

    private fun JsonObject.objectValue(name: String): JsonObject? =
        get(name)?.takeIf { it.isJsonObject }?.asJsonObject
}
