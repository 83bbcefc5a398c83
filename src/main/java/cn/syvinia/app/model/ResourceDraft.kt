/*
 * Holds a resource's editable fields as strings, each defaulting to empty, so a blank draft takes
 * no arguments.
 */
package cn.syvinia.app.model

data class ResourceDraft(
    val id: String = "",
    val title: String = "",
    val audioUrl: String = "",
    val intro: String = "",
    val size: String = "",
    val channel: String = "",
    val downloadUrl: String = "",
    val extractCode: String = "",
    val unzipPassword: String = "",
)
