/*
 * Fetches, validates and caches the two legal documents (user agreement and privacy policy), and
 * stores the user's consent to them locally while also syncing it to the server when possible.
 * fetchDocuments calls the API under a timeout and unwraps the response envelope in
 * parseDocuments. It checks each document by hashing its body with SHA-256 and comparing that with
 * the declared hash, then caches the result as JSON in SharedPreferences. loadCachedDocuments and
 * loadLocal read those entries back and validate them again. newRecord builds a consent record
 * from documents, recordConsent saves it locally before a best-effort server sync, and isCurrent
 * decides whether a stored record still matches the documents.
 */
package cn.syvinia.app.legal

import android.content.Context
import android.content.SharedPreferences

import cn.syvinia.app.api.ApiClient
import cn.syvinia.app.api.ApiConfig
import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.diagnostics.LocalErrorLog
import cn.syvinia.app.model.LegalConsentRecord
import cn.syvinia.app.model.LegalConsentResponseData
import cn.syvinia.app.model.LegalDocument
import cn.syvinia.app.model.LegalDocuments
import cn.syvinia.app.model.LegalDocumentsData
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.storage.TokenStore

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.security.MessageDigest
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class LegalConsentRepository(
    context: Context,
    private val api: SyviniaApiService = ApiClient.service,
    private val gson: Gson = Gson(),
) {
    private val appContext = context.applicationContext
    /**
     * One preferences file holds both the consent record and the cached documents, under separate
     * keys.
     */
    private val preferences: SharedPreferences =
        appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * Lazy, so the TokenStore is only built the first time recordConsent reads the token.
     */
    private val tokenStore by lazy { TokenStore(appContext) }

    /**
     * Returns null when the entry is missing, blank, unparsable or fails isValidRecord, so a
     * malformed stored record counts as no consent at all.
     */
    fun loadLocal(): LegalConsentRecord? =
        preferences.getString(KEY_CONSENT_JSON, null)
            ?.takeIf { it.isNotBlank() }
            ?.let { stored -> runCatching { gson.fromJson(stored, LegalConsentRecord::class.java) }.getOrNull() }
            ?.takeIf(::isValidRecord)

    /**
     * Validation recomputes each body's hash here too, so a cached document whose body no longer
     * matches its declared hash is discarded as if nothing were cached.
     */
    fun loadCachedDocuments(): LegalDocuments? =
        preferences.getString(KEY_DOCUMENTS_JSON, null)
            ?.takeIf { it.isNotBlank() }
            ?.let { stored -> runCatching { gson.fromJson(stored, LegalDocuments::class.java) }.getOrNull() }
            ?.takeIf(::areValidDocuments)

    /**
     * commit writes synchronously, and a false result makes check throw into the Throwable branch,
     * so Success is returned only after the cache is persisted.
     */
    suspend fun fetchDocuments(): AppResult<LegalDocuments> =
        try {
            val documents = withTimeout(12_000) {
                parseDocuments(api.legalDocuments(ApiConfig.API_KEY))
            }
            val saved = preferences.edit()
                .putString(KEY_DOCUMENTS_JSON, gson.toJson(documents))
                .commit()
            check(saved) { "协议缓存无法保存。" }
            AppResult.Success(documents)
        } catch (_: TimeoutCancellationException) {
            AppResult.Error("用户协议暂时无法加载，请检查网络后重试。")
        } catch (error: CancellationException) {
            throw error
        } catch (_: Throwable) {
            AppResult.Error("用户协议暂时无法加载，请检查网络后重试。")
        }

    /**
     * The local write decides the result; a failed server sync is only logged, and the method
     * still returns Success.
     */
    suspend fun recordConsent(record: LegalConsentRecord): AppResult<Unit> {
        if (!isValidRecord(record)) return AppResult.Error("协议同意记录无效，请重新加载协议。")
        val saved = preferences.edit()
            .putString(KEY_CONSENT_JSON, gson.toJson(record))
            .commit()
        if (!saved) return AppResult.Error("协议同意状态无法保存，请重试。")

        // A missing or whitespace-only token becomes empty, and the server sync is skipped
        // entirely.
        val token = tokenStore.getToken().orEmpty().trim()
        if (token.isNotEmpty()) {
            runCatching {
                val response = withTimeout(10_000) {
                    api.legalConsent(
                        apiKeyHeader = ApiConfig.API_KEY,
                        memberToken = token,
                        userAgreementVersion = record.userAgreementVersion,
                        userAgreementHash = record.userAgreementHash,
                        privacyPolicyVersion = record.privacyPolicyVersion,
                        privacyPolicyHash = record.privacyPolicyHash,
                        platform = record.platform,
                        appVersion = record.appVersion,
                        acceptedAt = record.acceptedAt,
                    )
                }
                // Throws unless the server confirms the record, so a rejected sync reaches
                // onFailure and is logged.
                response.requireConsentRecorded()
            }.onFailure { error ->
                if (error is CancellationException && error !is TimeoutCancellationException) throw error
                // Timeouts land here, because the check above only rethrows cancellations that are
                // not timeouts.
                LocalErrorLog.write(appContext, "legal-consent-sync", error)
            }
        }
        return AppResult.Success(Unit)
    }

    /**
     * Hashes are uppercased to match the sha256 helper's output. appVersion is trimmed and cut to
     * 40 characters to meet isValidRecord's limit, but a blank appVersion still produces a record
     * that recordConsent rejects.
     */
    fun newRecord(documents: LegalDocuments, appVersion: String): LegalConsentRecord =
        LegalConsentRecord(
            userAgreementVersion = documents.userAgreement.version,
            userAgreementHash = documents.userAgreement.sha256.uppercase(Locale.ROOT),
            privacyPolicyVersion = documents.privacyPolicy.version,
            privacyPolicyHash = documents.privacyPolicy.sha256.uppercase(Locale.ROOT),
            platform = "android",
            appVersion = appVersion.trim().take(40),
            acceptedAt = OffsetDateTime.now()
                .format(ACCEPTED_AT_FORMATTER),
        )

    /**
     * Each violation throws, and fetchDocuments turns that into an Error result. A list with both
     * required types plus a third document passes the singleOrNull checks but fails the size
     * check; two documents of the same type make singleOrNull return null.
     */
    private fun parseDocuments(element: JsonElement): LegalDocuments {
        val envelope = element.asObjectOrNull() ?: error("legal documents unavailable")
        if (envelope.get("success")?.asBooleanOrNull() != true) error("legal documents unavailable")
        val data = envelope.get("data")?.asObjectOrNull() ?: error("legal documents unavailable")
        val payload = gson.fromJson(data, LegalDocumentsData::class.java)
        val userAgreement = payload.documents.singleOrNull {
            it.documentType == "user_agreement"
        } ?: error("legal documents unavailable")
        val privacyPolicy = payload.documents.singleOrNull {
            it.documentType == "privacy_policy"
        } ?: error("legal documents unavailable")
        if (payload.documents.size != 2) error("legal documents unavailable")
        return LegalDocuments(userAgreement, privacyPolicy).also { documents ->
            if (!areValidDocuments(documents)) error("legal documents unavailable")
        }
    }

    /**
     * Applies the same envelope rules as parseDocuments, and additionally requires recorded to be
     * true.
     */
    private fun JsonElement.requireConsentRecorded() {
        val envelope = asObjectOrNull() ?: error("legal consent save failed")
        if (envelope.get("success")?.asBooleanOrNull() != true) error("legal consent save failed")
        val data = envelope.get("data")?.asObjectOrNull() ?: error("legal consent save failed")
        val payload = gson.fromJson(data, LegalConsentResponseData::class.java)
        if (!payload.recorded) error("legal consent save failed")
    }

    private fun JsonElement.asObjectOrNull(): JsonObject? =
        takeIf { it.isJsonObject }?.asJsonObject

    /**
     * Objects, arrays and JSON null are not primitives and give null, so a missing or structured
     * success field fails the caller's check.
     */
    private fun JsonElement.asBooleanOrNull(): Boolean? {
        if (!isJsonPrimitive) return null
        return asBoolean
    }

    companion object {
        const val PREFERENCES_NAME = "szt_legal_consent"
        const val KEY_CONSENT_JSON = "consent_json"
        const val KEY_DOCUMENTS_JSON = "documents_json"
        /**
         * Versions must be four, two and two digits separated by dots.
         */
        private val VERSION_PATTERN = Regex("^\\d{4}\\.\\d{2}\\.\\d{2}$")
        private val DATE_PATTERN = Regex("^\\d{4}-\\d{2}-\\d{2}$")
        /**
         * Either letter case is accepted because every hash comparison in this class ignores case.
         */
        private val HASH_PATTERN = Regex("^[A-Fa-f0-9]{64}$")
        private val ACCEPTED_AT_PATTERN =
            Regex("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(Z|[+-]\\d{2}:\\d{2})$")
        /**
         * XXX prints Z for a zero offset and ±HH:MM otherwise, which are exactly the two endings
         * ACCEPTED_AT_PATTERN accepts.
         */
        private val ACCEPTED_AT_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

        /**
         * A record whose versions are equal but whose hash differs from the current document is
         * not current. A null on either side, or failed validation on either side, also gives
         * false.
         */
        fun isCurrent(record: LegalConsentRecord?, documents: LegalDocuments?): Boolean =
            record != null &&
                documents != null &&
                isValidRecord(record) &&
                areValidDocuments(documents) &&
                record.userAgreementVersion == documents.userAgreement.version &&
                record.userAgreementHash.equals(documents.userAgreement.sha256, ignoreCase = true) &&
                record.privacyPolicyVersion == documents.privacyPolicy.version &&
                record.privacyPolicyHash.equals(documents.privacyPolicy.sha256, ignoreCase = true)

        private fun isValidRecord(record: LegalConsentRecord): Boolean =
            record.userAgreementVersion.matches(VERSION_PATTERN) &&
                record.privacyPolicyVersion.matches(VERSION_PATTERN) &&
                record.userAgreementHash.matches(HASH_PATTERN) &&
                record.privacyPolicyHash.matches(HASH_PATTERN) &&
                record.platform == "android" &&
                record.appVersion.isNotBlank() &&
                record.appVersion.length <= 40 &&
                record.acceptedAt.matches(ACCEPTED_AT_PATTERN)

        private fun areValidDocuments(documents: LegalDocuments): Boolean =
            isValidDocument(documents.userAgreement, "user_agreement") &&
                isValidDocument(documents.privacyPolicy, "privacy_policy")

        /**
         * Bodies are limited to 240,000 characters, and the declared hash must equal the hash
         * recomputed over the body's UTF-8 bytes.
         */
        private fun isValidDocument(
            document: LegalDocument,
            expectedType: String,
        ): Boolean =
            document.documentType == expectedType &&
                document.version.matches(VERSION_PATTERN) &&
                document.effectiveAt.matches(DATE_PATTERN) &&
                document.sha256.matches(HASH_PATTERN) &&
                document.body.isNotBlank() &&
                document.body.length <= 240_000 &&
                sha256(document.body).equals(document.sha256, ignoreCase = true)

        /**
         * Each of the digest's 32 bytes becomes two uppercase hex digits, giving the 64 characters
         * that HASH_PATTERN expects.
         */
        private fun sha256(value: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(value.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02X".format(it) }
    }
}
