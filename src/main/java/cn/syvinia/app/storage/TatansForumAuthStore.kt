/*
 * Keeps the forum token, user ID and username in EncryptedSharedPreferences when it can be
 * created, with a plain private SharedPreferences file as the second store. Both stores use the
 * same three keys. Reads try the encrypted store first, a save writes to just one store, and clear
 * empties both.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import cn.syvinia.app.model.TatansAuth

class TatansForumAuthStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Null when the master key or encrypted file cannot be set up. Every method then falls back to
     * fallbackPrefs alone.
     */
    private val securePrefs = createSecurePreferences(appContext)
    private val fallbackPrefs = appContext.getSharedPreferences("tatans_forum_auth", Context.MODE_PRIVATE)

    /**
     * 优先读取加密存储，没有可用令牌时再读普通 SharedPreferences。
     */
    fun getAuth(): TatansAuth? {
        return read(securePrefs) ?: read(fallbackPrefs)
    }

    /**
     * 写入加密存储后清除普通存储中的副本；加密存储不可用时写入普通存储。
     */
    fun save(value: TatansAuth) {
        if (securePrefs != null) {
            write(securePrefs, value)
            // Removes any earlier plain copy, so the token saved here exists only in the encrypted
            // store.
            fallbackPrefs.edit().clear().apply()
        } else {
            write(fallbackPrefs, value)
        }
    }

    /**
     * 同时清除加密存储和普通存储，各自失败互不影响。
     */
    fun clear() {
        runCatching { securePrefs?.edit()?.clear()?.apply() }
        runCatching { fallbackPrefs.edit().clear().apply() }
    }

    private fun read(prefs: SharedPreferences?): TatansAuth? {
        if (prefs == null) return null
        val token = prefs.getString(KEY_TOKEN, "").orEmpty()
        // A blank token counts as no login, even if an ID or name is stored. A missing ID or name
        // becomes an empty string.
        if (token.isBlank()) return null
        return TatansAuth(
            token = token,
            userId = prefs.getString(KEY_USER_ID, "").orEmpty(),
            username = prefs.getString(KEY_USERNAME, "").orEmpty()
        )
    }

    private fun write(prefs: SharedPreferences?, value: TatansAuth) {
        prefs?.edit()
            ?.putString(KEY_TOKEN, value.token)
            ?.putString(KEY_USER_ID, value.userId)
            ?.putString(KEY_USERNAME, value.username)
            ?.apply()
    }

    /**
     * Any exception while building the key or opening the encrypted file becomes null.
     */
    private fun createSecurePreferences(context: Context): SharedPreferences? {
        return runCatching {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                context,
                "tatans_forum_secure_auth",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }.getOrNull()
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_USERNAME = "username"
    }
}
