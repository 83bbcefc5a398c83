// Stand-in: member sign-in on the main backend (/api/v1/auth_*.asp). Plain state kept in memory,
// not the backend's rules: accounts exist once registered through it (after a registration
// challenge), a password login opens a session, and a device can enrol a remembered login that it
// later trades for a new session or forgets.
package cn.syvinia.standin

import java.util.UUID

internal fun StandInServer.memberEndpoints() {
    val accounts = mutableMapOf<String, String>()
    val challenges = mutableSetOf<String>()
    val sessions = mutableMapOf<String, String>()
    // remember token -> (username, device instance id)
    val remembered = mutableMapOf<String, Pair<String, String>>()
    fun newToken() = UUID.randomUUID().toString().replace("-", "")
    fun member(username: String) = mapOf("id" to username, "username" to username, "nickname" to username)
    fun session(username: String) = newToken().also { sessions[it] = username }

    route("/api/v1/auth_register_challenge.asp") {
        ok(mapOf("challenge_id" to newToken().also { challenges += it }, "not_before_seconds" to 0))
    }
    route("/api/v1/auth_register.asp") { request ->
        val username = request.param("username")
        when {
            request.param("register_challenge_id") !in challenges -> fail("注册验证已失效，请重试")
            username.isBlank() || username in accounts -> fail("username exists")
            request.param("password") != request.param("password2") -> fail("两次输入的密码不一致")
            else -> {
                challenges -= request.param("register_challenge_id")
                accounts[username] = request.param("password")
                ok(mapOf("token" to session(username), "member" to member(username)))
            }
        }
    }
    route("/api/v1/auth_login.asp") { request ->
        val username = request.param("username")
        if (accounts[username] == null || accounts[username] != request.param("password")) {
            fail("用户名或密码错误")
        } else {
            ok(mapOf("token" to session(username), "member" to member(username)))
        }
    }
    route("/api/v1/auth_remember_enroll.asp") { request ->
        val username = sessions[request.param("token")] ?: return@route fail("remember_invalid")
        val token = newToken().also { remembered[it] = username to request.param("instance_id") }
        ok(mapOf("remember_token" to token, "remember_saved" to true, "member" to member(username)))
    }
    route("/api/v1/auth_remember_refresh.asp") { request ->
        val (username, device) = remembered[request.param("remember_token")] ?: return@route fail("remember_invalid")
        if (device != request.param("instance_id")) return@route fail("remember_invalid")
        ok(mapOf("token" to session(username), "member" to member(username)))
    }
    route("/api/v1/auth_remember_forget.asp") { request ->
        remembered.remove(request.param("remember_token")) ?: return@route fail("remember_invalid")
        ok(mapOf("forgotten" to true))
    }
}
