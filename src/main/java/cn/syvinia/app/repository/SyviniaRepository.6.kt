package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.FarmLeaderboard
import cn.syvinia.app.model.FarmMailClaimResult
import cn.syvinia.app.model.FarmMailDetail
import cn.syvinia.app.model.FarmMailList
import cn.syvinia.app.model.FarmMailSummary
import cn.syvinia.app.model.FarmState
import cn.syvinia.app.model.FarmTrialResult

/**
 * FARM_API_ERROR is the error message used whenever a required payload parses to null.
 */
class SyviniaRepository(
    private val gameApi: SyviniaApiService,
    internal val gameChargeApi: SyviniaApiService,
    internal val FARM_API_ERROR: String
) {

    suspend fun farmTrialEntry(): AppResult<FarmTrialResult> = call {
        val token = requireToken()
        val response = gameApi.farmTrialEntry(token = token)
        parseObject(unwrapDataOrThrow(response), FarmTrialResult::class.java)
            ?: error(FARM_API_ERROR)
    }

    suspend fun farmTrialState(): AppResult<FarmTrialResult> = call {
        val token = requireToken()
        val response = gameApi.farmTrialState(token = token)
        parseObject(unwrapDataOrThrow(response), FarmTrialResult::class.java)
            ?: error(FARM_API_ERROR)
    }

    suspend fun farmTrialAction(
        action: String,
        difficulty: String = "",
        battleId: String = "",
        skillId: String = "",
        turnToken: String = ""
    ): AppResult<FarmTrialResult> = call {
        val token = requireToken()
        val response = gameApi.farmTrialAction(
            token = token,
            action = action,
            difficulty = difficulty,
            battleId = battleId,
            skillId = skillId,
            turnToken = turnToken
        )
        parseObject(unwrapDataOrThrow(response), FarmTrialResult::class.java)
            ?: error(FARM_API_ERROR)
    }

    suspend fun farmGiftCode(code: String): AppResult<FarmState> = call {
        val token = requireToken()
        val response = gameApi.farmGiftCode(token = token, code = code)
        parseObject(unwrapDataOrThrow(response), FarmState::class.java)
            ?: error(FARM_API_ERROR)
    }

    suspend fun farmExchangePoints(points: Int): AppResult<FarmState> = call {
        val token = requireToken()
        // Points are sent as a decimal string; the value itself is passed through unchecked.
        val response = gameApi.farmExchangePoints(token = token, points = points.toString())
        parseObject(unwrapDataOrThrow(response), FarmState::class.java)
            ?: error(FARM_API_ERROR)
    }

    suspend fun farmLeaderboard(limit: Int = 20): AppResult<FarmLeaderboard> = call {
        val token = requireToken()
        // The limit is clamped to 1..50 before sending, so 0 becomes 1 and 100 becomes 50.
        val response = gameApi.farmLeaderboard(
            token = token,
            limit = limit.coerceIn(1, 50).toString()
        )
        // A missing leaderboard payload yields an empty FarmLeaderboard rather than an error,
        // unlike the trial, state, detail and claim calls.
        parseObject(unwrapDataOrThrow(response), FarmLeaderboard::class.java) ?: FarmLeaderboard()
    }

    suspend fun farmMailList(page: Int = 1, filter: String = "all"): AppResult<FarmMailList> = call {
        val token = requireToken()
        // A page below 1 is sent as 1, and a blank or whitespace filter falls back to "all".
        val response = gameApi.farmMailList(
            token = token,
            page = page.coerceAtLeast(1).toString(),
            filter = filter.trim().ifBlank { "all" }
        )
        parseObject(unwrapDataOrThrow(response), FarmMailList::class.java) ?: FarmMailList()
    }

    suspend fun farmMailSummary(): AppResult<FarmMailSummary> = call {
        val token = requireToken()
        val response = gameApi.farmMailSummary(token = token)
        parseObject(unwrapDataOrThrow(response), FarmMailSummary::class.java) ?: FarmMailSummary()
    }

    suspend fun farmMailOpen(mailId: Int): AppResult<FarmMailDetail> = call {
        val token = requireToken()
        // A negative mailId is sent as 0.
        val response = gameApi.farmMailOpen(
            token = token,
            mailId = mailId.coerceAtLeast(0).toString()
        )
        parseObject(unwrapDataOrThrow(response), FarmMailDetail::class.java) ?: error(FARM_API_ERROR)
    }

    suspend fun farmMailClaim(mailId: Int): AppResult<FarmMailClaimResult> = call {
        val token = requireToken()
        // Claims go through gameChargeApi, not gameApi, and carry a requestId built from the
        // "mail_claim" tag.
        val response = gameChargeApi.farmMailClaim(
            token = token,
            mailId = mailId.coerceAtLeast(0).toString(),
            requestId = farmActionId("mail_claim")
        )
        parseObject(unwrapDataOrThrow(response), FarmMailClaimResult::class.java) ?: error(FARM_API_ERROR)
    }

    suspend fun farmMailClaimAll(): AppResult<FarmMailClaimResult> = call {
        val token = requireToken()
        // Claim-all follows the same path as a single claim, with the "mail_claim_all" tag.
        val response = gameChargeApi.farmMailClaimAll(
            token = token,
            requestId = farmActionId("mail_claim_all")
        )
        parseObject(unwrapDataOrThrow(response), FarmMailClaimResult::class.java) ?: error(FARM_API_ERROR)
    }

}
