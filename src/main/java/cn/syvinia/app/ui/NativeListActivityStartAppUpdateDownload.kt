/*
 * Downloads an update package for the given UpdateInfo through appUpdateManager and shows progress
 * as inline status text. The progress callback reads byte counters that onBytes keeps current. On
 * success the install UI opens with the downloaded file; any other failure shows the update
 * failure dialog.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.UpdateInfo
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun NativeListActivity.startAppUpdateDownload(
    info: UpdateInfo,
    sourceLabel: String,
    sourceUrl: String
) {
    // When info.size is positive, the first message shows zero downloaded against the formatted
    // total at 0%; otherwise it names only the source.
    showInlineStatus(
        if (info.size > 0L) "正在从${sourceLabel}下载更新包，已下载0 KB/共${formatUpdateBytes(info.size)}，0%" else "正在从${sourceLabel}下载更新包。"
    )
    var downloadedBytes = 0L
    // Starts from info.size and is replaced only when onBytes reports a positive total, so a zero
    // or unknown total keeps the last known size.
    var totalBytes = info.size
    try {
        val file: File = appUpdateManager.downloadApk(
            info = info,
            onProgress = { progress ->
                // Snapshot the byte counters before switching to the UI thread
                val downloaded = downloadedBytes
                val total = totalBytes
                runOnUiThread {
                    val downloadedText = formatUpdateBytes(downloaded)
                    showInlineStatus(
                        if (total > 0L) {
                            "正在从${sourceLabel}下载更新包，已下载$downloadedText/共${formatUpdateBytes(total)}，$progress%"
                        } else {
                            "正在从${sourceLabel}下载更新包，已下载$downloadedText，$progress%"
                        },
                        false
                    )
                }
            },
            onStatus = { message ->
                runOnUiThread {
                    showInlineStatus(message, false)
                }
            },
            onBytes = { downloaded, total ->
                downloadedBytes = downloaded.coerceAtLeast(0L)
                if (total > 0L) totalBytes = total
            },
            sourceUrl = sourceUrl
        )
        openUpdateInstallUi(file)
    } catch (error: Throwable) {
        // Cancellation is rethrown so the coroutine stops without showing the failure dialog.
        if (error is CancellationException) throw error
        showAppUpdateFailureDialog(info, error)
    }
}
