/*
 * Saves the detail to cloud favorites and reports success or the error message, but restores no
 * focus afterwards.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ChinaScienceDetail
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.handleChinaScienceVideoFavorite(detail: ChinaScienceDetail) {
    when (val result = viewModel.saveChinaScienceFavorite(detail)) {
        is AppResult.Success -> showMessage("已加入云收藏")
        is AppResult.Error -> showMessage(result.message)
    }
}
