/*
 * Pairs a role with the text content of one message.
 */
package cn.syvinia.app.model

data class TopHubAiMessage(
    val role: String,
    val content: String,
)
