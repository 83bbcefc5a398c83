package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.ArticleDetail
import cn.syvinia.app.model.ArticleSummary
import cn.syvinia.app.model.HomeModuleSettings
import cn.syvinia.app.model.MemberPointsRankItem
import cn.syvinia.app.model.MemberRankResult
import cn.syvinia.app.model.NoticeMinePage
import cn.syvinia.app.model.NoticeSubmission
import cn.syvinia.app.model.NoticeSubmissionRequest
import cn.syvinia.app.model.NoticeWithdrawal
import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.model.UpdateInfo

/**
 * Notice submission goes through chargeApi; every other request uses api.
 */
class SyviniaRepository(private val api: SyviniaApiService, private val chargeApi: SyviniaApiService) {
    /**
     * requireToken runs inside the block, so anything it throws is handled by noticeCall.
     */
    suspend fun noticeSubmit(request: NoticeSubmissionRequest): AppResult<NoticeSubmission> = noticeCall {
        NoticeResponseParser.submission(
            chargeApi.noticeSubmit(
                token = requireToken(),
                actionId = request.actionId,
                scope = request.scope,
                days = request.days,
                title = request.title,
                content = request.body,
                linkName = request.linkName,
                linkUrl = request.linkUrl,
                wechat = request.wechat,
                phone = request.phone
            )
        )
    }

    suspend fun noticeMy(): AppResult<NoticeMinePage> = noticeCall {
        NoticeResponseParser.mine(api.noticeMy(token = requireToken()))
    }

    suspend fun noticeWithdraw(id: Long, actionId: String): AppResult<NoticeWithdrawal> = noticeCall {
        NoticeResponseParser.withdraw(api.noticeWithdraw(requireToken(), id, actionId))
    }

    // Falls back to the static update JSON when the update check fails.
    suspend fun updateInfo(): AppResult<UpdateInfo> = call {
        // Any failure in updateCheck, in the request or in parsing, switches to updateJson; if
        // that fails too, its exception is left to call.
        runCatching { UpdateResponseParser.parse(api.updateCheck()) }
            .getOrElse { UpdateResponseParser.parse(api.updateJson()) }
    }

    suspend fun topSettings(): AppResult<TopSettings> = call {
        cachedTopSettings()
    }

    suspend fun homeModuleSettings(): AppResult<HomeModuleSettings> = call {
        val data = unwrapDataOrThrow(api.homeModulesStatus())
        // A null parse falls back to DEFAULT rather than failing, unlike article below.
        parseObject(data, HomeModuleSettings::class.java) ?: HomeModuleSettings.DEFAULT
    }

    suspend fun memberPointsRank(): AppResult<List<MemberPointsRankItem>> = call {
        MemberPointsRankParser.parse(api.memberPointsRank())
    }

    suspend fun memberRank(type: String): AppResult<MemberRankResult> = call {
        val root = api.memberRank(rankType = type).asJsonObject
        // A section missing from the response gives an empty list, so one absent ranking never
        // fails the whole result.
        MemberRankResult(
            points = root.optionalObject("points")?.let { MemberPointsRankParser.parseTop10(it, dailyOnly = false) }.orEmpty(),
            dailyPoints = root.optionalObject("daily_points")?.let { MemberPointsRankParser.parseTop10(it, dailyOnly = true) }.orEmpty(),
            activity = root.optionalObject("activity")?.let { MemberActivityRankParser.parseTop10(it) }.orEmpty(),
            checkin = root.optionalObject("checkin")?.let { MemberCheckinRankParser.parseTop10(it) }.orEmpty(),
            growth = root.optionalObject("growth")?.let { MemberGrowthRankParser.parseTop10(it) }.orEmpty(),
            orderAmount = root.optionalObject("order_amount")?.let { MemberOrderRankParser.parseTop10(it) }.orEmpty(),
            transferAmount = root.optionalObject("transfer_amount")?.let { MemberTransferRankParser.parseTop10(it) }.orEmpty(),
            withdrawAmount = root.optionalObject("withdraw_amount")?.let { MemberWithdrawRankParser.parseTop10(it) }.orEmpty()
        )
    }

    suspend fun articles(categoryId: String, subcategoryId: String?, page: Int, size: Int): AppResult<List<ArticleSummary>> = call {
        parseList(
            unwrapDataOrThrow(api.articles(categoryId = categoryId, subcategoryId = subcategoryId, page = page, size = size)),
            ArticleSummary::class.java
        )
    }

    suspend fun article(id: String): AppResult<ArticleDetail> = call {
        // A null parse becomes an error here, so callers never get a success without a detail.
        parseObject(unwrapDataOrThrow(api.article(id = id)), ArticleDetail::class.java)
            ?: throw IllegalStateException("文章暂时无法打开，请稍后重试。")
    }

}
