package cn.syvinia.app.ui

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.playback.PlaybackConnection
import cn.syvinia.app.playback.PlaybackPhase
import cn.syvinia.app.playback.PlaybackRequest
import cn.syvinia.app.playback.PlaybackSnapshot
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** The connection to PlaybackService, started once and released with the activity. */
internal fun NativeListActivity.connectPlayback(): PlaybackConnection =
    PlaybackConnection(this, PlaybackSnapshotRenderer(this)).also { connection ->
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) connection.release()
        })
        connection.start()
    }

/** Each snapshot of the service is kept; the player page on screen shows it when it is of its item. */
internal fun NativeListActivity.renderPlaybackSnapshot(snapshot: PlaybackSnapshot) {
    latestPlaybackSnapshot = snapshot
    playbackPageRenderer?.invoke(pageSnapshot())
}

/** The service's state of the page's item; an empty snapshot while the service holds another one. */
private fun NativeListActivity.pageSnapshot(): PlaybackSnapshot =
    if (loadedPlaybackRequestId != null && loadedPlaybackRequestId == activePlaybackRequestId) {
        latestPlaybackSnapshot
    } else {
        PlaybackSnapshot()
    }

/** A player page comes on screen: [render] shows the state of its item from now on. */
internal fun NativeListActivity.activatePlaybackPage(request: PlaybackRequest, render: (PlaybackSnapshot) -> Unit) {
    activePlaybackRequestId = request.id
    playbackPageRenderer = render
    render(pageSnapshot())
}

/** Plays the page's item, loading it when the service holds another one (or failed on it); else play/pause. */
internal fun NativeListActivity.toggleServicePlayback(request: PlaybackRequest, render: (PlaybackSnapshot) -> Unit) {
    activatePlaybackPage(request, render)
    if (loadedPlaybackRequestId == request.id && latestPlaybackSnapshot.phase != PlaybackPhase.ERROR) {
        playbackConnection.toggle()
        return
    }
    loadedPlaybackRequestId = request.id
    latestPlaybackSnapshot = PlaybackSnapshot(PlaybackPhase.PREPARING, request.title, sourceCount = request.sources.size)
    render(latestPlaybackSnapshot)
    playbackConnection.load(request)
    playbackConnection.play()
}

internal fun NativeListActivity.stopServicePlayback(statusView: TextView, primaryButton: Button) {
    if (loadedPlaybackRequestId == activePlaybackRequestId) {
        playbackConnection.stopAndClose()
        loadedPlaybackRequestId = null
    }
    primaryButton.text = "播放"
    updateServicePlaybackStatus(statusView, "播放状态：已停止。")
}

internal fun NativeListActivity.seekServicePlaybackBy(deltaMs: Long, statusView: TextView) {
    if (pageSnapshot().seekable) {
        playbackConnection.seekBy(deltaMs)
    } else {
        updateServicePlaybackStatus(statusView, "播放状态：当前节目不能快进快退。")
    }
}

/** Asks the service for a fresh snapshot each second while [seekBar] is on screen. */
internal fun NativeListActivity.startServicePlaybackProgress(seekBar: SeekBar) {
    seekBar.postDelayed(object : Runnable {
        override fun run() {
            if (!seekBar.isAttachedToWindow) return
            playbackConnection.refresh()
            seekBar.postDelayed(this, 1_000L)
        }
    }, 1_000L)
}

internal fun NativeListActivity.renderServicePlaybackSnapshot(
    snapshot: PlaybackSnapshot,
    statusView: TextView,
    primaryButton: Button,
    emptyTitle: String,
    emptyMessage: String,
) {
    primaryButton.text = if (snapshot.phase == PlaybackPhase.PLAYING) "暂停" else "播放"
    playbackStatusText(snapshot, emptyTitle, emptyMessage)
        ?.takeIf { it != statusView.text.toString() }
        ?.let { updateServicePlaybackStatus(statusView, it) }
}

