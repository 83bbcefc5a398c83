/*
 * Pairs a title with a URL as a plain value type.
 */
package cn.syvinia.app.repository

data class ForumMediaItem(val title: String, val url: String)
