/*
 * Records, per versionCode, whether the user chose to ignore that update, in private shared
 * preferences.
 */
package cn.syvinia.app.update

import android.content.Context

/** 按 versionCode 记录被忽略的更新版本。 */
object UpdateSuppression {
    private const val PREFS = "app_update_preferences"
    private const val KEY_PREFIX = "ignore_update_version_"

    fun isSuppressed(context: Context, versionCode: Int): Boolean {
        // Zero or negative version codes are never reported as ignored, and suppress never stores
        // them.
        if (versionCode <= 0) return false
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(key(versionCode), false)
    }

    fun suppress(context: Context, versionCode: Int) {
        if (versionCode <= 0) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key(versionCode), true)
            .apply()
    }

    /**
     * Clears the whole preferences file, so every ignored version is forgotten at once.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    private fun key(versionCode: Int): String = "$KEY_PREFIX$versionCode"
}
