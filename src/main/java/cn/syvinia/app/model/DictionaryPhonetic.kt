/*
 * One pronunciation from JSON: a label, its phonetic text and an audio URL.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class DictionaryPhonetic(
    @SerializedName("label") val label: String = "",
    @SerializedName("text") val text: String = "",
    @SerializedName("audio_url") val audioUrl: String = "",
)
