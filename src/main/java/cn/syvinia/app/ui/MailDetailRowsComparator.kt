/*
 * Sorts mail attachments ascending by displayOrder, so lower values come first; equal orders tie.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmMailAttachment

class MailDetailRowsComparator : Comparator<FarmMailAttachment> {
    override fun compare(a: FarmMailAttachment, b: FarmMailAttachment): Int {
        return compareValues(a.displayOrder, b.displayOrder)
    }
}
