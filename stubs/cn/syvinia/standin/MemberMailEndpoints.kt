// Stand-in: the member mail and the online recharge of the main backend (/api/v1/), not the
// backend's rules. Mails are kept per member in memory: a welcome mail is sent to each member when
// their mailbox is first listed, tests send more with sendMemberMail; a claim adds the attachments
// to the member's balances. A recharge order is kept per member and stays unpaid: only test code
// may mark it paid (paidOrders).
package cn.syvinia.standin

import java.time.LocalDate
import java.util.WeakHashMap

class StandInMail(val id: Int, val title: String, val body: String, val attachments: Map<String, Int>) {
    var read = false
    var claimed = false

    fun json(withBody: Boolean = false) = mapOf(
        "id" to id, "title" to title, "send_at" to LocalDate.now().toString(), "read" to read, "claimed" to claimed,
        "claimable" to (attachments.isNotEmpty() && !claimed),
        "attachments" to attachments.map { (key, amount) -> mapOf("reward_key" to key, "amount" to amount) },
    ) + (if (withBody) mapOf("body" to body) else emptyMap())
}

class StandInMailState {
    var lastId = 0
    val mails = mutableMapOf<String, MutableList<StandInMail>>()
    val welcomed = mutableSetOf<String>()
    val orders = mutableMapOf<String, MutableList<Map<String, Any>>>()
    /** Orders marked paid by test code. */
    val paidOrders = mutableSetOf<String>()
}

private val mailStates = WeakHashMap<StandInServer, StandInMailState>()

val StandInServer.memberMail: StandInMailState
    get() = synchronized(mailStates) { mailStates.getOrPut(this) { StandInMailState() } }

fun StandInServer.sendMemberMail(username: String, title: String, body: String = "", attachments: Map<String, Int> = emptyMap()) =
    synchronized(memberMail) {
        memberMail.mails.getOrPut(username) { mutableListOf() }.add(0, StandInMail(++memberMail.lastId, title, body, attachments))
    }

private val packages = listOf(
    mapOf("id" to "p6", "title" to "积分小包", "money" to "6", "points" to "600", "order_type" to "points", "months" to 0, "benefits_text" to "到账600积分"),
    mapOf("id" to "vip1", "title" to "会员月卡", "money" to "15", "points" to "0", "order_type" to "vip", "months" to 1, "benefits_text" to "会员1个月"),
)

private fun StandInServer.mailRoute(path: String, handler: StandInMailState.(StandInAccount, StandInRequest) -> StandInResponse) =
    route("/api/v1/$path") { request ->
        val account = memberOf(request) ?: return@route fail("登录已失效，请重新登录。")
        synchronized(memberMail) { memberMail.handler(account, request) }
    }

private fun StandInMailState.box(account: StandInAccount) = mails.getOrPut(account.username) { mutableListOf() }

private fun StandInMail.claimInto(account: StandInAccount): Map<String, Int> {
    claimed = true
    read = true
    account.points += attachments["points"] ?: 0
    account.coin += attachments["coin"] ?: 0
    account.diamond += attachments["premium_convertible"] ?: 0
    return attachments
}

internal fun StandInServer.memberMailEndpoints() {
    mailRoute("member_mail_summary.asp") { account, _ ->
        ok(mapOf("unread_count" to box(account).count { !it.read }, "claimable_count" to box(account).count { it.attachments.isNotEmpty() && !it.claimed },
            "latest_mail_id" to (box(account).maxOfOrNull { it.id } ?: 0)))
    }
    mailRoute("member_mail_list.asp") { account, request ->
        if (welcomed.add(account.username)) {
            sendMemberMail(account.username, "欢迎加入会员", "感谢注册，送上新人礼包。", mapOf("points" to 100, "coin" to 50))
        }
        val all = box(account)
        val pages = maxOf(1, (all.size + 9) / 10)
        val page = request.param("page").toIntOrNull()?.coerceIn(1, pages) ?: 1
        ok(mapOf("page" to page, "total_pages" to pages, "total" to all.size, "has_next" to (page < pages),
            "items" to all.drop((page - 1) * 10).take(10).map { it.json() }))
    }
    mailRoute("member_mail_open.asp") { account, request ->
        val mail = box(account).firstOrNull { it.id.toString() == request.param("mail_id") } ?: return@mailRoute fail("邮件不存在或已删除。")
        mail.read = true
        ok(mail.json(withBody = true))
    }
    fun claimed(account: StandInAccount, mailId: Int, mails: List<StandInMail>): StandInResponse {
        val got = mails.map { it.claimInto(account) }
        fun sum(key: String) = got.sumOf { it[key] ?: 0 }
        return ok(mapOf("mail_id" to mailId, "claim_count" to got.size, "points" to sum("points"), "coin" to sum("coin"),
            "premium_convertible" to sum("premium_convertible"), "member" to account.json()))
    }
    mailRoute("member_mail_claim.asp") { account, request ->
        val mail = box(account).firstOrNull { it.id.toString() == request.param("mail_id") } ?: return@mailRoute fail("邮件不存在或已删除。")
        if (mail.attachments.isEmpty() || mail.claimed) return@mailRoute fail("该邮件没有可领取的附件。")
        claimed(account, mail.id, listOf(mail))
    }
    mailRoute("member_mail_claim_all.asp") { account, _ ->
        claimed(account, 0, box(account).filter { it.attachments.isNotEmpty() && !it.claimed })
    }
    mailRoute("member_mail_delete.asp") { account, request ->
        if (request.param("confirm_delete") != "1") return@mailRoute fail("请确认删除。")
        val deleted = box(account).removeIf { it.id.toString() == request.param("mail_id") }
        if (!deleted) fail("邮件不存在或已删除。") else ok(mapOf("mail_id" to request.param("mail_id").toInt(), "deleted" to true))
    }
    route("/api/v1/pay_packages.asp") { ok(mapOf("recharge_enabled" to true, "points_name" to "积分", "items" to packages)) }
    fun order(order: Map<String, Any>) = order + ("status" to if (order["order_no"] in memberMail.paidOrders) "paid" else "unpaid")
    mailRoute("pay_create.asp") { account, request ->
        val item = packages.firstOrNull { it["id"] == request.param("package_id") } ?: return@mailRoute fail("充值档位不存在。")
        if (request.param("pay_type") != "wxpay") return@mailRoute fail("不支持的支付方式。")
        val number = "R${account.id}-${orders.values.sumOf { it.size } + 1}"
        val created = mapOf("order_no" to number, "money" to item.getValue("money"), "points" to item.getValue("points"),
            "order_type" to item.getValue("order_type"), "months" to item.getValue("months"), "pay_url" to "https://pay.example/wxpay?order_no=$number")
        orders.getOrPut(account.username) { mutableListOf() }.add(created)
        ok(order(created))
    }
    mailRoute("pay_status.asp") { account, request ->
        val found = orders[account.username]?.firstOrNull { it["order_no"] == request.param("order_no") } ?: return@mailRoute fail("订单不存在。")
        ok(mapOf("order" to order(found), "member" to account.json(), "balance" to account.points.toString(), "points_name" to "积分"))
    }
    mailRoute("pay_orders.asp") { account, _ -> ok(mapOf("items" to orders[account.username].orEmpty().map(::order))) }
}
