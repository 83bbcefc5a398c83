/*
 * Holds search quota counts as integers, each defaulting to zero.
 */
package cn.syvinia.app.model

data class GlobalSearchUsage(
    val limit: Int = 0,
    val used: Int = 0,
    val remaining: Int = 0,
    val globalLimit: Int = 0,
    val globalRemaining: Int = 0
)
