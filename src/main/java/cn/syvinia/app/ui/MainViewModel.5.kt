package cn.syvinia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.TvChannel
import cn.syvinia.app.model.TvChannelsResult
import cn.syvinia.app.model.TvRegion
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.TvCachePolicy
import cn.syvinia.app.repository.TvPlaybackLines
import cn.syvinia.app.repository.TvRouteParamsCodec
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.storage.TvCacheStore
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class MainViewModel(application: Application) : AndroidViewModel(application), AssessmentReportGateway {
    lateinit var repository: SyviniaRepository
    private lateinit var tvCacheStore: TvCacheStore

    suspend fun tvRegions(): AppResult<List<TvRegion>> {
        val cached = tvCacheStore.regions()
        if (cached.isNotEmpty()) return AppResult.Success(cached)
        return when (val result = repository.tvRegions()) {
            is AppResult.Success -> {
                tvCacheStore.saveRegions(result.value)
                result
            }
            is AppResult.Error -> tvCacheStore.regions()
                .takeIf { it.isNotEmpty() }
                ?.let { AppResult.Success(it) }
                ?: AppResult.Error("电视台数据加载失败，请稍后重试。")
        }
    }

    suspend fun tvChannels(region: String): AppResult<TvChannelsResult> {
        // Cache first: any cached channel for this region is returned without a network call, so a
        // region reaches the network only while it has nothing cached.
        val cached = tvCacheStore.channels().filter { it.region == region }
        if (cached.isNotEmpty()) return AppResult.Success(TvChannelsResult(region, cached.size, cached))
        return when (val result = repository.tvChannels(region)) {
            is AppResult.Success -> {
                tvCacheStore.upsertChannels(result.value.items)
                result
            }
            is AppResult.Error -> tvCacheStore.channels()
                .filter { it.region == region }
                .takeIf { it.isNotEmpty() }
                ?.let { AppResult.Success(TvChannelsResult(region, it.size, it)) }
                ?: AppResult.Error("电视台数据加载失败，请稍后重试。")
        }
    }

    suspend fun tvSearch(query: String): AppResult<List<TvChannel>> {
        val cleanQuery = query.trim()
        if (cleanQuery.isBlank()) return AppResult.Error("请输入搜索关键词。")
        // ifEmpty is inline, so the return inside it exits tvSearch with the refresh error. On
        // success the cache is read again to get the merged result.
        val cached = tvCacheStore.channels().ifEmpty {
            when (val refresh = refreshTvChannels()) {
                is AppResult.Success -> tvCacheStore.channels()
                is AppResult.Error -> return refresh
            }
        }
        return AppResult.Success(TvCachePolicy.search(cached, cleanQuery))
    }

    suspend fun refreshTvChannels(): AppResult<Int> {
        val regions = when (val result = repository.tvRegions()) {
            is AppResult.Success -> result.value
            is AppResult.Error -> return AppResult.Error("电视台数据加载失败，请稍后重试。")
        }
        // Fetch every region's channels, at most tvRefreshConcurrency requests at a time.
        val semaphore = Semaphore(tvRefreshConcurrency)
        // coroutineScope returns only after every request finishes. If one call throws, its
        // siblings are cancelled and the exception propagates.
        val results = coroutineScope {
            regions.map { region ->
                async {
                    semaphore.withPermit { region.key to repository.tvChannels(region.key) }
                }
            }.awaitAll()
        }
        // Only regions whose fetch succeeded go into this set, so mergeRefresh can tell regions
        // that failed this round apart from regions that truly have no channels.
        val successfulRegions = results
            .mapNotNull { (region, result) -> region.takeIf { result is AppResult.Success } }
            .toSet()
        val channels = TvCachePolicy.validDistinct(results.flatMap { (_, result) ->
            when (result) {
                is AppResult.Success -> result.value.items
                is AppResult.Error -> emptyList()
            }
        })
        // If every region failed or returned nothing valid, return an error and leave the cache
        // untouched.
        if (channels.isEmpty()) return AppResult.Error("电视台数据加载失败，请稍后重试。")
        val merged = TvCachePolicy.mergeRefresh(
            cached = tvCacheStore.channels(),
            refreshed = channels,
            successfulRegions = successfulRegions,
        )
        tvCacheStore.saveAll(regions, merged)
        return AppResult.Success(merged.size)
    }

    suspend fun latestTvChannel(channel: TvChannel): AppResult<TvChannel> {
        val channelKey = channel.channelKey
        return when (val result = repository.tvChannel(channelKey)) {
            is AppResult.Success -> {
                tvCacheStore.upsertChannels(listOf(result.value))
                result
            }
            is AppResult.Error -> tvCacheStore.channelByKey(channel.channelKey)
                ?.let { AppResult.Success(it) }
                ?: if (TvPlaybackLines.build(channel).isNotEmpty()) AppResult.Success(channel)
                else AppResult.Error("暂未获取到播放地址。")
        }
    }

    /**
     * Unlike latestTvChannel, a failure here never falls back to the cache.
     */
    suspend fun refreshTvChannel(channelKey: String): AppResult<TvChannel> = when (val result = repository.tvChannel(channelKey)) {
        is AppResult.Success -> {
            tvCacheStore.upsertChannels(listOf(result.value))
            result
        }
        is AppResult.Error -> AppResult.Error("电视台接口返回异常，请稍后重试。")
    }

    suspend fun openTvFavorite(item: FavoriteItem): AppResult<TvChannel> {
        if (item.kind != "tv-channel" || item.id.isBlank()) return AppResult.Error("收藏记录无效，无法打开。")
        // Route params win. Blank fields fall back to the favorite's own id, title, subtitle and
        // url.
        val channel = TvRouteParamsCodec.decode(item.routeParams).let { params ->
            params.copy(
                channelKey = params.channelKey.ifBlank { item.id },
                name = params.name.ifBlank { item.title },
                region = params.region.ifBlank { item.subtitle },
                streamUrl = params.streamUrl.ifBlank { item.url },
            )
        }
        return latestTvChannel(channel)
    }

}

private const val tvRefreshConcurrency = 3
