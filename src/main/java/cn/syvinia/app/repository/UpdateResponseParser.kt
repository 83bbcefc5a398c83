/*
 * Builds UpdateInfo from an update-check response whose field names may vary. parse rejects a body
 * that is not an object or that has a false success flag. It then reads fields from the data
 * object, or from the root when data is absent or not an object. For each field it tries the
 * aliases in order through the lookup helpers, which fall back to empty, zero or false.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.UpdateInfo

import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object UpdateResponseParser {
    fun parse(element: JsonElement): UpdateInfo {
        if (!element.isJsonObject) {
            throw IllegalStateException("更新接口返回异常，请稍后重试。")
        }
        val root = element.asJsonObject
        // A missing or JSON-null success passes. Any string other than "true" or "1" counts as
        // false, so "success": "yes" throws.
        if (root.get("success")?.let(::asBooleanSafely) == false) {
            // The server's message, msg or error text becomes the exception message, with a
            // default when all of them are blank.
            throw IllegalStateException(
                root.stringValue("message", "msg", "error").orEmpty().ifBlank { "检查更新失败，请稍后重试。" }
            )
        }
        val source = root.obj("data") ?: root
        return UpdateInfo(
            versionCode = source.intValue("versionCode", "version_code", "code"),
            versionName = source.stringValue("versionName", "version_name", "name").orEmpty(),
            apkUrl = source.stringValue("apkUrl", "apk_url", "downloadUrl", "download_url", "url").orEmpty(),
            backupApkUrl = source.stringValue(
                "backupApkUrl",
                "backup_apk_url",
                "backupUrl",
                "backup_url",
                "fallbackUrl",
                "fallback_url"
            ).orEmpty(),
            sha256 = source.stringValue("sha256", "sha256sum", "hash").orEmpty(),
            size = source.longValue("size", "fileSize", "file_size"),
            force = source.booleanValue("force", "forced", "required"),
            title = source.stringValue("title").orEmpty(),
            message = source.stringValue("message", "msg", "content").orEmpty()
        )
    }

    private fun JsonObject.obj(name: String): JsonObject? {
        return get(name)?.takeIf { it.isJsonObject }?.asJsonObject
    }

    private fun JsonObject.stringValue(vararg names: String): String? {
        for (name in names) {
            // Non-primitive values and blank strings are skipped, so the first non-blank alias
            // wins, and numbers come back as their text.
            val primitive = get(name)?.takeIf { it.isJsonPrimitive } ?: continue
            val value = primitive.asString
            if (!value.isNullOrBlank()) return value
        }
        return null
    }

    private fun JsonObject.intValue(vararg names: String): Int {
        for (name in names) {
            val primitive = get(name)?.takeIf { it.isJsonPrimitive } ?: continue
            // A value that does not parse as an int moves on to the next alias instead of failing.
            // For example, versionCode "abc" with code 7 gives 7.
            return runCatching { primitive.asInt }.getOrNull() ?: continue
        }
        return 0
    }

    private fun JsonObject.longValue(vararg names: String): Long {
        for (name in names) {
            val primitive = get(name)?.takeIf { it.isJsonPrimitive } ?: continue
            return runCatching { primitive.asLong }.getOrNull() ?: continue
        }
        return 0L
    }

    private fun JsonObject.booleanValue(vararg names: String): Boolean {
        for (name in names) {
            val primitive = get(name)?.takeIf { it.isJsonPrimitive } ?: continue
            val parsed = runCatching {
                when {
                    primitive.asJsonPrimitive.isBoolean -> primitive.asBoolean
                    // A number counts as true when its int value is non-zero, so 1.5 gives true
                    // but 0.5 gives false.
                    primitive.asJsonPrimitive.isNumber -> primitive.asInt != 0
                    // This match ignores case, unlike the success check. Any other string still
                    // yields false and stops the search, so "force": "yes" gives false without
                    // checking forced.
                    primitive.asJsonPrimitive.isString -> primitive.asString == "1" || primitive.asString.equals("true", true)
                    else -> null
                }
            }.getOrNull()
            if (parsed != null) return parsed
        }
        return false
    }

    private fun asBooleanSafely(element: JsonElement): Boolean? {
        return runCatching {
            when {
                element.isJsonPrimitive && element.asJsonPrimitive.isBoolean -> element.asBoolean
                element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asInt != 0
                element.isJsonPrimitive && element.asJsonPrimitive.isString -> {
                    val value = element.asString
                    value == "true" || value == "1"
                }
                else -> null
            }
        }.getOrNull()
    }
}
