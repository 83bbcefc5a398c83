package cn.syvinia.app.ui

import android.widget.SeekBar
import android.widget.TextView
import cn.syvinia.app.playback.PlaybackSnapshot
import kotlin.jvm.internal.Ref

/**
 * Receives playback snapshots and forwards each one, possibly null, to
 * NativeListActivity.playerSnapshotRender. spoken is a shared holder, so writes to its element are
 * seen elsewhere.
 */
class PlayerSnapshotRender(
    private val activity: NativeListActivity,
    private val status: TextView,
    private val spoken: Ref.ObjectRef<String?>,
    private val title: String,
    private val seekBar: SeekBar,
    private val current: TextView,
    private val total: TextView
) : Function1<PlaybackSnapshot?, Unit> {

    override fun invoke(snapshot: PlaybackSnapshot?): Unit =
        NativeListActivity.playerSnapshotRender(activity, status, spoken, title, seekBar, current, total, snapshot)
}
