// Stand-in: the notice column (通知专栏) and the start-up checks of the main backend (/api/v1/),
// and the update package on updates.example. Plain state kept in memory, not the backend's rules:
// 25 notices stand published (a few placed by members, which the banners carry); a placement is
// charged in points and answers insufficient balance unless test code gave the member points; a
// pending placement can be withdrawn for its refund. The announcement and a newer release are
// published only when test code sets them (or, for a walk, STANDIN_PUBLISH=announcement,update),
// so other walks start as before; the package's size and sha256 are computed from its bytes.
package cn.syvinia.standin

import java.security.MessageDigest
import java.time.LocalDate
import java.util.WeakHashMap

class StandInNotice(
    val id: Long,
    val title: String,
    val scope: String,
    val sourceType: String,
    val owner: String = "",
    val days: Int = 0,
    val unitPrice: Int = 0,
) {
    var status = "active"
    var charged = 0
    var refunded = 0
    val publishedAt: String = LocalDate.of(2026, 1, 1).plusDays(id % 28).toString()

    fun summary() = mapOf("id" to id, "title" to title, "source_type" to sourceType, "scope" to scope, "published_at" to publishedAt)

    fun detail() = summary() + mapOf(
        "body_text" to "${title}的正文。",
        "link_name" to if (id % 3 == 0L) "详情页" else "",
        "link_url" to if (id % 3 == 0L) "https://www.app-site.example/notice/$id" else "",
        "wechat" to if (id % 2 == 0L) "notice$id" else "",
        "phone" to if (id % 2 == 0L) "010-8000$id" else "",
    )
}

class StandInRelease(val versionCode: Int, val versionName: String, val bytes: ByteArray) {
    var sha256: String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}

class StandInNotices {
    val notices = (1L..25L).map { n ->
        // Notices 2, 4 and 6 were placed by members: 2 across the app, 4 and 6 in a category.
        StandInNotice(n, "平台通知$n", if (n == 4L || n == 6L) "category" else "global", if (n in setOf(2L, 4L, 6L)) "member" else "platform")
    }.toMutableList()
    val actions = mutableMapOf<String, Map<String, Any?>>()
    var announcement: Map<String, Any?>? = null
    var release: StandInRelease? = null

    fun publishAnnouncement() {
        announcement = mapOf(
            "enabled" to true, "id" to "2026-01", "title" to "新版功能说明", "interval_hours" to 24,
            "content_html" to "<p>会员中心新增<b>邮箱登录</b>。<a href=\"https://www.app-site.example/help\">查看帮助</a></p><script>x()</script>",
        )
    }

    fun publishRelease() {
        release = StandInRelease(2, "2.1", ByteArray(300_000) { (it * 31 + 7).toByte() })
    }

    init {
        val publish = System.getenv("STANDIN_PUBLISH").orEmpty()
        if ("announcement" in publish) publishAnnouncement()
        if ("update" in publish) publishRelease()
    }
}

private val noticeStates = WeakHashMap<StandInServer, StandInNotices>()

val StandInServer.notices: StandInNotices
    get() = synchronized(noticeStates) { noticeStates.getOrPut(this) { StandInNotices() } }

private fun StandInServer.noticeRoute(path: String, handler: StandInNotices.(StandInRequest) -> StandInResponse) =
    route(path) { request -> synchronized(notices) { notices.handler(request) } }

