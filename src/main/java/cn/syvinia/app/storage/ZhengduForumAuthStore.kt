/*
 * Holds the forum login (token, uid, username) in encrypted shared preferences when they can be
 * opened, with a plain private preferences file as backup. Reads try the encrypted copy first. A
 * successful encrypted write clears the plain file, and clear empties both. Every preference
 * access is wrapped in runCatching, so storage errors come out as null or a no-op.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import cn.syvinia.app.model.ZhengduAuth

class ZhengduForumAuthStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * This is null when the encrypted preferences could not be created, so every use goes through
     * a safe call.
     */
    private val securePrefs = createSecurePreferences(appContext)
    private val fallbackPrefs = appContext.getSharedPreferences("zhengdu_forum_auth", Context.MODE_PRIVATE)

    // Prefers the encrypted store and falls back to the plain one.
    fun getAuth(): ZhengduAuth? =
        runCatching { securePrefs?.let(::read) }.getOrNull()
            ?: runCatching { read(fallbackPrefs) }.getOrNull()

    private fun read(prefs: SharedPreferences): ZhengduAuth? {
        // A missing or blank token means no login, even if a uid or username is stored. Those two
        // fall back to empty strings.
        val auth = prefs.getString(KEY_AUTH, null)?.takeIf { it.isNotBlank() } ?: return null
        return ZhengduAuth(
            auth = auth,
            uid = prefs.getString(KEY_UID, "").orEmpty(),
            username = prefs.getString(KEY_USERNAME, "").orEmpty()
        )
    }

    /**
     * The encrypted store is written when it is available, and the plain store is then cleared.
     * Only when the encrypted store is missing or fails is the plain copy written for getAuth's
     * fallback.
     */
    fun save(value: ZhengduAuth) {
        val savedSecurely = runCatching {
            // write returns Unit, so the let result is non-null exactly when securePrefs exists
            // and write did not throw. That case yields true.
            securePrefs?.let { write(it, value) } != null
        }.getOrDefault(false)
        if (savedSecurely) {
            runCatching { fallbackPrefs.edit().clear().apply() }
            return
        }
        runCatching {
            write(fallbackPrefs, value)
        }
    }

    private fun write(prefs: SharedPreferences, value: ZhengduAuth) {
        prefs.edit()
            .putString(KEY_AUTH, value.auth)
            .putString(KEY_UID, value.uid)
            .putString(KEY_USERNAME, value.username)
            .apply()
    }

    fun clear() {
        runCatching {
            securePrefs?.edit()?.clear()?.apply()
        }
        runCatching {
            fallbackPrefs.edit().clear().apply()
        }
    }

    /**
     * Any exception while building the AES-256-GCM master key or opening the encrypted file yields
     * null, so constructing the store does not throw.
     */
    private fun createSecurePreferences(context: Context): SharedPreferences? = runCatching {
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(
            context,
            "zhengdu_forum_secure_auth",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }.getOrNull()

    private companion object {
        const val KEY_AUTH = "auth"
        const val KEY_UID = "uid"
        const val KEY_USERNAME = "username"
    }
}
