/*
 * Shows the app-update offer, the failure dialog with its backup download line, and the hand-off
 * to the system installer. checkForAppUpdate fetches the update info and compares it with the
 * installed version code. It then shows a dialog whose positive button starts
 * startAppUpdateDownload on the main line. showAppUpdateFailureDialog can start the same download
 * again on the backup URL. openUpdateInstallUi needs the install-packages permission first;
 * without it, it sends the member to the settings page instead.
 */
package cn.syvinia.app.ui

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.UpdateInfo
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.UpdatePolicy
import cn.syvinia.app.update.UpdateSuppression
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch

/** Offers a newer version than the one installed, unless the member chose to ignore it. */
internal fun NativeListActivity.checkForAppUpdate() {
    lifecycleScope.launch {
        // Any failure to fetch the update info ends the check silently, with no dialog and no
        // status.
        val info = (viewModel.updateInfo() as? AppResult.Success)?.value ?: return@launch
        val installed = packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
        // The ignore check is keyed on the offered versionCode, the same key the 忽略此版本 button
        // stores. The dialog appears only when the code is newer than the installed one and not
        // suppressed.
        if (!UpdatePolicy.hasNewVersion(installed, info.versionCode) || UpdateSuppression.isSuppressed(this@checkForAppUpdate, info.versionCode)) return@launch
        val dialog = AlertDialog.Builder(this@checkForAppUpdate)
            .setTitle(info.title.ifBlank { "发现新版本${info.versionName}" })
            .setMessage(info.message.ifBlank { "新版本${info.versionName}已发布，是否现在更新？" })
            .setPositiveButton("立即更新") { _, _ ->
                lifecycleScope.launch { startAppUpdateDownload(info, "主线路", info.apkUrl) }
            }
            .setCancelable(!info.force)
        // A forced update can't be put off or ignored.
        if (!info.force) {
            dialog.setNegativeButton("稍后", null)
            dialog.setNeutralButton("忽略此版本") { _, _ -> UpdateSuppression.suppress(this@checkForAppUpdate, info.versionCode) }
        }
        dialog.show()
    }
}

/**
 * Below 1 MiB the size is shown as whole KB, rounded down: 512000 gives "500 KB" and 1023 gives "0
 * KB". From 1 MiB up it is shown as MB with one decimal: 5242880 gives "5.0 MB". Locale.ROOT keeps
 * the dot as the decimal separator.
 */
internal fun formatUpdateBytes(bytes: Long): String =
    if (bytes < 1024L * 1024L) "${bytes / 1024L} KB" else String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0))

/** The system installer opens the checked package; without the permission, its settings page opens. */
internal fun NativeListActivity.openUpdateInstallUi(file: File) {
    // The early return keeps the installer from opening without permission. After granting it, the
    // member has to start the update again, as the status says.
    if (!appUpdateManager.canRequestPackageInstalls()) {
        showInlineStatus("请允许本应用安装应用，然后重新更新。")
        appUpdateManager.openInstallPermissionSettings()
        return
    }
    appUpdateManager.openInstallUi(file)
    showInlineStatus("更新包校验完成，已打开安装界面。")
}

/** The failure's message; the backup line is offered when the update names one. */
internal fun NativeListActivity.showAppUpdateFailureDialog(info: UpdateInfo, error: Throwable) {
    // A null or blank error message falls back to the generic text. The same text goes to the
    // inline status and to the dialog.
    val message = error.message?.takeIf { it.isNotBlank() } ?: "更新失败，请稍后重试。"
    showInlineStatus(message)
    val dialog = AlertDialog.Builder(this)
        .setTitle("更新失败")
        .setMessage(message)
        .setNegativeButton("关闭", null)
    // The backup button appears only when the update names a non-blank backup URL; 关闭 is always
    // present.
    if (info.backupApkUrl.isNotBlank()) {
        dialog.setPositiveButton("从备用线路下载") { _, _ ->
            lifecycleScope.launch { startAppUpdateDownload(info, "备用线路", info.backupApkUrl) }
        }
    }
    dialog.show()
}
