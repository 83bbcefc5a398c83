/*
 * Extension functions on NativeListActivity build the Wen chat pages: a home list of
 * question/answer groups with an ask field, a group page, a single-message page, reference opening
 * and the favorites list. The conversation lives in the viewModel's saved message list, and every
 * page rereads it when shown, so after a change the code calls replacePage or goBack to rebuild
 * from storage. Grouping and row text come from WenConversationPolicy, and a group is reached by
 * its position in that grouping at render time. Asking saves the question at once, then appends
 * the answer inside a lifecycleScope coroutine.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.AimangThread
import cn.syvinia.app.model.BaoyiThread
import cn.syvinia.app.model.WenChatMessage
import cn.syvinia.app.model.WenMessageRole
import cn.syvinia.app.model.WenReference
import cn.syvinia.app.model.ZhengduThread
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.WenContextBuilder
import cn.syvinia.app.repository.WenConversationPolicy
import cn.syvinia.app.repository.WenExternalLinkPolicy
import cn.syvinia.app.repository.WenReferenceDestination
import cn.syvinia.app.repository.WenReferenceRouter
import cn.syvinia.app.storage.FavoriteGroups
import java.util.UUID
import kotlinx.coroutines.launch

// 会员: 快速问爱, the member's Wen conversations, their groups and the Wen favorites.

private const val WEN_TITLE = "快速问爱"

internal fun NativeListActivity.setWenPageStatus(message: String) = showInlineStatus(message)

/**
 * onDismiss is on the dismiss listener, so it runs however the dialog closes, not only on the
 * button.
 */
internal fun NativeListActivity.showWenDialog(message: String, onDismiss: () -> Unit = {}) {
    AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null)
        .setOnDismissListener { onDismiss() }.show()
}

/** The chat screen: the saved conversation in question/answer groups, and the question field. */
internal fun NativeListActivity.showWenHome() {
    val messages = viewModel.wenMessages()
    val groups = WenConversationPolicy.groups(messages)
    // Rows are the groups first, then the favorites entry, then the clear entry only when there
    // are saved messages; a group id equal to "wen_favorites" or "wen_clear" would be caught by
    // those branches instead.
    val rows = groups.mapIndexed { index, group -> AccessibleRow(group.id, WenConversationPolicy.groupRowText(group, index)) } +
        AccessibleRow("wen_favorites", "问爱收藏") +
        listOfNotNull(AccessibleRow("wen_clear", "清空问答记录").takeIf { messages.isNotEmpty() })
    val field = EditText(this).apply { hint = "输入问题" }
    // The field is read when the button is tapped, not when the page is built; a group row is
    // opened by looking up its position in this render's groups, and an unknown id does nothing.
    showRows(WEN_TITLE, rows, column(field, actionButton("提问") { askWen(field.text.toString()) }), onOpen = { row, _ ->
        when (row.id) {
            "wen_favorites" -> navigate { showWenFavorites() }
            "wen_clear" -> confirmThen("清空问答记录", "确定清空全部问答记录吗？") {
                viewModel.clearWenMessages()
                replacePage { showWenHome() }
            }
            else -> groups.indexOfFirst { it.id == row.id }.takeIf { it >= 0 }?.let { navigate { showWenGroup(it) } }
        }
    })
}

