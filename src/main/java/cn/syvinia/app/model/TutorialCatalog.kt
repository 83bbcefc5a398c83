/*
 * Tutorial catalog settings; by default it is enabled, rewards 10 points and has no categories.
 */
package cn.syvinia.app.model

data class TutorialCatalog(
    val enabled: Boolean = true,
    val rewardPoints: Int = 10,
    val categories: List<TutorialCategory> = emptyList()
)
