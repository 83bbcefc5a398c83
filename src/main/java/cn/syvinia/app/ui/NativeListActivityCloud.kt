/*
 * Builds the cloud pages as row lists: notes with search, tag filter and paging; the ledger with
 * totals, records, monthly and per-category statistics; and the text and file clipboard. Each page
 * fetches through viewModel inside cloudPage, then builds AccessibleRow lists whose string ids
 * drive a when in onOpen. Paging goes through replacePage and sub-pages through navigate. Dialogs
 * that send something go through cloudDialog, whose shared completed flag decides whether focus
 * returns to the row that opened them. The clipboard pages apply pendingCloudClipboardFocusId and
 * pendingCloudClipboardFileFocusId once after drawing, then clear them.
 */
package cn.syvinia.app.ui

import android.app.DownloadManager
import android.content.ClipboardManager
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.CloudClipboardFileInfo
import cn.syvinia.app.model.CloudLedgerRecord
import cn.syvinia.app.model.CloudNote
import cn.syvinia.app.repository.AppResult
import java.math.BigDecimal
import java.time.LocalDate
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

// The member's cloud services: 云笔记 (notes), 云记账 (ledger) and 云剪切 (clipboard text and file).

/** Shows [message] while [load] runs, then [render]s its value if the page is still on screen, keeping a status set meanwhile. */
private fun <T> NativeListActivity.cloudPage(message: String, load: suspend () -> AppResult<T>, render: (T) -> Unit) =
    loadPage(message, load) { keepingStatus { render(it) } }

/** A dialog of [views] and [status]; its confirm button turns both buttons off and runs [submit]. Closed otherwise, focus returns to the row [focusId]. */
private fun NativeListActivity.cloudDialog(
    title: String,
    positive: String,
    focusId: String,
    status: TextView,
    vararg views: View,
    submit: suspend (Ref.BooleanRef, AlertDialog, Button, Button) -> Unit,
) {
    // The status view is added after the caller's views, so it sits last in the form.
    val dialog = formDialog(title, positive, *views, status)
    // The dismiss listener reads this flag; submit receives it and can set it so that a close
    // after success leaves focus alone.
    val completed = Ref.BooleanRef()
    // Closing by cancel, back or an outside tap leaves completed false, so focus goes back to the
    // row whose id is focusId, e.g. cloud_clipboard_upload.
    dialog.setOnDismissListener { if (!completed.element) focusRow(focusId) }
    // The buttons exist only once the dialog is shown, so the click handler is installed here;
    // replacing the positive button's listener keeps the dialog open while submit runs instead of
    // closing on click.
    dialog.setOnShowListener {
        val confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        confirm.setOnClickListener {
            // Both buttons go off before the request starts, so a second tap cannot send twice or
            // cancel mid-request; submit gets them back as arguments and decides when to turn them
            // on again.
            confirm.isEnabled = false
            cancel.isEnabled = false
            // submit runs in the activity's lifecycleScope, so it is cancelled if the activity is
            // destroyed.
            lifecycleScope.launch { submit(completed, dialog, confirm, cancel) }
        }
    }
    dialog.show()
}

/**
 * Page 1 of 1 gives no rows; page 2 of 3 gives both; with totalPages 0, page 1 gives neither.
 */
private fun pagingRows(page: Int, totalPages: Int) = listOfNotNull(
    AccessibleRow("prev_page", "上一页").takeIf { page > 1 },
    AccessibleRow("next_page", "下一页").takeIf { page < totalPages },
)

// -- 云笔记

