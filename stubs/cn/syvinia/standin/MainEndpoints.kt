// Stand-in: what the main backend (/api/v1/) answers when the app starts. Plain state, not the
// backend's rules: no announcement is published, every home module is switched on, and the
// latest release is the one the app carries (the manifest's versionCode 1, "2.0").
package cn.syvinia.standin

internal fun StandInServer.mainEndpoints() {
    route("/api/v1/announcement.asp") { ok(mapOf("enabled" to false)) }
    route("/api/v1/home_modules_status.asp") {
        ok(listOf("job", "resource", "assessment", "tutorial", "game").associate { "${it}_enabled" to true })
    }
    route("/api/v1/update_check.asp") { ok(mapOf("version_code" to 1, "version_name" to "2.0")) }
}
