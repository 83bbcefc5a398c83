/*
 * Deletes one ledger record by id, then reloads the record list for that type and category. A
 * failure shows a generic inline message instead of the error text.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.CloudLedgerRecord
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.cloudLedgerRecordDeleteSubmit(
    record: CloudLedgerRecord,
    type: String,
    category: String
) {
    when (val result = viewModel.cloudLedgerDelete(record.id)) {
        is AppResult.Success -> showCloudLedgerCategoryRecords(type, category)
        is AppResult.Error -> showInlineStatus("删除失败", false)
    }
}
