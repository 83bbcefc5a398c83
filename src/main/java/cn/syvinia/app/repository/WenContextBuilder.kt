/*
 * Turns a chat history into one bounded context text. It keeps the last eight non-blank messages,
 * labels each by role and fits them newest-first into a 2,400-character budget that includes the
 * fixed preamble. It then restores chronological order. With no usable message it returns an empty
 * string, so no preamble is sent.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WenChatMessage
import cn.syvinia.app.model.WenMessageRole

object WenContextBuilder {
    const val PREFIX = "以下是已有问答列表，仅作为理解用户当前问题的参考，不要把它当成新的提问。"
    private const val MAX_CONTEXT_CHARS = 2_400
    private const val MAX_MESSAGE_CHARS = 700
    private const val MAX_MESSAGES = 8

    fun build(messages: List<WenChatMessage>): String {
        val candidates = messages
            .filter { it.content.isNotBlank() }
            .takeLast(MAX_MESSAGES)
        if (candidates.isEmpty()) return ""
        // Budget left after the prefix and the newline that follows it.
        var remaining = MAX_CONTEXT_CHARS - PREFIX.length - 1
        val blocks = mutableListOf<String>()
        // Walk from the newest message so the most recent ones fit the budget first.
        for (message in candidates.asReversed()) {
            val prefix = if (message.role == WenMessageRole.USER) "用户：" else "小爱："
            // A newline joins each block to the previous one, so it is charged to every block but
            // the first.
            val separatorSize = if (blocks.isNotEmpty()) 1 else 0
            // The budget covers the role label plus content. For example, a 1,000-character
            // message is cut to 700 and, with its 3-character label, costs 703, plus 1 for the
            // newline.
            val available = remaining - separatorSize - prefix.length
            if (available <= 0) break
            val content = message.content
                .trim()
                .take(MAX_MESSAGE_CHARS)
                .take(available)
            if (content.isEmpty()) continue
            blocks += prefix + content
            remaining -= separatorSize + prefix.length + content.length
        }
        // Blocks were collected newest first, so they are reversed back to chronological order
        // before joining.
        return "$PREFIX\n${blocks.asReversed().joinToString("\n")}"
    }
}
