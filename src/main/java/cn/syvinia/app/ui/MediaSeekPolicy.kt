/*
 * Computes a seek target clamped to the media length.
 */
package cn.syvinia.app.ui

object MediaSeekPolicy {
    const val STEP_MS = 5_000L

    fun targetMillis(
        currentPosition: Long,
        duration: Long,
        deltaMillis: Long,
        isLive: Boolean = false,
    ): Long? {
        // Live, zero-length or negative-position input gives null; position 3000 with delta -5000
        // clamps to 0.
        if (isLive || currentPosition < 0L || duration <= 0L) return null
        return (currentPosition + deltaMillis).coerceIn(0L, duration)
    }
}
