/*
 * Models one list row for accessible lists, with the companion invoke folding many alternative
 * parameter spellings into the few stored fields. Row builders can call it with whichever names
 * they use, and the adapter later reads only the canonical fields.
 */
package cn.syvinia.app.ui

/**
 * Only the fields kept after the companion has merged the aliases; summary and longActionLabel may
 * already be combinations of several inputs.
 */
data class AccessibleRow(
    val id: String,
    val title: String,
    val summary: String = "",
    val enabled: Boolean = true,
    val longActionLabel: String = "",
    val readOnly: Boolean = false,
    val description: String = "",
    val isHeader: Boolean = false,
    val requestFocus: Boolean = false,
) {
    /**
     * Each field takes the first non-empty or non-blank candidate in the order listed, so id=""
     * with rowId="r1" gives "r1". The id uses ifEmpty, so a value of only spaces still wins over
     * later aliases. Summary keeps all non-blank parts joined by a full-width semicolon, so
     * subtitle "A" and hint "B" give "A；B". collectLabel counts only when hasCollect is true and
     * deleteTitle only when deletable is true, and both are tried last. Any one denying flag makes
     * the row read-only. speakInterruptsFocus also sets requestFocus.
     */
    companion object {
        /**
         * The row builders' other spellings: rowId, key and action name the id; text and label
         * the title; subtitle, descriptionText, detail, hint and disabledReason add to the summary;
         * favoriteText, badge, collectLabel, summaryLabel and deleteTitle label the secondary
         * action; a static, unclickable or unopenable row is read-only.
         */
        operator fun invoke(
            id: String = "",
            title: String = "",
            summary: String = "",
            enabled: Boolean = true,
            longActionLabel: String = "",
            readOnly: Boolean = false,
            description: String = "",
            isHeader: Boolean = false,
            requestFocus: Boolean = false,
            rowId: String = "",
            key: String = "",
            action: String = "",
            text: String = "",
            label: String = "",
            subtitle: String = "",
            descriptionText: String = "",
            detail: String = "",
            hint: String = "",
            disabledReason: String = "",
            favoriteText: String = "",
            badge: String = "",
            collectLabel: String = "",
            summaryLabel: String = "",
            deleteTitle: String = "",
            hasCollect: Boolean = true,
            deletable: Boolean = true,
            staticRow: Boolean = false,
            clickable: Boolean = true,
            actionable: Boolean = true,
            openable: Boolean = true,
            activateOnClick: Boolean = true,
            opensDetail: Boolean = true,
            hasChildren: Boolean = false,
            speakInterruptsFocus: Boolean = false,
        ): AccessibleRow = AccessibleRow(
            id = id.ifEmpty { rowId }.ifEmpty { key }.ifEmpty { action },
            title = title.ifEmpty { text }.ifEmpty { label },
            summary = listOf(summary, subtitle, descriptionText, detail, disabledReason, hint)
                .filter { it.isNotBlank() }
                .joinToString("；"),
            enabled = enabled,
            longActionLabel = listOf(longActionLabel, favoriteText, badge, summaryLabel)
                .plus(if (hasCollect) collectLabel else "")
                .plus(if (deletable) deleteTitle else "")
                .firstOrNull { it.isNotBlank() }
                .orEmpty(),
            readOnly = readOnly || staticRow || !clickable || !actionable || !openable ||
                !activateOnClick || !opensDetail,
            description = description,
            isHeader = isHeader,
            requestFocus = requestFocus || speakInterruptsFocus,
        )
    }
}
