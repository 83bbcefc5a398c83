package cn.syvinia.app.ui

import android.view.View

/**
 * Converts dp to pixels and truncates, so at density 2.75, 10 dp becomes 27 px.
 */
private fun View.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
