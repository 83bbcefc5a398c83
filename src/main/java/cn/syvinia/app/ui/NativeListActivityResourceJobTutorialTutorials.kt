/*
 * Drives the 教程 screens: a home of categories, the per-category lists, the detail page, 我的教程, and
 * the form to publish or edit a tutorial. The home fetches the catalog itself rather than through
 * loadPage and drops the reply if another page has been drawn meanwhile. In the form, spinner
 * positions map to a parallel list of category ids. submitTutorialForm builds the draft from them
 * and saves or updates it, writing the result text into a status reference shared with the form's
 * submit. A new tutorial then moves on to 我的教程.
 */
package cn.syvinia.app.ui

import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.TutorialCategory
import cn.syvinia.app.model.TutorialDetail
import cn.syvinia.app.model.TutorialDraft
import cn.syvinia.app.repository.AppResult
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// 教程.

internal fun NativeListActivity.showTutorialHome() {
    // The page on screen is noted before loading, so a catalog reply that arrives after the user
    // has moved on is dropped.
    showLoading("正在加载教程分类，请稍候。")
    val page = currentRenderer
    lifecycleScope.launch {
        // Without the catalog the default categories still lead to the lists.
        val catalog = (viewModel.tutorialCatalog() as? AppResult.Success)?.value
        // The identity check compares renderer objects; any other page drawn since loading began
        // ends this coroutine.
        if (currentRenderer !== page) return@launch
        val categories = TutorialRowsBuilder.orderedCategories(catalog?.categories.orEmpty())
        showRows("教程", TutorialRowsBuilder.homeRows(categories), onOpen = { row, _ ->
            when (row.id) {
                TutorialRowsBuilder.PUBLISH_ID -> navigate { renderTutorialForm(TutorialDetail(), categories) }
                TutorialRowsBuilder.MINE_ID -> navigate { showTutorialMine(categories) }
                else -> {
                    // The category is looked up in the same list the home rows were built from.
                    val category = categories.first { it.id == TutorialRowsBuilder.categoryIdFromRow(row.id) }
                    navigate { showTutorialList(category, 1) }
                }
            }
        })
        // A disabled catalog announces that publishing is closed. An enabled one quietly states
        // the reward. With no catalog, no status is shown.
        if (catalog != null && !catalog.enabled) showInlineStatus("教程发布暂未开放。")
        else if (catalog != null) showInlineStatus("发布教程审核通过后奖励 ${catalog.rewardPoints} ${PointTerm.name}。", announce = false)
    }
}

private fun NativeListActivity.showTutorialList(category: TutorialCategory, page: Int) {
    loadPage("正在加载教程，请稍候。", { viewModel.tutorialList(category.id, page) }) { data ->
        showRows(
            category.name.ifBlank { TutorialRowsBuilder.categoryName(category.id) },
            TutorialRowsBuilder.listRows(data),
            onOpen = { row, _ ->
                when (row.id) {
                    // Paging replaces the page and keeps the category, so back leaves the list
                    // rather than stepping through pages.
                    TutorialRowsBuilder.PREVIOUS_ID -> replacePage { showTutorialList(category, page - 1) }
                    TutorialRowsBuilder.NEXT_ID -> replacePage { showTutorialList(category, page + 1) }
                    else -> TutorialRowsBuilder.articleIdFromRow(row.id).let { id -> navigate { showTutorialDetail(id) } }
                }
            },
            onFavorite = { row, view ->
                val item = data.items.firstOrNull { it.id == TutorialRowsBuilder.articleIdFromRow(row.id) } ?: return@showRows false
                addFavoriteFromRow(FavoriteItem("article", "syvinia-tutorial", item.id.toString(), item.title, item.categoryName, item.url), view)
                true
            },
        )
    }
}

internal fun NativeListActivity.showTutorialDetail(id: Int) {
    loadPage("正在加载教程，请稍候。", { viewModel.tutorialDetail(id) }) { detail ->
        showBlocks(detail.title.ifBlank { "教程" }, TutorialDetailFormatter.blocks(detail))
    }
}

