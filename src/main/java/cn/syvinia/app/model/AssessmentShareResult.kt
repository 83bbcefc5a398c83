package cn.syvinia.app.model

/** 量表结果分享摘要。 */
data class AssessmentShareResult(
    val shareText: String,
)
