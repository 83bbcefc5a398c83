/*
 * Groups the stations for one region with a count that is stored apart from the list.
 */
package cn.syvinia.app.model

data class RadioStationsResult(
    val region: String = "",
    val count: Int = 0,
    val items: List<RadioStation> = emptyList()
)