/** The notes found by [query] and [tag], a page of them, with rows to write, search and filter by tag. */
internal fun NativeListActivity.showCloudNotes(query: String, tag: String, page: Int): Unit =
    cloudPage("正在读取云笔记，请稍候。", { viewModel.cloudNoteList(query, tag, page) }) { result ->
        val rows = buildList {
            // The create row's summary shows storedTotal against limits.maxCount, while the count
            // row below shows total.
            add(AccessibleRow("cloud_note_new", "新建笔记", summary = "已有${result.storedTotal}篇，上限${result.limits.maxCount}篇"))
            add(AccessibleRow("cloud_note_search", "搜索笔记", summary = query))
            // The reset row appears only while a keyword or tag narrows the list.
            if (query.isNotBlank() || tag.isNotBlank()) add(AccessibleRow("cloud_note_all", "显示全部笔记"))
            // Each tag becomes a row with id tag:<name>; the one equal to the current tag gets
            // "，已选" after its count, e.g. "3篇，已选".
            result.tags.forEach { add(AccessibleRow("tag:${it.name}", "标签：${it.name}", summary = "${it.count}篇" + if (it.name == tag) "，已选" else "")) }
            add(AccessibleRow("cloud_note_count", "共${result.total}篇，第${result.page}页，共${result.totalPages}页", readOnly = true))
            // The summary joins the non-blank parts of summary, tags and update time with "；", so
            // a note without tags shows just its summary and time.
            result.items.forEach { add(AccessibleRow("note:${it.id}", it.title, summary = listOf(it.summary, it.tags.joinToString("、"), it.updatedAt).filter(String::isNotBlank).joinToString("；"))) }
            addAll(pagingRows(page, result.totalPages))
        }
        // Rows are told apart by id: fixed ids first, then the tag: and note: prefixes, whose
        // remainder is the tag name or note id.
        showRows("云笔记", rows, onOpen = { row, _ ->
            when {
                row.id == "cloud_note_new" -> showCloudNoteEditor(null, query, tag, page)
                row.id == "cloud_note_search" -> {
                    val input = field("关键词")
                    // The search dialog's positive button is set again so that pressing it
                    // replaces this page with the trimmed keyword, the same tag, from page 1.
                    formDialog("搜索笔记", "搜索", input).apply {
                        setButton(AlertDialog.BUTTON_POSITIVE, "搜索") { _, _ -> replacePage { showCloudNotes(input.text.toString().trim(), tag, 1) } }
                    }.show()
                }
                // Clears both keyword and tag and starts again at page 1.
                row.id == "cloud_note_all" -> replacePage { showCloudNotes("", "", 1) }
                row.id == "prev_page" -> replacePage { showCloudNotes(query, tag, page - 1) }
                row.id == "next_page" -> replacePage { showCloudNotes(query, tag, page + 1) }
                // Choosing a tag keeps the keyword and restarts at page 1.
                row.id.startsWith("tag:") -> replacePage { showCloudNotes(query, row.id.removePrefix("tag:"), 1) }
                // A note opens through a suspend call, so it runs in a coroutine; the list's
                // query, tag and page go along with the note id.
                row.id.startsWith("note:") -> lifecycleScope.launch { cloudNotesDetailOpen(row.id.removePrefix("note:"), query, tag, page) }
            }
        })
    }

/** Writes a new note ([note] null) or edits and deletes one; the list of [query], [tag] and [page] follows. */
internal fun NativeListActivity.showCloudNoteEditor(note: CloudNote?, query: String, tag: String, page: Int) {
    // Fields start empty for a new note and are prefilled from note otherwise.
    val title = field("标题").apply { setText(note?.title.orEmpty()) }
    val content = field("正文").apply { setText(note?.content.orEmpty()) }
    // Tags are joined with "," to match the hint, so tags a and b show as "a,b".
    val tags = field("标签，用逗号分隔").apply { setText(note?.tags.orEmpty().joinToString(",")) }
    val dialog = formDialog(if (note == null) "新建笔记" else "编辑笔记", "保存", title, content, tags)
    // The delete button gets an empty listener here; its real handler is set in the show listener
    // so a press does not close the dialog by itself.
    if (note != null) dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "删除") { _, _ -> }
    dialog.setOnShowListener {
        val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Overriding the button's listener keeps the dialog open; save goes off to stop double
        // saves, and cloudNoteEditorSave receives it.
        save.setOnClickListener {
            save.isEnabled = false
            lifecycleScope.launch {
                // Title and tags are trimmed but the body is sent as typed, keeping its leading
                // and trailing whitespace.
                cloudNoteEditorSave(note, title.text.toString().trim(), content.text.toString(), tags.text.toString().trim(), dialog, query, tag, page, save)
            }
        }
        // Only an existing note gets this handler, matching the neutral button added above only in
        // that case.
        if (note != null) dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            lifecycleScope.launch { cloudNoteEditorDelete(note, dialog, query, tag, page) }
        }
    }
    dialog.show()
}

