/*
 * Names the custom session commands and the argument keys shared by PlaybackConnection and the
 * session side.
 */
package cn.syvinia.app.playback

object PlaybackContract {
    const val COMMAND_LOAD = "cn.syvinia.app.playback.LOAD"
    const val COMMAND_SELECT_SOURCE = "cn.syvinia.app.playback.SELECT_SOURCE"
    const val COMMAND_SET_SHAKE = "cn.syvinia.app.playback.SET_SHAKE"
    const val COMMAND_CLOSE = "cn.syvinia.app.playback.CLOSE"

    /**
     * These keys go in the args Bundle of a command.
     */
    const val ARG_REQUEST = "request"
    const val ARG_SOURCE_INDEX = "source_index"
    const val ARG_PLAY = "play"
    const val ARG_ENABLED = "enabled"
}
