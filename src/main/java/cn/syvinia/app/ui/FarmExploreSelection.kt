/*
 * Carries the ids picked for one explore attempt plus a token flag; every field has a default.
 */
package cn.syvinia.app.ui

data class FarmExploreSelection(
    val tendencyId: String = "",
    val routeThemeId: String = "",
    val mainAromaId: String = "",
    val supportAromaIds: List<String> = emptyList(),
    val toolId: String = "",
    val useToken: Boolean = false
)
