/*
 * A compile-time constant that is false, so reads inline to false.
 */
package cn.syvinia.app.ui

/**
 * 文章音频播放不依赖会员登录状态。
 */
internal object ArticleAudioPlaybackPolicy {
    const val requiresMemberLogin = false
}
