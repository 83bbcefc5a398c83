/*
 * Tutorial category pairing a numeric id with a name; the id defaults to 0.
 */
package cn.syvinia.app.model

data class TutorialCategory(
    val id: Int = 0,
    val name: String = ""
)
