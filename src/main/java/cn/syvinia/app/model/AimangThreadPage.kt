/*
 * Holds one page of thread entries; hasNext is true only while page is below totalPage.
 */
package cn.syvinia.app.model

data class AimangThreadPage(
    val page: Int = 1,
    val totalPage: Int = 1,
    val threads: List<AimangThread> = emptyList(),
) {
    val hasNext: Boolean
        get() = page < totalPage
}
