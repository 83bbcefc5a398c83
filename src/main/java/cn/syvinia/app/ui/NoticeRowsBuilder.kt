/*
 * Turns notice data models into ordered lists of accessible rows for the notice list, the
 * placement menu, the detail view and a user's own submissions. It also checks a new submission
 * before it goes out. Row keys name the action and, for notice rows, embed the notice id. The
 * three marker constants link insertMarker, which places them in the body while editing, with
 * validateSubmission, which lets each marker appear at most once and requires its matching contact
 * field.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.NoticeDetail
import cn.syvinia.app.model.NoticeMine
import cn.syvinia.app.model.NoticePage
import cn.syvinia.app.model.NoticeSummary

object NoticeRowsBuilder {
    const val LINK_MARKER = "【超链接位置】"
    const val WECHAT_MARKER = "【微信号位置】"
    const val PHONE_MARKER = "【联系电话位置】"

    /**
     * Matches angle brackets, script-style scheme prefixes followed by a colon, and on...=
     * attribute patterns, ignoring case. A match in any trimmed field rejects the submission.
     */
    private val unsafePattern = Regex("[<>]|(?:javascript|vbscript|data)\\s*:|\\bon[a-z]+\\s*=", RegexOption.IGNORE_CASE)
    /**
     * Allows an optional leading plus, then only digits, spaces, parentheses and hyphens.
     */
    private val phonePattern = Regex("^\\+?[0-9 ()-]+$")

    fun list(page: NoticePage, isLoggedIn: Boolean): List<AccessibleRow> {
        return buildList {
            if (page.items.isEmpty()) {
                add(AccessibleRow("notice_empty", "当前暂无投放中的通知。", clickable = false))
            } else {
                // Items with non-positive ids get no row. A page made only of such items therefore
                // shows neither item rows nor the empty message.
                page.items.filter { it.id > 0L }.forEach { item ->
                    val published = item.publishedAt.trim().takeIf { it.isNotEmpty() }?.let { "，发布时间$it" }.orEmpty()
                    add(
                        AccessibleRow(
                            key = "notice_open_${item.id}",
                            text = item.title.trim().ifBlank { "未命名通知" } + published
                        )
                    )
                }
            }
            if (page.page > 1) add(AccessibleRow("notice_prev", "上一页"))
            if (page.hasMore) add(AccessibleRow("notice_next", "下一页"))
            // The back row is always added, so the list is never empty.
            add(AccessibleRow("notice_back_main", "返回主界面"))
            if (isLoggedIn) add(AccessibleRow("notice_placement", "我要投放"))
        }
    }

    fun placement(): List<AccessibleRow> = listOf(
        AccessibleRow("notice_submit", "进入投放"),
        AccessibleRow("notice_my", "已投放的通知"),
        AccessibleRow("notice_placement_back", "返回通知专栏")
    )

    fun categoryBannerTitle(item: NoticeSummary, index: Int): String {
        val title = item.title.trim().ifBlank { "未命名通知" }
        // The ordinal is one-based and never below 1. Index 0 gives ordinal 1, and a negative
        // index also gives 1.
        val ordinal = (index + 1).coerceAtLeast(1)
        return "${title}（广告${ordinal}）"
    }

    fun detail(detail: NoticeDetail): List<AccessibleRow> = buildList {
        add(AccessibleRow("notice_title", "标题：" + detail.title.trim().ifBlank { "未命名通知" }))
        detail.publishedAt.trim().takeIf { it.isNotEmpty() }?.let {
            add(AccessibleRow("notice_published_at", "发布时间：$it"))
        }
        add(AccessibleRow("notice_body", "正文：" + detail.bodyText.trim().ifBlank { "无正文" }))
        // A link row appears only for an http or https URL with a non-blank name. Plain http adds
        // a non-clickable warning row after it.
        if (isHttpUrl(detail.linkUrl) && detail.linkName.isNotBlank()) {
            add(AccessibleRow("notice_link", "打开链接：${detail.linkName.trim()}"))
            if (detail.linkUrl.startsWith("http://", true)) {
                add(AccessibleRow("notice_link_warning", "非加密链接", clickable = false))
            }
        }
        if (detail.wechat.isNotBlank()) {
            // Each read-only value row is followed by its action row.
            add(AccessibleRow("notice_wechat_value", "微信号：${detail.wechat.trim()}", readOnly = true))
            add(AccessibleRow("notice_copy_wechat", "复制微信号"))
        }
        if (detail.phone.isNotBlank()) {
            add(AccessibleRow("notice_phone_value", "电话：${detail.phone.trim()}", readOnly = true))
            add(AccessibleRow("notice_dial_phone", "拨打电话"))
        }
        add(AccessibleRow("notice_back_list", "返回通知专栏"))
    }

    fun mine(items: List<NoticeMine>): List<AccessibleRow> = buildList {
        // After the empty row, the back row still follows. If every item has a non-positive id,
        // only the back row appears.
        if (items.isEmpty()) add(AccessibleRow("notice_mine_empty", "暂无通知投放记录。", clickable = false))
        items.filter { it.id > 0L }.forEach { item ->
            val queue = if (item.status == "queued" && item.queuePosition > 0) "，排队第${item.queuePosition}位" else ""
            val reason = item.reviewReason.trim().takeIf { it.isNotEmpty() }?.let { "，原因$it" }.orEmpty()
            add(
                AccessibleRow(
                    key = "notice_mine_${item.id}",
                    text = item.title.trim().ifBlank { "未命名通知" } +
                        "，${statusText(item.status)}$queue$reason"
                )
            )
            // Withdrawal is offered only while pending or queued. A negative charge is shown as 0.
            if (item.status == "pending" || item.status == "queued") {
                add(
                    AccessibleRow(
                        "notice_withdraw_${item.id}", "撤回并退还${item.chargedPoints.coerceAtLeast(0)}积分"
                    )
                )
            }
        }
        add(AccessibleRow("notice_mine_back_center", "返回我要投放"))
    }

    fun insertMarker(text: String, selectionStart: Int, selectionEnd: Int, marker: String): NoticeMarkerInsertion {
        // Each marker may appear only once. An unknown marker, or one already in the text, leaves
        // the text unchanged and returns false with the cursor at the clamped selection end.
        if (marker !in setOf(LINK_MARKER, WECHAT_MARKER, PHONE_MARKER) || text.contains(marker)) {
            return NoticeMarkerInsertion(text, selectionEnd.coerceIn(0, text.length), false)
        }
        // Selection bounds may be reversed or out of range, so they are ordered and clamped first.
        // For text abc with a selection from 2 to 1, the b is replaced by the seven-character link
        // marker and the cursor lands at 8.
        val start = minOf(selectionStart, selectionEnd).coerceIn(0, text.length)
        val end = maxOf(selectionStart, selectionEnd).coerceIn(start, text.length)
        val updated = text.replaceRange(start, end, marker)
        return NoticeMarkerInsertion(updated, start + marker.length, true)
    }

    fun validateSubmission(
        scope: String,
        days: Int,
        title: String,
        body: String,
        linkName: String,
        linkUrl: String,
        wechat: String,
        phone: String,
        minDays: Int = 1,
        maxDays: Int = 7
    ): String? {
        val cleanTitle = title.trim()
        val cleanBody = body.trim()
        val cleanLinkName = linkName.trim()
        val cleanLinkUrl = linkUrl.trim()
        val cleanWechat = wechat.trim()
        val cleanPhone = phone.trim()
        val fields = listOf(cleanTitle, cleanBody, cleanLinkName, cleanLinkUrl, cleanWechat, cleanPhone)
        // Checks run in this order and only the first failure's message is returned. Null means
        // the input is valid.
        return when {
            scope !in setOf("global", "category") -> "请选择正确的投放范围。"
            days !in minDays..maxDays -> "请选择正确的投放天数。"
            cleanTitle.isEmpty() || cleanTitle.length > 60 -> "请填写60个字符以内的标题。"
            cleanBody.isEmpty() || cleanBody.length > 2000 -> "请填写2000个字符以内的正文。"
            cleanLinkName.length > 60 || cleanLinkUrl.length > 500 -> "超链接信息过长。"
            cleanWechat.length > 64 -> "微信号最多64个字符。"
            cleanPhone.length > 32 -> "联系电话格式不正确。"
            cleanPhone.isNotEmpty() && !phonePattern.matches(cleanPhone) -> "联系电话格式不正确。"
            // Name and URL must both be set or both be empty. This lets the later link-marker
            // check test only the name.
            cleanLinkName.isEmpty() != cleanLinkUrl.isEmpty() -> "超链接名称和链接地址必须同时填写或同时留空。"
            cleanLinkUrl.isNotEmpty() && !isHttpUrl(cleanLinkUrl) -> "超链接地址只支持http://或https://。"
            fields.any { unsafePattern.containsMatchIn(it) } -> "公告内容只能填写纯文本。"
            // Counts every window of marker length in the body. A body shorter than a marker
            // yields no windows and a count of 0.
            listOf(LINK_MARKER, WECHAT_MARKER, PHONE_MARKER).any { marker ->
                cleanBody.windowed(marker.length).count { it == marker } > 1
            } -> "每种插入位置只能使用一次。"
            cleanBody.contains(LINK_MARKER) && cleanLinkName.isEmpty() -> "请填写插入位置对应的链接信息。"
            cleanBody.contains(WECHAT_MARKER) && cleanWechat.isEmpty() -> "请填写插入位置对应的微信号。"
            cleanBody.contains(PHONE_MARKER) && cleanPhone.isEmpty() -> "请填写插入位置对应的联系电话。"
            else -> null
        }
    }

    /**
     * A case-insensitive prefix check with no trimming. Nothing is required after the scheme.
     */
    fun isHttpUrl(url: String): Boolean =
        url.startsWith("https://", true) || url.startsWith("http://", true)

    /**
     * Unknown statuses are shown as received, and a blank one gets the unknown-status text.
     */
    private fun statusText(status: String): String = when (status) {
        "pending" -> "待审核"
        "queued" -> "排队中"
        "active" -> "投放中"
        "expired" -> "已到期"
        "rejected" -> "审核未通过"
        "withdrawn" -> "已撤回"
        "removed" -> "已下架"
        else -> status.ifBlank { "状态未知" }
    }
}
