/*
 * Builds the broadcast section's pages as NativeListActivity extensions. Each level loads its data
 * through viewModel with loadPage, turns items into AccessibleRow entries and, on a pick, goes on
 * to the next level. Live radio, TV and sports items end in showPlayerPage with a PlaybackRequest
 * whose id is prefixed by kind (radio:, tv:, sports:) and whose sources are the built lines.
 * Replays end in showRadioReplayPlayer instead. The replay levels hand their choice on through
 * activity fields (currentRadioReplayStation, currentRadioReplayDate, currentRadioReplayPrograms,
 * pendingRadioReplayFocusId), so each later page reads what the page before it stored.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.RadioReplayProgram
import cn.syvinia.app.model.RadioStation
import cn.syvinia.app.model.SportsRadioChannel
import cn.syvinia.app.model.TvChannel
import cn.syvinia.app.playback.PlaybackRequest
import cn.syvinia.app.playback.PlaybackSource
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.RadioPlaybackLines
import cn.syvinia.app.repository.TvPlaybackLines
import kotlinx.coroutines.launch

/** 广播电视: live radio, its replays, TV channels, and a search of each. */
internal fun NativeListActivity.showBroadcastHome() = listPage(
    "广播电视",
    listOf(
        AccessibleRow("radio", "广播直播"),
        AccessibleRow("replay", "广播回听"),
        AccessibleRow("tv", "电视直播"),
        AccessibleRow("radio_search", "搜索广播"),
        AccessibleRow("tv_search", "搜索电视台"),
    ),
) { row ->
    when (row.id) {
        "radio" -> navigate { showRadioRegions() }
        "replay" -> navigate { showRadioReplayCategories() }
        "tv" -> navigate { showTvRegions() }
        "radio_search" -> navigate {
            // The query's results reuse the ordinary station list, titled "搜索：" plus the query;
            // the TV search below does the same with showTvChannels.
            showSearchForm("搜索广播", "电台名称或地区") { query ->
                navigate { loadPage("正在搜索广播", { viewModel.radioSearch(query) }) { showRadioStations("搜索：$query", it) } }
            }
        }
        "tv_search" -> navigate {
            showSearchForm("搜索电视台", "频道名称或地区") { query ->
                navigate { loadPage("正在搜索电视台", { viewModel.tvSearch(query) }) { showTvChannels("搜索：$query", it) } }
            }
        }
    }
}

// -- live radio: regions -> stations -> play with every line RadioPlaybackLines gives.

private fun NativeListActivity.showRadioRegions() = loadPage("正在加载广播地区", { viewModel.radioRegions() }) { regions ->
    listPage("广播直播", regions.map { AccessibleRow(it.name, it.name, subtitle = "${it.count}个电台") }) { row ->
        navigate { loadPage("正在加载${row.title}电台", { viewModel.radioStations(row.id) }) { showRadioStations(row.title, it.items) } }
    }
}

/**
 * Row ids are list indexes as text, so a tap maps back with toInt; for example, the third station
 * gets id "2", and stations with the same name stay apart.
 */
private fun NativeListActivity.showRadioStations(title: String, stations: List<RadioStation>) =
    listPage(title, stations.mapIndexed { index, station -> AccessibleRow("$index", station.name, subtitle = station.region) }) { row ->
        navigate { showRadioStation(stations[row.id.toInt()]) }
    }

internal fun NativeListActivity.showRadioStation(station: RadioStation) {
    // When no line can be built, a message is shown and no player opens.
    val lines = RadioPlaybackLines.build(station)
    if (lines.isEmpty()) return showMessage("该电台暂无播放地址。")
    // The id falls back to the name when stationKey is blank: key "" and name "X" give "radio:X".
    // toggleServicePlayback compares this id to decide whether the service already holds the item.
    val request = PlaybackRequest("radio:${station.stationKey.ifBlank { station.name }}", station.name, "radio", lines.map { PlaybackSource(it) }, seekable = false)
    showPlayerPage(station.name, listOf("地区：${station.region}", "可用线路：${lines.size}条"), request, "该电台暂时无法播放，请稍后重试。")
}

// -- 广播回听: categories -> stations -> dates -> programs -> the replay player.

