package cn.syvinia.app.model

/** 量表目录项。 */
data class AssessmentScale(
    val scaleId: String = "",
    val name: String = "",
    val description: String = "",
    val introduction: String = "",
    val totalQuestions: Int = 0,
    val answerSchema: String = "single",
    val columns: List<String> = emptyList(),
)
