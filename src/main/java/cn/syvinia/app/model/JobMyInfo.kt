/*
 * Immutable holder for one posting's details plus balance and message text; every property has a
 * default, so an empty instance has exists set to false.
 */
package cn.syvinia.app.model

data class JobMyInfo(
    val exists: Boolean = false,
    val id: String = "",
    val type: Int = 7,
    val cll: Int = 7,
    val typeName: String = "招聘",
    val title: String = "",
    val content: String = "",
    val wechat: String = "",
    val phone: String = "",
    val status: String = "",
    val isTop: Boolean = false,
    val topUntil: String = "",
    val balance: String = "",
    val message: String = ""
)
