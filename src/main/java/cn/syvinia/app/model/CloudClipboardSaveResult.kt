package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** The saved text clipboard: its length, when it was written and whether it replaced earlier text. */
data class CloudClipboardSaveResult(
    val replaced: Boolean = false,
    val length: Int = 0,
    @SerializedName("updated_at") val updatedAt: String = ""
)
