/*
 * Fetches channel lists for every region concurrently in the given scope and returns region-name
 * and result pairs in the input order.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.TvChannelsResult
import cn.syvinia.app.model.TvRegion
import cn.syvinia.app.repository.AppResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

suspend fun refreshTvChannelsResults(
    scope: CoroutineScope,
    regions: List<TvRegion>,
    semaphore: Semaphore,
    model: MainViewModel,
): List<Pair<String, AppResult<TvChannelsResult>>> = regions
    .map { region -> scope.async { fetchRegionChannels(region, semaphore, model) } }
    .awaitAll()

private suspend fun fetchRegionChannels(
    region: TvRegion,
    semaphore: Semaphore,
    model: MainViewModel,
): Pair<String, AppResult<TvChannelsResult>> {
    val id = region.name
    // The shared semaphore caps how many fetches run at once, and releasing in finally frees the
    // permit even when the fetch throws.
    semaphore.acquire()
    return try {
        id to model.repository.tvChannels(id)
    } finally {
        semaphore.release()
    }
}
