/*
 * Result of a tutorial action: id, numeric status, status text and points rewarded.
 */
package cn.syvinia.app.model

data class TutorialActionResult(
    val id: Int = 0,
    val status: Int = 0,
    val statusText: String = "",
    val rewardedPoints: Int = 0
)
