/*
 * Formats chat messages for list rows and pairs them into question and answer groups. rowText
 * labels one message by role and cuts its content at 400 characters, appending a hint when longer.
 * groups walks the list once and pairs each assistant reply with the user message just before it.
 * groupRowText titles a group from its question, using the same 400-character cut.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.WenChatMessage
import cn.syvinia.app.model.WenMessageRole

object WenConversationPolicy {
    private const val PREVIEW_LIMIT = 400
    private const val MORE_TEXT = "……按回车或双击查看完整内容"

    fun rowText(messages: List<WenChatMessage>, index: Int): String {
        val message = messages.getOrNull(index) ?: return ""
        val label = when (message.role) {
            // A user message counts as a follow-up when any earlier message is also from the user.
            // For example, index 2 after a user message at index 0 gets the follow-up label.
            WenMessageRole.USER -> if (
                messages.take(index).any { it.role == WenMessageRole.USER }
            ) {
                "我的追问："
            } else {
                "我的提问："
            }
            WenMessageRole.ASSISTANT -> "小爱的回答："
        }
        val content = message.content.trim()
        return label + content.take(PREVIEW_LIMIT) +
            if (content.length > PREVIEW_LIMIT) MORE_TEXT else ""
    }

    fun groups(messages: List<WenChatMessage>): List<WenConversationGroup> {
        val result = mutableListOf<WenConversationGroup>()
        var pendingQuestion: WenChatMessage? = null
        messages.forEach { message ->
            when (message.role) {
                WenMessageRole.USER -> {
                    // Two user messages in a row: the earlier one is emitted as a question-only
                    // group.
                    pendingQuestion?.let { result += group(it, null) }
                    pendingQuestion = message
                }
                WenMessageRole.ASSISTANT -> {
                    // An assistant reply with no pending question becomes an answer-only group.
                    result += group(pendingQuestion, message)
                    pendingQuestion = null
                }
            }
        }
        pendingQuestion?.let { result += group(it, null) }
        return result
    }

    fun groupRowText(group: WenConversationGroup, index: Int): String {
        // Answer-only groups have no question text, so a fixed label is shown instead.
        val content = group.question?.content.orEmpty().trim().ifBlank { "小爱的回答" }
        return "第${index + 1}组：" + content.take(PREVIEW_LIMIT) +
            if (content.length > PREVIEW_LIMIT) MORE_TEXT else ""
    }

    private fun group(
        question: WenChatMessage?,
        answer: WenChatMessage?
    ): WenConversationGroup {
        // Every call here passes at least one non-null message. The id comes from the question
        // when present, otherwise from the answer.
        val id = requireNotNull(question ?: answer).id
        return WenConversationGroup(
            id = "wen-group-$id",
            question = question,
            answer = answer,
            messages = listOfNotNull(question, answer)
        )
    }
}