// -- 云记账 (amounts are whole cents)

private fun yuan(cents: Long) = BigDecimal.valueOf(cents, 2).toPlainString() + "元"

/**
 * Only "income" reads 收入; any other type, including blank, reads 支出.
 */
private fun ledgerType(type: String) = if (type == "income") "收入" else "支出"

/**
 * Seven read-only total rows (total_0 to total_6, month, then year, then overall) come first, each
 * formatted by yuan, then the four action rows.
 */
internal fun NativeListActivity.showCloudLedgerHome(): Unit =
    cloudPage("正在读取云记账，请稍候。", { viewModel.cloudLedgerSummary() }) { s ->
        val totals = listOf(
            "本月收入" to s.monthIncome, "本月支出" to s.monthExpense, "本月结余" to s.monthBalance,
            "本年收入" to s.yearIncome, "本年支出" to s.yearExpense, "本年结余" to s.yearBalance, "总结余" to s.totalBalance,
        ).mapIndexed { index, (label, cents) -> AccessibleRow("total_$index", "$label：${yuan(cents)}", readOnly = true) }
        val rows = totals + listOf(
            AccessibleRow("cloud_ledger_add", "记一笔"),
            AccessibleRow("cloud_ledger_records", "收支记录"),
            AccessibleRow("cloud_ledger_monthly", "月度统计"),
            AccessibleRow("cloud_ledger_categories", "分类统计"),
        )
        // Adding opens a dialog over this page; the three lists are opened with navigate.
        showRows("云记账", rows, onOpen = { row, _ ->
            when (row.id) {
                "cloud_ledger_add" -> showCloudLedgerEditor()
                "cloud_ledger_records" -> navigate { showCloudLedgerRecords() }
                "cloud_ledger_monthly" -> navigate { showCloudLedgerMonthly() }
                "cloud_ledger_categories" -> navigate { showCloudLedgerCategories() }
            }
        })
    }

/** 记一笔: type, amount in yuan (sent as cents), category, note and date (today). */
private fun NativeListActivity.showCloudLedgerEditor() {
    // Order matters: the chosen radio id minus 1 indexes this list at submit, so id 1 is expense
    // and id 2 income.
    val types = listOf("expense", "income")
    val type = radioGroup(types.map(::ledgerType), listOf(1, 2), 1)
    // The keyboard offers digits and a decimal point; the text is still parsed and checked on
    // save.
    val amount = field("金额（元）").apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }
    val categoryInput = field("分类")
    val note = field("备注")
    // Prefilled with today in LocalDate's ISO form, year-month-day; the text is sent trimmed and
    // not parsed here.
    val date = field("日期").apply { setText(LocalDate.now().toString()) }
    val dialog = formDialog("记一笔", "保存", type, amount, categoryInput, note, date)
    dialog.setOnShowListener {
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener {
            // Yuan become cents by moving the point two places: "12.5" gives 1250; "12.345" gives
            // 1234.5, which longValueExact rejects, and blank or non-numeric text fails to parse,
            // both ending as null and a status message.
            val cents = runCatching { BigDecimal(amount.text.toString().trim()).movePointRight(2).longValueExact() }.getOrNull()
                ?: return@setOnClickListener showInlineStatus("请输入正确的金额。", false)
            // The button goes off only after the amount passes, so a bad amount leaves the dialog
            // ready for another try.
            button.isEnabled = false
            // The trimmed category is handed over in a Ref.ObjectRef, a mutable holder that the
            // save call receives.
            val category = Ref.ObjectRef<String>().apply { element = categoryInput.text.toString().trim() }
            lifecycleScope.launch {
                // The type comes from the checked radio id; the other fields are trimmed text.
                cloudLedgerEditorSave(
                    null, types[type.checkedRadioButtonId - 1], cents, category, note.text.toString().trim(), date.text.toString().trim(), dialog, button,
                )
            }
        }
    }
    dialog.show()
}

