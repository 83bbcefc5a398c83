/*
 * Downloads an image through the repository with a 20-second limit, turning a timeout into an
 * AppResult.Error for the caller.
 */
package cn.syvinia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.SyviniaRepository
import cn.syvinia.app.storage.TokenStore
import kotlinx.coroutines.withTimeoutOrNull

class BingImageDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = SyviniaRepository(TokenStore(application))

    suspend fun downloadBingImage(id: String, purpose: String): AppResult<ByteArray> =
        withTimeoutOrNull(20_000) {
            repository.downloadBingImage(id, purpose)
        } ?: AppResult.Error("图片下载超时，请稍后重试。")
}
