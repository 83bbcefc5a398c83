/*
 * Lists the search sources the app can query, each with a code, a display label and member-only
 * and enabled flags. The companion picks which sources to show for a given login state and
 * resolves a code back to its source.
 */
package cn.syvinia.app.repository

enum class GlobalSearchSource(
    val code: String,
    val label: String,
    val memberOnly: Boolean = false,
    val enabled: Boolean = true
) {
    ARTICLE("article", "视障信息"),
    JOB("job", "招聘求职"),
    RESOURCE("resource", "资源荟萃"),
    SINA_NEWS("sina_news", "新浪新闻"),
    ZOL_NEWS("zol_news", "中关村新闻"),
    PENGPAI_NEWS("pengpai_news", "澎湃新闻"),
    ITHOME("ithome", "IT之家"),
    AUDIO("audio", "音频课程"),
    VOICEBUS("voicebus", "声音巴士"),
    BROADCAST("broadcast", "广播电视"),
    ZHENGDU("zhengdu", "争度论坛"),
    BAOYI("baoyi", "保益论坛"),
    AIMANG("aimang", "爱盲论坛"),
    TATANS("tatans", "天坦社区"),
    DMQ("dmq", "点明圈"),
    WECHAT("wechat", "微信文章", memberOnly = true),
    BAIDU("baidu", "百度搜索", memberOnly = true),
    SO("so", "360搜索", memberOnly = true),
    BING("bing", "Bing搜索", memberOnly = true),
    BILIBILI("bilibili", "哔哩哔哩视频", memberOnly = true),
    BING_IMAGES("bing_images", "图片搜索", memberOnly = true),
    ANYSEARCH("anysearch", "互联网聚合", memberOnly = true);

    companion object {
        /**
         * Member-only sources appear only when logged in, and BAIDU is left out in every case,
         * though fromCode still resolves it. The enabled flag is not checked here.
         */
        fun visible(isLoggedIn: Boolean): List<GlobalSearchSource> =
            entries.filter { it != BAIDU && (!it.memberOnly || isLoggedIn) }

        /**
         * The code must match exactly, and an unknown code returns null.
         */
        fun fromCode(code: String): GlobalSearchSource? = entries.firstOrNull { it.code == code }
    }
}
