package cn.syvinia.app.model

/** 招聘列表项. */
data class JobSummary(
    val id: String = "",
    val title: String = "",
    val typeName: String = "",
    val publisher: String = "",
    val excerpt: String = "",
    val wechat: String = "",
    val phone: String = "",
    val date: String = "",
    val expires: String = "",
    val isTop: Boolean = false,
    val topUntil: String = "",
    val url: String = ""
)
