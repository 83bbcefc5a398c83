/*
 * One question holding its number, its wording and its ordered answer options, which default to
 * none.
 */
package cn.syvinia.app.model

data class FunTestQuestion(
    val no: Int = 0,
    val text: String = "",
    val options: List<FunTestOption> = emptyList(),
)
