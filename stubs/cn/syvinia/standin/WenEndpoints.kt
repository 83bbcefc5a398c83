// Stand-in: 快速问爱 of the main backend (/api/v1/wen.asp, wen_favorite_*.asp), not the real
// service. Every ask is a confirmed charge (the app sends confirm_charge=1), answered with
// insufficient balance. Wen favorites (snapshots) are kept in memory per member (memberOf), at
// most 100 each.
package cn.syvinia.standin

fun StandInServer.wenEndpoints() {
    route("/api/v1/wen.asp") { request ->
        when {
            memberOf(request) == null -> fail("login required")
            request.param("q").isBlank() -> fail("question required")
            else -> fail("insufficient balance")
        }
    }
    val saved = mutableMapOf<Int, LinkedHashMap<String, Map<String, String>>>()
    var next = 0
    route("/api/v1/wen_favorite_save.asp") { request ->
        val account = memberOf(request) ?: return@route fail("login required")
        val mine = saved.getOrPut(account.id) { linkedMapOf() }
        val clientId = request.param("client_id")
        val id = mine.values.firstOrNull { it["client_id"] == clientId }?.get("id")
            ?: if (mine.size >= 100) return@route fail("wen favorite limit reached") else "wf${++next}"
        mine[id] = mapOf("id" to id, "client_id" to clientId, "payload" to request.param("payload"))
        ok(mapOf("id" to id))
    }
    route("/api/v1/wen_favorite_detail.asp") { request ->
        val account = memberOf(request) ?: return@route fail("login required")
        saved[account.id]?.get(request.param("id"))?.let(::ok) ?: fail("wen favorite not found")
    }
    route("/api/v1/wen_favorite_delete.asp") { request ->
        val account = memberOf(request) ?: return@route fail("login required")
        ok(mapOf("removed" to (saved[account.id]?.remove(request.param("id")) != null)))
    }
}
