/*
 * Four independent flags, one per time of day, all defaulting false.
 */
package cn.syvinia.app.model

data class FarmRealmWeeklyMarks(
    val dawn: Boolean = false,
    val afternoon: Boolean = false,
    val dusk: Boolean = false,
    val night: Boolean = false
)