internal fun NativeListActivity.renderServicePlaybackProgress(
    snapshot: PlaybackSnapshot,
    seekBar: SeekBar,
    currentTimeText: TextView,
    totalTimeText: TextView,
) {
    seekBar.progress = if (snapshot.durationMs > 0) (snapshot.positionMs * seekBar.max / snapshot.durationMs).toInt() else 0
    currentTimeText.text = "当前播放时间：${clockText(snapshot.positionMs)}"
    totalTimeText.text = "总时长：${clockText(snapshot.durationMs)}"
}

internal fun NativeListActivity.updateServicePlaybackStatus(statusView: TextView, message: String) {
    statusView.text = message
}

/** The shake switch below the play button: a shake plays or pauses (PlaybackService listens). */
internal fun NativeListActivity.addShakePlaybackControl(container: LinearLayout, playbackButton: Button) {
    val shake = CheckBox(this).apply {
        text = "摇一摇播放或暂停"
        isChecked = shakePlaybackEnabled
        setOnCheckedChangeListener { _, checked ->
            shakePlaybackEnabled = checked
            playbackConnection.setShakeEnabled(checked)
        }
    }
    container.addView(shake, container.indexOfChild(playbackButton) + 1)
}

/**
 * The renderer of playerSnapshotRender and playerSnapshotRenderWithMessage: the status when it
 * changes ([spoken] keeps the last said), and the progress.
 */
internal fun NativeListActivity.renderPlayerSnapshot(
    statusView: TextView,
    spoken: Ref.ObjectRef<String?>,
    title: String,
    emptyMessage: String,
    seekBar: SeekBar,
    currentTimeText: TextView,
    totalTimeText: TextView,
    snapshot: PlaybackSnapshot?,
) {
    val shown = snapshot ?: return
    playbackStatusText(shown, title, emptyMessage)?.takeIf { it != statusView.text.toString() }?.let {
        spoken.element = it
        updateServicePlaybackStatus(statusView, it)
    }
    renderServicePlaybackProgress(shown, seekBar, currentTimeText, totalTimeText)
}

/** The replay player's progress task: the position of the stage's snapshot. */
internal fun radioReplayPlayerLambda3(
    activity: NativeListActivity,
    positionView: TextView,
    stateRef: Ref.ObjectRef<NativeListActivity.RadioReplayStageState>,
    bar: SeekBar,
    elapsedView: TextView,
    totalView: TextView,
) {
    val snapshot = stateRef.element.snapshot
    activity.renderServicePlaybackProgress(snapshot, bar, elapsedView, totalView)
    positionView.text = "${clockText(snapshot.positionMs)} / ${clockText(snapshot.durationMs)}"
}

/** Null while nothing of the page's item is loaded: the page keeps its own text. */
private fun playbackStatusText(snapshot: PlaybackSnapshot, emptyTitle: String, emptyMessage: String): String? {
    val title = snapshot.title.ifBlank { emptyTitle }
    val line = if (snapshot.sourceCount > 1) "，线路${snapshot.sourceIndex + 1}/${snapshot.sourceCount}" else ""
    return when (snapshot.phase) {
        PlaybackPhase.IDLE -> null
        PlaybackPhase.PREPARING -> "播放状态：正在缓冲，$title$line"
        PlaybackPhase.READY -> "播放状态：已就绪，$title$line"
        PlaybackPhase.PLAYING -> "播放状态：正在播放，$title$line"
        PlaybackPhase.PAUSED -> "播放状态：已暂停，$title$line"
        PlaybackPhase.ENDED -> "播放状态：播放完毕，$title"
        PlaybackPhase.ERROR -> "播放状态：$emptyMessage"
    }
}

private fun clockText(ms: Long): String {
    val seconds = ms / 1000
    return if (seconds >= 3600) {
        "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    } else {
        "%02d:%02d".format(seconds / 60, seconds % 60)
    }
}

