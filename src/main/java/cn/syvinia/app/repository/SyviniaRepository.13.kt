package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.ArticleSummary
import cn.syvinia.app.model.RadioRegion
import cn.syvinia.app.model.RadioReplayCategory
import cn.syvinia.app.model.RadioReplayDate
import cn.syvinia.app.model.RadioReplayStation
import cn.syvinia.app.model.RadioStationsResult
import cn.syvinia.app.model.TagCategory
import cn.syvinia.app.model.YuceTool

// Wraps the API service and offers suspending calls for tools, tags, and radio listings.
class SyviniaRepository(
    private val api: SyviniaApiService
) {
    suspend fun yuceTools(): AppResult<List<YuceTool>> = call {
        parseList(unwrapDataOrThrow(api.yuceTools()), YuceTool::class.java)
    }

    suspend fun tagCategories(): AppResult<List<TagCategory>> = call {
        parseList(unwrapDataOrThrow(api.tags()), TagCategory::class.java)
    }

    suspend fun tagArticles(tag: String, page: Int, size: Int): AppResult<List<ArticleSummary>> = call {
        parseList(
            unwrapDataOrThrow(api.tags(tag = tag, page = page, size = size)),
            ArticleSummary::class.java
        )
    }

    /**
     * Regions with a blank name are left out.
     */
    suspend fun radioRegions(): AppResult<List<RadioRegion>> = call {
        parseList(unwrapDataOrThrow(api.radioRegions()), RadioRegion::class.java)
            .filter { it.name.isNotBlank() }
    }

    /**
     * If the payload parses to null, an empty result carrying the requested region is returned
     * instead, so a success never holds null.
     */
    suspend fun radioStations(region: String): AppResult<RadioStationsResult> = call {
        parseObject(unwrapDataOrThrow(api.radioStations(region = region)), RadioStationsResult::class.java)
            ?: RadioStationsResult(region = region)
    }

    suspend fun radioReplayCategories(): AppResult<List<RadioReplayCategory>> = call {
        // Categories with a blank id or name are dropped.
        parseList(unwrapDataOrThrow(api.radioReplayCategories()), RadioReplayCategory::class.java)
            .filter { it.id.isNotBlank() && it.name.isNotBlank() }
    }

    suspend fun radioReplayStations(
        categoryId: String = "",
        query: String = "",
    ): AppResult<List<RadioReplayStation>> = call {
        // Blank category and query values are sent as null rather than as empty strings. Stations
        // missing an id, name or source are dropped from the result.
        parseList(
            unwrapDataOrThrow(
                api.radioReplayStations(
                    categoryId = categoryId.takeIf { it.isNotBlank() },
                    keyword = query.takeIf { it.isNotBlank() },
                )
            ),
            RadioReplayStation::class.java
        )
            .filter { it.id.isNotBlank() && it.name.isNotBlank() && it.source.isNotBlank() }
    }

    /**
     * Entries with a blank date are discarded.
     */
    suspend fun radioReplayDates(source: String, stationId: String): AppResult<List<RadioReplayDate>> = call {
        parseList(
            unwrapDataOrThrow(api.radioReplayDates(source = source, stationId = stationId)),
            RadioReplayDate::class.java
        ).filter { it.date.isNotBlank() }
    }

}
