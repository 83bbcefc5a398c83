/*
 * Writes crash diagnostics to app-private storage that Android excludes from backup, and keeps
 * only the newest few. Each write formats one text entry and writes it to a temporary file, which
 * it syncs to disk and renames to its final name. rotate then deletes all but the newest files.
 * Any failure on the way is swallowed, so logging never throws into the crash path.
 */
package cn.syvinia.app.diagnostics

import android.content.Context

import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

object LocalErrorLog {
    /**
     * Upper bound on kept .log files; rotate keeps this many and deletes the rest.
     */
    private const val MAX_FILES = 5
    /**
     * Measured in characters, not bytes, so the UTF-8 file can be larger than this count.
     */
    private const val MAX_ENTRY_LENGTH = 240_000

    /**
     * The UTC zone is required because Instant carries no zone, and formatting it with date fields
     * would otherwise throw.
     */
    private val fileTimeFormatter = DateTimeFormatter
        .ofPattern("yyyyMMdd-HHmmss-SSS")
        .withZone(ZoneOffset.UTC)

    fun write(context: Context, source: String, throwable: Throwable) {
        write(File(context.noBackupFilesDir, "diagnostics"), source, throwable)
    }

    fun write(directory: File, source: String, throwable: Throwable) {
        // Any failure while logging is ignored.
        runCatching {
            directory.mkdirs()
            // Every character outside letters, digits, dot, underscore and hyphen becomes "_", so
            // "uncaught-Thread 3" becomes "uncaught-Thread_3". An empty source becomes
            // "application".
            val safeSource = source.replace(Regex("[^A-Za-z0-9._-]"), "_").take(80)
                .ifBlank { "application" }
            // Only the throwable's own frames are written; its message and any cause chain are not
            // recorded.
            val stack = throwable.stackTrace.joinToString("\n") { it.toString() }
            val entry = buildString {
                appendLine("TimeUtc: ${Instant.now()}")
                appendLine("Source: $safeSource")
                appendLine("Type: ${throwable.javaClass.name}")
                appendLine("Stack:")
                append(stack)
            }.take(MAX_ENTRY_LENGTH)
            val timestamp = fileTimeFormatter.format(Instant.now())
            val nonce = UUID.randomUUID().toString().replace("-", "")
            // The name combines the UTC time with a 32-hex-digit UUID, so two crashes in the same
            // millisecond still get distinct files.
            val target = File(directory, "error-$timestamp-$nonce.log")
            // The .tmp suffix gives the file extension "tmp", so rotate never counts or deletes an
            // unfinished entry.
            val temporary = File(directory, "${target.name}.tmp")
            temporary.outputStream().use { output ->
                output.write(entry.toByteArray(Charsets.UTF_8))
                // Syncing before the rename makes the bytes reach storage before the file appears
                // under its final .log name.
                output.fd.sync()
            }
            // A failed rename leaves the .tmp file in place and throws into runCatching, so rotate
            // is skipped for this write.
            if (!temporary.renameTo(target)) {
                throw IllegalStateException("Unable to finalize diagnostic log.")
            }
            rotate(directory)
        }
    }

    private fun rotate(directory: File) {
        // listFiles returns null for a missing directory, which orEmpty turns into an empty list.
        // Files are sorted newest first by modification time, with ties broken by name descending.
        // With 7 logs, the first 5 are kept and the 2 oldest are deleted.
        val stale = directory
            .listFiles { file -> file.name.startsWith("error-") && file.extension == "log" }
            .orEmpty()
            .sortedWith(compareByDescending<File> { it.lastModified() }.thenByDescending { it.name })
            .drop(MAX_FILES)
        stale.forEach { file -> runCatching { file.delete() } }
    }
}
