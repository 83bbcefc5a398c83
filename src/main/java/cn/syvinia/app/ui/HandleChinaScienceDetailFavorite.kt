/*
 * Saves the detail to cloud favorites through the view model and shows either the success text or
 * the error message. It then returns accessibility focus to the favorite button.
 */
package cn.syvinia.app.ui

import android.widget.Button
import cn.syvinia.app.model.ChinaScienceDetail
import cn.syvinia.app.repository.AppResult
import kotlin.jvm.internal.Ref

internal suspend fun NativeListActivity.handleChinaScienceDetailFavorite(
    detail: ChinaScienceDetail,
    favorite: Ref.ObjectRef<Button>,
) {
    when (val result = viewModel.saveChinaScienceFavorite(detail)) {
        is AppResult.Success -> showMessage("已加入云收藏")
        is AppResult.Error -> showMessage(result.message)
    }
    // `favorite.element` is read once to post and again when the runnable runs, so a reassigned
    // button would receive the focus instead.
    favorite.element.post { restoreAccessibilityFocus(favorite.element) }
}
