package cn.syvinia.app.model

/** 准备好的问题与 context。 */
data class AssessmentWenPrepared(
    val question: String = "",
    val context: String = "",
)
