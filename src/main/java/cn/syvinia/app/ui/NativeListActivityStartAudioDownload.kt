/*
 * Starts an audio download through the system download manager and treats any exception as
 * failure. It then re-enables the button and announces the result with focus on that button.
 */
package cn.syvinia.app.ui

import android.widget.Button

internal suspend fun NativeListActivity.startAudioDownload(
    downloadButton: Button,
    downloadUrl: String,
    fileName: String
) {
    val started = runCatching {
        downloadAudioWithSystemManager(downloadUrl, fileName)
    }.getOrDefault(false)
    downloadButton.isEnabled = true
    downloadButton.contentDescription = "下载音频"
    showAudioDownloadResult(
        message = if (started) "下载成功" else "下载失败",
        focusView = downloadButton
    )
}
