package cn.syvinia.app.ui

import cn.syvinia.app.playback.PlaybackSnapshot

// Forwards playback snapshots to the activity's renderer.
internal class PlaybackSnapshotRenderer(
    private val activity: NativeListActivity
) : (PlaybackSnapshot) -> Unit {
    /**
     * Usable anywhere a (PlaybackSnapshot) -> Unit callback is expected.
     */
    override fun invoke(snapshot: PlaybackSnapshot) {
        activity.renderPlaybackSnapshot(snapshot)
    }
}
