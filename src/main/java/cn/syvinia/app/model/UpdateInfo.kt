/*
 * Describes an app update: version, main and backup APK URLs, a sha256 string, size, a force flag
 * and display text.
 */
package cn.syvinia.app.model

data class UpdateInfo(
    val versionCode: Int = 0,
    val versionName: String = "",
    val apkUrl: String = "",
    val backupApkUrl: String = "",
    val sha256: String = "",
    val size: Long = 0,
    val force: Boolean = false,
    val title: String = "",
    val message: String = ""
)
