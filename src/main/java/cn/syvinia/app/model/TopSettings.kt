/*
 * Holds job and resource top points plus a top duration; the effective getters replace
 * non-positive values with defaults.
 */
package cn.syvinia.app.model

data class TopSettings(
    val jobTopPoints: Int = DEFAULT_JOB_TOP_POINTS,
    val resourceTopPoints: Int = DEFAULT_RESOURCE_TOP_POINTS,
    val topDays: Int = DEFAULT_TOP_DAYS,
    val topHours: Int = DEFAULT_TOP_HOURS
) {
    /**
     * A zero or negative jobTopPoints, like resourceTopPoints below, falls back to 5.
     */
    val effectiveJobTopPoints: Int
        get() = jobTopPoints.takeIf { it > 0 } ?: DEFAULT_JOB_TOP_POINTS
    val effectiveResourceTopPoints: Int
        get() = resourceTopPoints.takeIf { it > 0 } ?: DEFAULT_RESOURCE_TOP_POINTS
    /**
     * Hours win over days: topHours 0 with topDays 2 gives 48, and both non-positive gives 24.
     */
    val effectiveTopHours: Int
        get() = topHours.takeIf { it > 0 }
            ?: topDays.takeIf { it > 0 }?.times(24)
            ?: DEFAULT_TOP_HOURS

    companion object {
        const val DEFAULT_JOB_TOP_POINTS: Int = 5
        const val DEFAULT_RESOURCE_TOP_POINTS: Int = 5
        const val DEFAULT_TOP_DAYS: Int = 1
        const val DEFAULT_TOP_HOURS: Int = 24
        val DEFAULT: TopSettings = TopSettings()
    }
}
