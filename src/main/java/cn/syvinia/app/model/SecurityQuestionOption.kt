package cn.syvinia.app.model

/** A security question: the code the service stores and the text the member reads. */
data class SecurityQuestionOption(
    val code: String,
    val text: String,
)
