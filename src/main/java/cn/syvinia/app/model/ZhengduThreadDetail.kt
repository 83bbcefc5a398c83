/*
 * Holds one page of a forum thread: its posts, the page position and four type ids, which typeIds
 * returns keyed by request parameter name.
 */
package cn.syvinia.app.model

/**
 * 正读论坛帖子详情，含当前页的楼层和 typeid1..typeid4 的取值。
 */
data class ZhengduThreadDetail(
    val tid: String,
    val fid: String,
    /** 帖子标题 */
    val subject: String = "",
    val page: Int = 1,
    val totalPage: Int = 1,
    val posts: List<ZhengduPost> = emptyList(),
    val typeId1: String = "0",
    val typeId2: String = "0",
    val typeId3: String = "0",
    val typeId4: String = "0",
) {
    /**
     * True only while page is below totalPage, so page 3 of 3 gives false.
     */
    val hasNext get() = page < totalPage

    /** typeid1..typeid4 按参数名组成的映射 */
    val typeIds get() = mapOf(
        "typeid1" to typeId1, "typeid2" to typeId2,
        "typeid3" to typeId3, "typeid4" to typeId4,
    )
}
