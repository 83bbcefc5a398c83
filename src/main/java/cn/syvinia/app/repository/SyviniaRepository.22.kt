package cn.syvinia.app.repository

import android.content.ContentResolver
import android.net.Uri
import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.CloudClipboardClearResult
import cn.syvinia.app.model.CloudClipboardData
import cn.syvinia.app.model.CloudClipboardFileClearResult
import cn.syvinia.app.model.CloudClipboardFileInfo
import cn.syvinia.app.model.CloudClipboardFileTicket
import java.security.MessageDigest
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Each public call runs its body inside call to produce an AppResult, and signals failure through
 * error() with a message key.
 */
class SyviniaRepository(
    private val api: SyviniaApiService
) {
    suspend fun cloudClipboardGet(): AppResult<CloudClipboardData> = call {
        val token = requireToken()
        val data = unwrapDataOrThrow(api.cloudClipboardGet(authorization = token))
        parseObject(data, CloudClipboardData::class.java) ?: error("cloud_clipboard_read_failed")
    }

    suspend fun cloudClipboardClear(): AppResult<CloudClipboardClearResult> = call {
        val token = requireToken()
        val data = unwrapDataOrThrow(api.cloudClipboardClear(authorization = token))
        parseObject(data, CloudClipboardClearResult::class.java) ?: error("cloud_clipboard_write_failed")
    }

    /**
     * Upload flow: hash the content, start an upload, send chunks unless the start reply says
     * done, finalize, then read back the file info.
     */
    suspend fun cloudClipboardFileUpload(
        contentResolver: ContentResolver,
        uri: Uri,
        fileName: String,
        mime: String,
        size: Long,
        replaceConfirmed: Boolean
    ): AppResult<CloudClipboardFileInfo> = call {
        // A negative size means unknown and is rejected; zero is accepted.
        if (size < 0L) error("cloud_clipboard_file_size_unknown")
        val cleanName = fileName.trim()
        val cleanMime = mime.trim()
        if (cleanName.isBlank()) error("cloud_clipboard_file_name_invalid")
        if (cleanMime.isBlank()) error("cloud_clipboard_file_mime_invalid")
        // The uri is read twice, once here for the hash and again for the chunks, so both reads
        // must yield the same bytes.
        val sha256 = cloudClipboardFileSha256(contentResolver, uri)
        val startTicket = requireToken()
        val start = unwrapDataOrThrow(
            api.cloudClipboardFileUploadStart(
                authorization = startTicket,
                sessionToken = startTicket,
                body = CloudClipboardFileUploadStartRequest(
                    upload = UploadHashStartPayload(
                        file_name = cleanName,
                        mime = cleanMime,
                        size = size,
                        sha256 = sha256
                    ),
                    replace_existing = replaceConfirmed
                )
            )
        ).asJsonObject
        // A missing or blank upload_id is rejected before any chunk is sent.
        val uploadId = start.get("upload_id")?.asString?.trim().orEmpty()
        if (uploadId.isBlank()) error("cloud_clipboard_file_upload_start_invalid")
        // When the start reply's upload state is done, no chunks are sent and the flow goes
        // straight to finalize.
        val done = getUploadState(start)?.get("done")?.asBoolean == true

        if (!done) {
            val stream = contentResolver.openInputStream(uri) ?: error("cloud_clipboard_file_read_failed")
            stream.use { input ->
                val buffer = ByteArray(65536)
                var chunkIndex = 0
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // A zero-byte read sends nothing, so chunk indices stay contiguous from 0.
                    if (read <= 0) continue
                    // Each chunk gets a fresh token; start, finalize and info reuse startTicket.
                    val ticket = requireToken()
                    // The buffer is reused on the next read, so only the first read bytes are
                    // copied out. Reading 150000 bytes as full reads gives chunks 0, 1 and 2 of
                    // 65536, 65536 and 18928 bytes.
                    val body = buffer.copyOf(read).toRequestBody("application/octet-stream".toMediaTypeOrNull())
                    unwrapDataOrThrow(
                        api.cloudClipboardFileUploadChunk(
                            authorization = ticket,
                            sessionToken = ticket,
                            uploadId = uploadId,
                            sha256 = sha256,
                            chunkIndex = chunkIndex,
                            body = body
                        )
                    )
                    chunkIndex += 1
                }
            }
        }

        val finalize = unwrapDataOrThrow(
            api.cloudClipboardFileUploadFinalize(
                authorization = startTicket,
                sessionToken = startTicket,
                body = CloudClipboardFileUploadFinalizeRequest(upload_id = uploadId)
            )
        )
        // Finalize must report ok as true, otherwise the upload fails.
        if (!finalize.asJsonObject.get("ok").asBoolean) error("cloud_clipboard_file_upload_failed")
        // If the info reply does not parse, a default CloudClipboardFileInfo is returned instead
        // of an error.
        val meta = parseObject(
            unwrapDataOrThrow(api.cloudClipboardFileInfo(authorization = startTicket, sessionToken = startTicket)),
            CloudClipboardFileInfo::class.java
        ) ?: CloudClipboardFileInfo()
        meta
    }

    // Uppercase hex SHA-256 of the content behind the uri, read in 64 KiB blocks.
    fun cloudClipboardFileSha256(contentResolver: ContentResolver, uri: Uri): String {
        val digest = MessageDigest.getInstance("SHA-256")
        contentResolver.openInputStream(uri)?.use { input ->
            val buffer = ByteArray(65536)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                if (read > 0) digest.update(buffer, 0, read)
            }
        } ?: error("cloud_clipboard_file_read_failed")
        // Each signed byte prints as two unsigned hex digits, so -1 becomes "FF" and the result is
        // 64 characters.
        return digest.digest().joinToString("") { "%02X".format(it) }
    }

    suspend fun cloudClipboardFileInfo(): AppResult<CloudClipboardFileInfo> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(api.cloudClipboardFileInfo(authorization = token, sessionToken = token)),
            CloudClipboardFileInfo::class.java
        ) ?: CloudClipboardFileInfo()
    }

    suspend fun cloudClipboardFileDownloadTicket(): AppResult<CloudClipboardFileTicket> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(api.cloudClipboardFileDownloadTicket(authorization = token, sessionToken = token)),
            CloudClipboardFileTicket::class.java
        ) ?: error("cloud_clipboard_file_download_ticket_invalid")
    }

    suspend fun cloudClipboardFileClear(): AppResult<CloudClipboardFileClearResult> = call {
        val token = requireToken()
        parseObject(
            unwrapDataOrThrow(api.cloudClipboardFileClear(authorization = token, sessionToken = token)),
            CloudClipboardFileClearResult::class.java
        ) ?: error("cloud_clipboard_file_clear_failed")
    }

}
