/*
 * Exchanges farm points through gameChargeApi with the session token and a fixed confirmation
 * flag, returning the parsed FarmState or throwing FARM_API_ERROR.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.FarmState

class FarmExchangePointsRequest(
    private val points: Int,
    private val repository: SyviniaRepository
) {
    suspend fun run(): FarmState = with(repository) {
        // Clamping means 120 is sent as "50" and 0 as "1".
        val amount = points.coerceIn(1, 50)
        val response = gameChargeApi.farmExchangePoints(
            token = requireToken(),
            actionId = farmActionId("exchange_points"),
            points = amount.toString(),
            confirmExchange = "1"
        )
        parseObject(unwrapDataOrThrow(response), FarmState::class.java) ?: error(FARM_API_ERROR)
    }
}
