/*
 * Metadata for a file in the cloud clipboard, read through Gson, with snake_case JSON keys mapped
 * by SerializedName.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON keys that are absent leave empty strings, zero or false.
 */
data class CloudClipboardFileInfo(
    val exists: Boolean = false,
    @SerializedName("original_name") val originalName: String = "",
    val extension: String = "",
    val mime: String = "",
    val size: Long = 0,
    val sha256: String = "",
    @SerializedName("uploaded_at") val uploadedAt: String = "",
    @SerializedName("expires_at") val expiresAt: String = "",
    val replaced: Boolean = false
)
