/*
 * Reports a shake when the acceleration magnitude, in units of standard gravity, reaches the
 * threshold, then rejects further shakes until the cooldown has passed.
 */
package cn.syvinia.app.ui

import kotlin.math.sqrt

class ShakePlaybackDetector(
    private val triggerThresholdG: Float = 2.7f,
    private val cooldownMillis: Long = 1_200L
) {
    private var lastShakeMillis: Long? = null

    fun onAcceleration(x: Float, y: Float, z: Float, eventTimeMillis: Long): Boolean {
        val gravityX = x / EARTH_GRAVITY
        val gravityY = y / EARTH_GRAVITY
        val gravityZ = z / EARTH_GRAVITY
        // Example: (0, 0, 29.4) m/s² gives about 3.0 g, above the default 2.7.
        val gravityForce = sqrt(gravityX * gravityX + gravityY * gravityY + gravityZ * gravityZ)
        if (gravityForce < triggerThresholdG) return false

        val previousShakeMillis = lastShakeMillis
        // Only accepted shakes store a timestamp, so rejected events do not extend the cooldown.
        if (previousShakeMillis != null && eventTimeMillis - previousShakeMillis < cooldownMillis) {
            return false
        }

        lastShakeMillis = eventTimeMillis
        return true
    }

    fun reset() {
        lastShakeMillis = null
    }

    private companion object {
        const val EARTH_GRAVITY = 9.80665f
    }
}
