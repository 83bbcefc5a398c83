/*
 * Holds a category's id and name; fieldName defaults to typeid.
 */
package cn.syvinia.app.model

data class ZhengduThreadCategory(
    val id: String,
    val name: String,
    val fieldName: String = "typeid",
    val groupLabel: String = "主题分类"
)
