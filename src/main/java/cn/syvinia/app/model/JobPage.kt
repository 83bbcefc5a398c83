/*
 * One page of job summaries, plus the paging numbers used to decide whether another page follows.
 */
package cn.syvinia.app.model

/** 招聘分页列表. */
data class JobPage(
    val page: Int = 1,
    val size: Int = 20,
    val total: Int = 0,
    val items: List<JobSummary> = emptyList()
) {
    /**
     * A known total decides: page 2, size 20, total 45 gives 40 < 45, so true. With total 0, only
     * a full page implies more.
     */
    val hasNext get() = if (total > 0) page * size < total else items.size >= size
}