/** Asks with the saved conversation as context; the question is kept even when no answer comes. */
private fun NativeListActivity.askWen(question: String) {
    // Blank input saves nothing and sends nothing.
    if (question.isBlank()) { setWenPageStatus("请输入问题。"); return }
    // Captured before the question is appended, so the context built below holds only earlier
    // messages and the new question goes as its own argument.
    val before = viewModel.wenMessages()
    val asked = before + WenChatMessage(UUID.randomUUID().toString(), WenMessageRole.USER, question.trim(), System.currentTimeMillis())
    // Saving before the request is what keeps the question when the call fails.
    viewModel.saveWenMessages(asked)
    setWenPageStatus("小爱正在回答，请稍候。")
    lifecycleScope.launch {
        when (val result = viewModel.wen(question, WenContextBuilder.build(before))) {
            is AppResult.Success -> {
                val answer = result.value
                // Rereads the store rather than reusing asked, so deletions made while waiting are
                // kept and the answer lands at the end.
                viewModel.saveWenMessages(
                    viewModel.wenMessages() + WenChatMessage(
                        UUID.randomUUID().toString(), WenMessageRole.ASSISTANT, answer.answer.orEmpty(), System.currentTimeMillis(),
                        rawContent = answer.answer.orEmpty(), memberLevel = answer.memberLevel.orEmpty(),
                        references = answer.references.orEmpty(), referenceGroups = answer.referenceGroups,
                    ),
                )
                replacePage { showWenHome() }
                // With cost 5 and balance 20 this reads 小爱已回答，本次扣除5 plus the point term
                // name，余额20。; with both null it is just 小爱已回答。
                setWenPageStatus(listOfNotNull("小爱已回答", answer.cost?.let { "本次扣除$it${PointTerm.name}" }, answer.balance?.let { "余额$it" }).joinToString("，") + "。")
            }
            is AppResult.Error -> {
                // The home is rebuilt on error too, so the saved but unanswered question shows.
                replacePage { showWenHome() }
                setWenPageStatus(result.message)
                showWenDialog(result.message)
            }
        }
    }
}

/** A group: its messages, the answer's references, save to favorites and delete. */
private fun NativeListActivity.showWenGroup(index: Int) {
    val messages = viewModel.wenMessages()
    // The index can be stale after deletions; an index past the end goes back instead of showing a
    // page.
    val group = WenConversationPolicy.groups(messages).getOrNull(index) ?: run { goBack(); return }
    // Flattened referenceGroups items are preferred; answer.references is used only when they are
    // empty, and a group without an answer has none.
    val references = group.answer?.let { answer -> answer.referenceGroups.flatMap { it.items }.ifEmpty { answer.references } }.orEmpty()
    // rowText gets the message's position in the whole conversation, not within the group.
    val rows = group.messages.map { AccessibleRow(it.id, WenConversationPolicy.rowText(messages, messages.indexOf(it))) } +
        references.mapIndexed { i, ref -> AccessibleRow("wen_ref_$i", "参考：${ref.title.orEmpty()}", listOfNotNull(ref.category, ref.date).joinToString(" ")) } +
        listOf(AccessibleRow("wen_group_favorite", "收藏本组"), AccessibleRow("wen_group_delete", "删除本组"))
    // The title is one-based: index 0 shows 第1组.
    showRows("第${index + 1}组", rows, onOpen = { row, view ->
        when {
            row.id == "wen_group_favorite" -> lifecycleScope.launch {
                // The answer is favorited when present, otherwise the question; a group with
                // neither throws here.
                val primary = group.answer ?: requireNotNull(group.question)
                // The favorite title is the trimmed question cut to 60 characters, empty when
                // there is no question.
                addWenGroupFavorite(group, group.question?.content.orEmpty().trim().take(60), primary, view)
            }
            row.id == "wen_group_delete" -> {
                // Every message of the group is removed in one call before returning.
                viewModel.removeWenMessages(group.messages.map { it.id }.toSet())
                goBack()
                setWenPageStatus("已删除本组问答。")
            }
            // A row id such as wen_ref_2 maps back to references[2], the same list the rows were
            // built from.
            row.id.startsWith("wen_ref_") -> openWenReference(references[row.id.removePrefix("wen_ref_").toInt()])
            else -> group.messages.firstOrNull { it.id == row.id }?.let { navigate { showWenMessage(it, deletable = true) } }
        }
    })
}

