/*
 * Loads Bilibili video details for the UI through a SyviniaRepository backed by a TokenStore on
 * the application.
 */
package cn.syvinia.app.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import cn.syvinia.app.model.BilibiliVideoDetail
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.storage.TokenStore

import kotlinx.coroutines.withTimeoutOrNull

class BilibiliVideoViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = SyviniaRepository(TokenStore(application))

    /**
     * A repository call still running after 12 seconds is cancelled, and the fixed timeout
     * AppResult.Error is returned instead.
     */
    suspend fun detail(bvid: String): AppResult<BilibiliVideoDetail> =
        withTimeoutOrNull(12_000L) { repository.bilibiliDetail(bvid) }
            ?: AppResult.Error("视频详情加载超时，请稍后重试。")
}
