package cn.syvinia.app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.RememberedLogin
import com.google.gson.Gson

/**
 * The member's login: the current session (token, member id, display name, member snapshot) and
 * the remembered login used for one-tap sign-in. Like the forum auth stores, it writes encrypted
 * preferences and clears the plain copy; the plain preferences hold it only when the encrypted
 * ones can't be had.
 */
class TokenStore(context: Context) {
    private val appContext = context.applicationContext
    private val securePrefs = createSecurePreferences(appContext)
    private val fallbackPrefs = appContext.getSharedPreferences("member_auth", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getToken(): String? = read { it.getString(KEY_TOKEN, null)?.takeIf(String::isNotBlank) }

    /** A null or blank token signs the session out, member data included. */
    @Synchronized
    fun setToken(token: String?) {
        if (token.isNullOrBlank()) clearCurrent() else write { it.putString(KEY_TOKEN, token) }
    }

    fun getMemberId(): String? = read { it.getString(KEY_MEMBER_ID, null)?.takeIf(String::isNotBlank) }

    /** The stored display name: nickname, else username, as the repository saved it. */
    val username: String?
        get() = read { it.getString(KEY_USERNAME, null)?.takeIf(String::isNotBlank) }

    fun getMemberSnapshot(): Member? = read { prefs ->
        prefs.getString(KEY_MEMBER, null)?.let { gson.fromJson(it, Member::class.java) }
    }

    fun getRememberedLogin(): RememberedLogin? = read { prefs ->
        val token = prefs.getString(KEY_REMEMBER_TOKEN, null)?.takeIf(String::isNotBlank) ?: return@read null
        RememberedLogin(
            token = token,
            displayName = prefs.getString(KEY_REMEMBER_NAME, null).orEmpty(),
            lastRefreshedAt = prefs.getLong(KEY_REMEMBER_REFRESHED_AT, 0L),
        )
    }

    /**
     * Stores a session. A member snapshot replaces the stored one; without one, the stored snapshot
     * stays only while the token is the same. A remember token is kept only when the server says
     * it saved it, and counts as refreshed now.
     */
    @Synchronized
    fun saveLogin(
        token: String,
        memberId: String?,
        username: String?,
        member: Member? = null,
        rememberToken: String? = null,
        rememberSaved: Boolean = false,
    ) {
        val sameSession = getToken() == token
        write { editor ->
            editor.putString(KEY_TOKEN, token)
                .putString(KEY_MEMBER_ID, memberId.orEmpty())
                .putString(KEY_USERNAME, username.orEmpty())
            when {
                member != null -> editor.putString(KEY_MEMBER, gson.toJson(member))
                !sameSession -> editor.remove(KEY_MEMBER)
            }
            if (rememberSaved && !rememberToken.isNullOrBlank()) {
                editor.putString(KEY_REMEMBER_TOKEN, rememberToken)
                    .putString(KEY_REMEMBER_NAME, username.orEmpty())
                    .putLong(KEY_REMEMBER_REFRESHED_AT, System.currentTimeMillis())
            }
        }
    }

    @Synchronized
    fun clearCurrent() {
        write { it.remove(KEY_TOKEN).remove(KEY_MEMBER_ID).remove(KEY_USERNAME).remove(KEY_MEMBER) }
    }

    @Synchronized
    fun clearRemembered() {
        write { it.remove(KEY_REMEMBER_TOKEN).remove(KEY_REMEMBER_NAME).remove(KEY_REMEMBER_REFRESHED_AT) }
    }

    /** Clears the session only if it still holds this token, so a newer login survives. */
    @Synchronized
    fun compareAndClear(token: String) {
        if (getToken() == token) clearCurrent()
    }

    /** A remembered login was refreshed: its new session token becomes current. */
    @Synchronized
    fun markRememberedRefreshed(token: String, member: Member?) {
        val name = member?.nickname ?: member?.username ?: username
        saveLogin(token, member?.id ?: getMemberId(), name, member)
        write { editor ->
            editor.putLong(KEY_REMEMBER_REFRESHED_AT, System.currentTimeMillis())
            if (!name.isNullOrBlank()) editor.putString(KEY_REMEMBER_NAME, name)
        }
    }

    @Synchronized
    fun markSecurityQuestionSet() {
        val member = getMemberSnapshot() ?: return
        write { it.putString(KEY_MEMBER, gson.toJson(member.copy(securityQuestionSet = true))) }
    }

    private fun <T> read(block: (SharedPreferences) -> T?): T? =
        runCatching { securePrefs?.let(block) }.getOrNull()
            ?: runCatching { block(fallbackPrefs) }.getOrNull()

    private fun write(block: (SharedPreferences.Editor) -> Unit) {
        if (runCatching { securePrefs?.edit()?.also(block)?.apply() }.getOrNull() != null) {
            fallbackPrefs.edit().clear().apply()
        } else {
            runCatching { fallbackPrefs.edit().also(block).apply() }
        }
    }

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
        const val KEY_MEMBER_ID = "member_id"
        const val KEY_USERNAME = "username"
        const val KEY_MEMBER = "member"
        const val KEY_REMEMBER_TOKEN = "remember_token"
        const val KEY_REMEMBER_NAME = "remember_name"
        const val KEY_REMEMBER_REFRESHED_AT = "remember_refreshed_at"
    }
}
