/*
 * Carries one search result: source, server id, link, in-app route and parameters, plus optional
 * preview, download and size fields.
 */
package cn.syvinia.app.model

import cn.syvinia.app.repository.GlobalSearchSource

/**
 * Only source is required; every other field defaults to an empty string, zero or false, so
 * callers set just what their source supplies.
 */
data class GlobalSearchItem(
    /** 结果来源。 */
    val source: GlobalSearchSource,
    /** 服务器资源 id。 */
    val id: String = "",
    /** 搜索结果标题。 */
    val title: String = "",
    /** 服务器返回的链接。 */
    val url: String = "",
    /** App 内跳转用 route。 */
    val routeName: String = "",
    /** App 内跳转参数。 */
    val routeParams: String = "",
    val sourceDomain: String = "",
    val content: String = "",
    /** 结果来源名。 */
    val sourceName: String = "",
    val date: String = "",
    /** 搜索结果摘要。 */
    val snippet: String = "",
    val previewUrl: String = "",
    val thumbnailUrl: String = "",
    val downloadId: String = "",
    val originalAvailable: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
    val format: String = "",
)
