package cn.syvinia.app.repository

import cn.syvinia.app.model.RadioStation
import cn.syvinia.app.model.TvChannel

/** 全局搜索结果的跳转信息。 */
data class GlobalSearchRoute(
    val destination: GlobalSearchDestination,
    val id: String,
    val title: String,
    val url: String,
    val sourceDomain: String = "",
    val content: String = "",
    val radioStation: RadioStation? = null,
    val tvChannel: TvChannel? = null,
)
