/*
 * Recursive news category tree, where each node nests its subcategories in children.
 */
package cn.syvinia.app.model

data class ZolNewsCategory(
    val id: String = "",
    val name: String = "",
    val children: List<ZolNewsCategory> = emptyList()
)
