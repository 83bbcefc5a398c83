package cn.syvinia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.RadioRegion
import cn.syvinia.app.model.RadioReplayCategory
import cn.syvinia.app.model.RadioReplayDate
import cn.syvinia.app.model.RadioReplayPlay
import cn.syvinia.app.model.RadioReplayProgram
import cn.syvinia.app.model.RadioReplayStation
import cn.syvinia.app.model.RadioStation
import cn.syvinia.app.model.RadioStationsResult
import cn.syvinia.app.model.SportsRadioChannel
import cn.syvinia.app.model.SportsRadioPlay
import cn.syvinia.app.model.SportsRadioSchedule
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.RadioCachePolicy
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.storage.RadioCacheStore

class MainViewModel(application: Application) : AndroidViewModel(application), AssessmentReportGateway {
    internal val repository: SyviniaRepository = SyviniaRepository(application)
    private val radioCacheStore: RadioCacheStore = RadioCacheStore(application)

    // ── Region/Station APIs (repo + cache) ─────────────────
    suspend fun radioRegions(): AppResult<List<RadioRegion>> {
        val result = repository.radioRegions()
        return when (result) {
            is AppResult.Success -> {
                // A successful fetch stores the regions that later calls fall back to when the
                // network fails.
                radioCacheStore.saveRegions(result.value)
                result
            }
            is AppResult.Error -> {
                val cached = radioCacheStore.regions()
                // An empty cache counts as no fallback, so the original network error is returned.
                if (cached.isNotEmpty()) {
                    AppResult.Success(cached)
                } else result
            }
        }
    }

    suspend fun radioStations(region: String): AppResult<RadioStationsResult> {
        val result = repository.radioStations(region)
        return when (result) {
            is AppResult.Success -> {
                // Upserts the fetched stations so later offline calls and searches can find them.
                radioCacheStore.upsertStations(result.value.items)
                result
            }
            is AppResult.Error -> {
                // The offline fallback serves only cached stations of the requested region, and
                // the count comes from that filtered list, e.g. 3 cached stations give a total of
                // 3.
                val cached = radioCacheStore.stations().filter { it.region == region }
                if (cached.isNotEmpty()) {
                    AppResult.Success(RadioStationsResult(region, cached.size, cached))
                } else result
            }
        }
    }

    // ── Replay APIs ────────────────────────────────────────
    suspend fun radioReplayCategories(): AppResult<List<RadioReplayCategory>> =
        repository.radioReplayCategories()

    suspend fun radioReplayStations(
        categoryId: String = "",
        query: String = "",
    ): AppResult<List<RadioReplayStation>> =
        repository.radioReplayStations(categoryId, query)

    suspend fun radioReplayDates(source: String, stationId: String): AppResult<List<RadioReplayDate>> =
        repository.radioReplayDates(source, stationId)

    suspend fun radioReplayPrograms(
        source: String,
        stationId: String,
        date: String,
        sequence: Int,
    ): AppResult<List<RadioReplayProgram>> =
        repository.radioReplayPrograms(source, stationId, date, sequence)

    suspend fun radioReplayPlay(playId: String): AppResult<RadioReplayPlay> =
        repository.radioReplayPlay(playId)

    // ── ZSLY APIs ───────────────────────────────────────────
    suspend fun radioZslyGroups(): AppResult<List<RadioRegion>> = repository.radioZslyGroups()
    suspend fun radioZslyChildren(group: String): AppResult<List<RadioRegion>> = repository.radioZslyChildren(group)
    suspend fun radioZslyStations(group: String, child: String): AppResult<RadioStationsResult> =
        repository.radioZslyStations(group, child)

