/*
 * Holds a category name together with the YuceTool entries listed under it.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.YuceTool

data class YuceCategoryGroup(
    val category: String,
    val tools: List<YuceTool>
)
