/*
 * Holds one snapshot of the farm arena state as Gson reads it from JSON. @SerializedName maps
 * snake_case keys onto the camelCase fields, and score and title match by name. Opponent,
 * leaderboard and active-battle entries are read into their own types.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can build the object through it, and any key missing from the JSON keeps its default. With
 * nullSafe = false, a JSON null for logs goes to FarmTextListJsonAdapter itself rather than being
 * handled by Gson.
 */
data class FarmArena(
    @SerializedName("tool_id") val toolId: String = "",
    @SerializedName("tool_name") val toolName: String = "",
    @SerializedName("tool_level") val toolLevel: Int = 0,
    @SerializedName("medal_id") val medalId: String = "",
    @SerializedName("medal_name") val medalName: String = "",
    @SerializedName("medal_level") val medalLevel: Int = 0,
    val score: Int = 0,
    val title: String = "",
    @SerializedName("challenge_count") val challengeCount: Int = 0,
    @SerializedName("challenge_limit") val challengeLimit: Int = 0,
    @SerializedName("remaining_challenges") val remainingChallenges: Int = 0,
    @SerializedName("win_count") val winCount: Int = 0,
    @SerializedName("loss_count") val lossCount: Int = 0,
    @SerializedName("defense_aroma_id") val defenseAromaId: Int = 0,
    @SerializedName("defense_aroma_name") val defenseAromaName: String = "",
    @SerializedName("defense_power") val defensePower: Int = 0,
    @SerializedName("defense_strategy") val defenseStrategy: String = "",
    @SerializedName("defense_strategy_name") val defenseStrategyName: String = "",
    @SerializedName("win_streak") val winStreak: Int = 0,
    @SerializedName("best_streak") val bestStreak: Int = 0,
    @SerializedName("bounty_done") val bountyDone: Boolean = false,
    @SerializedName("first_win_done") val firstWinDone: Boolean = false,
    @SerializedName("bounty_text") val bountyText: String = "",
    @JsonAdapter(FarmTextListJsonAdapter::class, nullSafe = false) val logs: List<String> = emptyList(),
    val opponents: List<FarmArenaOpponent> = emptyList(),
    val leaderboard: List<FarmArenaLeaderboardItem> = emptyList(),
    @SerializedName("active_battle") val activeBattle: FarmArenaBattle? = null
)
