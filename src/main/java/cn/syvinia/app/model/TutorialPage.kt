package cn.syvinia.app.model

/**
 * Pages are 1-based; page 2, size 20, total 45 gives hasNext (40 < 45).
 */
data class TutorialPage(
    val page: Int = 1,
    val size: Int = 20,
    val total: Int = 0,
    val items: List<TutorialSummary> = emptyList()
) {
    // Without a known total, a full page is taken to mean more pages follow.
    val hasNext: Boolean
        get() = if (total > 0) page * size < total else items.size >= size
}
