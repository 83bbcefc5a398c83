/*
 * Holds a tutorial's editable fields; categoryId defaults to 19 rather than 0, unlike the other
 * models.
 */
package cn.syvinia.app.model

data class TutorialDraft(
    val id: Int = 0,
    val categoryId: Int = 19,
    val title: String = "",
    val body: String = ""
)
