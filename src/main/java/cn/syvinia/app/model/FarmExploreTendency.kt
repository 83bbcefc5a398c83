/*
 * Gson model of one tendency option, each field defaulting to empty.
 */
package cn.syvinia.app.model

data class FarmExploreTendency(
    val id: String = "",
    val name: String = "",
    val description: String = "",
)
