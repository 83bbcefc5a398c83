/*
 * Builds the ordered text blocks for a resource detail screen from a ResourceDetail, skipping
 * blank fields. Some blocks put the label and the value on separate lines. The intro comes from
 * ResourceResponseParser.extractEditableIntro, addDownloadStatus picks the download lines, and a
 * final status line passes through PointTerm.replace.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.ResourceDetail
import cn.syvinia.app.repository.ResourceResponseParser

object ResourceDetailFormatter {
    fun blocks(detail: ResourceDetail): List<String> {
        val blocks = mutableListOf<String>()
        if (detail.date.isNotBlank()) {
            blocks.add("发布时间：${detail.date}")
        }
        if (detail.publisher.isNotBlank()) {
            blocks.add("发布者：${detail.publisher}")
        }
        if (detail.subcategory.isNotBlank()) {
            blocks.add("分类：${detail.subcategory}")
        }
        // The title block is always added, with a placeholder when the title is blank.
        blocks.add("资源名称：\n${detail.title.ifBlank { "未命名资源" }}")
        if (!detail.audioUrlForPlayback.isNullOrBlank()) {
            blocks.add("音频演示：\n向右滑动到播放音频按钮")
        }
        ResourceResponseParser.extractEditableIntro(detail)?.let { intro ->
            if (intro.isNotBlank()) {
                blocks.add("资源介绍：\n$intro")
            }
        }
        if (detail.channelForDisplay.isNotBlank()) {
            blocks.add("下载渠道：\n${detail.channelForDisplay}")
        }
        addDownloadStatus(blocks, detail)
        if (detail.statusText.isNotBlank()) {
            blocks.add("状态：${PointTerm.replace(detail.statusText)}")
        }
        return blocks
    }

    /**
     * Example: a visible download with a URL adds the two lines saying the download is open. With
     * price 5 and no visible download, the two lines quote 5 and PointTerm.name. A visible
     * download with a blank URL, or price 0, adds nothing.
     */
    private fun addDownloadStatus(blocks: MutableList<String>, detail: ResourceDetail) {
        val privateInfo = detail.privateInfo
        if (detail.downloadVisible && !privateInfo.downloadUrl.isNullOrBlank()) {
            blocks.add("下载信息已开放。")
            blocks.add("向右滑动到复制下载地址按钮")
        } else if (detail.price > 0 && !detail.downloadVisible) {
            blocks.add("需支付 ${detail.price} ${PointTerm.name}获取下载地址。")
            blocks.add("向右滑动到获取资源扣除${detail.price}${PointTerm.name}按钮")
        }
    }
}
