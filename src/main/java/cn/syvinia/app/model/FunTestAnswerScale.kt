/*
 * Describes an answer scale as a type string plus its options.
 */
package cn.syvinia.app.model

data class FunTestAnswerScale(
    val type: String = "",
    val options: List<FunTestOption> = emptyList()
)
