/*
 * Names the targets a GlobalSearchRoute can open through its destination field.
 */
package cn.syvinia.app.repository

/** 全局搜索结果的打开目标。 */
enum class GlobalSearchDestination {
    ARTICLE, AUDIO, RADIO, TV, JOB, RESOURCE,
    ZGMX, VOICE_BUS, ZHENGDU, BAOYI, AIMANG, TATANS, DMQ,
    SINA_NEWS, ZOL_NEWS, PENGPAI_NEWS, ITHOME,
    AGGREGATE,
    SEARCH_ENGINE_WEB,
    BILIBILI_VIDEO,
    BING_IMAGE,
    EXTERNAL,
}
