/*
 * One page of resource summaries plus the counts used to tell whether more pages follow.
 */
package cn.syvinia.app.model

data class ResourcePage(
    val page: Int = 1,
    val size: Int = 20,
    val total: Int = 0,
    val items: List<ResourceSummary> = emptyList(),
) {
    /**
     * With total 45 and size 20, page 2 gives 40 < 45, so true. When total is 0, a full page of
     * items counts as having a next page.
     */
    val hasNext: Boolean
        get() = if (total > 0) page * size < total else items.size >= size
}
