/*
 * Holds a category id and its name, both empty by default.
 */
package cn.syvinia.app.model

data class KyLearningCategory(
    val id: String = "",
    val name: String = "",
)
