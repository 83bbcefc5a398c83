/*
 * Holds one page of program summaries; total may be null, and hasNext defaults to false.
 */
package cn.syvinia.app.model

data class VoiceBusProgramPage(
    val page: Int,
    val pageSize: Int,
    val total: Int? = null,
    val programs: List<ProgramSummary>,
    val hasNext: Boolean = false
)