private fun NativeListActivity.showRadioReplayCategories() = loadPage("正在加载回听分类", { viewModel.radioReplayCategories() }) { categories ->
    listPage("广播回听", categories.map { AccessibleRow(it.id, it.name, subtitle = "${it.stationCount}个电台") }) { row ->
        navigate { showRadioReplayStations(row.id, row.title) }
    }
}

/**
 * Rows take the station ids from the same list, so first always finds a station; with duplicate
 * ids it takes the earliest.
 */
private fun NativeListActivity.showRadioReplayStations(categoryId: String, title: String) =
    loadPage("正在加载回听电台", { viewModel.radioReplayStations(categoryId) }) { stations ->
        listPage(title, stations.map { AccessibleRow(it.id, it.name, subtitle = it.categoryName) }) { row ->
            currentRadioReplayStation = stations.first { it.id == row.id }
            // The station is stored before navigating because showRadioReplayDates takes no
            // argument and reads it back from this field.
            navigate { showRadioReplayDates() }
        }
    }

private fun NativeListActivity.showRadioReplayDates() {
    // With no stored station the page is not shown at all.
    val station = currentRadioReplayStation ?: return
    loadPage("正在加载回听日期", { viewModel.radioReplayDates(station.source, station.id) }) { dates ->
        listPage(station.name, dates.mapIndexed { index, date -> AccessibleRow("$index", date.displayDate.ifBlank { date.date }) }) { row ->
            currentRadioReplayDate = dates[row.id.toInt()]
            navigate { showRadioReplayPrograms() }
        }
    }
}

private fun NativeListActivity.showRadioReplayPrograms() {
    val station = currentRadioReplayStation ?: return
    val date = currentRadioReplayDate ?: return
    // Both the date text and its sequence go to the request, taken from the date picked by index
    // on the page before.
    loadPage("正在加载回听节目", { viewModel.radioReplayPrograms(station.source, station.id, date.date, date.sequence) }) { programs ->
        currentRadioReplayPrograms = programs
        // The pending id is read once and cleared, so only the first build after a pick focuses
        // that program's row; later loads put focus nowhere special.
        val focus = pendingRadioReplayFocusId.also { pendingRadioReplayFocusId = null }
        val rows = programs.map {
            // The prefix keeps program ids distinct from other row ids and matches the form stored
            // at 103 and rebuilt at 104.
            val id = "radio_replay_program_${it.id}"
            AccessibleRow(id, it.accessibilityLabel, requestFocus = id == focus)
        }
        listPage("${station.name}，${date.displayDate.ifBlank { date.date }}", rows) { row ->
            pendingRadioReplayFocusId = row.id
            navigate { showRadioReplayPlayer(programs.first { "radio_replay_program_${it.id}" == row.id }) }
        }
    }
}

/**
 * The replay player of [program]; 上一节目/下一节目 show their program in its place. The address is
 * fetched first (ShowRadioReplayPlayerPlayback), its retry going in above 返回.
 */
internal fun NativeListActivity.showRadioReplayPlayer(program: RadioReplayProgram) {
    // The page starts with only a status line and 返回; ShowRadioReplayPlayerPlayback fills in the
    // rest once the address is known.
    val container = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val status = statusText("正在获取播放地址。").apply { accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE }
    container.addView(status)
    container.addView(actionButton("返回") { goBack() })
    // No rows and a no-op onOpen, so the container is the whole page.
    showRows(program.title.ifBlank { "广播回听节目" }, emptyList(), container, onOpen = { _, _ -> })
    // Launched in lifecycleScope, so the address fetch is cancelled when the activity is
    // destroyed.
    lifecycleScope.launch { showRadioReplayPlayerPlayback(status, program, container) }
}

// -- TV: regions -> channels -> the channel's latest lines (tv_channel.asp) -> play.

private fun NativeListActivity.showTvRegions() = loadPage("正在加载电视地区", { viewModel.tvRegions() }) { regions ->
    listPage("电视直播", regions.map { AccessibleRow(it.name, it.name, subtitle = "${it.count}个频道") }) { row ->
        navigate { loadPage("正在加载${row.title}频道", { viewModel.tvChannels(row.id) }) { showTvChannels(row.title, it.items) } }
    }
}

