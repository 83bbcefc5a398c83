package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.ClothingAiAdviceRequest
import cn.syvinia.app.model.ClothingAiAdviceResult
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.ResourceActionResult
import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.model.ResourceDraft
import cn.syvinia.app.model.ResourcePage
import cn.syvinia.app.model.ResourceSummary
import cn.syvinia.app.model.TutorialActionResult
import cn.syvinia.app.model.TutorialCatalog
import cn.syvinia.app.model.TutorialDetail
import cn.syvinia.app.model.TutorialDraft
import cn.syvinia.app.model.TutorialPage
import cn.syvinia.app.model.ZgmxArticle
import cn.syvinia.app.model.ZgmxListResult
import javax.inject.Inject

/**
 * Each method runs its work inside call, so a throw from validation, requireToken or a parser
 * becomes that method's AppResult instead of escaping to the caller.
 */
class SyviniaRepository @Inject constructor(
    private val api: SyviniaApiService,
) {
    suspend fun clothingAiAdvice(
        request: ClothingAiAdviceRequest,
        dryRun: Boolean = false,
        confirmCharge: Boolean = false,
    ): AppResult<ClothingAiAdviceResult> = call {
        // dryRun and confirmCharge both default to false, so a caller has to set either one
        // explicitly.
        val rawResponse = api.clothingAiAdvice(request, dryRun, confirmCharge)
        // Only a dry run gives the parser a fallback price of 5; a real request passes null, so no
        // price is assumed.
        ClothingAiAdviceParser.parseResult(rawResponse, defaultPriceJb = if (dryRun) 5 else null)
    }

    suspend fun stockWatchlist(): AppResult<List<FavoriteItem>> = call {
        // The same token goes in both the token and cookie fields, as in every signed-in call
        // here.
        val token = requireToken()
        val payload = unwrapDataOrThrow(
            api.favoriteList(
                token = token,
                cookie = token,
            ),
        )
        // Only stock entries, newest first.
        FavoriteCloudMapper.listFromCloud(payload)
            .filter(::isStockFavorite)
            .sortedByDescending { it.createdAt }
    }

    suspend fun resourceList(
        cll: Int? = null,
        page: Int = 1,
        size: Int = 20,
    ): AppResult<ResourcePage> = call {
        // A null cll sends no type filter, so all resource types are listed.
        ResourceResponseParser.page(
            api.articles(type = "5", typeId = cll?.toString(), page = page, pageSize = size),
        )
    }

    suspend fun resourceDetail(id: String): AppResult<ResourceDetail> = call {
        // Positional "2" is the detail mode; the comment call below uses dataType "3" against the
        // same id.
        val detailEnvelope = unwrapDataOrThrow(api.articles("2", id = id))
        // The comments request runs only after the detail succeeds; if either envelope fails, no
        // detail is returned. Only page 1 with up to 50 comments is fetched.
        val commentEnvelope = unwrapDataOrThrow(api.articles(dataType = "3", articleId = id, page = 1, pageSize = 50))
        ResourceResponseParser.detail(detailEnvelope, commentEnvelope)
    }

    suspend fun resourceMy(): AppResult<List<ResourceSummary>> = call {
        ResourceResponseParser.myList(api.resourceMy(token = requireToken()))
    }

    suspend fun tutorialCatalog(): AppResult<TutorialCatalog> = call {
        TutorialResponseParser.catalog(api.tutorialCatalog())
    }

    suspend fun tutorialList(
        categoryId: Int? = null,
        page: Int = 1,
        size: Int = 20,
    ): AppResult<TutorialPage> = call {
        TutorialResponseParser.page(
            payload = api.tutorialList("1", cateId = categoryId, page = page, pageSize = size),
            expectedPageSize = size,
        )
    }

    suspend fun tutorialDetail(id: Int): AppResult<TutorialDetail> = call {
        TutorialResponseParser.detail(
            payload = api.tutorialDetail("2", edit = "1", id = id.toString()),
            requestedId = id,
        )
    }

    suspend fun tutorialMy(): AppResult<List<TutorialDetail>> = call {
        val token = requireToken()
        TutorialResponseParser.myList(api.tutorialMy(token = token, cookie = token))
    }

    suspend fun tutorialSave(draft: TutorialDraft): AppResult<TutorialActionResult> = call {
        // Validation runs before requireToken, so a bad draft reports its own error even when
        // signed out.
        validateTutorialDraft(draft)
        val token = requireToken()
        TutorialResponseParser.action(
            api.tutorialSave(
                token = token,
                cookie = token,
                cateId = draft.categoryId,
                title = draft.title.trim(),
                content = draft.body.trim(),
            ),
        )
    }

    suspend fun tutorialUpdate(draft: TutorialDraft): AppResult<TutorialActionResult> = call {
        validateTutorialDraft(draft)
        val token = requireToken()
        TutorialResponseParser.action(
            api.tutorialUpdate(
                token = token,
                cookie = token,
                id = draft.id,
                cateId = draft.categoryId,
                title = draft.title.trim(),
                content = draft.body.trim(),
            ),
        )
    }

    suspend fun resourceSave(draft: ResourceDraft): AppResult<ResourceActionResult> = call {
        // Only the first validation message is raised; the others are dropped.
        val errors = draft.validate()
        if (errors.isNotEmpty()) throw IllegalArgumentException(errors.first())
        val token = requireToken()
        ResourceResponseParser.action(
            api.resourceSave(
                type = "5",
                token = token,
                cookie = token,
                title = draft.title.trim(),
                content = draft.content.trim(),
                typeId = draft.typeId,
                cover = draft.cover.trim(),
                serviceMode = draft.serviceMode.value,
                contact = draft.contact.trim(),
                aiAccepted = if (draft.aiAccepted) 1 else 0,
                pickupPointId = draft.pickupPointId,
                uhome = draft.uhome.trim(),
                urent = draft.urent.trim(),
                utown = draft.utown.trim(),
            ),
        )
    }

    /**
     * The id comes from the caller here, not from the draft as in tutorialUpdate.
     */
    suspend fun resourceUpdate(id: String, draft: ResourceDraft): AppResult<ResourceActionResult> = call {
        val errors = draft.validate()
        if (errors.isNotEmpty()) throw IllegalArgumentException(errors.first())
        val token = requireToken()
        ResourceResponseParser.action(
            api.resourceUpdate(
                type = "5",
                token = token,
                cookie = token,
                id = id,
                title = draft.title.trim(),
                content = draft.content.trim(),
                typeId = draft.typeId,
                cover = draft.cover.trim(),
                serviceMode = draft.serviceMode.value,
                contact = draft.contact.trim(),
                aiAccepted = if (draft.aiAccepted) 1 else 0,
                pickupPointId = draft.pickupPointId,
                uhome = draft.uhome.trim(),
                urent = draft.urent.trim(),
                utown = draft.utown.trim(),
            ),
        )
    }

    suspend fun resourceBuy(id: String): AppResult<ResourceActionResult> = call {
        val token = requireToken()
        ResourceResponseParser.action(
            api.resourceBuy(type = "5", token = token, cookie = token, id = id),
        )
    }

    suspend fun resourceTop(id: String): AppResult<ResourceActionResult> = call {
        val token = requireToken()
        ResourceResponseParser.action(
            api.resourceTop(type = "5", token = token, cookie = token, id = id),
        )
    }

    /**
     * This list defaults to 6 per page, unlike the 20 used for resources and tutorials.
     */
    suspend fun zgmxList(
        page: Int = 1,
        size: Int = 6,
    ): AppResult<ZgmxListResult> = call {
        ZgmxResponseParser.list(
            payload = api.zgmxList(page = page, pageSize = size),
            requestedPageSize = size,
        )
    }

    suspend fun zgmxDetail(id: String): AppResult<ZgmxArticle> = call {
        ZgmxResponseParser.detail(api.zgmxDetail(id = id))
    }

}
