/*
 * Builds AccessibleRow lists for category menus by combining children of a server category with
 * fixed entries that use the constant ids. In non-course mode, rowsFor replaces the "视障信息" root
 * with two group rows. newsGroupRows then expands those groups: the general group into fixed
 * news-source rows, and the vision group into named category children plus a final fixed row.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.Category

object DynamicCategoryMenuBuilder {
    /**
     * The fixed rows built in this object use these ids in place of a category id.
     */
    const val COURSE_ENTRY_ID = "__course_sorting__"
    const val AIBASE_DAILY_ENTRY_ID = "__aibase_daily__"
    const val VISION_NEWS_GROUP_ID = "__vision_news_group__"
    const val GENERAL_NEWS_GROUP_ID = "__general_news_group__"
    const val TOPHUB_ENTRY_ID = "__tophub__"
    const val SINA_NEWS_ENTRY_ID = "__sina_news__"
    const val ZOL_NEWS_ENTRY_ID = "__zol_news__"
    const val PENGPAI_NEWS_ENTRY_ID = "__pengpai_news__"
    const val ITHOME_ENTRY_ID = "__ithome__"
    const val CHINA_SCIENCE_ENTRY_ID = "__china_science__"
    const val ZGMX_ENTRY_ID = "__zgmx__"
    const val NVDACN_ENTRY_ID = "__nvdacn__"
    const val VOICE_BUS_ENTRY_ID = "__voice_bus__"
    const val ITINGWA_ENTRY_ID = "__itingwa__"
    const val FIVESING_ENTRY_ID = "__fivesing__"
    const val LOSSLESS_SOUND_ENTRY_ID = "__lossless_sound__"
    const val BROADCAST_ENTRY_ID = "__broadcast_tv__"
    const val SPORTS_RADIO_ENTRY_ID = "__sports_radio__"

    /**
     * These names are removed from the root's children only when includeCourseEntry is true.
     */
    private val HIDDEN_AUDIO_CATEGORIES = setOf("电脑讲座", "手机教程", "心里应用", "多元就业", "易学博览")
    /**
     * Sets the order of the vision group rows. Names missing from the category data are skipped.
     */
    private val VISUAL_NEWS_ORDER = listOf("前言动态", "政策法规", "活出精彩", "招生培训")

    fun rowsFor(categories: List<Category>, rootName: String, includeCourseEntry: Boolean): List<AccessibleRow> {
        // This check comes before any lookup, so categories is not consulted at all in this case.
        if (!includeCourseEntry && rootName == "视障信息") {
            return listOf(
                AccessibleRow(VISION_NEWS_GROUP_ID, "视障资讯"),
                AccessibleRow(GENERAL_NEWS_GROUP_ID, "新闻资讯"),
            )
        }
        // If no category matches rootName, the dynamic list is empty and only the pinned rows, if
        // any, are returned.
        val dynamic = categories.firstOrNull { it.name == rootName }
            ?.children
            .orEmpty()
            .filterNot { includeCourseEntry && it.name in HIDDEN_AUDIO_CATEGORIES }
            .mapNotNull { child ->
                val id = child.id ?: return@mapNotNull null
                val name = child.name.orEmpty()
                if (name.isBlank()) null else AccessibleRow(id, name, hasChildren = true)
            }
        // Pinned entries always follow the dynamic rows.
        val pinned = if (includeCourseEntry) {
            listOf(
                AccessibleRow(COURSE_ENTRY_ID, "音频课程"),
                AccessibleRow(VOICE_BUS_ENTRY_ID, "声音巴士"),
                AccessibleRow(ITINGWA_ENTRY_ID, "听听音乐"),
                AccessibleRow(FIVESING_ENTRY_ID, "5sing音乐"),
                AccessibleRow(LOSSLESS_SOUND_ENTRY_ID, "无损音效"),
                AccessibleRow(BROADCAST_ENTRY_ID, "广播电视"),
                AccessibleRow(SPORTS_RADIO_ENTRY_ID, "赛事直播"),
            )
        } else {
            emptyList()
        }
        return dynamic + pinned
    }

    fun newsGroupRows(categories: List<Category>, groupId: String): List<AccessibleRow> {
        // The general group never reads categories.
        if (groupId == GENERAL_NEWS_GROUP_ID) {
            return listOf(
                AccessibleRow(TOPHUB_ENTRY_ID, "今日热榜"),
                AccessibleRow(AIBASE_DAILY_ENTRY_ID, "今日AI日报"),
                AccessibleRow(SINA_NEWS_ENTRY_ID, "新浪新闻"),
                AccessibleRow(ZOL_NEWS_ENTRY_ID, "中关村新闻"),
                AccessibleRow(PENGPAI_NEWS_ENTRY_ID, "澎湃新闻"),
                AccessibleRow(ITHOME_ENTRY_ID, "IT之家"),
                AccessibleRow(CHINA_SCIENCE_ENTRY_ID, "中国科普"),
            )
        }
        val visualSection = categories.firstOrNull { it.name == "视障信息" }
            ?.children
            .orEmpty()
        // If two children share a name, associateBy keeps the last one.
        val byName = visualSection.associateBy { it.name.orEmpty() }
        return VISUAL_NEWS_ORDER.mapNotNull { name ->
            val child = byName[name] ?: return@mapNotNull null
            // A matched child without an id is skipped. The label "前言动态" is shown as "前沿动态", and
            // the ZGMX row is appended even when no child matches.
            AccessibleRow(child.id ?: return@mapNotNull null, if (name == "前言动态") "前沿动态" else name)
        } + AccessibleRow(ZGMX_ENTRY_ID, "中国盲协")
    }
}