private fun NativeListActivity.showTvChannels(title: String, channels: List<TvChannel>) =
    listPage(title, channels.map { AccessibleRow(it.channelKey, it.name, subtitle = it.region) }) { row ->
        navigate { showTvChannel(channels.first { it.channelKey == row.id }) }
    }

internal fun NativeListActivity.showTvChannel(channel: TvChannel) {
    showLoading("正在获取${channel.name}的播放地址")
    // The renderer on screen is captured before the fetch so a late result can be recognised at
    // 140.
    val page = currentRenderer
    launchTvPage {
        val result = viewModel.latestTvChannel(channel)
        // When another page has taken over meanwhile, the result is dropped rather than drawn over
        // it.
        if (currentRenderer !== page) return@launchTvPage
        // Any result that is not Success is treated as an Error and its message shown.
        val latest = (result as? AppResult.Success)?.value ?: return@launchTvPage showMessage((result as AppResult.Error).message)
        val lines = TvPlaybackLines.build(latest)
        if (lines.isEmpty()) return@launchTvPage showMessage("暂未获取到播放地址。")
        // The id and title come from the refreshed channel, not from the listed one.
        val request = PlaybackRequest("tv:${latest.channelKey}", latest.name, "tv", lines.map { PlaybackSource(it) }, seekable = false)
        showPlayerPage(latest.name, listOf("地区：${latest.region}", "可用线路：${lines.size}条"), request, "该频道暂时无法播放，请稍后重试。")
    }
}

// -- 赛事直播: channels -> schedule (by date) -> play what can be played.

internal fun NativeListActivity.showSportsRadioChannels() = loadPage("正在加载赛事直播", { viewModel.sportsRadioChannels() }) { channels ->
    listPage("赛事直播", channels.map { AccessibleRow(it.id, it.name, subtitle = sportsAvailability(it)) }) { row ->
        navigate { showSportsRadioSchedule(channels.first { it.id == row.id }, "") }
    }
}

/**
 * Live only gives "可直播", both give "可直播，可回听", neither gives an empty subtitle.
 */
private fun sportsAvailability(channel: SportsRadioChannel) =
    listOfNotNull("可直播".takeIf { channel.liveAvailable }, "可回听".takeIf { channel.replayAvailable }).joinToString("，")

/**
 * The Unit return type is required because this expression-bodied function calls itself at 167.
 */
private fun NativeListActivity.showSportsRadioSchedule(channel: SportsRadioChannel, date: String): Unit =
    loadPage("正在加载赛程", { viewModel.sportsRadioSchedule(channel.id, date) }) { schedule ->
        val dates = schedule.availableDates.filter { it.value != schedule.date }.map { AccessibleRow("date:${it.value}", "查看${it.label}") }
        // Items that cannot play stay listed but disabled, with a subtitle saying so.
        val items = schedule.items.map { AccessibleRow(it.id, it.accessibilityLabel, enabled = it.canPlay, subtitle = if (it.canPlay) "" else "暂不可播放") }
        listPage("${channel.name}，${schedule.date}", items + dates) { row ->
            if (row.id.startsWith("date:")) {
                // Setting currentRenderer and loading directly, instead of through navigate, puts
                // the new date in the current page's place.
                currentRenderer = { showSportsRadioSchedule(channel, row.id.removePrefix("date:")) }
                showSportsRadioSchedule(channel, row.id.removePrefix("date:"))
            } else {
                navigate {
                    loadPage("正在获取播放地址", { viewModel.sportsRadioPlay(row.id) }) { play ->
                        val lines = (listOf(play.playUrl) + play.playUrls).filter { it.isNotBlank() }.distinct()
                        // Only a non-live play the server marks seekable gets seek controls; the
                        // id and title fall back to the row's.
                        val request = PlaybackRequest("sports:${play.id.ifBlank { row.id }}", play.title.ifBlank { row.title }, "sports_radio", lines.map { PlaybackSource(it) }, seekable = play.seekable && !play.isLive)
                        showPlayerPage(request.title, listOf(play.channelName, if (play.isLive) "直播" else "回听"), request, "该节目暂时无法播放，请稍后重试。")
                    }
                }
            }
        }
    }
