/*
 * In-app targets for a reference, with EXTERNAL as the catch-all.
 */
package cn.syvinia.app.repository

/**
 * 引用来源指向的应用内功能。
 */
enum class WenReferenceDestination {
    ARTICLE,
    KNOWLEDGE,
    ZGMX,
    VOICE_BUS,
    ZHENGDU,
    BAOYI,
    AIMANG,
    EXTERNAL,
}
