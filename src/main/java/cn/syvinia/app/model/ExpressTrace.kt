/*
 * One entry of ExpressResult.traces, both strings defaulting to empty.
 */
package cn.syvinia.app.model

data class ExpressTrace(
    val time: String = "",
    val context: String = ""
)
