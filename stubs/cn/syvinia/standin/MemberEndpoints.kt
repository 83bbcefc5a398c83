// Stand-in: the member account of the main backend (/api/v1/): passport and email sign-in,
// registration after a challenge, the remembered login, the security question and password reset,
// member info and nickname, check-in, ranking, and the member announcements (articles). Plain
// state kept in memory, not the backend's rules: accounts exist once registered through it, a
// session is a token it issued, an email code is computed from the address and kept with its
// challenge until used. Other areas check a member token with memberOf(request).
package cn.syvinia.standin

import java.math.BigInteger
import java.security.MessageDigest
import java.time.LocalDate
import java.util.UUID
import java.util.WeakHashMap

class StandInAccount(val id: Int, val username: String, var password: String, var nickname: String, val authType: String) {
    var points = 0
    var coin = 0
    var diamond = 0
    var question = ""
    var answer = ""
    var nicknameChangedOn: LocalDate? = null
    var checkedInOn: LocalDate? = null

    /** A nickname can change again 30 days after the last change. */
    val nicknameAvailableOn: LocalDate? get() = nicknameChangedOn?.plusDays(30)

    fun json() = mapOf(
        "id" to id.toString(),
        "username" to username,
        "auth_type" to authType,
        "nickname" to nickname,
        "can_change_nickname" to (nicknameAvailableOn?.let { !LocalDate.now().isBefore(it) } ?: true),
        "nickname_change_available_at" to nicknameAvailableOn?.toString(),
        "passport_name" to username.takeIf { authType == "passport" },
        "email" to username.takeIf { authType == "email" },
        "level_text" to "普通会员",
        "is_vip" to false,
        "balance" to points.toString(),
        "points_name" to "积分",
        "coin" to coin.toString(),
        "premium_convertible" to diamond.toString(),
        "premium_game" to "0",
        "security_question_set" to question.isNotEmpty(),
    )
}

class StandInEmailChallenge(val email: String, val code: String, var attempts: Int = 0)

class StandInMembers {
    val accounts = mutableMapOf<String, StandInAccount>()
    val sessions = mutableMapOf<String, String>()
    /** remember token -> (username, device instance id) */
    val remembered = mutableMapOf<String, Pair<String, String>>()
    val registerChallenges = mutableSetOf<String>()
    val emailChallenges = mutableMapOf<String, StandInEmailChallenge>()

    fun newToken() = UUID.randomUUID().toString().replace("-", "")

    fun session(username: String) = newToken().also { sessions[it] = username }

    fun register(username: String, password: String, nickname: String, authType: String) =
        StandInAccount(accounts.size + 1, username, password, nickname, authType).also { accounts[username] = it }

    /** A session, and a remembered login for the device when it names itself. */
    fun signIn(account: StandInAccount, instanceId: String, extra: Map<String, Any?> = emptyMap()): Map<String, Any?> {
        val remember = instanceId.takeIf { it.isNotBlank() }?.let { newToken().also { token -> remembered[token] = account.username to it } }
        return mapOf(
            "token" to session(account.username),
            "expires_hours" to 168,
            "remember_token" to remember,
            "remember_saved" to (remember != null),
            "member" to account.json(),
        ) + extra
    }
}

private val memberStates = WeakHashMap<StandInServer, StandInMembers>()

val StandInServer.members: StandInMembers
    get() = synchronized(memberStates) { memberStates.getOrPut(this) { StandInMembers() } }

/** The account whose session token the request carries (field, query or X-Member-Token), or null. */
fun StandInServer.memberOf(request: StandInRequest): StandInAccount? = synchronized(members) {
    val token = request.param("token").ifBlank { request.headers["x-member-token"].orEmpty() }
    members.sessions[token]?.let { members.accounts[it] }
}

/** A session token for [username], registered on first use: tests sign in without the screens. */
fun StandInServer.memberToken(username: String, password: String = "secret"): String = synchronized(members) {
    (members.accounts[username] ?: members.register(username, password, username, "passport"))
    members.session(username)
}

/** The code mailed to [email]: computed from the address. */
fun emailCode(email: String): String =
    "%06d".format(BigInteger(1, MessageDigest.getInstance("SHA-256").digest(email.trim().lowercase().toByteArray())).mod(BigInteger.valueOf(1_000_000)).toInt())

private fun StandInServer.memberRoute(path: String, handler: StandInMembers.(StandInRequest) -> StandInResponse) =
    route("/api/v1/$path") { request -> synchronized(members) { members.handler(request) } }

