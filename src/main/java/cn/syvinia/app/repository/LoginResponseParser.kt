/*
 * Builds a LoginResult from login responses whose field names vary. Each value is looked up under
 * several alias keys, first in a nested payload object and then in the root. A root that is not an
 * object yields a default LoginResult(). The lookup helpers return null instead of throwing when a
 * key is missing or has the wrong type.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.model.Member
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object LoginResponseParser {
    fun parse(element: JsonElement): LoginResult {
        val root = element.asObjectOrNull() ?: return LoginResult()
        // The payload is the first of data, result, member and user that holds an object. If none
        // does, the root itself is used.
        val payload = root.firstObject("data", "result", "member", "user") ?: root
        // The member comes from a member/user object inside the payload, or else from the payload
        // itself when it is nested. For example, {"data":{"id":5}} gives a Member with id "5",
        // while a flat root gives no member. expiresHours is read only from the payload.
        return LoginResult(
            token = payload.firstString("token", "access_token", "auth_token", "session", "session_id")
                ?: root.firstString("token", "access_token", "auth_token", "session", "session_id"),
            expiresHours = payload.firstInt("expires_hours", "expire_hours", "expires"),
            rememberToken = payload.firstString("remember_token") ?: root.firstString("remember_token"),
            rememberSaved = payload.firstBoolean("remember_saved") ?: root.firstBoolean("remember_saved") ?: false,
            member = payload.firstObject("member", "user")?.parseMember() ?: payload.takeIf { it !== root }?.parseMember()
        )
    }

    private fun JsonObject.parseMember(): Member = Member(
        id = firstString("id", "member_id", "uid"),
        username = firstString("username", "user", "name"),
        nickname = firstString("nickname"),
        passportName = firstString("passport_name"),
        maskedEmail = firstString("masked_email"),
        role = firstString("role", "status", "vip"),
        isVip = firstBoolean("is_vip", "vip"),
        balance = firstString("balance", "money", "points", "tongdian")
    )

    private fun JsonElement.asObjectOrNull(): JsonObject? = takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.firstObject(vararg names: String): JsonObject? =
        names.firstNotNullOfOrNull { name -> get(name)?.takeIf { it.isJsonObject }?.asJsonObject }

    /**
     * Blank strings are skipped, so {"token":"","access_token":"abc"} yields "abc". Values are not
     * trimmed.
     */
    private fun JsonObject.firstString(vararg names: String): String? =
        names.firstNotNullOfOrNull { name ->
            get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
        }

    /**
     * A non-numeric string throws inside runCatching and the next alias is tried. A number such as
     * 12.5 is truncated to 12.
     */
    private fun JsonObject.firstInt(vararg names: String): Int? =
        names.firstNotNullOfOrNull { name -> runCatching { get(name)?.takeIf { it.isJsonPrimitive }?.asInt }.getOrNull() }

    private fun JsonObject.firstBoolean(vararg names: String): Boolean? =
        names.firstNotNullOfOrNull { name ->
            runCatching {
                val value = get(name)?.takeIf { it.isJsonPrimitive } ?: return@runCatching null
                // A string other than "1" or "true" returns false rather than null, so a key such
                // as "yes" ends the alias search with false.
                when {
                    value.asJsonPrimitive.isBoolean -> value.asBoolean
                    value.asJsonPrimitive.isNumber -> value.asInt != 0
                    else -> value.asString == "1" || value.asString.equals("true", ignoreCase = true)
                }
            }.getOrNull()
        }
}
