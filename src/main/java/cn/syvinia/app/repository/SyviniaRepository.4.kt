package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.FiveSingPlay
import cn.syvinia.app.model.FiveSingSearchPage
import cn.syvinia.app.model.ItingwaDetail
import cn.syvinia.app.model.ItingwaSearchPage
import cn.syvinia.app.model.KnowledgeDetail
import cn.syvinia.app.model.LosslessSoundDetail
import cn.syvinia.app.model.LosslessSoundSearchPage
import cn.syvinia.app.model.StockAnnouncementResult
import cn.syvinia.app.model.StockBoards
import cn.syvinia.app.model.StockGubaDetail
import cn.syvinia.app.model.StockGubaListResult
import cn.syvinia.app.model.StockHistoryResult
import cn.syvinia.app.model.StockIndicesResult
import cn.syvinia.app.model.StockPickerPresetResult
import cn.syvinia.app.model.StockPickerResult
import cn.syvinia.app.model.StockPickerTemplate
import cn.syvinia.app.model.StockPickerTemplatePage
import cn.syvinia.app.model.StockPickerTemplateSaveResult
import cn.syvinia.app.model.StockQuote
import cn.syvinia.app.model.StockRankResult
import cn.syvinia.app.model.TcmSearchPage

// Request methods for knowledge, Itingwa, five-sing, lossless sound, TCM and stock data.
// Each one runs its API call through call() and parses the response.
class SyviniaRepository(
    private val api: SyviniaApiService = SyviniaApiClient.service
) {


    suspend fun knowledgeDetail(id: String): AppResult<KnowledgeDetail> = call {
        val raw = api.knowledgeDetail(id = id)
        val data = unwrapDataOrThrow(raw)
        // A null parse is turned into an exception so call() reports a failure rather than
        // returning empty data.
        parseObject(data, KnowledgeDetail::class.java)
            ?: throw IllegalStateException("知识库正文暂时无法打开，请稍后重试。")
    }

    suspend fun itingwaSearch(query: String, page: Int): AppResult<ItingwaSearchPage> = call {
        ItingwaResponseParser.search(api.itingwaSearch(query = query, page = page))
    }

    suspend fun itingwaDetail(id: String): AppResult<ItingwaDetail> = call {
        ItingwaResponseParser.detail(api.itingwaDetail(id = id))
    }

    suspend fun fiveSingSearch(query: String, type: String, page: Int): AppResult<FiveSingSearchPage> = call {
        FiveSingResponseParser.search(api.fiveSingSearch(query = query, searchType = type, page = page))
    }

    suspend fun fiveSingPlay(id: String, type: String): AppResult<FiveSingPlay> = call {
        FiveSingResponseParser.play(api.fiveSingPlay(id = id, resourceType = type))
    }

    suspend fun losslessSoundSearch(query: String, page: Int): AppResult<LosslessSoundSearchPage> = call {
        LosslessSoundResponseParser.search(api.losslessSoundSearch(query = query, page = page))
    }

    suspend fun losslessSoundDetail(id: String, detailUrl: String): AppResult<LosslessSoundDetail> = call {
        LosslessSoundResponseParser.detail(api.losslessSoundDetail(id = id, detailUrl = detailUrl))
    }

    suspend fun tcmSearch(type: String, query: String, page: Int, size: Int = 20): AppResult<TcmSearchPage> = call {
        TcmResponseParser.search(api.tcmSearch(keyword = query, source = type, page = page, size = size))
    }

    suspend fun stockQuote(query: String): AppResult<StockQuote> = call {
        StockResponseParser.quote(api.stockQuote(query = query))
    }

    /**
     * Empty startDate and endDate are passed through unchanged, and limit defaults to 60 rows.
     */
    suspend fun stockHistory(
        query: String,
        limit: Int = 60,
        startDate: String = "",
        endDate: String = ""
    ): AppResult<StockHistoryResult> {
        return call {
        StockResponseParser.history(
            api.stockHistory(
                query = query,
                limit = limit,
                startDate = startDate,
                endDate = endDate
            )
        )
    }
    }

    suspend fun stockBoards(query: String): AppResult<StockBoards> {
        return call {
        StockResponseParser.boards(api.stockBoards(query = query))
    }
    }

    suspend fun stockAnnouncements(query: String, page: Int, size: Int = 20): AppResult<StockAnnouncementResult> {
        return call {
        StockResponseParser.announcements(api.stockAnnouncements(query = query, page = page, pageSize = size))
    }
    }

    suspend fun stockGubaList(query: String, page: Int, size: Int = 20): AppResult<StockGubaListResult> {
        return call {
        StockResponseParser.gubaList(api.stockGubaList(query = query, page = page, pageSize = size))
    }
    }

    suspend fun stockGubaDetail(id: String, code: String): AppResult<StockGubaDetail> {
        return call {
        StockResponseParser.gubaDetail(api.stockGubaDetail(id = id, code = code))
    }
    }

    suspend fun stockRank(type: String, page: Int = 1, size: Int = 20): AppResult<StockRankResult> {
        return call {
        StockResponseParser.rank(api.stockRank(type = type, page = page, pageSize = size))
    }
    }

    suspend fun stockIndices(forceRefresh: Boolean = false): AppResult<StockIndicesResult> = call {
        // Only a forced refresh sends 1; otherwise null is passed, never 0.
        StockResponseParser.indices(api.stockIndices(refresh = if (forceRefresh) 1 else null))
    }

    suspend fun stockPicker(
        mode: String,
        page: Int = 1,
        size: Int = 20,
        withAi: Boolean = true,
        confirmCharge: Boolean = false,
        conditions: Map<String, String> = emptyMap()
    ): AppResult<StockPickerResult> {
        return call {
        // confirmCharge feeds "free_trial", and its default of false is sent unless the caller
        // supplies that key.
        val defaults = mapOf(
            "sort_by_quant_fusion" to withAi.toString(),
            "free_trial" to confirmCharge.toString()
        )
        // Defaults come first in the sum, so a caller condition under "sort_by_quant_fusion" or
        // "free_trial" replaces the default value. Blank conditions are dropped first, so a blank
        // entry never overrides a default. The same two flags are also passed as separate
        // arguments, built from withAi and confirmCharge alone.
        StockResponseParser.picker(
            api.stockPicker(
                preset = mode,
                params = defaults + conditions.filterValues { it.isNotBlank() },
                page = page,
                pageSize = size,
                sortByQuantFusion = withAi.toString(),
                freeTrial = confirmCharge.toString()
            )
        )
    }
    }

    suspend fun stockPickerPresets(): AppResult<StockPickerPresetResult> = call {
        StockResponseParser.pickerPresets(api.stockPickerPresets())
    }

    suspend fun stockPickerTemplates(): AppResult<StockPickerTemplatePage> = call {
        // The token is obtained before the request, because the template list is fetched per
        // authorization.
        val token = requireToken()
        StockResponseParser.pickerTemplates(api.stockPickerTemplates(authorization = token))
    }

    suspend fun stockPickerTemplateSave(
        name: String,
        conditions: Map<String, String>
    ): AppResult<StockPickerTemplateSaveResult> = call {
        val token = requireToken()
        // Blank values are removed before saving, so a cleared condition is left out rather than
        // stored empty.
        val form = conditions
            .filterValues { it.isNotBlank() }
            .toMutableMap()
        // The save response is read with the template-list parser. Its first template is taken as
        // the saved one.
        val page = StockResponseParser.pickerTemplates(
            api.stockPickerTemplateSave(
                authorization = token,
                name = name,
                filters = form
            )
        )
        // An empty list yields a default StockPickerTemplate instead of an error, so callers
        // cannot tell a missing result from a saved one by this field alone.
        StockPickerTemplateSaveResult(
            template = page.templates.firstOrNull() ?: StockPickerTemplate(),
            templates = page.templates
        )
    }

}
