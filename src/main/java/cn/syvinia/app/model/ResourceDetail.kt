/*
 * Holds one resource's detail, with every field defaulted so an empty instance can be built. Two
 * derived properties prefer values from the nested private info over the public ones.
 */
package cn.syvinia.app.model

data class ResourceDetail(
    val id: String = "",
    val title: String = "",
    val contentText: String = "",
    val contentHtml: String = "",
    val audioUrl: String = "",
    val downloadChannel: String = "",
    val price: Int = 0,
    val purchased: Boolean = false,
    val downloadVisible: Boolean = false,
    val privateInfo: ResourcePrivateInfo = ResourcePrivateInfo(),
    val date: String = "",
    val publisher: String = "",
    val subcategory: String = "",
    val statusText: String = "",
    val isTop: Boolean = false,
    val topUntil: String = "",
    val url: String = "",
) {
    /**
     * A blank private audio URL, including one of only whitespace, falls back to the public one.
     */
    val audioUrlForPlayback: String
        get() = privateInfo.audioUrl.ifBlank { audioUrl }

    /**
     * Same fallback as above, applied to the channel.
     */
    val channelForDisplay: String
        get() = privateInfo.downloadChannel.ifBlank { downloadChannel }
}
