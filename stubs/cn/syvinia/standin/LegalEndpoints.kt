package cn.syvinia.standin

import java.security.MessageDigest
import java.time.OffsetDateTime

/** Stand-in: the legal documents and the consent record of the main backend (/api/v1/), not the real service. */
internal fun StandInServer.legalEndpoints() {
    val consents = mutableListOf<Map<String, String>>()
    route("/api/v1/legal_documents.asp") {
        ok(
            mapOf(
                "documents" to listOf(
                    legalDocument("user_agreement", "用户使用协议：使用本应用即表示您同意遵守本协议的各项条款。"),
                    legalDocument("privacy_policy", "隐私政策：本应用只在提供服务所需的范围内处理您的信息。"),
                ),
            ),
        )
    }
    route("/api/v1/legal_consent.asp") { request ->
        if (request.headers["x-member-token"].isNullOrBlank()) return@route fail("未登录")
        consents += request.form
        ok(mapOf("recorded" to true, "server_time" to OffsetDateTime.now().toString()))
    }
}

private fun legalDocument(type: String, body: String) = mapOf(
    "document_type" to type,
    "version" to "2026.01.01",
    "effective_at" to "2026-01-01",
    "requires_reconsent" to false,
    "change_summary" to emptyList<String>(),
    "sha256" to MessageDigest.getInstance("SHA-256").digest(body.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02X".format(it) },
    "body" to body,
)
