/*
 * Names who sent a chat message: the user or the assistant.
 */
package cn.syvinia.app.model

enum class WenMessageRole {
    USER,
    ASSISTANT
}
