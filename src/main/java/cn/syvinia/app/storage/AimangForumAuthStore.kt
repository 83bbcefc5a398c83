/*
 * Persists a forum login (session id, cookie header and related account fields) as separate string
 * keys in SharedPreferences. The encrypted file is built once at construction; if that fails, the
 * instance stays in plain mode for its whole life and save writes only the plain file. read and
 * write carry both paths, and every read, write and clear runs inside runCatching, so storage or
 * crypto errors become a null result or a silent no-op instead of an exception.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import cn.syvinia.app.model.AimangAuth

/**
 * Keeps forum credentials in encrypted preferences when they can be created, and otherwise in
 * plain private preferences. Reads prefer the encrypted copy.
 */
class AimangForumAuthStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Null here means the key or file could not be created, and save then uses the plain file.
     */
    private val securePrefs = createSecurePreferences(appContext)
    private val fallbackPrefs: SharedPreferences = appContext.getSharedPreferences("aimang_forum_auth", Context.MODE_PRIVATE)

    /**
     * The plain file is consulted whenever the encrypted read yields null, which covers a missing
     * record, a blank record and a read that threw.
     */
    fun getAuth(): AimangAuth? = read(securePrefs) ?: read(fallbackPrefs)

    /**
     * The plain copy is written only when the encrypted store can't be built; otherwise an older
     * plain copy is cleared. Each step swallows its own failure.
     */
    fun save(value: AimangAuth) {
        if (securePrefs != null) {
            write(securePrefs, value)
            runCatching { fallbackPrefs.edit().clear().apply() }
        } else {
            write(fallbackPrefs, value)
        }
    }

    fun clear() {
        // Each store is cleared in its own runCatching, so a failure on the encrypted file does
        // not skip clearing the plain one.
        runCatching {
            securePrefs?.edit()?.clear()?.apply()
            // Ending the block with Unit gives the lambda the type Unit instead of the nullable
            // result of the safe-call chain.
            Unit
        }
        runCatching {
            fallbackPrefs.edit().clear().apply()
        }
    }

    private fun read(prefs: SharedPreferences?): AimangAuth? {
        if (prefs == null) return null
        // An exception while reading, such as a decryption failure, becomes null, so getAuth moves
        // on to the plain file.
        return runCatching {
            val sessionId = prefs.getString(KEY_SESSION_ID, "").orEmpty()
            val cookie = prefs.getString(KEY_COOKIE, "").orEmpty()
            // A record counts as present if either the session id or the cookie is non-blank. For
            // example, session id "" with cookie "a=b" still yields an auth whose sessionId is "".
            // Missing fields come back as "".
            if (sessionId.isBlank() && cookie.isBlank()) return@runCatching null
            AimangAuth(
                sessionId = sessionId,
                auth = prefs.getString(KEY_AUTH, "").orEmpty(),
                uid = prefs.getString(KEY_UID, "").orEmpty(),
                username = prefs.getString(KEY_USERNAME, "").orEmpty(),
                cookieHeader = cookie,
                cookiepre = prefs.getString(KEY_COOKIE_PRE, "").orEmpty(),
                saltkey = prefs.getString(KEY_SALTKEY, "").orEmpty(),
                formhash = prefs.getString(KEY_FORMHASH, "").orEmpty(),
            )
        }.getOrNull()
    }

    private fun write(prefs: SharedPreferences?, value: AimangAuth) {
        runCatching {
            // A null prefs turns the whole chain into a no-op. apply updates memory at once and
            // writes to disk asynchronously.
            prefs?.edit()
                ?.putString(KEY_SESSION_ID, value.sessionId)
                ?.putString(KEY_AUTH, value.auth)
                ?.putString(KEY_UID, value.uid)
                ?.putString(KEY_USERNAME, value.username)
                ?.putString(KEY_COOKIE, value.cookieHeader)
                ?.putString(KEY_COOKIE_PRE, value.cookiepre)
                ?.putString(KEY_SALTKEY, value.saltkey)
                ?.putString(KEY_FORMHASH, value.formhash)
                ?.apply()
        }
    }

    /**
     * Any failure building the master key or the encrypted file returns null, which switches this
     * instance to plain preferences.
     */
    private fun createSecurePreferences(context: Context): SharedPreferences? = runCatching {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "aimang_forum_secure_auth",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrNull()

    /**
     * read, write and both files share these key names, so the encrypted and plain copies have the
     * same layout.
     */
    private companion object {
        const val KEY_SESSION_ID = "session_id"
        const val KEY_AUTH = "auth"
        const val KEY_UID = "uid"
        const val KEY_USERNAME = "username"
        const val KEY_COOKIE = "cookie"
        const val KEY_COOKIE_PRE = "cookie_pre"
        const val KEY_SALTKEY = "saltkey"
        const val KEY_FORMHASH = "formhash"
    }
}
