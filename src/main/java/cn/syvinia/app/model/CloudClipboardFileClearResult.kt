/*
 * Reports whether the cloud clipboard file was cleared; false unless set.
 */
package cn.syvinia.app.model

data class CloudClipboardFileClearResult(
    val cleared: Boolean = false
)
