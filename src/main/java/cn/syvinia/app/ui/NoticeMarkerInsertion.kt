package cn.syvinia.app.ui

/**
 * Holds the resulting text and selection, plus whether an insertion happened.
 */
data class NoticeMarkerInsertion(
    val text: String,
    val selection: Int,
    val inserted: Boolean,
)
