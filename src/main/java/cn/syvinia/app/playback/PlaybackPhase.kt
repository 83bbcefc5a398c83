/*
 * Enumerates the distinct playback states a player can be in.
 */
package cn.syvinia.app.playback

enum class PlaybackPhase {
    IDLE, READY, PREPARING, PLAYING, PAUSED, ENDED, ERROR
}
