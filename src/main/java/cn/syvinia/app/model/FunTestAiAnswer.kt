/*
 * Gson model tying one AI answer text to its record id and prompt key through snake_case JSON
 * keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestAiAnswer(
    @SerializedName("record_id")
    val recordId: String = "",
    @SerializedName("prompt_key")
    val promptKey: String = "",
    @SerializedName("ai_answer")
    val aiAnswer: String = "",
)
