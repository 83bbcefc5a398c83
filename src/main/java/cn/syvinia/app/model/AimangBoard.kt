/*
 * Pairs a board's fid with its name; neither field has a default, so both must be given.
 */
package cn.syvinia.app.model

data class AimangBoard(
    val fid: String,
    val name: String,
)
