/*
 * Pairs a board's fid with its display name; neither has a default.
 */
package cn.syvinia.app.model

data class ZhengduBoard(
    val fid: String,
    val name: String
)
