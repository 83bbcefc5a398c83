/*
 * Describes one sound with several audio URLs and derives ordered playback candidates and one
 * saveable .mp3 or .wav URL from them.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class LosslessSoundDetail(
    val id: String,
    val title: String,
    @SerializedName("detail_url") val detailUrl: String = "",
    @SerializedName("preview_url") val previewUrl: String = "",
    @SerializedName("mp3_url") val mp3Url: String = "",
    @SerializedName("wav_url") val wavUrl: String = "",
    @SerializedName("download_url") val downloadUrl: String = "",
    val duration: String = "",
    val tags: List<String> = emptyList(),
    val source: String = ""
) {
    /**
     * Trimmed, blank-free and deduplicated, keeping the preview, mp3, wav, download order.
     */
    val playbackUrls: List<String>
        get() = listOf(previewUrl, mp3Url, wavUrl, downloadUrl)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()

    // First URL whose path (without query or fragment) points to an .mp3 or .wav file
    val downloadUrlForSave: String
        get() = listOf(downloadUrl, wavUrl, mp3Url, previewUrl)
            .map { it.trim() }
            .filter {
                // Query and fragment are cut only for the check: a.wav?sig=1 passes, a.php?f=b.wav
                // fails, and the full trimmed URL is returned.
                val path = it.substringBefore('?').substringBefore('#')
                path.endsWith(".mp3", ignoreCase = true) || path.endsWith(".wav", ignoreCase = true)
            }
            .firstOrNull { it.isNotBlank() }
            .orEmpty()
}
