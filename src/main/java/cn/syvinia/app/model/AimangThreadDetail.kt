/*
 * Holds one page of a thread's posts; hasNext is false for the default page 1 of 1.
 */
package cn.syvinia.app.model

data class AimangThreadDetail(
    val tid: String,
    val fid: String = "",
    val title: String = "",
    val page: Int = 1,
    val totalPage: Int = 1,
    val totalFloors: Int = 0,
    val posts: List<AimangPost> = emptyList(),
) {
    val hasNext: Boolean
        get() = page < totalPage
}
