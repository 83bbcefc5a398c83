package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.FarmFateList
import cn.syvinia.app.model.FarmMailDeleteResult
import cn.syvinia.app.model.MemberMailClaimResult
import cn.syvinia.app.model.MemberMailDeleteResult
import cn.syvinia.app.model.MemberMailDetail
import cn.syvinia.app.model.MemberMailList
import cn.syvinia.app.model.MemberMailSummary

/**
 * Writes (claim, delete) go through chargeApi or gameChargeApi, while reads use api or gameApi, so
 * a new mutating call belongs on a charge client.
 */
class SyviniaRepository(
    private val session: SessionManager,
    private val api: SyviniaApiService = RetrofitProvider.getApi(),
    private val chargeApi: SyviniaApiService = RetrofitProvider.getChargeApi(),
    private val gameApi: SyviniaApiService = RetrofitProvider.getGameApi(),
    private val gameChargeApi: SyviniaApiService = RetrofitProvider.getChargeGameApi()
) {

    private val FARM_API_ERROR = "运势服务响应异常"
    private val MEMBER_MAIL_API_ERROR = "邮箱服务响应异常"

    /**
     * A negative mailId is sent as "0" rather than rejected, and confirm is always "1", so the
     * caller must confirm before calling.
     */
    suspend fun farmMailDelete(mailId: Int): AppResult<FarmMailDeleteResult> = call {
        val data = unwrapDataOrThrow(
            gameChargeApi.farmMailDelete(
                token = requireToken(),
                mailId = mailId.coerceAtLeast(0).toString(),
                confirm = "1",
                actionId = farmActionId("mail_delete")
            )
        )
        // A result that parses to null is an error here, unlike the list reads, which fall back to
        // an empty object.
        parseObject(data, FarmMailDeleteResult::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    /**
     * An unparseable summary yields a default MemberMailSummary, so callers see zero state instead
     * of a failure.
     */
    suspend fun memberMailSummary(): AppResult<MemberMailSummary> = memberMailCall { token ->
        parseObject(unwrapDataOrThrow(api.memberMailSummary(token = token)), MemberMailSummary::class.java) ?: MemberMailSummary()
    }

    /**
     * Pages start at 1: page 0 or -3 is sent as "1".
     */
    suspend fun memberMailList(page: Int = 1, filter: String = "all"): AppResult<MemberMailList> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(
                api.memberMailList(token = token, page = page.coerceAtLeast(1).toString(), filter = memberMailFilter(filter))
            ),
            MemberMailList::class.java
        ) ?: MemberMailList()
    }

    suspend fun memberMailOpen(mailId: Int): AppResult<MemberMailDetail> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(api.memberMailOpen(token = token, mailId = mailId.coerceAtLeast(0).toString())),
            MemberMailDetail::class.java
        ) ?: throw IllegalStateException(MEMBER_MAIL_API_ERROR)
    }

    /**
     * Each write carries its own action id ("claim", "claim-all", "delete").
     */
    suspend fun memberMailClaim(mailId: Int): AppResult<MemberMailClaimResult> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(
                chargeApi.memberMailClaim(
                    token = token,
                    mailId = mailId.coerceAtLeast(0).toString(),
                    actionId = memberMailActionId("claim")
                )
            ),
            MemberMailClaimResult::class.java
        ) ?: throw IllegalStateException(MEMBER_MAIL_API_ERROR)
    }

    suspend fun memberMailClaimAll(): AppResult<MemberMailClaimResult> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(
                chargeApi.memberMailClaimAll(token = token, actionId = memberMailActionId("claim-all"))
            ),
            MemberMailClaimResult::class.java
        ) ?: throw IllegalStateException(MEMBER_MAIL_API_ERROR)
    }

    suspend fun memberMailDelete(mailId: Int): AppResult<MemberMailDeleteResult> = memberMailCall { token ->
        parseObject(
            unwrapDataOrThrow(
                chargeApi.memberMailDelete(
                    token = token,
                    mailId = mailId.coerceAtLeast(0).toString(),
                    confirm = "1",
                    actionId = memberMailActionId("delete")
                )
            ),
            MemberMailDeleteResult::class.java
        ) ?: throw IllegalStateException(MEMBER_MAIL_API_ERROR)
    }

    /**
     * The category is trimmed, so "  x " is sent as "x" and a blank one as "".
     */
    suspend fun farmFateList(page: Int = 1, category: String = ""): AppResult<FarmFateList> = call {
        parseObject(
            unwrapDataOrThrow(
                gameApi.farmFateList(
                    token = requireToken(),
                    page = page.coerceAtLeast(1).toString(),
                    category = category.trim()
                )
            ),
            FarmFateList::class.java
        ) ?: FarmFateList()
    }

}
