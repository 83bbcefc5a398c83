package cn.syvinia.app.repository

/**
 * 引用来源的路由结果：去哪个功能、带哪个 id、还有兜底用的原始 url。
 */
data class WenReferenceRoute(
    val destination: WenReferenceDestination,
    val id: String,
    val url: String,
)