/** A message in full; a saved one can be deleted alone. */
private fun NativeListActivity.showWenMessage(message: WenChatMessage, deletable: Boolean) {
    // The delete row appears only when deletable; the trailing lambda is its action.
    val actions = listOfNotNull(AccessibleRow("wen_message_delete", "删除此条").takeIf { deletable })
    showUtilityText(if (message.role == WenMessageRole.USER) "我的提问" else "小爱的回答", message.content, actions = actions) {
        viewModel.removeWenMessage(message.id)
        goBack()
        setWenPageStatus("已删除此条。")
    }
}

/** Opens a reference where WenReferenceRouter sends it; unknown pages in the in-app web page. */
private fun NativeListActivity.openWenReference(reference: WenReference) {
    val route = WenReferenceRouter.route(reference)
    val title = reference.title.orEmpty()
    when (route.destination) {
        WenReferenceDestination.ARTICLE -> navigate { showArticleDetail(route.id, false) }
        WenReferenceDestination.ZGMX -> navigate { showZgmxDetail(route.id) }
        WenReferenceDestination.VOICE_BUS -> navigate { showVoiceBusProgram(route.id) }
        // Thread pages get a stub built from the routed id and the reference title, opened at page
        // 1.
        WenReferenceDestination.ZHENGDU -> navigate { showZhengduThreadDetail(ZhengduThread(tid = route.id, subject = title), 1, true) }
        WenReferenceDestination.BAOYI -> navigate { showBaoyiThread(BaoyiThread(route.id, title), 1, true) }
        WenReferenceDestination.AIMANG -> navigate { showAimangThread(AimangThread(tid = route.id, title = title), 1, true) }
        // A knowledge reference is fetched first; on failure only the status line changes.
        WenReferenceDestination.KNOWLEDGE -> lifecycleScope.launch {
            when (val detail = viewModel.knowledgeDetail(route.id)) {
                is AppResult.Success -> navigate { showUtilityText(detail.value.title, detail.value.bodyText) }
                is AppResult.Error -> setWenPageStatus(detail.message)
            }
        }
        // Because of the short-circuit, a link the policy rejects is never handed to
        // openUtilityWeb, and a rejected or unopened link gives the same status.
        WenReferenceDestination.EXTERNAL ->
            if (!WenExternalLinkPolicy.isAllowed(route.url) || !openUtilityWeb(route.url, title)) setWenPageStatus("该参考来源无法打开。")
    }
}

/** The member's Wen favorites (cloud favorites of kind wen-answer); one opens its saved snapshot. */
private fun NativeListActivity.showWenFavorites() {
    loadPage("正在加载问爱收藏，请稍候。", { viewModel.favorites(FavoriteGroups.WEN) }) { all ->
        val favorites = all.filter { it.kind == "wen-answer" }
        // An empty list gets a read-only placeholder whose id matches no favorite, so opening it
        // does nothing.
        val rows = favorites.map { AccessibleRow(it.id, it.title, it.subtitle) }.ifEmpty { listOf(AccessibleRow("wen_favorite_empty", "暂无问爱收藏", readOnly = true)) }
        showRows("问爱收藏", rows, onOpen = { row, _ ->
            favorites.firstOrNull { it.id == row.id }?.let { favorite ->
                lifecycleScope.launch {
                    // The snapshot is fetched on each tap, not kept from the list load.
                    when (val snapshot = viewModel.wenFavorite(favorite.id)) {
                        is AppResult.Success -> navigate {
                            val saved = snapshot.value.messages
                            // Snapshot messages open with deletable false, so no delete row is
                            // offered for them.
                            showRows(favorite.title, saved.mapIndexed { i, m -> AccessibleRow(m.id, WenConversationPolicy.rowText(saved, i)) }, onOpen = { message, _ ->
                                saved.firstOrNull { it.id == message.id }?.let { navigate { showWenMessage(it, deletable = false) } }
                            })
                        }
                        is AppResult.Error -> setWenPageStatus(snapshot.message)
                    }
                }
            }
        })
    }
}
