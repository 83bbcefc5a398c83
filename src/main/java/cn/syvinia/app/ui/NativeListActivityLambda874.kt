package cn.syvinia.app.ui

import android.widget.SeekBar
import android.widget.TextView
import cn.syvinia.app.playback.PlaybackSnapshot
import kotlin.jvm.internal.Ref

/**
 * Like the snapshot callback above, but it carries two strings. A null snapshot is passed on
 * unchanged as the last argument to NativeListActivity.lambda874.
 */
class NativeListActivityLambda874(
    private val activity: NativeListActivity,
    private val textView: TextView,
    private val ref: Ref.ObjectRef<String?>,
    private val text1: String,
    private val text2: String,
    private val seekBar: SeekBar,
    private val textView1: TextView,
    private val textView2: TextView
) : Function1<PlaybackSnapshot?, Unit> {

    override fun invoke(snapshot: PlaybackSnapshot?): Unit =
        NativeListActivity.lambda874(activity, textView, ref, text1, text2, seekBar, textView1, textView2, snapshot)
}
