/*
 * Carries a prepared AI request's prompt key, question text, context and facts, each with a
 * default.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestAiPrepared(
    @SerializedName("prompt_key")
    val promptKey: String = "",
    val q: String = "",
    val context: String = "",
    val facts: FunTestAiFacts = FunTestAiFacts()
)
