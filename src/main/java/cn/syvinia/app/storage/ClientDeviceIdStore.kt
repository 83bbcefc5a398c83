/*
 * Keeps a random per-install identifier in plain shared preferences and separately derives a hex
 * digest from device properties. The two methods share no state, so they can be called in any
 * order.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings

import java.security.MessageDigest
import java.util.UUID

class ClientDeviceIdStore(context: Context) {
    private val context = context.applicationContext
    private val prefs: SharedPreferences = this.context.getSharedPreferences("syvinia_register_guard", 0)

    fun loadOrCreate(): String {
        val existing = prefs.getString(KEY_DEVICE_ID, null)
        // A stored value is reused only if it is 16 to 128 characters of letters, digits, dot,
        // underscore, colon or hyphen; anything else is silently replaced.
        if (existing != null && ID_PATTERN.matches(existing)) return existing
        // A UUID without hyphens is 32 lowercase hex characters, so a freshly generated id always
        // passes ID_PATTERN on the next load.
        val generated = UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString(KEY_DEVICE_ID, generated).apply()
        return generated
    }

    // SHA-256 hex of android id, manufacturer and model
    fun deviceDigest(): String {
        // A null ANDROID_ID becomes an empty string, so the digest is still produced from
        // manufacturer and model alone.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val raw = listOf(androidId, Build.MANUFACTURER, Build.MODEL).joinToString("|")
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    private companion object {
        const val KEY_DEVICE_ID = "client_device_id"
        val ID_PATTERN = Regex("^[A-Za-z0-9._:-]{16,128}$")
    }
}
