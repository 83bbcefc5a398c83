/*
 * Immutable snapshot of one loaded page of a thread's floors, with its paging position.
 */
package cn.syvinia.app.model

data class BaoyiThreadDetail(
    val postId: String,
    val title: String,
    val sectionId: String = "",
    val sectionName: String = "",
    val currentPage: Int = 1,
    val totalPages: Int = 1,
    val totalFloors: Int = 1,
    val floors: List<BaoyiPostFloor> = emptyList(),
) {
    /**
     * Page 3 of 3 gives false, while page 2 of 3 gives true.
     */
    val hasNext: Boolean
        get() = currentPage < totalPages
}
