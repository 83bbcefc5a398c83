/*
 * Runs a check-in behind a loading indicator and shows either its result value or the error
 * message.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.checkInSubmit() {
    showLoading("正在签到")
    when (val result = viewModel.checkIn()) {
        is AppResult.Success -> showCheckInResult(result.value)
        is AppResult.Error -> showMessage(result.message)
    }
}
