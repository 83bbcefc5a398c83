package cn.syvinia.app.ui

import android.widget.SeekBar
import android.widget.TextView
import cn.syvinia.app.playback.PlaybackSnapshot
import kotlin.jvm.internal.Ref

/**
 * Receives playback snapshots and forwards each one, possibly null, to
 * NativeListActivity.lambda794. ref is a shared holder, so writes to its element are seen
 * elsewhere.
 */
class NativeListActivityLambda794(
    private val activity: NativeListActivity,
    private val textView: TextView,
    private val ref: Ref.ObjectRef<String?>,
    private val text: String,
    private val seekBar: SeekBar,
    private val textView1: TextView,
    private val textView2: TextView
) : Function1<PlaybackSnapshot?, Unit> {

    override fun invoke(snapshot: PlaybackSnapshot?): Unit =
        NativeListActivity.lambda794(activity, textView, ref, text, seekBar, textView1, textView2, snapshot)
}