internal fun StandInServer.memberEndpoints() {
    memberRoute("auth_register_challenge.asp") {
        ok(mapOf("challenge_id" to newToken().also { registerChallenges += it }, "not_before_seconds" to 0, "expires_seconds" to 1800))
    }
    memberRoute("auth_register.asp") { request ->
        val username = request.param("username").trim()
        when {
            !registerChallenges.remove(request.param("register_challenge_id")) -> fail("register_challenge_invalid")
            username.isBlank() || request.param("password").isBlank() -> fail("请填写通行证名称和密码")
            username in accounts -> fail("username exists")
            request.param("password") != request.param("password2") -> fail("两次输入的密码不一致")
            accounts.values.any { it.nickname == request.param("nickname").trim() } -> fail("nickname exists")
            else -> {
                val account = register(username, request.param("password"), request.param("nickname").trim().ifBlank { username }, "passport")
                ok(signIn(account, request.param("instance_id")))
            }
        }
    }
    memberRoute("auth_login.asp") { request ->
        val account = accounts[request.param("username").trim().lowercase()]
        if (account == null || account.authType != "passport" || account.password != request.param("password")) {
            fail("用户名或密码错误")
        } else {
            ok(signIn(account, request.param("instance_id")))
        }
    }
    memberRoute("auth_remember_enroll.asp") { request ->
        val account = sessions[request.param("token")]?.let { accounts[it] } ?: return@memberRoute fail("remember_invalid")
        val token = newToken().also { remembered[it] = account.username to request.param("instance_id") }
        ok(mapOf("remember_token" to token, "remember_saved" to true, "member" to account.json()))
    }
    memberRoute("auth_remember_refresh.asp") { request ->
        val (username, device) = remembered[request.param("remember_token")] ?: return@memberRoute fail("remember_invalid")
        if (device != request.param("instance_id")) return@memberRoute fail("remember_invalid")
        ok(mapOf("token" to session(username), "member" to accounts.getValue(username).json()))
    }
    memberRoute("auth_remember_forget.asp") { request ->
        remembered.remove(request.param("remember_token")) ?: return@memberRoute fail("remember_invalid")
        ok(mapOf("forgotten" to true))
    }
    memberRoute("auth_email_send_code.asp") { request ->
        val email = request.param("email").trim().lowercase()
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) return@memberRoute fail("invalid email")
        val id = newToken().also { emailChallenges[it] = StandInEmailChallenge(email, emailCode(email)) }
        ok(mapOf("challenge_id" to id, "expires_seconds" to 600, "resend_after_seconds" to 60))
    }
    memberRoute("auth_email_verify.asp") { request ->
        val email = request.param("email").trim().lowercase()
        val challenge = emailChallenges[request.param("challenge_id")]?.takeIf { it.email == email }
            ?: return@memberRoute fail("verification challenge invalid")
        if (challenge.code != request.param("code").trim()) {
            challenge.attempts++
            if (challenge.attempts < 5) return@memberRoute fail("verification code invalid")
            emailChallenges.remove(request.param("challenge_id"))
            return@memberRoute fail("too many attempts")
        }
        val existing = accounts[email]
        // A new address becomes an account, which needs a registration challenge.
        if (existing == null && !registerChallenges.remove(request.param("register_challenge_id"))) {
            return@memberRoute fail("register_challenge_invalid")
        }
        emailChallenges.remove(request.param("challenge_id"))
        val account = existing ?: register(email, "", request.param("nickname").trim().ifBlank { email.substringBefore('@') }, "email")
        ok(signIn(account, request.param("instance_id"), mapOf("is_new" to (existing == null))))
    }
    memberRoute("member_security_questions.asp") {
        ok(mapOf("items" to listOf("您的出生地是？", "您母亲的姓名是？", "您小学的校名是？").mapIndexed { index, text ->
            mapOf("id" to "${index + 1}", "text" to text, "sort" to index + 1)
        }))
    }
    memberRoute("member_security_save.asp") { request ->
        val account = sessions[request.param("token")]?.let { accounts[it] } ?: return@memberRoute fail("请先登录会员。")
        when {
            account.password != request.param("current_password") -> fail("当前密码不正确")
            request.param("security_question").isBlank() || request.param("security_answer").isBlank() -> fail("请选择密保问题并填写答案")
            else -> {
                account.question = request.param("security_question")
                account.answer = request.param("security_answer")
                ok(mapOf("security_question_set" to true))
            }
        }
    }
    memberRoute("auth_reset_password.asp") { request ->
        val account = accounts[request.param("username").trim().lowercase()]
        when {
            account == null || account.question.isEmpty() || account.question != request.param("security_question") ||
                account.answer != request.param("security_answer") -> fail("密保问题或答案不正确")
            request.param("password").isBlank() || request.param("password") != request.param("password2") -> fail("两次输入的新密码不一致")
            else -> {
                account.password = request.param("password")
                sessions.values.removeAll { it == account.username }
                remembered.values.removeAll { it.first == account.username }
                ok(mapOf("reset" to true))
            }
        }
    }
    memberRoute("member.asp") { request ->
        sessions[request.param("token")]?.let { accounts[it] }?.let { ok(it.json()) } ?: fail("登录已失效，请重新登录。")
    }
    memberRoute("member_nickname.asp") { request ->
        val account = sessions[request.param("token")]?.let { accounts[it] } ?: return@memberRoute fail("登录已失效，请重新登录。")
        val nickname = request.param("nickname").trim()
        when {
            nickname.length !in 2..16 -> fail("nickname invalid")
            nickname == account.nickname -> fail("nickname unchanged")
            accounts.values.any { it.nickname == nickname } -> fail("nickname exists")
            account.nicknameAvailableOn?.let { LocalDate.now().isBefore(it) } == true -> fail("nickname cooldown")
            else -> {
                account.nickname = nickname
                account.nicknameChangedOn = LocalDate.now()
                ok(account.json())
            }
        }
    }
    memberRoute("checkin.asp") { request ->
        val account = sessions[request.param("token")]?.let { accounts[it] } ?: return@memberRoute fail("登录已失效，请重新登录。")
        val already = account.checkedInOn == LocalDate.now()
        if (!already) {
            account.checkedInOn = LocalDate.now()
            account.points += 5
            account.coin += 10
        }
        ok(mapOf(
            "already" to already, "base_points" to "5", "base_coin" to "10", "base_diamond" to "0",
            "balance" to account.points.toString(), "coin" to account.coin.toString(),
            "premium_convertible" to account.diamond.toString(), "points_name" to "积分", "date" to LocalDate.now().toString(),
        ))
    }
    memberRoute("member_rank.asp") { request ->
        val type = request.param("type")
        val (title, unit) = when (type) {
            "points" -> "积分排行" to "积分"
            "gold" -> "金币排行" to "金币"
            "diamond" -> "钻石排行" to "钻石"
            else -> return@memberRoute fail("rank type invalid")
        }
        fun StandInAccount.value() = when (type) { "points" -> points; "gold" -> coin; else -> diamond }
        val ranked = accounts.values.filter { it.value() > 0 }.sortedByDescending { it.value() }.take(10)
        ok(mapOf("type" to type, "title" to title, "limit" to 10, "updated_at" to LocalDate.now().toString(),
            "items" to ranked.mapIndexed { index, it -> mapOf("rank" to index + 1, "nickname" to it.nickname, "value" to it.value(), "unit" to unit) }))
    }
    // Articles of any category, 23 to each: category 8 holds the member announcements (16) and help (15).
    route("/api/v1/articles.asp", { it.param("cl") == "8" }) { request ->
        val page = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = request.param("size").toIntOrNull()?.coerceIn(1, 50) ?: 20
        val (cl, cll) = request.param("cl") to request.param("cll")
        ok(((page - 1) * size + 1..minOf(page * size, 23)).map { n -> article(cl, cll, n) })
    }
    route("/api/v1/article.asp", { it.param("id").startsWith("8-") }) { request ->
        val parts = request.param("id").split('-')
        val n = parts.getOrNull(2)?.toIntOrNull()?.takeIf { it in 1..23 } ?: return@route fail("文章不存在")
        ok(article(parts[0], parts[1], n) + mapOf("content_text" to "这是${article(parts[0], parts[1], n)["title"]}的正文。\n请按提示操作。"))
    }
}

private fun article(cl: String, cll: String, n: Int): Map<String, String> {
    val name = when {
        cl == "8" && cll == "16" -> "会员公告"
        cl == "8" && cll == "15" -> "操作帮助"
        else -> "分类${cl}文章"
    }
    return mapOf("id" to "$cl-$cll-$n", "title" to "$name$n", "date" to LocalDate.of(2026, 1, 1).plusDays(23L - n).toString(),
        "category_id" to cl, "subcategory_id" to cll)
}
