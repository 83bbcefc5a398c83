/*
 * Fetches one page of the stock ranking. Any type other than "down", in any case, is sent as "up",
 * and size is clamped to 1..50.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.StockRankResult

internal suspend fun SyviniaRepository.stockRank(
    type: String,
    page: Int,
    size: Int,
): StockRankResult =
    StockResponseParser.rank(
        api.stockRank(
            type = if (type.equals("down", true)) "down" else "up",
            page = page.coerceAtLeast(1),
            size = size.coerceIn(1, 50),
        ),
    )