/**
 * The full list: empty type and category, from page 1, deleting with cloudLedgerRecordDelete.
 */
internal fun NativeListActivity.showCloudLedgerRecords(): Unit = showLedgerRecords("收支记录", "", "", 1) { cloudLedgerRecordDelete(it) }

/**
 * One category's list, titled e.g. 支出：餐饮; its delete call also receives the type and category.
 */
internal fun NativeListActivity.showCloudLedgerCategoryRecords(type: String, category: String): Unit =
    showLedgerRecords("${ledgerType(type)}：$category", type, category, 1) { cloudLedgerRecordDeleteSubmit(it, type, category) }

/** A page of records of [type] and [category] (all when empty); opening one asks to [delete] it. */
private fun NativeListActivity.showLedgerRecords(
    title: String,
    type: String,
    category: String,
    page: Int,
    delete: suspend (CloudLedgerRecord) -> Unit,
): Unit = cloudPage("正在读取收支记录，请稍候。", { viewModel.cloudLedgerList(category = category, type = type, page = page) }) { result ->
    val records = result.items.associateBy { "record:${it.id}" }
    // Row ids are record:<id>, the keys of records, so an open maps back to its record; an empty
    // page becomes one 暂无记录 row, still followed by the paging rows.
    val rows = records.map { (id, it) ->
        AccessibleRow(id, "${ledgerType(it.type)}${yuan(it.amountCents)}，${it.category}", summary = listOf(it.date, it.note).filter(String::isNotBlank).joinToString("，"))
    }.ifEmpty { listOf(AccessibleRow("empty", "暂无记录", readOnly = true)) } + pagingRows(page, result.totalPages)
    // Any row not in records, such as the empty row, matches nothing in the else branch and does
    // nothing; paging reuses the title, filters and the same delete.
    showRows(title, rows, onOpen = { row, _ ->
        when (row.id) {
            "prev_page" -> replacePage { showLedgerRecords(title, type, category, page - 1, delete) }
            "next_page" -> replacePage { showLedgerRecords(title, type, category, page + 1, delete) }
            else -> records[row.id]?.let { record ->
                AlertDialog.Builder(this)
                    .setTitle("删除这笔记录？")
                    .setMessage(row.title)
                    .setPositiveButton("删除") { _, _ -> lifecycleScope.launch { delete(record) } }
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    })
}

private fun NativeListActivity.showCloudLedgerMonthly(): Unit =
    cloudPage("正在读取月度统计，请稍候。", { viewModel.cloudLedgerMonthly() }) { months ->
        val rows = months.map {
            // Month rows are read-only, and their summary formats income, expense and balance with
            // yuan.
            AccessibleRow("month:${it.month}", it.month, summary = "收入${yuan(it.income)}，支出${yuan(it.expense)}，结余${yuan(it.balance)}", readOnly = true)
        }
        // Nothing on this page opens, so onOpen is a no-op.
        showRows("月度统计", rows.ifEmpty { listOf(AccessibleRow("empty", "暂无记录", readOnly = true)) }, onOpen = { _, _ -> })
    }

/**
 * Each stat row's id is type:category, e.g. expense:餐饮, which is how the records page gets both
 * values back.
 */
private fun NativeListActivity.showCloudLedgerCategories(): Unit =
    cloudPage("正在读取分类统计，请稍候。", { viewModel.cloudLedgerCategoryStats() }) { stats ->
        val rows = stats.items.map { AccessibleRow("${it.type}:${it.category}", "${ledgerType(it.type)}：${it.category}", summary = "合计${yuan(it.amountCents)}，${it.count}笔") }
        // The id is split at its first ':', so a category that itself contains ':' stays whole in
        // the second part.
        showRows("分类统计", rows.ifEmpty { listOf(AccessibleRow("empty", "暂无记录", readOnly = true)) }, onOpen = { row, _ ->
            navigate { showCloudLedgerCategoryRecords(row.id.substringBefore(':'), row.id.substringAfter(':')) }
        })
    }

// -- 云剪切: text

/** The text clipboard: its text (opened, copied to this device), upload, clear, and the file clipboard. */
internal fun NativeListActivity.showCloudClipboardHome(): Unit =
    cloudPage("正在读取云剪切，请稍候。", { viewModel.cloudClipboardGet() }) { data ->
        val rows = listOf(
            if (data.exists) {
                // The full text is the row's title; opening it copies data.content to this
                // device's clipboard.
                AccessibleRow("cloud_clipboard_content", data.content, summary = "共${data.length}个字符，更新时间：${data.updatedAt}，打开即复制到本机")
            } else {
                AccessibleRow("cloud_clipboard_content", "云剪切当前为空", readOnly = true)
            },
            AccessibleRow("cloud_clipboard_upload", "上传文字"),
            AccessibleRow("cloud_clipboard_clear", "清空云剪切"),
            AccessibleRow("cloud_clipboard_file", "文件云剪切"),
        )
        showRows("云剪切", rows, onOpen = { row, _ ->
            when (row.id) {
                "cloud_clipboard_content" -> copyText("云剪切", data.content, "已复制到本机剪贴板。")
                "cloud_clipboard_upload" -> {
                    // The upload field is prefilled from the first item of this device's
                    // clipboard, coerced to text; no clip or no item gives an empty string.
                    val local = getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.coerceToText(this)?.toString().orEmpty()
                    val input = field("要上传的文字").apply { setText(local) }
                    // The warning depends on whether the cloud already holds text.
                    val status = statusText(if (data.exists) "上传后将覆盖云剪切中的原有内容。" else "文字默认取自本机剪贴板。")
                    // Passing row.id makes a cancelled dialog return focus to the upload row; the
                    // text is sent untrimmed.
                    cloudDialog("上传到云剪切", "上传", row.id, status, input) { completed, dialog, confirm, cancel ->
                        cloudClipboardUploadSubmit(input.text.toString(), completed, dialog, status, confirm, cancel)
                    }
                }
                "cloud_clipboard_clear" -> {
                    val status = statusText("清空后无法恢复，确定清空云剪切吗？")
                    // Clearing has no input, only the warning; ClearCloudClipboardAction gets the
                    // same flag, dialog, status and buttons as an upload.
                    cloudDialog("清空云剪切", "清空", row.id, status) { completed, dialog, confirm, cancel ->
                        ClearCloudClipboardAction(this, completed, dialog, status, confirm, cancel).execute()
                    }
                }
                "cloud_clipboard_file" -> navigate { showCloudClipboardFileHome() }
            }
        })
        // A focus id left by an earlier action is applied once after drawing, then cleared so it
        // is not applied again on later draws.
        pendingCloudClipboardFocusId?.let(::focusRow)
        pendingCloudClipboardFocusId = null
    }

// -- 云剪切: file

internal fun NativeListActivity.formatCloudClipboardFileSize(size: Long): String = when {
    // Under 1024 the exact byte count is shown, e.g. 1023字节; below 1 MiB, kilobytes with one
    // decimal, e.g. 1536 gives 1.5KB; above that, megabytes, e.g. 3145728 gives 3.0MB.
    size < 1024 -> "${size}字节"
    // Locale.ROOT keeps "." as the decimal separator whatever the device locale.
    size < 1024 * 1024 -> String.format(Locale.ROOT, "%.1fKB", size / 1024.0)
    else -> String.format(Locale.ROOT, "%.1fMB", size / 1048576.0)
}

/** The file clipboard: the file kept (name, size, expiry), pick and upload one, download it, clear it. */
internal fun NativeListActivity.showCloudClipboardFileHome(): Unit =
    cloudPage("正在读取文件云剪切，请稍候。", { viewModel.cloudClipboardFileInfo() }) { info ->
        val rows = listOf(
            if (info.exists) {
                // The file row is read-only; size, upload time and expiry time are in its summary.
                AccessibleRow(
                    "cloud_clipboard_file_info", "当前文件：${info.originalName}", readOnly = true,
                    summary = "大小${formatCloudClipboardFileSize(info.size)}，上传时间${info.uploadedAt}，过期时间${info.expiresAt}",
                )
            } else {
                AccessibleRow("cloud_clipboard_file_info", "文件云剪切当前为空", readOnly = true)
            },
            AccessibleRow("cloud_clipboard_file_upload", "选择文件上传", summary = "最大30MB，视频和可执行文件不能上传"),
            AccessibleRow("cloud_clipboard_file_download", "下载当前文件"),
            AccessibleRow("cloud_clipboard_file_clear", "清空文件云剪切"),
        )
        // Upload opens the document picker for any MIME type; download uses the info this page was
        // drawn with; clear gets a fresh BooleanRef and the row's view.
        showRows("文件云剪切", rows, onOpen = { row, view ->
            when (row.id) {
                "cloud_clipboard_file_upload" -> cloudClipboardFilePicker.launch(arrayOf("*/*"))
                "cloud_clipboard_file_download" -> lifecycleScope.launch { downloadCloudClipboardFile(info) }
                "cloud_clipboard_file_clear" -> lifecycleScope.launch { ClearCloudClipboardFileAction(this@showCloudClipboardFileHome, Ref.BooleanRef(), view).execute() }
            }
        })
        // The same one-time focus handoff as the text clipboard, with its own pending id.
        pendingCloudClipboardFileFocusId?.let(::focusRow)
        pendingCloudClipboardFileFocusId = null
    }

/** The picker's result: the file's name and size are read from its Uri, then the upload is confirmed. */
internal fun NativeListActivity.onCloudClipboardFilePicked(uri: Uri) {
    // Name and size come from the provider's openable columns; use closes the cursor, and a null
    // or empty cursor falls back to an empty name and size 0.
    val (name, size) = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (!cursor.moveToFirst()) return@use null
        // A null display name becomes empty, so the blank check below can replace it.
        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)).orEmpty() to cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
    } ?: ("" to 0L)
    // A blank name falls back to the Uri's last path segment, and an unknown MIME type to an empty
    // string.
    val selected = NativeListActivity.SelectedCloudClipboardFile(uri, name.ifBlank { uri.lastPathSegment.orEmpty() }, contentResolver.getType(uri).orEmpty(), size)
    lifecycleScope.launch {
        // The current file is fetched again to warn about overwriting; on an error a
        // default-constructed CloudClipboardFileInfo is used instead.
        val current = (viewModel.cloudClipboardFileInfo() as? AppResult.Success)?.value ?: CloudClipboardFileInfo()
        val replace = if (current.exists) "将覆盖当前文件${current.originalName}。" else ""
        val status = statusText("文件：${selected.name}，大小${formatCloudClipboardFileSize(selected.size)}。$replace")
        // A cancel returns focus to the upload row; the submit gets both the chosen file and the
        // current info.
        cloudDialog("上传文件", "上传", "cloud_clipboard_file_upload", status) { completed, dialog, confirm, cancel ->
            cloudClipboardFileUploadSubmit(selected, current, completed, dialog, status, confirm, cancel)
        }
    }
}

/** Gets a download ticket and hands its link to the system's DownloadManager. */
private suspend fun NativeListActivity.downloadCloudClipboardFile(info: CloudClipboardFileInfo) {
    // Each download asks for a new ticket; an error only shows its message.
    when (val result = viewModel.cloudClipboardFileDownloadTicket()) {
        is AppResult.Success -> {
            // DownloadManager does the transfer itself, into this app's external Downloads folder
            // under the original name, with a notification that stays after completion.
            getSystemService(DownloadManager::class.java).enqueue(
                DownloadManager.Request(Uri.parse(result.value.url))
                    .setTitle(info.originalName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, info.originalName),
            )
            // The status names the file and the ticket's expiresAt as given.
            showInlineStatus("已开始下载${info.originalName}，下载链接有效至${result.value.expiresAt}。")
        }
        is AppResult.Error -> showInlineStatus(result.message)
    }
}
