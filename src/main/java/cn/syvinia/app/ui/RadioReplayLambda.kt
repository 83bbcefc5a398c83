/*
 * Wraps radioReplayPlayerLambda3 as a function object with no arguments. It holds the activity,
 * the shared replay state reference and the progress views, and passes them unchanged on each
 * call.
 */
package cn.syvinia.app.ui

import android.widget.SeekBar
import android.widget.TextView

import kotlin.jvm.internal.Ref

private class RadioReplayLambda(
    private val activity: NativeListActivity,
    private val positionView: TextView,
    private val stateRef: Ref.ObjectRef<NativeListActivity.RadioReplayStageState>,
    private val bar: SeekBar,
    private val elapsedView: TextView,
    private val totalView: TextView
) : () -> Unit {
    override fun invoke() {
        radioReplayPlayerLambda3(activity, positionView, stateRef, bar, elapsedView, totalView)
    }
}
