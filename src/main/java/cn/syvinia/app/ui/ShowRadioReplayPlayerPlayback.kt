/*
 * Resolves the play address of a radio replay program and then either builds a player page in the
 * container or shows a diagnostic with a retry button. If the first lookup fails, the station's
 * program list is reloaded and the lookup runs once more. On success, every playback view is
 * driven by one render lambda, which both the play toggle and page activation use. Previous and
 * next navigation read currentRadioReplayPrograms, which the reload may have replaced.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import cn.syvinia.app.model.RadioReplayPlay
import cn.syvinia.app.model.RadioReplayProgram
import cn.syvinia.app.playback.PlaybackRequest
import cn.syvinia.app.playback.PlaybackSnapshot
import cn.syvinia.app.playback.PlaybackSource
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.showRadioReplayPlayerPlayback(
    playbackStatus: TextView,
    program: RadioReplayProgram,
    container: LinearLayout
) {
    val source = currentRadioReplayStation
    val selectedDate = currentRadioReplayDate
    // Without both station and date the program list could not be reloaded, so it returns before
    // any request.
    if (source == null || selectedDate == null) {
        updateServicePlaybackStatus(playbackStatus, "该回听节目地址暂时不可用，请稍后重试。")
        return
    }
    var currentProgram = program
    var diagnostic = "该回听节目地址暂时不可用，请稍后重试。"
    var play: RadioReplayPlay? = null
    // Two attempts; after the first failure the program list is reloaded to refresh the play id.
    repeat(2) {
        // Once play is set, the second pass does nothing, so a first-try success makes only one
        // request.
        if (play == null) {
            when (val result = viewModel.radioReplayPlay(currentProgram.playId)) {
                is AppResult.Success -> {
                    play = result.value
                }

                is AppResult.Error -> {
                    diagnostic = result.message.ifBlank { diagnostic }
                    // Only the first failure triggers a reload. For example, an error, then a
                    // reload that returns a new playId, gives a second lookup with that id; a
                    // failure on the second pass only keeps its message.
                    if (it == 0) {
                        when (val programList = viewModel.radioReplayPrograms(
                            source.source,
                            source.id,
                            selectedDate.date,
                            selectedDate.sequence
                        )) {
                            is AppResult.Success -> {
                                currentRadioReplayPrograms = programList.value
                                // Matching on id rather than playId finds the same program in the
                                // fresh list; if it is absent, the old entry and its playId are
                                // retried unchanged.
                                currentProgram = programList.value.firstOrNull { item ->
                                    item.id == program.id
                                } ?: currentProgram
                            }

                            is AppResult.Error -> {
                                diagnostic = programList.message.ifBlank { diagnostic }
                            }
                        }
                    }
                }
            }
        }
    }
    val resolvedPlay = play
    // The attachment check matters because the suspending requests above may finish after the page
    // has left the window.
    if (resolvedPlay != null && container.isAttachedToWindow) {
        val playbackRequest = PlaybackRequest(
            id = "radio-replay:${source.source}:${source.id}:${currentProgram.id}",
            title = currentProgram.title.ifBlank { "广播回听节目" },
            sourceType = "radio_replay",
            sources = listOf(PlaybackSource(resolvedPlay.url)),
            seekable = true
        )
        container.removeAllViews()
        container.addView(statusText(currentProgram.accessibilityLabel))

        // The render lambda captures playbackButton before the button is created, so that lambda
        // must not run before the assignment below.
        lateinit var playbackButton: Button
        val playbackState = statusText("播放状态：尚未播放。 ").apply {
            accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
        val currentTimeText = statusText("当前播放时间：00:00")
        val totalTimeText = statusText("总时长：00:00")
        val seekBar = SeekBar(this).apply {
            contentDescription = "播放进度"
            max = 1_000
        }

        lateinit var renderPlaybackSnapshot: (PlaybackSnapshot) -> Unit
        renderPlaybackSnapshot = { snapshot ->
            renderServicePlaybackSnapshot(
                snapshot = snapshot,
                statusView = playbackState,
                primaryButton = playbackButton,
                emptyTitle = currentProgram.title.ifBlank { "广播回听节目" },
                emptyMessage = "该回听节目暂时无法播放，请稍后重试。"
            )
            renderServicePlaybackProgress(snapshot, seekBar, currentTimeText, totalTimeText)
        }

        playbackButton = actionButton("播放") {
            toggleServicePlayback(playbackRequest, renderPlaybackSnapshot)
        }
        container.addView(playbackState)
        container.addView(playbackButton)
        addShakePlaybackControl(container, playbackButton)
        // Stop also resets the progress views, since stopServicePlayback receives only the status
        // view and the button.
        container.addView(actionButton("停止") {
            stopServicePlayback(playbackState, playbackButton)
            seekBar.progress = 0
            currentTimeText.text = "当前播放时间：00:00"
            totalTimeText.text = "总时长：00:00"
        })
        container.addView(actionButton("快退5秒") {
            // -5_000 matches the 5-second label, so the offset is in milliseconds.
            seekServicePlaybackBy(-5_000, playbackState)
        })
        container.addView(actionButton("快进5秒") {
            seekServicePlaybackBy(5_000, playbackState)
        })
        // This is -1 when the program is missing from the list, which disables both navigation
        // buttons.
        val currentProgramIndex = currentRadioReplayPrograms.indexOfFirst { item ->
            item.id == currentProgram.id
        }
        container.addView(actionButton("上一节目") {
            // The index is fixed when the page is built, while the list is read again at click
            // time.
            currentRadioReplayPrograms.getOrNull(currentProgramIndex - 1)?.let { previous ->
                pendingRadioReplayFocusId = "radio_replay_program_${previous.id}"
                showRadioReplayPlayer(previous)
            }
        }.apply {
            // Index 0 disables the previous button.
            isEnabled = currentProgramIndex > 0
            if (!isEnabled) contentDescription = "上一节目，当前不可用"
        })
        container.addView(actionButton("下一节目") {
            currentRadioReplayPrograms.getOrNull(currentProgramIndex + 1)?.let { next ->
                pendingRadioReplayFocusId = "radio_replay_program_${next.id}"
                showRadioReplayPlayer(next)
            }
        }.apply {
            // With 5 programs, lastIndex is 4 and the range covers 0..3, so the last program
            // disables the next button.
            isEnabled = currentProgramIndex in 0 until (currentRadioReplayPrograms.lastIndex)
            if (!isEnabled) contentDescription = "下一节目，当前不可用"
        })
        seekBar.setOnSeekBarChangeListener(ShowRadioReplayPlayerSeekListener(this))
        container.addView(seekBar)
        container.addView(currentTimeText)
        container.addView(totalTimeText)
        container.addView(actionButton("返回") {
            goBack()
        })

        // Activation comes last, so any snapshot it renders finds playbackButton assigned and
        // every view added.
        activatePlaybackPage(playbackRequest, renderPlaybackSnapshot)
        startServicePlaybackProgress(seekBar)
        // post defers the focus call to the button's message queue, so it runs after this function
        // returns.
        playbackButton.post { restoreAccessibilityFocus(playbackButton) }
    } else {
        updateServicePlaybackStatus(playbackStatus, diagnostic)
        if (container.isAttachedToWindow) {
            container.addView(
                actionButton("重试获取播放地址") {
                    // Retry starts again from the program originally passed in, not the one found
                    // by the reload.
                    showRadioReplayPlayer(program)
                },
                (container.childCount - 1).coerceAtLeast(0)
            )
        }
    }
}
