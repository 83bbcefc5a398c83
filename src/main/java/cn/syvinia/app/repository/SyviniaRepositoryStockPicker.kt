/*
 * Builds a stock-picker request from user input by normalizing mode, paging and flags, then calls
 * api with the token from requireToken and parses the reply.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockPickerResult

// Modes accepted by the picker endpoint; anything else falls back to "strong_safe".
private val stockPickerSupportedModes = setOf(
    "near_high",
    "custom",
    "volume_start",
    "strong",
    "volume",
    "risk_filter",
    "watchlist",
    "ma",
    "value",
    "low_volume",
    "strong_safe",
    "dividend",
    "drop_review",
    "pullback_stable",
    "short_active",
    "pullback",
)

internal suspend fun SyviniaRepository.stockPicker(
    mode: String,
    page: Int,
    size: Int,
    withAi: Boolean,
    confirmCharge: Boolean,
    conditions: Map<String, String>,
): StockPickerResult {
    // The match ignores case and surrounding spaces, so " Strong " becomes "strong", while an
    // unknown value such as "abc" becomes "strong_safe".
    val normalizedMode = mode.trim().lowercase().takeIf { it in stockPickerSupportedModes } ?: "strong_safe"

    // Size is clamped to 10..30, so 5 sends 10 and 50 sends 30. Blank condition values are
    // dropped, and the booleans go as 1 or 0.
    return StockResponseParser.picker(
        api.stockPicker(
            token = requireToken(),
            mode = normalizedMode,
            page = page.coerceAtLeast(1),
            size = size.coerceIn(10, 30),
            withAi = if (withAi) 1 else 0,
            confirmCharge = if (confirmCharge) 1 else 0,
            conditions = conditions.filterValues { it.isNotBlank() },
        ),
    )
}
