// Stand-in: what the main backend (/api/v1/) answers when the app starts. Plain state, not the
// backend's rules: every home module is switched on.
package cn.syvinia.standin

internal fun StandInServer.mainEndpoints() {
    route("/api/v1/home_modules_status.asp") {
        ok(listOf("job", "resource", "assessment", "tutorial", "game").associate { "${it}_enabled" to true })
    }
}
