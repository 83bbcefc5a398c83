/*
 * Fetches program lists, search results and program details from VoiceBusApiService and returns
 * them as AppResult values. Each public method runs the same pipeline inside call: it makes the
 * API request, strips the response envelope in unwrapDataOrThrow, and then maps the remaining JSON
 * with VoiceBusProgramMapper. Network, envelope and mapping exceptions all become AppResult.Error
 * through ChineseErrorMapper.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.api.VoiceBusApiClient
import cn.syvinia.app.api.VoiceBusApiService
import cn.syvinia.app.model.ProgramDetail
import cn.syvinia.app.model.VoiceBusProgramPage
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.coroutines.cancellation.CancellationException

class VoiceBusRepository(
    private val api: VoiceBusApiService = VoiceBusApiClient.service,
) {
    suspend fun programList(type: String, page: Int): AppResult<VoiceBusProgramPage> = call {
        VoiceBusProgramMapper.listPage(unwrapDataOrThrow(api.programList(type = type, page = page)))
    }

    suspend fun search(query: String, page: Int): AppResult<VoiceBusProgramPage> = call {
        VoiceBusProgramMapper.listPage(unwrapDataOrThrow(api.search(query = query, page = page)))
    }

    suspend fun programDetail(programId: String): AppResult<ProgramDetail> = call {
        VoiceBusProgramMapper.detail(unwrapDataOrThrow(api.programItem(programId)))
    }

    private suspend fun <T> call(block: suspend () -> T): AppResult<T> {
        return try {
            AppResult.Success(block())
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            AppResult.Error(ChineseErrorMapper.fromThrowable(throwable))
        }
    }

    // code 0 marks a failed response; code 1 wraps the payload in "data".
    private fun unwrapDataOrThrow(root: JsonElement): JsonElement {
        // Non-object roots, and codes other than 0 or 1 (including a missing or non-numeric code),
        // pass through unchanged.
        if (root.isJsonObject) {
            val container = root.asJsonObject
            val successFlag = container.intValue("code")
            if (successFlag == 0) {
                // On failure a non-empty "data" is checked before "message", "msg" and "error" for
                // the error text.
                throw IllegalStateException(
                    (container.firstExisting("data")?.takeUnless { it.isEmptyPayload() }
                        ?: container.firstExisting("message", "msg", "error")).toIllegalMessage()
                )
            }
            if (successFlag == 1) {
                // If code is 1 but "data" is missing or null, the whole root is used.
                return container.firstExisting("data") ?: root
            }
        }
        return root
    }

    private fun JsonElement?.toIllegalMessage(): String {
        // This fixed message is used when no error text was found at all.
        if (this == null || this.isJsonNull) return "加载失败，请检查网络后重试。"
        // An object or array error payload is shown as its JSON text.
        val raw = if (isJsonPrimitive) asString else toString()
        return raw.ifBlank { "加载失败，请检查网络后重试。" }
    }

    /**
     * For {"code":0,"data":[],"msg":"x"}, data counts as empty here, so the message becomes "x".
     */
    private fun JsonElement.isEmptyPayload(): Boolean =
        (isJsonArray && asJsonArray.size() == 0) ||
            (isJsonObject && asJsonObject.entrySet().isEmpty()) ||
            (isJsonPrimitive && asString.isBlank())

    private fun JsonObject.firstExisting(vararg names: String): JsonElement? =
        names.firstNotNullOfOrNull { key -> get(key)?.takeIf { !it.isJsonNull } }

    /**
     * Only primitives are read, so both 1 and "1" give 1, while "1.0" gives null and the root
     * passes through.
     */
    private fun JsonObject.intValue(name: String): Int? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull()
}
