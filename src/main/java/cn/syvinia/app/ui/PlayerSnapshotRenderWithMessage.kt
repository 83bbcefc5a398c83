package cn.syvinia.app.ui

import android.widget.SeekBar
import android.widget.TextView
import cn.syvinia.app.playback.PlaybackSnapshot
import kotlin.jvm.internal.Ref

/**
 * Like the snapshot callback above, but it carries two strings. A null snapshot is passed on
 * unchanged as the last argument to NativeListActivity.playerSnapshotRenderWithMessage.
 */
class PlayerSnapshotRenderWithMessage(
    private val activity: NativeListActivity,
    private val status: TextView,
    private val spoken: Ref.ObjectRef<String?>,
    private val title: String,
    private val emptyMessage: String,
    private val seekBar: SeekBar,
    private val current: TextView,
    private val total: TextView
) : Function1<PlaybackSnapshot?, Unit> {

    override fun invoke(snapshot: PlaybackSnapshot?): Unit =
        NativeListActivity.playerSnapshotRenderWithMessage(activity, status, spoken, title, emptyMessage, seekBar, current, total, snapshot)
}
