/*
 * Prepares the conversation context and question sent to the AI reading service and decides how to
 * handle a billing preview. Messages are stripped of HTML, cut to 600 characters, labelled by role
 * and limited to the newest six, then trimmed again to fit 2,400 characters in chronological
 * order.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TopHubAiMessage
import cn.syvinia.app.model.TopHubAiResult
import org.jsoup.Jsoup

object TopHubAiPolicy {
    private const val MAX_MESSAGES = 6
    private const val MAX_MESSAGE_LENGTH = 600
    private const val MAX_CONTEXT_LENGTH = 2_400

    fun context(messages: List<TopHubAiMessage>): String {
        // Reversing first makes take(MAX_MESSAGES) keep the newest six non-blank messages; the
        // final asReversed restores oldest-first order.
        val lines = messages.asReversed()
            .asSequence()
            .mapNotNull { message ->
                val content = message.content.clean().take(MAX_MESSAGE_LENGTH)
                content.takeIf { it.isNotBlank() }?.let { value ->
                    val prefix = if (message.role == "assistant") "AI回答" else "用户问题"
                    "$prefix：$value"
                }
            }
            .take(MAX_MESSAGES)
            .toList()
            .asReversed()
        // Keep the newest lines, stopping at the first one that would exceed the limit
        val selected = mutableListOf<String>()
        // Walks from the newest line and prepends, measuring the joined text including newlines;
        // with lines of 1,000, 1,000 and 500 characters, 500 and 1,501 fit but 2,502 does not, so
        // the oldest is dropped.
        for (line in lines.asReversed()) {
            if ((listOf(line) + selected).joinToString("\n").length > MAX_CONTEXT_LENGTH) break
            selected.add(0, line)
        }
        return selected.joinToString("\n")
    }

    fun question(value: String): String = value.clean().take(MAX_MESSAGE_LENGTH)

    /**
     * A VIP always executes whatever the confirm flag says; anyone else needs both requiresConfirm
     * and a positive coin display, so confirmation with 0.0 coins is InvalidBilling.
     */
    fun previewAction(preview: TopHubAiResult): TopHubAiPreviewAction {
        return when {
            preview.billing.isVip -> TopHubAiPreviewAction.Execute
            preview.requiresConfirm && preview.billing.displayCoins > 0.0 -> TopHubAiPreviewAction.Confirm
            else -> TopHubAiPreviewAction.InvalidBilling
        }
    }

    private fun String.clean(): String = Jsoup.parse(this).text().trim()
}
