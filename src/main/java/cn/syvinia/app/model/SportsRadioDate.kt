package cn.syvinia.app.model

/** A day of the schedule: value is what the service takes back, label what the member reads. */
data class SportsRadioDate(
    val value: String = "",
    val label: String = "",
)
