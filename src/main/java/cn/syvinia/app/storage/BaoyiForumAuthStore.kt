/*
 * Persists a token-based forum login (token, user id, username) as separate string keys in
 * SharedPreferences. The encrypted file is created once at construction, and a null result leaves
 * the instance writing only the plain file. Every read, write and clear swallows its own
 * exception, so callers see null or a no-op instead of a crash.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import cn.syvinia.app.model.BaoyiAuth

/**
 * Same scheme as the Aimang store. Encrypted preferences are preferred, with plain private
 * preferences as a fallback.
 */
class BaoyiForumAuthStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Null means the master key or encrypted file could not be built, and save then falls back to
     * the plain file.
     */
    private val securePrefs = createSecurePreferences(appContext)
    private val fallbackPrefs: SharedPreferences = appContext.getSharedPreferences("baoyi_forum_auth", Context.MODE_PRIVATE)

    fun getAuth(): BaoyiAuth? {
        // The plain file is read whenever the encrypted read yields null, so a missing token or a
        // failed decrypt still lets a plain copy surface.
        return read(securePrefs) ?: read(fallbackPrefs)
    }

    /**
     * The encrypted store is written and the plain copy cleared; the plain store is written only
     * when the encrypted one can't be created. Each step swallows its own failure.
     */
    fun save(value: BaoyiAuth) {
        if (securePrefs != null) {
            write(securePrefs, value)
            runCatching { fallbackPrefs.edit().clear().apply() }
        } else {
            write(fallbackPrefs, value)
        }
    }

    fun clear() {
        // Each clear runs in its own runCatching, so a failure on the encrypted file does not stop
        // the plain file from being cleared.
        runCatching { securePrefs?.edit()?.clear()?.apply() }
        runCatching { fallbackPrefs.edit().clear().apply() }
    }

    private fun read(prefs: SharedPreferences?): BaoyiAuth? {
        if (prefs == null) return null
        return runCatching {
            // Only a non-blank token makes a record. A missing token or "  " returns null, while a
            // missing user id or username just becomes "".
            val token = prefs.getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() } ?: return@runCatching null
            BaoyiAuth(
                token = token,
                userId = prefs.getString(KEY_USER_ID, "").orEmpty(),
                username = prefs.getString(KEY_USERNAME, "").orEmpty(),
            )
        }.getOrNull()
    }

    private fun write(prefs: SharedPreferences?, value: BaoyiAuth) {
        runCatching {
            // With a null prefs nothing is written. apply updates memory immediately and writes to
            // disk asynchronously.
            prefs?.edit()
                ?.putString(KEY_TOKEN, value.token)
                ?.putString(KEY_USER_ID, value.userId)
                ?.putString(KEY_USERNAME, value.username)
                ?.apply()
        }
    }

    /**
     * Any exception here returns null, which puts this instance into plain-preference mode.
     */
    private fun createSecurePreferences(context: Context): SharedPreferences? = runCatching {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "baoyi_forum_secure_auth",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrNull()

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_USERNAME = "username"
    }
}
