/*
 * Wraps one note under the JSON key item, and an absent key leaves an empty CloudNote.
 */
package cn.syvinia.app.model

data class CloudNoteItemResponse(
    val item: CloudNote = CloudNote()
)
