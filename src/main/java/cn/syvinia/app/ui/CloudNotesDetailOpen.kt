/*
 * Loads a cloud note's detail by id and opens it in the editor. It forwards the list's query, tag
 * and page, and shows any error inline.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.cloudNotesDetailOpen(id: String, query: String, tag: String, page: Int) {
    when (val result = viewModel.cloudNoteDetail(id)) {
        is AppResult.Success -> showCloudNoteEditor(result.value, query, tag, page)
        is AppResult.Error -> showInlineStatus(result.message, false)
    }
}
