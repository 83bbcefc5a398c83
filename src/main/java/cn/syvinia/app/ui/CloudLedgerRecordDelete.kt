/*
 * Deletes a ledger record and, on success, reloads the record list; any failure shows a fixed
 * inline message.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.CloudLedgerRecord
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.cloudLedgerRecordDelete(rec: CloudLedgerRecord) {
    when (viewModel.cloudLedgerDelete(rec.id)) {
        is AppResult.Success -> showCloudLedgerRecords()
        is AppResult.Error -> showInlineStatus("删除失败", false)
    }
}
