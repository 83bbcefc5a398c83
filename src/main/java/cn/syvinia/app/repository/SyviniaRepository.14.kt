package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.GlobalSearchPage
import cn.syvinia.app.model.RadioRegion
import cn.syvinia.app.model.RadioReplayPlay
import cn.syvinia.app.model.RadioReplayProgram
import cn.syvinia.app.model.RadioStationsResult
import cn.syvinia.app.model.SportsRadioChannel
import cn.syvinia.app.model.SportsRadioPlay
import cn.syvinia.app.model.SportsRadioSchedule
import cn.syvinia.app.model.TvChannel
import cn.syvinia.app.model.TvChannelsResult
import cn.syvinia.app.model.TvRegion
import java.io.IOException

/**
 * Every public call returns an AppResult rather than the raw API response.
 */
class SyviniaRepository(
    private val api: SyviniaApiService,
) {
    suspend fun radioReplayPrograms(
        source: String,
        stationId: String,
        date: String,
        sequence: Int,
    ): AppResult<List<RadioReplayProgram>> {
        return call {
            val response = api.radioReplayPrograms(
                source = source,
                stationId = stationId,
                date = date,
                sequence = sequence,
            )
            // Programs with a blank id or playId are dropped, so every returned item has both ids.
            parseList(unwrapDataOrThrow(response), RadioReplayProgram::class.java).filter { item ->
                item.id.isNotBlank() && item.playId.isNotBlank()
            }
        }
    }

    suspend fun radioReplayPlay(playId: String): AppResult<RadioReplayPlay> {
        return call {
            val response = api.radioReplayPlay(playId)
            // A missing play object is thrown as an error rather than returned, so a success
            // always carries a RadioReplayPlay.
            parseObject(unwrapDataOrThrow(response), RadioReplayPlay::class.java)
                ?: throw IOException("无回放播放地址")
        }
    }

    suspend fun radioZslyGroups(): AppResult<List<RadioRegion>> {
        return call {
            val response = api.radioZslyGroups()
            // Regions with a blank name are dropped.
            parseList(unwrapDataOrThrow(response), RadioRegion::class.java).filter { it.name.isNotBlank() }
        }
    }

    suspend fun radioZslyChildren(group: String): AppResult<List<RadioRegion>> {
        return call {
            val response = api.radioZslyChildren(group = group)
            parseList(unwrapDataOrThrow(response), RadioRegion::class.java).filter { it.name.isNotBlank() }
        }
    }

    suspend fun radioZslyStations(group: String, child: String): AppResult<RadioStationsResult> {
        return call {
            val response = api.radioZslyStations(group = group, child = child)
            // Missing data is not an error: it yields a result named after the requested child,
            // with every other field left at its default.
            parseObject(unwrapDataOrThrow(response), RadioStationsResult::class.java)
                ?: RadioStationsResult(regionName = child)
        }
    }

    suspend fun tvRegions(): AppResult<List<TvRegion>> {
        return call {
            val response = api.tvRegions()
            TvResponseParser.regions(response)
        }
    }

    suspend fun tvChannels(region: String): AppResult<TvChannelsResult> {
        return call {
            val response = api.tvChannels(region = region)
            TvResponseParser.channels(response, region)
        }
    }

    suspend fun tvChannel(channelKey: String): AppResult<TvChannel> {
        return call {
            val response = api.tvChannel(channelKey)
            TvResponseParser.channel(response)
        }
    }

    suspend fun sportsRadioChannels(): AppResult<List<SportsRadioChannel>> {
        return call {
            val response = api.sportsRadioChannels()
            SportsRadioResponseParser.channels(response)
        }
    }

    /**
     * Empty strings and "all" are passed through unchanged, with no filtering applied here.
     */
    suspend fun sportsRadioSchedule(
        channelId: String = "",
        date: String = "",
        type: String = "",
        mode: String = "all",
    ): AppResult<SportsRadioSchedule> {
        return call {
            val response = api.sportsRadioSchedule(
                channelId = channelId,
                date = date,
                type = type,
                mode = mode,
            )
            SportsRadioResponseParser.schedule(response)
        }
    }

    suspend fun sportsRadioPlay(id: String): AppResult<SportsRadioPlay> {
        return call {
            val response = api.sportsRadioPlay(id)
            SportsRadioResponseParser.play(response)
        }
    }

    suspend fun globalSearch(
        source: GlobalSearchSource,
        query: String,
        page: Int,
        size: Int,
    ): AppResult<GlobalSearchPage> {
        // The query is trimmed once, and that trimmed value is both sent to the API and handed to
        // the parser, so results match what was actually searched.
        val normalizedQuery = query.trim()
        // A blank query returns an error here without making any network request.
        if (normalizedQuery.isBlank()) {
            return AppResult.Error("请输入搜索关键词。")
        }
        return call {
            // This `when` must list every GlobalSearchSource, so adding a source means adding its
            // endpoint here.
            val response = when (source) {
                GlobalSearchSource.Shuangba -> api.globalSearchAll(normalizedQuery, page, size)
                GlobalSearchSource.Snm -> api.globalSearchSnm(normalizedQuery, page, size)
                GlobalSearchSource.Audio -> api.globalSearchAudio(normalizedQuery, page, size)
                GlobalSearchSource.Video -> api.globalSearchVideo(normalizedQuery, page, size)
            }
            GlobalSearchResponseParser.parse(response, source, normalizedQuery, page, size)
        }
    }

}
