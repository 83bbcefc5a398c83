/*
 * Seeks the playback connection when the user drags the replay seek bar.
 */
package cn.syvinia.app.ui

import android.widget.SeekBar

internal class ShowRadioReplayPlayerSeekListener(
    private val activity: NativeListActivity
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser || activity.latestPlaybackSnapshot.durationMs <= 0) return
        // Progress is read as thousandths of the duration. For example, with durationMs 240000 and
        // progress 250, the seek target is 60000 ms.
        activity.playbackConnection.seekTo(activity.latestPlaybackSnapshot.durationMs * progress / 1000L)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
}