    // ── Cached search ──────────────────────────────────────
    suspend fun radioSearch(query: String): AppResult<List<RadioStation>> {
        val trimmed = query.trim()
        // The trimmed query is what gets searched; whitespace-only input is rejected before any
        // cache or network access.
        if (trimmed.isBlank()) return AppResult.Error("请输入搜索关键词。")

        val cachedStations = radioCacheStore.stations()
        // With nothing cached there is nothing to search, so a full refresh runs first and its
        // error message is passed through.
        if (cachedStations.isEmpty()) {
            // Cache is empty: refresh it before searching
            return when (val refresh = refreshRadioStations()) {
                is AppResult.Success -> {
                    val cached = radioCacheStore.stations()
                    AppResult.Success(RadioCachePolicy.search(cached, trimmed))
                }
                is AppResult.Error -> AppResult.Error(refresh.message)
            }
        }
        return AppResult.Success(RadioCachePolicy.search(cachedStations, trimmed))
    }

    // ── Full refresh ────────────────────────────────────────
    suspend fun refreshRadioStations(): AppResult<Unit> {
        val regionsResult = repository.radioRegions()
        val regions = when (regionsResult) {
            is AppResult.Success -> regionsResult.value
            is AppResult.Error -> return AppResult.Error(regionsResult.message)
        }
        val stations = mutableListOf<RadioStation>()
        for (region in regions) {
            // A region whose station fetch fails is skipped instead of failing the whole refresh,
            // so the saved station list can be partial.
            when (val r = repository.radioStations(region.name)) {
                is AppResult.Success -> stations += r.value.items
                is AppResult.Error -> Unit
            }
        }
        // Reached only after the region list loaded; a region error returns earlier and leaves the
        // cache untouched.
        radioCacheStore.saveAll(regions, stations)
        return AppResult.Success(Unit)
    }

    // ── Current station refresh ─────────────────────────────
    suspend fun refreshCurrentRadioStation(station: RadioStation): AppResult<RadioStation?> {
        val region = station.region.trim()
        if (region.isBlank()) return AppResult.Error("刷新失败，请检查网络后重试")

        return when (val result = repository.radioStations(region)) {
            is AppResult.Success -> {
                radioCacheStore.upsertStations(result.value.items)
                // Matches by stationKey first and falls back to the name; if neither matches, the
                // result is Success(null) rather than an error.
                val updated = result.value.items.firstOrNull { it.stationKey == station.stationKey }
                    ?: result.value.items.firstOrNull { it.name == station.name }
                AppResult.Success(updated)
            }
            is AppResult.Error -> AppResult.Error("刷新失败，请检查网络后重试")
        }
    }

    // ── Sports ──────────────────────────────────────────────
    suspend fun sportsRadioChannels(): AppResult<List<SportsRadioChannel>> =
        repository.sportsRadioChannels()

    suspend fun sportsRadioSchedule(
        channelId: String = "",
        date: String = "",
        type: String = "",
        mode: String = "all",
    ): AppResult<SportsRadioSchedule> =
        repository.sportsRadioSchedule(channelId, date, type, mode)

    suspend fun sportsRadioPlay(id: String): AppResult<SportsRadioPlay> =
        repository.sportsRadioPlay(id)

    // ── Open favorite radio ────────────────────────────────
    suspend fun openRadioFavorite(item: FavoriteItem): AppResult<RadioStation> {
        // Only favorites of kind "radio-station" with a non-blank id can be opened.
        if (item.kind != "radio-station" || item.id.isBlank()) {
            return AppResult.Error("收藏记录无效，无法打开。")
        }
        val cached = radioCacheStore.stationByKey(item.id)
        if (cached != null) return AppResult.Success(cached)

        // Refresh the station cache and look the station up again
        val searchResult = refreshRadioStations()
        // A failed refresh is not returned here, because the favorite may still open from its
        // stored URL below.
        if (searchResult is AppResult.Success) {
            val freshCache = radioCacheStore.stationByKey(item.id)
            if (freshCache != null) return AppResult.Success(freshCache)
        }

        // As a last resort, a station is built from the favorite's own fields, with a default
        // title when the stored one is blank.
        if (item.url.isNotBlank()) {
            return AppResult.Success(
                RadioStation(
                    item.id,
                    item.title.ifBlank { "收藏电台" },
                    item.subtitle,
                    item.url,
                )
            )
        }
        return AppResult.Error("收藏广播台未找到播放地址，请先进入广播台刷新。")
    }
}
