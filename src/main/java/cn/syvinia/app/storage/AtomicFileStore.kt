/*
 * Replaces a file's contents by writing UTF-8 text to a uniquely named temporary file in the same
 * directory, syncing it to storage, and then moving it over the target. The finally block removes
 * the temporary file whenever the move did not happen, and any IOException still reaches the
 * caller.
 */
package cn.syvinia.app.storage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

object AtomicFileStore {
    @Throws(IOException::class)
    fun writeText(file: File, value: String) {
        file.parentFile?.mkdirs()
        // Keeping the temporary file beside the target keeps the move on one filesystem, and the
        // random suffix keeps concurrent writers from sharing a temporary file.
        val temporaryFile = File(file.parentFile, "${file.name}.${UUID.randomUUID().toString().replace("-", "")}.tmp")
        try {
            FileOutputStream(temporaryFile).use { output ->
                output.write(value.toByteArray(Charsets.UTF_8))
                // The data is synced to the device before the move, so the renamed file is never
                // left empty or partly written after a crash.
                output.fd.sync()
            }
            try {
                Files.move(temporaryFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
            } catch (error: AtomicMoveNotSupportedException) {
                // Filesystems without atomic rename still get a plain replacing move
                Files.move(temporaryFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            // After a successful move the temporary path no longer exists, so this only deletes
            // leftovers from a failed write or move.
            if (temporaryFile.exists()) temporaryFile.delete()
        }
    }
}
