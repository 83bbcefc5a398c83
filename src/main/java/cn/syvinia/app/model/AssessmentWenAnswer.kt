package cn.syvinia.app.model

/** 提问的回答及计费信息。 */
data class AssessmentWenAnswer(
    val answer: String = "",
    val billing: AssessmentBilling? = null,
)
