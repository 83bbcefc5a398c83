/*
 * Turns a WenReference into a WenReferenceRoute. The source hint is matched case-insensitively and
 * wins over the destination inferred from the url. If there is no hint and no url match, a
 * non-blank id with a "/news/" url gives ARTICLE, and anything else gives EXTERNAL. The id
 * inferred from the url is still used when the reference id is blank, even if the destination came
 * from the hint.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WenReference
import java.util.Locale

/**
 * 把引用来源译成应用内目标：先看 source 提示，再从 url 推断，
 * 都认不出的按外链（EXTERNAL）对待。
 */
object WenReferenceRouter {
    fun route(reference: WenReference): WenReferenceRoute {
        val hinted = when ((reference.source ?: "").lowercase(Locale.ROOT)) {
            "article", "syvinia" -> WenReferenceDestination.ARTICLE
            "knowledge" -> WenReferenceDestination.KNOWLEDGE
            "zgmx" -> WenReferenceDestination.ZGMX
            "voice-bus", "voicebus", "vbus" -> WenReferenceDestination.VOICE_BUS
            "zhengdu", "zhengdu-forum" -> WenReferenceDestination.ZHENGDU
            "baoyi", "baoyi-forum" -> WenReferenceDestination.BAOYI
            "aimang", "aimang-forum" -> WenReferenceDestination.AIMANG
            else -> null
        }
        val inferred = infer(reference.url ?: "")
        val destination = hinted
            ?: inferred?.first
            ?: if ((reference.id ?: "").isNotBlank() && (reference.url ?: "").startsWith("/news/")) {
                WenReferenceDestination.ARTICLE
            } else {
                // 认不出归属的网址：那是本就该留在浏览器里看的页面。
                WenReferenceDestination.EXTERNAL
            }
        return WenReferenceRoute(
            destination = destination,
            id = (reference.id ?: "").ifBlank { inferred?.second ?: "" },
            url = reference.url ?: "",
        )
    }

    /**
     * Hosts are checked in a fixed order and the first match that has an id returns. A url on a
     * known host but without an id falls through to the later checks, so knowledge_detail must be
     * tested before the general app-home ARTICLE check.
     */
    private fun infer(url: String): Pair<WenReferenceDestination, String>? {
        if (url.isBlank()) return null
        if (url.contains("app-home.example", ignoreCase = true) &&
            url.contains("/api/v1/knowledge_detail.asp", ignoreCase = true)) {
            queryId(url, "id")?.let { return WenReferenceDestination.KNOWLEDGE to it }
        }
        if (url.contains("zgmx.org.cn", ignoreCase = true) ||
            url.contains("newsdetail/d-", ignoreCase = true)) {
            ZGMX_PATH_ID.find(url)?.groupValues?.getOrNull(1)?.let {
                return WenReferenceDestination.ZGMX to it
            }
            queryId(url, "id")?.let { return WenReferenceDestination.ZGMX to it }
        }
        if (url.contains("vbus.cc", ignoreCase = true)) {
            // program_id is tried before id, so "?program_id=9&id=3" gives "9".
            queryId(url, "program_id", "id")?.let { return WenReferenceDestination.VOICE_BUS to it }
        }
        if (url.contains("aimang.net", ignoreCase = true)) {
            threadId(url)?.let { return WenReferenceDestination.AIMANG to it }
        }
        if (url.contains("bbs.abm365.cn", ignoreCase = true)) {
            BAOYI_ID.find(url)?.groupValues?.getOrNull(1)?.let {
                return WenReferenceDestination.BAOYI to it
            }
        }
        if (url.contains("zd.hk", ignoreCase = true)) {
            threadId(url)?.let { return WenReferenceDestination.ZHENGDU to it }
        }
        if (url.contains("app-home.example", ignoreCase = true) || url.startsWith("/news/")) {
            queryId(url, "id")?.let { return WenReferenceDestination.ARTICLE to it }
        }
        return null
    }

    private fun queryId(url: String, vararg names: String): String? {
        for (name in names) {
            // The name must directly follow ?, & or the start of the url, so "id" does not match
            // inside "program_id=9". Only a run of digits is captured.
            Regex("""(?:[?&]|^)$name=(\d+)""", RegexOption.IGNORE_CASE)
                .find(url)?.groupValues?.getOrNull(1)?.let { return it }
        }
        return null
    }

    private fun threadId(url: String): String? {
        // Group 1 holds the tid/ptid value and group 2 holds the thread- value. The group that did
        // not match is "", which is why blanks are skipped, so "thread-88-1-1.html" gives "88".
        val match = Regex("""(?:tid|ptid)=(\d+)|thread-(\d+)""", RegexOption.IGNORE_CASE).find(url)
        return match?.groupValues?.drop(1)?.firstOrNull { it.isNotBlank() }
    }

    private val BAOYI_ID = Regex("""/post/(\d+)""", RegexOption.IGNORE_CASE)
    private val ZGMX_PATH_ID = Regex("""newsdetail/d-(\d+)""", RegexOption.IGNORE_CASE)
}