/**
 * A player: the status line, 播放 (暂停 while playing), the shake switch, 停止, and for an item that can seek 快退5秒,
 * 快进5秒 and the progress bar with its times; an item of several lines gets 切换线路. [extra]
 * views (a download button) follow.
 */
internal fun NativeListActivity.playerView(
    request: PlaybackRequest,
    emptyMessage: String,
    extra: List<View> = emptyList(),
): LinearLayout {
    val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val status = statusText("播放状态：尚未播放。").apply {
        accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
    }
    val seekBar = SeekBar(this).apply {
        contentDescription = "播放进度"
        max = 1_000
        setOnSeekBarChangeListener(ShowRadioReplayPlayerSeekListener(this@playerView))
    }
    val current = statusText("当前播放时间：00:00")
    val total = statusText("总时长：00:00")
    val renderSnapshot: (PlaybackSnapshot) -> Unit = if (request.seekable) {
        PlayerSnapshotRenderWithMessage(this, status, Ref.ObjectRef(), request.title, emptyMessage, seekBar, current, total)
    } else {
        PlayerSnapshotRender(this, status, Ref.ObjectRef(), request.title, seekBar, current, total)
    }
    lateinit var play: Button
    val render: (PlaybackSnapshot) -> Unit = { snapshot ->
        renderSnapshot(snapshot)
        play.text = if (snapshot.phase == PlaybackPhase.PLAYING) "暂停" else "播放"
    }
    play = actionButton("播放") { toggleServicePlayback(request, render) }
    page.addView(status)
    page.addView(play)
    addShakePlaybackControl(page, play)
    page.addView(actionButton("停止") { stopServicePlayback(status, play) })
    if (request.sources.size > 1) {
        page.addView(actionButton("切换线路") {
            if (loadedPlaybackRequestId != request.id) {
                toggleServicePlayback(request, render)
            } else {
                playbackConnection.selectSource((pageSnapshot().sourceIndex + 1) % request.sources.size, play = true)
            }
        })
    }
    if (request.seekable) {
        page.addView(actionButton("快退5秒") { seekServicePlaybackBy(-MediaSeekPolicy.STEP_MS, status) })
        page.addView(actionButton("快进5秒") { seekServicePlaybackBy(MediaSeekPolicy.STEP_MS, status) })
        page.addView(seekBar)
        page.addView(current)
        page.addView(total)
    }
    extra.forEach(page::addView)
    activatePlaybackPage(request, render)
    startServicePlaybackProgress(seekBar)
    return page
}

/** A page for one item: its details as rows, the player below them. */
internal fun NativeListActivity.showPlayerPage(
    title: String,
    details: List<String>,
    request: PlaybackRequest,
    emptyMessage: String,
    extra: List<View> = emptyList(),
) {
    val rows = details.filter { it.isNotBlank() }.mapIndexed { index, text -> AccessibleRow("detail_$index", text, readOnly = true) }
    showRows(title, rows, playerView(request, emptyMessage, extra), onOpen = { _, _ -> })
}

/** 下载音频: hands the file to the system's DownloadManager (startAudioDownload tells the result). */
internal fun NativeListActivity.audioDownloadButton(url: String, fileName: String): Button {
    lateinit var button: Button
    button = actionButton("下载音频") {
        button.isEnabled = false
        button.contentDescription = "正在下载音频"
        lifecycleScope.launch { startAudioDownload(button, url, fileName) }
    }
    if (url.isBlank()) {
        button.isEnabled = false
        button.contentDescription = "没有可下载的音频"
    }
    return button
}

internal fun NativeListActivity.downloadAudioWithSystemManager(url: String, fileName: String): Boolean {
    val manager = getSystemService(DownloadManager::class.java) ?: return false
    manager.enqueue(
        DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_MUSIC, fileName),
    )
    return true
}

internal fun NativeListActivity.showAudioDownloadResult(message: String, focusView: View) {
    showInlineStatus(message)
    restoreAccessibilityFocus(focusView)
}
