/*
 * Tracks one daily task as a current count against a target.
 */
package cn.syvinia.app.model

/**
 * Target defaults to 1, not zero, and done is stored separately from the counts.
 */
data class FarmDailyGoal(
    val id: Int = 0,
    val title: String = "",
    val current: Int = 0,
    val target: Int = 1,
    val done: Boolean = false
)
