/*
 * Downloads an update APK into a cache folder with resume and retry, checks its size and SHA-256,
 * then hands it to the system installer. downloadApk moves the work to the IO dispatcher, and
 * downloadWithRetries drives the loop: each attempt resumes a .part file with an HTTP Range
 * request, and only a fully checked part file is renamed to the final .apk. Network-level
 * IOExceptions are retried up to three attempts, while other failures end the download at once.
 * Every failure except cancellation overwrites one log file, which readLatestFailureLog returns.
 */
package cn.syvinia.app.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import cn.syvinia.app.api.AppHttpClients
import cn.syvinia.app.model.UpdateInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Client for large downloads: a short connect timeout, a long read timeout and a 20-minute cap on
 * a whole call.
 */
private fun createDefaultUpdateClient(): OkHttpClient =
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.MINUTES)
        .addInterceptor(AppHttpClients.StandInInterceptor)
        .build()

/**
 * The client, folder, retry delays and wait function all have defaults and can be replaced, for
 * example with a wait that returns at once.
 */
class AppUpdateManager(
    private val context: Context,
    private val client: OkHttpClient = createDefaultUpdateClient(),
    private val updatesDir: File = File(context.cacheDir, "updates"),
    private val retryDelaysMillis: LongArray = longArrayOf(2_000L, 5_000L),
    private val retryWait: suspend (Long) -> Unit = { delay(it) },
) {

    // Returns the checked APK or throws; onProgress gets 0–100, onStatus gets status text, and
    // onBytes gets bytes so far and the expected total. sourceUrl may be relative.
    suspend fun downloadApk(
        info: UpdateInfo,
        onProgress: (Int) -> Unit = {},
        onStatus: (String) -> Unit = {},
        onBytes: (Long, Long) -> Unit = { _, _ -> },
        sourceUrl: String = info.apkUrl,
    ): File =
        withContext(Dispatchers.IO) {
            downloadWithRetries(
                info = info,
                onProgress = onProgress,
                onStatus = onStatus,
                onBytes = onBytes,
                sourceUrl = sourceUrl,
            )
        }

    private suspend fun downloadWithRetries(
        info: UpdateInfo,
        onProgress: (Int) -> Unit,
        onStatus: (String) -> Unit,
        onBytes: (Long, Long) -> Unit,
        sourceUrl: String,
    ): File {
        val url = sourceUrl.absoluteUrl()
        // Version codes below 1 are named as 1; the version code in the name keeps partial
        // downloads of different versions apart.
        val safeVersionCode = info.versionCode.coerceAtLeast(1)
        val finalFile = File(updatesDir, "app-update-$safeVersionCode.apk")
        val partFile = File(updatesDir, "app-update-$safeVersionCode.apk.part")
        // One reporter serves every attempt, so the percentage never goes back down when an
        // attempt restarts from zero.
        val progress = ProgressReporter(onProgress)
        // Stays 0 if the failure comes before the first request; the log shows that as 1.
        var usedAttempts = 0

        try {
            if (url.isBlank()) throw IllegalStateException("更新包地址为空，请稍后重试。")
            // Fails when the folder is missing and cannot be created, or when the path exists but
            // is not a directory.
            if (!updatesDir.exists() && !updatesDir.mkdirs() || !updatesDir.isDirectory) {
                throw IllegalStateException("更新包无法保存，请检查手机存储空间。")
            }
            // A finished APK from an earlier run is returned without downloading if it still
            // passes the size and hash checks.
            if (isReusable(finalFile, info)) {
                onBytes(finalFile.length(), info.size)
                progress.emit(100)
                onStatus("更新包校验完成，正在打开安装界面。")
                return finalFile
            }
            finalFile.takeIf(File::exists)?.delete()
            // A part file longer than the expected size cannot be resumed and is dropped; the next
            // lines report the bytes already on disk so resumed progress shows before the first
            // read.
            if (info.size > 0L && partFile.length() > info.size) partFile.delete()
            if (partFile.length() > 0L) onBytes(partFile.length(), info.size)
            if (partFile.length() == 0L && info.size > 0L) onBytes(0L, info.size)
            if (partFile.length() > 0L) onStatus("检测到未完成更新，正在继续下载。")

            usedAttempts = 1
            while (true) {
                try {
                    downloadAttempt(
                        url = url,
                        info = info,
                        partFile = partFile,
                        progress = progress,
                        onBytes = onBytes,
                    )
                    // A short file raises IOException, so a body that ended early is retried and
                    // resumed from where it stopped.
                    validateSize(partFile, info.size)
                } catch (error: IOException) {
                    // Only network-level failures are retried; the partial file is kept for resuming.
                    if (usedAttempts < MAX_ATTEMPTS) {
                        onStatus("网络不稳定，正在进行第 ${usedAttempts + 1} 次重试。")
                        // Waits 2 s before the second attempt and 5 s before the third; indexes
                        // past the array fall back to 5 s. With three attempts: attempt 1 fails,
                        // wait 2000; attempt 2 fails, wait 5000; attempt 3 fails, throw.
                        retryWait(retryDelaysMillis.getOrElse(usedAttempts - 1) { 5_000L })
                        usedAttempts++
                        continue
                    }
                    // The part file stays in place, so a later call resumes from it.
                    throw IllegalStateException("网络不稳定，已保留下载进度，请稍后重试。", error)
                }
                onStatus("下载完成，正在校验更新包。")
                // A hash mismatch deletes the part file and is not retried, since resuming the
                // same bytes would fail again.
                if (!sha256Matches(partFile, info.sha256)) {
                    partFile.delete()
                    throw IllegalStateException("更新包校验失败，请稍后重试。")
                }
                onBytes(partFile.length(), info.size)
                // Renaming only after both checks means the .apk name is never given to unchecked
                // data.
                if (!partFile.renameTo(finalFile)) {
                    throw IllegalStateException("更新包无法保存，请检查手机存储空间。")
                }
                progress.emit(100)
                onStatus("更新包校验完成，正在打开安装界面。")
                return finalFile
            }
        } catch (error: Throwable) {
            // Coroutine cancellation is rethrown without a log entry, and the part file is kept
            // for resuming.
            if (error is CancellationException) throw error
            recordFailure(info, url, usedAttempts, partFile, error)
            throw error
        }
    }

    // Makes one request and writes the body into partFile, appending when the server honours the
    // Range header and rewriting from zero otherwise. It recurses at most once after deleting the
    // part file, because the restarted call has no existing bytes and sends no Range.
    private fun downloadAttempt(
        url: String,
        info: UpdateInfo,
        partFile: File,
        progress: ProgressReporter,
        onBytes: (Long, Long) -> Unit,
    ) {
        val existing = partFile.length()
        val request = Request.Builder()
            .url(url)
            .header("Cache-Control", "no-cache")
            .header("Accept-Encoding", "identity")
            .apply {
                // Identity encoding, requested above, keeps byte counts and Range offsets in terms
                // of the stored file, not a compressed stream.
                if (existing > 0L) header("Range", "bytes=$existing-")
            }
            .build()
        client.newCall(request).execute().use { response ->
            if (response.code == 416) {
                if (info.size > 0L && partFile.length() == info.size) return
                if (existing <= 0L) throw IllegalStateException("更新包下载范围无效，请稍后重试。")
                partFile.delete()
                downloadAttempt(url, info, partFile, progress, onBytes)
                return
            }
            if (!response.isSuccessful) {
                // Timeouts, rate limits and server errors become IOException so the caller retries
                // them; other HTTP errors end the download.
                if (response.code == 408 || response.code == 429 || response.code >= 500) {
                    throw IOException("HTTP ${response.code}")
                }
                throw IllegalStateException("更新包下载失败，请稍后重试。")
            }
            val body = response.body ?: throw IOException("更新包响应为空")
            // A 200 reply to a Range request carries the whole file, so it overwrites the part
            // file instead of appending.
            val shouldAppend = response.code == 206 && existing > 0L
            if (shouldAppend) {
                val rangeStart = response.header("Content-Range")?.parseContentRangeStart()
                // Appending is only allowed when the server starts exactly at the local length; a
                // missing, unparsable or different Content-Range start restarts from zero.
                if (rangeStart != existing) {
                    partFile.delete()
                    downloadAttempt(url, info, partFile, progress, onBytes)
                    return
                }
            }
            // Total comes from the expected size, else the Content-Range total, else the body
            // length plus resumed bytes, else 0 for unknown. Example: no expected size, 100 bytes
            // on disk, and a 206 of length 900 without Content-Range give 100 + 900 = 1000.
            val totalSize = (info.size.takeIf { it > 0L }
                ?: response.header("Content-Range")?.parseContentRangeTotal()
                ?: body.contentLength().takeIf { it >= 0L }?.let { length ->
                    if (shouldAppend) existing + length else length
                }
                ?: 0L)
            var downloadedSize = if (shouldAppend) existing else 0L
            onBytes(downloadedSize, totalSize)
            body.byteStream().use { input ->
                val output = try {
                    // Storage errors become IllegalStateException so they are not retried like
                    // network errors.
                    FileOutputStream(partFile, shouldAppend)
                } catch (error: IOException) {
                    throw IllegalStateException("更新包无法保存，请检查手机存储空间。", error)
                }
                output.use { stream ->
                    val buffer = ByteArray(8 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        try {
                            stream.write(buffer, 0, read)
                        } catch (error: IOException) {
                            throw IllegalStateException("更新包无法保存，请检查手机存储空间。", error)
                        }
                        downloadedSize += read.toLong()
                        onBytes(downloadedSize, totalSize)
                        if (totalSize > 0L) {
                            // Capped at 99 so 100 is only reported after the hash check and
                            // rename. Example: 512 of 1000 bytes gives 51.
                            progress.emit((downloadedSize * 100L / totalSize).toInt().coerceIn(0, 99))
                        }
                    }
                }
            }
            if (info.size > 0L && partFile.length() > info.size) {
                partFile.delete()
                throw IllegalStateException("更新包大小异常，请稍后重试。")
            }
        }
    }

    // Nothing is checked when the size is unknown. A file that is too large is deleted and the
    // download fails; one that is too small raises IOException so the retry loop resumes it.
    private fun validateSize(file: File, expected: Long) {
        if (expected <= 0L) return
        when {
            file.length() > expected -> {
                file.delete()
                throw IllegalStateException("更新包大小异常，请稍后重试。")
            }
            file.length() < expected -> throw IOException("更新包尚未下载完成")
        }
    }

    private fun isReusable(file: File, info: UpdateInfo): Boolean {
        // A file with neither a known size nor a hash is never reused, since nothing could show it
        // is complete. With only a size, a matching length is enough, because a blank hash passes.
        if (!file.isFile || (info.size <= 0L && info.sha256.isBlank())) return false
        if (info.size > 0L && file.length() != info.size) return false
        return sha256Matches(file, info.sha256)
    }

    // A blank expected hash counts as a match and a read error as a mismatch. The digest is
    // written as lowercase hex and compared case-insensitively with the trimmed expected value.
    private fun sha256Matches(file: File, expected: String): Boolean {
        if (expected.isBlank()) return true
        val actual = runCatching {
            file.inputStream().use { input ->
                val digest = MessageDigest.getInstance("SHA-256")
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    digest.update(buffer, 0, read)
                }
                digest.digest().joinToString(separator = "") { "%02x".format(it) }
            }
        }.getOrElse { return false }
        return actual.equals(expected.trim(), ignoreCase = true)
    }

    fun readLatestFailureLog(): String {
        // Gives an empty string when the log is missing or can't be read.
        return runCatching {
            val logFile = File(context.filesDir, FAILURE_LOG_FILE)
            if (logFile.isFile) logFile.readText(Charsets.UTF_8) else ""
        }.getOrDefault("")
    }

    // Overwrites one file, so only the latest failure is kept, and records only the URL host.
    // Errors while writing are swallowed, so the original exception is still the one thrown.
    private fun recordFailure(
        info: UpdateInfo,
        url: String,
        attempts: Int,
        partFile: File,
        error: Throwable,
    ) {
        val host = runCatching { URI(url).host.orEmpty() }.getOrDefault("").ifBlank { "unknown" }
        val log = buildString {
            appendLine("time=${System.currentTimeMillis()}")
            appendLine("versionCode=${info.versionCode}")
            appendLine("versionName=${info.versionName}")
            appendLine("host=$host")
            appendLine("attempts=${attempts.coerceAtLeast(1)}")
            appendLine("partBytes=${runCatching { partFile.length() }.getOrDefault(0L)}")
            appendLine("expectedBytes=${info.size}")
            appendLine("errorType=${error::class.java.name}")
            appendLine("errorMessage=${error.message.orEmpty()}")
            error.cause?.let { cause ->
                appendLine("causeType=${cause::class.java.name}")
                appendLine("causeMessage=${cause.message.orEmpty()}")
            }
        }
        runCatching {
            context.filesDir.mkdirs()
            File(context.filesDir, FAILURE_LOG_FILE).writeText(log, Charsets.UTF_8)
        }
    }

    // RANGE_PATTERN group 1 is the start and group 3 the total: bytes 100-999/1000 gives 100 and
    // 1000. A header that doesn't match gives null.
    private fun String.parseContentRangeStart(): Long? =
        RANGE_PATTERN.find(this)?.groupValues?.getOrNull(1)?.toLongOrNull()

    private fun String.parseContentRangeTotal(): Long? =
        RANGE_PATTERN.find(this)?.groupValues?.getOrNull(3)?.toLongOrNull()

    // Whether the user lets this app install packages; if not, openInstallPermissionSettings opens
    // this app's entry on that settings screen.
    fun canRequestPackageInstalls(): Boolean =
        context.packageManager.canRequestPackageInstalls()

    fun openInstallPermissionSettings() {
        // NEW_TASK lets the screen open from a context that is not an Activity.
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}"),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    // Hands the APK to the installer as a FileProvider content URI with read permission.
    // getUriForFile throws unless a provider with this package-name authority covers the file's
    // folder.
    fun openInstallUi(file: File) {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, APK_MIME_TYPE)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }

    // Absolute http(s) URLs pass through, and other non-blank values are joined to the fixed
    // update host, adding a slash when missing. Blank input gives an empty string, which
    // downloadWithRetries rejects.
    private fun String.absoluteUrl(): String =
        when {
            startsWith("http://") || startsWith("https://") -> this
            startsWith("/") -> "https://updates.example$this"
            isNotBlank() -> "https://updates.example/$this"
            else -> ""
        }

    // Forwards only values above the last one sent, after clamping to 0–100: 5, 5, 3, 7 reach the
    // callback as 5, 7.
    private class ProgressReporter(private val callback: (Int) -> Unit) {
        private var last = -1

        fun emit(value: Int) {
            val clamped = value.coerceIn(0, 100)
            if (clamped <= last) return
            last = clamped
            callback(clamped)
        }
    }

    private companion object {
        const val APK_MIME_TYPE = "application/vnd.android.package-archive"
        const val MAX_ATTEMPTS = 3
        const val FAILURE_LOG_FILE = "update-failure.log"
        val RANGE_PATTERN = Regex("""bytes\s+(\d+)-(\d+)/(\d+)""")
    }
}
