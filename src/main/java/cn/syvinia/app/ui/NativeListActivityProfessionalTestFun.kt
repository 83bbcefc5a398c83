/*
 * Covers the 心理自测 tests, their paid AI report, and the 延伸学习 articles. A fun test keeps its answers
 * in a local list passed through each re-render, with 0 meaning unanswered. One request id is
 * passed along for the whole round. Submitting scores the answers and replaces the page with the
 * saved result loaded by record id. The AI report runs prepare, quote, a confirmation dialog,
 * confirm, and save, stopping with a status at the first error. The learning part goes from
 * categories to paged article lists to a single article.
 */
package cn.syvinia.app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.FunTestDetail
import cn.syvinia.app.model.FunTestQuestionSet
import cn.syvinia.app.model.KyLearningCategory
import cn.syvinia.app.repository.AppResult
import kotlinx.coroutines.launch
import java.util.UUID

// 测评: 心理自测, its paid AI report and 延伸学习.

internal fun NativeListActivity.showFunTestList() {
    loadPage("正在加载心理自测，请稍候。", { viewModel.funTestList() }) { catalog ->
        val rows = catalog.items.filter { it.enabled }.sortedBy { it.sortOrder }
            .map { AccessibleRow(it.id, it.title, "${it.category}，${it.questionCount}题") }
            .ifEmpty { listOf(AccessibleRow("empty", "暂无心理自测", readOnly = true)) }
        showRows("心理自测", rows, onOpen = { row, _ -> navigate { startFunTest(row.id) } })
        // The knowledge note is shown without being announced.
        if (catalog.knowledgeNote.isNotBlank()) showInlineStatus(catalog.knowledgeNote, announce = false)
    }
}

private fun NativeListActivity.startFunTest(testId: String) {
    loadPage("正在加载题目，请稍候。", { viewModel.funTestQuestions(testId) }) { set ->
        // One request id a round of answers, so a repeated submit is not scored twice.
        renderFunTestQuestion(set, MutableList(set.items.size) { 0 }, 0, UUID.randomUUID().toString())
    }
}

private fun NativeListActivity.renderFunTestQuestion(set: FunTestQuestionSet, answers: MutableList<Int>, index: Int, requestId: String) {
    val question = set.items[index]
    // A question without its own options uses the set's shared answer scale.
    val options = question.options.ifEmpty { set.answerScale.options }
    val rows = listOf(AccessibleRow("question", "第${question.no}题，共${set.questionCount}题：${question.text}", readOnly = true)) +
        options.map { AccessibleRow("option_${it.value}", it.text, if (answers[index] == it.value) "已选" else "") }
    val buttons = mutableListOf<View>()
    // There is no 下一题 button; the only way forward is to answer the current question.
    if (index > 0) buttons += actionButton("上一题") { renderFunTestQuestion(set, answers, index - 1, requestId) }
    if (answers.none { it == 0 }) buttons += actionButton("提交") { submitFunTest(set.testId, answers, requestId) }
    // A choice is stored and the page moves on one question. coerceAtMost keeps the last question
    // on screen once it is answered, and the status then prompts to submit.
    showRows(set.title, rows, footer = column(*buttons.toTypedArray()), onOpen = { row, _ ->
        answers[index] = row.id.removePrefix("option_").toIntOrNull() ?: return@showRows
        renderFunTestQuestion(set, answers, (index + 1).coerceAtMost(set.items.lastIndex), requestId)
        if (index == set.items.lastIndex) showInlineStatus("已完成全部题目，请提交。")
    })
}

private fun NativeListActivity.submitFunTest(testId: String, answers: List<Int>, requestId: String) {
    loadPage("正在计算结果，请稍候。", { viewModel.funTestScore(testId, answers, requestId) }) { score ->
        replacePage { showFunTestDetail(score.recordId) }
    }
}

private fun NativeListActivity.showFunTestDetail(recordId: String) {
    loadPage("正在加载结果，请稍候。", { viewModel.funTestDetail(recordId) }) { renderFunTestDetail(it, "") }
}