internal fun StandInServer.noticeEndpoints() {
    noticeRoute("/api/v1/notice_list.asp") { request ->
        val page = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = request.param("size").toIntOrNull()?.coerceIn(1, 50) ?: 20
        val active = notices.filter { it.status == "active" }.sortedByDescending { it.id }
        ok(mapOf("page" to page, "size" to size, "has_more" to (active.size > page * size),
            "items" to active.drop((page - 1) * size).take(size).map { it.summary() }))
    }
    noticeRoute("/api/v1/notice_detail.asp") { request ->
        notices.firstOrNull { it.id == request.param("id").toLongOrNull() }?.let { ok(it.detail()) } ?: fail("通知不存在或已下架。")
    }
    noticeRoute("/api/v1/notice_settings.asp") {
        ok(mapOf("global_daily_price" to 3000, "category_daily_price" to 1000, "min_days" to 1, "max_days" to 7, "rotation_seconds" to 10))
    }
    noticeRoute("/api/v1/notice_bootstrap.asp") {
        val active = notices.filter { it.status == "active" && it.sourceType == "member" }
        ok(mapOf("emergency" to notices.firstOrNull { it.status == "active" && it.sourceType == "emergency" }?.summary(),
            "member_global" to active.firstOrNull { it.scope == "global" }?.summary(),
            "category_items" to active.filter { it.scope == "category" }.map { it.summary() }, "rotation_seconds" to 10))
    }
    noticeRoute("/api/v1/notice_submit.asp") { request ->
        val account = memberOf(request) ?: return@noticeRoute fail("请先登录会员。")
        actions[request.param("action_id")]?.let { return@noticeRoute ok(it + ("idempotent" to true)) }
        val days = request.param("days").toIntOrNull() ?: 0
        val price = if (request.param("scope") == "category") 1000 else 3000
        val cost = price * days
        if (account.points < cost) return@noticeRoute fail("积分不足，本次投放需要${cost}积分，当前余额${account.points}积分。")
        account.points -= cost
        val notice = StandInNotice(notices.size + 1L, request.param("title"), request.param("scope"), "member", account.username, days, price)
        notice.status = "pending"
        notice.charged = cost
        notices += notice
        val answer = mapOf("id" to notice.id, "scope" to notice.scope, "status" to "pending", "days" to days, "unit_price" to price,
            "charged_points" to cost, "balance" to account.points, "idempotent" to false)
        actions[request.param("action_id")] = answer
        ok(answer)
    }
    noticeRoute("/api/v1/notice_my.asp") { request ->
        val account = memberOf(request) ?: return@noticeRoute fail("请先登录会员。")
        ok(mapOf("items" to notices.filter { it.owner == account.username }.reversed().map {
            it.summary() + mapOf("status" to it.status, "days" to it.days, "unit_price" to it.unitPrice,
                "charged_points" to it.charged, "refunded_points" to it.refunded, "submitted_at" to it.publishedAt)
        }))
    }
    noticeRoute("/api/v1/notice_withdraw.asp") { request ->
        val account = memberOf(request) ?: return@noticeRoute fail("请先登录会员。")
        actions[request.param("action_id")]?.let { return@noticeRoute ok(it + ("idempotent" to true)) }
        val notice = notices.firstOrNull { it.id == request.param("id").toLongOrNull() && it.owner == account.username }
            ?.takeIf { it.status == "pending" || it.status == "queued" } ?: return@noticeRoute fail("当前通知不能撤回。")
        notice.status = "withdrawn"
        notice.refunded = notice.charged
        account.points += notice.refunded
        val answer = mapOf("id" to notice.id, "status" to "withdrawn", "refunded_points" to notice.refunded,
            "balance" to account.points, "idempotent" to false)
        actions[request.param("action_id")] = answer
        ok(answer)
    }
    noticeRoute("/api/v1/announcement.asp") { ok(announcement ?: mapOf("enabled" to false)) }
    noticeRoute("/api/v1/update_check.asp") {
        val release = release ?: return@noticeRoute ok(mapOf("version_code" to 1, "version_name" to "2.0"))
        ok(mapOf("version_code" to release.versionCode, "version_name" to release.versionName,
            "apk_url" to "https://updates.example/syvinia-${release.versionName}.apk",
            "backup_apk_url" to "https://updates.example/mirror/syvinia-${release.versionName}.apk",
            "sha256" to release.sha256, "size" to release.bytes.size, "title" to "发现新版本${release.versionName}",
            "message" to "修复已知问题，提升稳定性。"))
    }
    // The package, whole or from the byte a resumed download asks for (Range: bytes=N-).
    val servePackage: StandInNotices.(StandInRequest) -> StandInResponse = { request ->
        val bytes = release?.bytes ?: ByteArray(0)
        val start = Regex("bytes=(\\d+)-").find(request.headers["range"].orEmpty())?.groupValues?.get(1)?.toIntOrNull()
        when {
            release == null -> fail("not found", 404)
            start == null -> StandInResponse(200, bytes, "application/vnd.android.package-archive")
            start >= bytes.size -> StandInResponse(416, ByteArray(0), headers = mapOf("Content-Range" to "bytes */${bytes.size}"))
            else -> StandInResponse(206, bytes.copyOfRange(start, bytes.size), "application/vnd.android.package-archive",
                mapOf("Content-Range" to "bytes $start-${bytes.size - 1}/${bytes.size}"))
        }
    }
    noticeRoute("/syvinia-2.1.apk", servePackage)
    noticeRoute("/mirror/syvinia-2.1.apk", servePackage)
}
