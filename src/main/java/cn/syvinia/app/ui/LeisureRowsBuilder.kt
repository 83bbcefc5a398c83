/*
 * Supplies the leisure home list as a single fixed row with id "farm".
 */
package cn.syvinia.app.ui

object LeisureRowsBuilder {
    fun homeRows(): List<AccessibleRow> = listOf(
        AccessibleRow("farm", "听香物语"),
    )
}
