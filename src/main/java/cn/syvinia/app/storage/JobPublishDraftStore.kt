/*
 * Holds one job-publishing draft per token, under a key made from the SHA-256 hex of the token. It
 * prefers encrypted preferences and falls back to a plain private file. The encrypted store is
 * created once in the constructor. If that throws, securePrefs stays null for this instance, and
 * every write goes to the plain file. Reads check the encrypted store first and then the plain
 * one, so a draft left in the plain file can still be found. Only drafts with exists set to true
 * are written or returned, and storage errors are swallowed rather than reported.
 */
package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import cn.syvinia.app.model.JobMyInfo
import com.google.gson.Gson
import java.security.MessageDigest

class JobPublishDraftStore(
    context: Context,
    prefsName: String = "syvinia_job_publish_drafts",
) {
    private val appContext = context.applicationContext
    /**
     * The "_secure" suffix keeps encrypted data in a separate file from the plain preferences.
     */
    private val securePrefs: SharedPreferences? = createSecurePreferences(appContext, "${prefsName}_secure")
    private val fallbackPrefs: SharedPreferences = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun get(token: String): JobMyInfo? {
        if (token.isBlank()) return null
        return readFrom(securePrefs, token) ?: readFrom(fallbackPrefs, token)
    }

    // Drafts go to the encrypted store when it is available, and to the plain store otherwise.
    fun save(token: String, info: JobMyInfo) {
        // A draft with exists false is ignored, and any stored draft is left untouched.
        if (token.isBlank() || !info.exists) return
        if (securePrefs != null) {
            writeTo(securePrefs, token, info)
            // Removes the plain copy so no unencrypted version remains alongside the encrypted
            // one.
            runCatching { fallbackPrefs.edit().remove(keyFor(token)).apply() }
        } else {
            writeTo(fallbackPrefs, token, info)
        }
    }

    fun clear(token: String) {
        if (token.isBlank()) return
        val key = keyFor(token)
        // Clears both stores because a draft may sit in either one.
        runCatching { securePrefs?.edit()?.remove(key)?.apply() }
        runCatching { fallbackPrefs.edit().remove(key).apply() }
    }

    private fun readFrom(prefs: SharedPreferences?, token: String): JobMyInfo? {
        return runCatching {
            // runCatching is inline, so these returns exit readFrom directly with null.
            val target = prefs ?: return null
            val raw = target.getString(keyFor(token), null) ?: return null
            if (raw.isBlank()) return null
            // A stored draft whose exists flag is false is treated as absent.
            gson.fromJson(raw, JobMyInfo::class.java)?.takeIf { it.exists }
        }.getOrNull()
    }

    private fun writeTo(prefs: SharedPreferences?, token: String, info: JobMyInfo) {
        val target = prefs ?: return
        // Write failures are dropped, so the caller cannot tell whether the draft was saved.
        runCatching {
            target.edit().putString(keyFor(token), gson.toJson(info)).apply()
        }
    }

    private fun keyFor(token: String): String = "draft_${token.sha256()}"

    private fun String.sha256(): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
    }

    private fun createSecurePreferences(context: Context, name: String): SharedPreferences? {
        return runCatching {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // Keys use AES256_SIV, which is deterministic so entries can be looked up by key.
            // Values use AES256_GCM.
            EncryptedSharedPreferences.create(
                context,
                name,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }.getOrNull()
    }
}
