/*
 * Recomputes a notice estimate whenever either spinner gets a new item: the listener keeps the
 * spinners, settings, day values and estimate view it was built with and passes them all to
 * updateNoticeEstimate.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import cn.syvinia.app.model.NoticeSettings

internal class NoticeSelectionListener(
    private val scalarSpinner: Spinner,
    private val options: NoticeSettings,
    private val dayValues: List<Int>,
    private val dayRangeSpinner: Spinner,
    private val estimateView: TextView,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        updateNoticeEstimate(
            scalarSpinner,
            options,
            dayValues,
            dayRangeSpinner,
            estimateView,
        )
    }

    /**
     * When the selection is cleared, the last estimate stays as shown.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
