/*
 * Builds the board list from eight built-in boards, taking each one's fid from a matching API
 * board and keeping the built-in fid when none matches.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ZhengduBoard

/**
 * 固定的版块列表；与接口返回的版块按名称匹配后取接口的 fid。
 */
object ZhengduBoardCatalog {
    private val fixedBoards: List<ZhengduBoard> = listOf(
        ZhengduBoard(fid = "1", name = "争渡公告"),
        ZhengduBoard(fid = "2", name = "使用交流"),
        ZhengduBoard(fid = "3", name = "教程"),
        ZhengduBoard(fid = "4", name = "反馈"),
        ZhengduBoard(fid = "5", name = "资源分享"),
        ZhengduBoard(fid = "6", name = "聊吧"),
        ZhengduBoard(fid = "7", name = "信息发布"),
        ZhengduBoard(fid = "8", name = "视障热线")
    )

    /**
     * The result always has the built-in boards in their built-in order and names; API boards that
     * match none are dropped. Names match when equal or when either contains the other, and the
     * first such API board wins.
     */
    fun merge(apiBoards: List<ZhengduBoard>): List<ZhengduBoard> {
        return fixedBoards.map { fixed ->
            val match = apiBoards.firstOrNull { api ->
                api.name == fixed.name || api.name.contains(fixed.name) || fixed.name.contains(api.name)
            }
            if (match != null) fixed.copy(fid = match.fid) else fixed
        }
    }
}