private fun NativeListActivity.showTutorialMine(categories: List<TutorialCategory>) {
    loadPage("正在加载我的教程，请稍候。", { viewModel.tutorialMy() }) { items ->
        showRows("我的教程", TutorialRowsBuilder.mineRows(items), onOpen = { row, _ ->
            val detail = items.first { it.id == TutorialRowsBuilder.draftIdFromRow(row.id) }
            navigate { renderTutorialForm(detail, categories) }
        })
    }
}

/** The form to publish a tutorial (id 0) or to edit one of one's own. */
private fun NativeListActivity.renderTutorialForm(detail: TutorialDetail, categories: List<TutorialCategory>) {
    // The status reference is shared with TutorialFormSubmit, and submitTutorialForm writes the
    // result text into it.
    val status = Ref.ObjectRef<String?>()
    // The ids stay in the same order as the spinner's labels, so a selected position indexes both
    // lists.
    val ids = categories.map { it.id.toString() }
    val spinner = Spinner(this).apply {
        contentDescription = "教程分类"
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, categories.map { it.name.ifBlank { TutorialRowsBuilder.categoryName(it.id) } })
        // A category id not in the list gives -1, which becomes 0, so the first category is
        // selected.
        setSelection(categories.indexOfFirst { it.id == detail.categoryId }.coerceAtLeast(0))
    }
    val title = formField("教程标题", detail.title)
    val body = formField("教程正文", TutorialDetailFormatter.editableBody(detail), multiLine = true)
    val submit = TutorialFormSubmit(status, this, detail, ids, spinner, title, body)
    // A status block appears only when the tutorial has a non-blank status.
    val blocks = listOfNotNull(detail.statusText.takeIf { it.isNotBlank() }?.let { "状态：$it" })
    showBlocks(
        if (detail.id > 0) "编辑教程" else "发布教程",
        blocks,
        statusText("教程分类"), spinner, title, body,
        actionButton(if (detail.id > 0) "保存修改" else "发布教程") { submit() },
    )
}

/** The submit of the tutorial form; [status] keeps the result read out on the form. */
internal fun NativeListActivity.submitTutorialForm(
    status: Ref.ObjectRef<String?>,
    detail: TutorialDetail,
    categoryIds: List<String>,
    spinner: Spinner,
    title: EditText,
    body: EditText,
) {
    // A position with no id, or an id that is not numeric, sends category 0.
    val draft = TutorialDraft(
        id = detail.id,
        categoryId = categoryIds.getOrNull(spinner.selectedItemPosition)?.toIntOrNull() ?: 0,
        title = title.text.toString(),
        body = body.text.toString(),
    )
    showInlineStatus("正在提交教程")
    lifecycleScope.launch {
        // An id above 0 updates that tutorial; 0 or less saves a new one.
        val result = if (draft.id > 0) viewModel.tutorialUpdate(draft) else viewModel.tutorialSave(draft)
        // For example, a new tutorial with status "待审核" and 5 reward points gives "教程已提交，状态：待审核，奖励
        // 5 <unit>。"; an Error gives only its message.
        status.element = when (result) {
            is AppResult.Success -> buildString {
                append(if (draft.id > 0) "教程已保存" else "教程已提交")
                if (result.value.statusText.isNotBlank()) append("，状态：").append(result.value.statusText)
                if (result.value.rewardedPoints > 0) append("，奖励 ${result.value.rewardedPoints} ${PointTerm.name}")
                append("。")
            }
            is AppResult.Error -> result.message
        }
        // On success the text is read out in a dialog and also shown as a message; an error is
        // shown only as a message.
        if (result is AppResult.Success) showResultDialog(status.element.orEmpty())
        showMessage(status.element.orEmpty())
        // A new tutorial goes on to 我的教程 (as a new resource to 我的资源), the form's categories with it.
        if (result is AppResult.Success && draft.id == 0) {
            // The ids came from Int.toString, so toInt reads them back. The labels are the
            // spinner's display names, which include the fallback names given to blank categories.
            replacePage { showTutorialMine(categoryIds.indices.map { TutorialCategory(categoryIds[it].toInt(), spinner.getItemAtPosition(it).toString()) }) }
        }
    }
}
