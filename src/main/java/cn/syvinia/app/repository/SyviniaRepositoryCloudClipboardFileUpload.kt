/*
 * Uploads a file from a content Uri to the cloud clipboard as a multipart request and returns the
 * parsed file info. It checks size and type first, then computes a checksum from the Uri. It then
 * wraps the same Uri in a streaming request body, and sends the token, replace flag and checksum
 * as plain-text parts beside the file.
 */
package cn.syvinia.app.repository

import android.content.ContentResolver
import android.net.Uri

import cn.syvinia.app.model.CloudClipboardFileInfo
import cn.syvinia.app.model.CloudClipboardFileRules

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun SyviniaRepository.cloudClipboardFileUpload(
    size: Long,
    fileName: String,
    mime: String,
    contentResolver: ContentResolver,
    uri: Uri,
    replaceConfirmed: Boolean
): CloudClipboardFileInfo {
    // A size of zero or below is rejected here, so the request body is never built with a
    // non-positive length.
    if (size <= 0) error("cloud_clipboard_file_empty")
    // Upload limit: 30 MiB
    if (size > 31_457_280L) error("cloud_clipboard_file_too_large")
    if (!CloudClipboardFileRules.isAllowed(fileName, mime)) error("cloud_clipboard_file_type_not_allowed")
    val token = requireToken()
    // The checksum is taken before the body is created, so the Uri is read separately for hashing
    // and for upload.
    val checksum = cloudClipboardFileSha256(contentResolver, uri)
    val body = SyviniaRepository.ContentUriRequestBody(contentResolver, uri, mime, size)
    val file = MultipartBody.Part.createFormData("file", fileName, body)
    return parseObject(
        unwrapDataOrThrow(
            api.cloudClipboardFileUpload(
                token = token,
                file = file,
                authorization = token.toRequestBody("text/plain".toMediaTypeOrNull()),
                replaceConfirmed = (if (replaceConfirmed) "1" else "0").toRequestBody("text/plain".toMediaTypeOrNull()),
                clientChecksum = checksum.toRequestBody("text/plain".toMediaTypeOrNull())
            )
        ),
        CloudClipboardFileInfo::class.java
    ) ?: error("cloud_clipboard_file_write_failed")
}
