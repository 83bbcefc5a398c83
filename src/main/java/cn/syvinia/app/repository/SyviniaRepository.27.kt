package cn.syvinia.app.repository

import android.content.ContentResolver
import android.net.Uri
import cn.syvinia.app.model.Category
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.model.Member
import cn.syvinia.app.storage.ClientDeviceIdStore
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class SyviniaRepository(
    internal val api: SyviniaApi,
    private val sessionStore: SessionStore? = null,
    private val clientDeviceIdStore: ClientDeviceIdStore? = null,
    private val cloudClipboardStore: CloudClipboardStore? = null,
    private val peerHistoryStore: PeerHistoryStore? = null,
    private val runtimeWarmCache: RuntimeWarmCache? = null
) {
    private val gson = Gson()

    private suspend fun <T> emailAuthCall(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (error: Throwable) {
            // Coroutine cancellation must propagate; wrapping it as an Error result would stop the
            // caller's scope from seeing the cancel.
            if (error is CancellationException) throw error
            AppResult.Error(
                EmailAuthErrorMapper.fromThrowable(error)
            )
        }
    }

    internal fun unwrapDataOrThrow(root: JsonElement): JsonElement {
        if (!root.isJsonObject) return root
        val obj = root.asJsonObject

        // Only an explicit false throws; a missing or unreadable success field falls through to
        // the payload lookup.
        val success = obj.get("success")?.asBooleanSafely()
        if (success == false) {
            throw IllegalStateException(ChineseErrorMapper.toChinese(obj.messageText()))
        }

        // The first non-null key in this order wins, and a payload is returned even if a message
        // is also present.
        obj.firstExisting("data", "result", "items", "list", "articles", "tools", "categories")?.let { return it }

        val message = obj.messageText()
        // A short object with a message but no payload key counts as an error, even when success
        // is true: {"success":true,"message":"x"} throws, but a fourth field returns the whole
        // object.
        if (!message.isNullOrBlank() && obj.entrySet().size <= 3) {
            throw IllegalStateException(ChineseErrorMapper.toChinese(message))
        }

        return obj
    }

    private fun parseLoginResult(data: JsonElement): LoginResult {
        return LoginResponseParser.parse(data)
    }

    private fun unwrapRememberDataOrThrow(root: JsonElement): JsonElement {
        // A non-object body or a blank message both fall back to the temporarily-unavailable code.
        val obj = root.takeIf(JsonElement::isJsonObject)?.asJsonObject
            ?: throw RememberCredentialException("remember_temporarily_unavailable")
        obj.get("success")?.asBooleanSafely()?.let { success ->
            if (!success) {
                throw RememberCredentialException(
                    obj.messageText()?.trim().orEmpty().ifBlank { "remember_temporarily_unavailable" }
                )
            }
        }
        return obj.firstExisting("data", "result") ?: obj
    }

    private fun rememberIdentity(optional: Boolean): RememberIdentity? {
        val store = clientDeviceIdStore
        if (store == null) {
            if (!optional) throw RememberCredentialException("remember_protocol_required")
            return null
        }
        return RememberIdentity(
            clientType = "android",
            instanceId = store.loadOrCreate(),
            deviceDigest = store.deviceDigest()
        )
    }

    private fun memberIdentityError(message: String): String {
        // The match key is trimmed and lower-cased. The Chinese keys are unaffected by
        // lower-casing, and the replies gain a trailing full stop.
        return when (message.trim().lowercase(Locale.ROOT)) {
            "该功能已取消，请联系管理员处理密码问题" -> "该功能已取消，请联系管理员处理密码问题。"
            "账号已被停用" -> "账号已被停用。"
            "nickname exists" -> "昵称已被使用，请更换昵称。"
            "username exists" -> "通行证名称已存在，请更换通行证名称。"
            "请升级到最新版后使用会员功能" -> "请升级到最新版后使用会员功能。"
            "账号已被停用。" -> "账号已被停用。"
            else -> ChineseErrorMapper.toChinese(message.trim())
        }
    }

    private class RememberCredentialException(
        val code: String
    ) : IllegalStateException(code) {
        /**
         * Only these two codes mean the stored credential should be dropped; every other code is
         * treated as a passing failure.
         */
        val invalidatesCredential: Boolean
            get() = code == "remember_invalid" || code == "remember_account_unavailable"
    }

    private data class RememberIdentity(
        val clientType: String,
        val instanceId: String,
        val deviceDigest: String
    )

    internal fun <T> parseObject(root: JsonElement, clazz: Class<T>): T? {
        val target = when {
            root.isJsonObject -> {
                val obj = root.asJsonObject
                // The member key is used only when parsing Member; for other types the root object
                // itself is parsed.
                obj.firstExisting("data", "result", "item")
                    ?: obj.firstExisting("member")?.takeIf { clazz == Member::class.java }
                    ?: root
            }
            else -> root
        }
        /**
         * A payload that is an array or a primitive yields null instead of a parse error.
         */
        if (!target.isJsonObject) return null
        return gson.fromJson(target, clazz)
    }

    internal fun <T> parseList(root: JsonElement, clazz: Class<T>): List<T> {
        val target = when {
            root.isJsonObject -> root.asJsonObject.firstExisting("data", "items", "list", "articles", "tools", "categories", "rows") ?: root
            else -> root
        }

        if (target.isJsonArray) {
            // Items that fail to parse are skipped, so one bad row does not empty the list.
            return target.asJsonArray.mapNotNull { item ->
                runCatching { gson.fromJson(item, clazz) }.getOrNull()
            }
        }

        if (target.isJsonObject) {
            val obj = target.asJsonObject
            // Only one level of nesting is searched.
            val nested = obj.firstExisting("children", "items", "list", "rows")
            if (nested != null && nested.isJsonArray) {
                return nested.asJsonArray.mapNotNull { item -> runCatching { gson.fromJson(item, clazz) }.getOrNull() }
            }
        }

        return emptyList()
    }

    private fun flattenCategory(category: Category): List<Category> {
        // Pre-order: each parent comes before its descendants.
        return listOf(category) + (category.children ?: emptyList()).flatMap { child -> flattenCategory(child) }
    }

    private fun isCredentialLoginError(message: String): Boolean {
        val normalized = message.lowercase()
        return normalized.contains("invalid username or password") ||
            normalized.contains("username or password") ||
            message.contains("用户名") && message.contains("密码") ||
            message.contains("账号") && message.contains("密码") ||
            message.contains("登录失败") && message.contains("检查")
    }

    private fun JsonObject.firstExisting(vararg names: String): JsonElement? {
        for (name in names) {
            val value = get(name)
            // JSON null is treated as absent, so the next name is tried.
            if (value != null && !value.isJsonNull) return value
        }
        return null
    }

    private fun JsonObject.messageText(): String? {
        // An object or array under a message key gives null.
        return firstExisting("message", "msg", "error")?.let { element ->
            if (element.isJsonPrimitive) element.asString else null
        }
    }

    private fun JsonElement.asBooleanSafely(): Boolean? {
        return runCatching {
            when {
                isJsonPrimitive && asJsonPrimitive.isBoolean -> asBoolean
                // Numbers are truncated by asInt, so 0.5 reads as false. Any other string reads as
                // false, not null, and a failed read yields null.
                isJsonPrimitive && asJsonPrimitive.isNumber -> asInt != 0
                isJsonPrimitive && asJsonPrimitive.isString -> asString.lowercase(Locale.ROOT).let {
                    it == "true" || it == "1" || it == "yes"
                }
                else -> null
            }
        }.getOrNull()
    }

    fun markFavoriteOpened(favorite: FavoriteItem) {
    }

    private companion object {
        val CHINA_SCIENCE_CATEGORIES = listOf(
            "news",
            "microvideo",
            "sci_fi",
            "education",
            "books"
        )
        val CHINA_SCIENCE_CONTENT_TYPES = setOf("article", "video")
        val ASSESSMENT_REPORT_TERMINAL_NO_CHARGE_CODES = setOf(
            "assessment_record_required",
            "assessment_version_unsupported",
            "billing_quote_required",
            "billing_quote_expired",
            "insufficient_balance",
            "report_generation_failed"
        )
    }

    internal class ContentUriRequestBody(
        private val contentResolver: ContentResolver,
        private val uri: Uri,
        private val mime: String,
        private val size: Long
    ) : RequestBody() {
        override fun contentType() = (mime.ifBlank { "application/octet-stream" }).toMediaTypeOrNull()
        /**
         * Must equal the bytes written from the uri, since it is sent as the declared length.
         */
        override fun contentLength() = size
        override fun writeTo(sink: BufferedSink) {
            // Each call opens a fresh stream, closed by use; a null stream throws.
            contentResolver.openInputStream(uri)?.use { input -> sink.writeAll(input.source()) }
                ?: throw IllegalStateException("cloud_clipboard_file_read_failed")
        }
    }
}