private fun NativeListActivity.renderFunTestDetail(detail: FunTestDetail, status: String) {
    val result = detail.result
    val card = result.knowledgeCard
    // Blank result fields are dropped. The knowledge card's non-blank parts become a single block.
    // A report or answer stored on the detail wins over the one in the result.
    val blocks = listOf(
        "结果：" to result.resultTitle,
        "得分：" to "%.0f".format(result.normalizedScore),
        "分析：\n" to result.analysis,
        "优势：\n" to result.strengths,
        "留意：\n" to result.watchouts,
        "日常表现：\n" to result.daily,
        "建议：\n" to result.advice,
    ).filter { it.second.isNotBlank() }.map { it.first + it.second } +
        result.dimensions.map { "${it.title}：${"%.0f".format(it.normalizedScore)}" } +
        listOf(card.title, card.concept, card.dailyExample, card.relation, card.exercise).filter { it.isNotBlank() }
            .joinToString("\n").takeIf { it.isNotBlank() }?.let { listOf("知识卡片：\n$it") }.orEmpty() +
        listOf(detail.deepReport.ifBlank { result.deepReport }).filter { it.isNotBlank() }.map { "AI深度解读：\n$it" } +
        listOf(detail.aiAnswer.ifBlank { result.aiAnswer }).filter { it.isNotBlank() }.map { "AI回答：\n$it" }
    // At most the first three prompts get buttons, keyed "p1" to "p3" by position.
    val buttons = result.aiPrompts.take(3).mapIndexed { index, prompt ->
        actionButton("AI解读：$prompt") { startFunTestAi(detail, "p${index + 1}") }
    }
    showBlocks(result.title.ifBlank { "心理自测结果" }, blocks, *buttons.toTypedArray())
    if (status.isNotBlank()) showInlineStatus(status)
}

/** The paid AI report of a fun test: prepare, quote, confirm (charged), then the answer is saved. */
private fun NativeListActivity.startFunTestAi(detail: FunTestDetail, promptKey: String) {
    showInlineStatus("正在获取报价，请稍候。")
    lifecycleScope.launch {
        // The prepared question is needed for the confirmation text. The quote's id is what
        // confirm at 404 charges against.
        val prepared = when (val value = viewModel.funTestAiPrepare(detail.recordId, promptKey)) {
            is AppResult.Success -> value.value
            is AppResult.Error -> return@launch showInlineStatus(value.message)
        }
        val quote = when (val value = viewModel.funTestAiQuote(detail.recordId, promptKey)) {
            is AppResult.Success -> value.value.quote
            is AppResult.Error -> return@launch showInlineStatus(value.message)
        }
        val unit = PointTerm.name
        val message = buildString {
            // Coins and balance are rounded to whole numbers: 12.6 shows as "13".
            append("问题：${prepared.q}\n本次将扣除 ${"%.0f".format(quote.displayCoins)} $unit")
            quote.balanceBefore?.let { append("，当前余额 ${"%.0f".format(it)} $unit") }
            append("。")
            // The shortfall note appears only when canAfford is explicitly false; null adds
            // nothing. Confirming stays possible either way.
            if (quote.canAfford == false) append("当前余额不足。")
        }
        confirmThen("AI深度解读", message) {
            showInlineStatus("正在生成，请稍候。")
            when (val confirmation = viewModel.funTestAiConfirm(detail.recordId, promptKey, quote.quoteId)) {
                is AppResult.Success -> {
                    val report = confirmation.value.deepReport
                    // The report is shown even when saving it fails; the save error then becomes
                    // the status instead of the success text.
                    val saved = viewModel.funTestAiSaveAnswer(detail.recordId, promptKey, report)
                    renderFunTestDetail(
                        detail.copy(deepReport = report),
                        if (saved is AppResult.Error) saved.message else "AI深度解读已生成。",
                    )
                }
                is AppResult.Error -> showInlineStatus(confirmation.message)
            }
        }
    }
}

internal fun NativeListActivity.showKyLearningHome() {
    loadPage("正在加载延伸学习，请稍候。", { viewModel.kyLearningCategories() }) { categories ->
        showRows("延伸学习", categories.map { AccessibleRow(it.id, it.name) }, onOpen = { row, _ ->
            val category = categories.first { it.id == row.id }
            navigate { showKyLearningList(category, 1) }
        })
    }
}

private fun NativeListActivity.showKyLearningList(category: KyLearningCategory, page: Int) {
    loadPage("正在加载文章，请稍候。", { viewModel.kyLearningList(category.id, page) }) { list ->
        val rows = list.items.map { AccessibleRow("article_${it.id}", it.title, listOf(it.summary, it.pubTime).filter(String::isNotBlank).joinToString("，")) }
            .ifEmpty { listOf(AccessibleRow("empty", "暂无文章", readOnly = true)) } +
            listOfNotNull(
                AccessibleRow("previous", "上一页").takeIf { page > 1 },
                AccessibleRow("next", "下一页").takeIf { list.hasNext },
            )
        showRows(category.name, rows, onOpen = { row, _ ->
            when (row.id) {
                "previous" -> replacePage { showKyLearningList(category, page - 1) }
                "next" -> replacePage { showKyLearningList(category, page + 1) }
                else -> row.id.removePrefix("article_").let { id -> navigate { showKyLearningDetail(id) } }
            }
        })
    }
}

private fun NativeListActivity.showKyLearningDetail(id: String) {
    loadPage("正在加载文章，请稍候。", { viewModel.kyLearningDetail(id) }) { article ->
        showBlocks(
            article.title,
            listOf(article.pubTime.takeIf { it.isNotBlank() }?.let { "发布时间：$it" }, article.contentText.ifBlank { article.summary })
                .filterNotNull().filter { it.isNotBlank() },
        )
    }
}
