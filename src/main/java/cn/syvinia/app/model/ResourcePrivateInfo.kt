/*
 * Groups a resource's audio, download, extract-code and unzip fields, each an empty string by
 * default.
 */
package cn.syvinia.app.model

data class ResourcePrivateInfo(
    val audioUrl: String = "",
    val downloadChannel: String = "",
    val downloadUrl: String = "",
    val extractCode: String = "",
    val unzipPassword: String = ""
)
