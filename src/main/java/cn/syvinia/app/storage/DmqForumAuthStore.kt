/*
 * Persists forum login credentials, preferring an encrypted preferences file and falling back to a
 * plain private one when encryption cannot be set up. Reads try the encrypted store first and then
 * the plain one. Saving into the encrypted store wipes the plain copy so that stale credentials do
 * not linger there. A record counts as present only when its token is non-blank.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import cn.syvinia.app.model.TatansAuth

class DmqForumAuthStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * This is evaluated once at construction, so if it is null, every later read and write for
     * this instance goes to the plain file.
     */
    private val securePrefs: SharedPreferences? = createSecurePreferences(appContext)
    private val fallbackPrefs = appContext.getSharedPreferences("dmq_forum_auth", Context.MODE_PRIVATE)

    fun getAuth(): TatansAuth? = read(securePrefs) ?: read(fallbackPrefs)

    fun save(value: TatansAuth) {
        securePrefs?.let {
            write(it, value)
            // Clearing here keeps a credential saved earlier without encryption from being
            // returned if the encrypted store later comes back empty.
            fallbackPrefs.edit().clear().apply()
        } ?: write(fallbackPrefs, value)
    }

    fun clear() {
        // Each clear is wrapped on its own, so a failure in the encrypted store does not stop the
        // plain file from being cleared.
        runCatching { securePrefs?.edit()?.clear()?.apply() }
        runCatching { fallbackPrefs.edit().clear().apply() }
    }

    private fun read(prefs: SharedPreferences?): TatansAuth? {
        val store = prefs ?: return null
        val token = store.getString("token", "").orEmpty()
        // A missing or blank token yields null, which makes getAuth fall through to the plain
        // store. For example, an empty encrypted file with a plain token still returns the plain
        // record.
        if (token.isBlank()) return null
        return TatansAuth(
            token = token,
            userId = store.getString("user_id", "").orEmpty(),
            username = store.getString("username", "").orEmpty()
        )
    }

    private fun write(prefs: SharedPreferences, value: TatansAuth) {
        prefs.edit()
            .putString("token", value.token)
            .putString("user_id", value.userId)
            .putString("username", value.username)
            .apply()
    }

    // Returns null when encrypted storage is unavailable, so plain prefs are used instead
    private fun createSecurePreferences(context: Context): SharedPreferences? {
        return runCatching {
            val key = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                context,
                "dmq_forum_secure_auth",
                key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }.getOrNull()
    }
}
