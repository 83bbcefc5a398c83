package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * The member's login: the current token. Like the forum auth stores, it prefers encrypted
 * preferences and keeps a plain copy for when they can't be created.
 */
class TokenStore(context: Context) {
    private val appContext = context.applicationContext
    private val securePrefs = createSecurePreferences(appContext)
    private val fallbackPrefs = appContext.getSharedPreferences("member_auth", Context.MODE_PRIVATE)

    fun getToken(): String? = read { it.getString(KEY_TOKEN, null)?.takeIf(String::isNotBlank) }

    private fun <T> read(block: (SharedPreferences) -> T?): T? =
        runCatching { securePrefs?.let(block) }.getOrNull()
            ?: runCatching { block(fallbackPrefs) }.getOrNull()

    private fun createSecurePreferences(context: Context): SharedPreferences? = runCatching {
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(
            context,
            "member_secure_auth",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrNull()

    private companion object {
        const val KEY_TOKEN = "token"
    }
}
