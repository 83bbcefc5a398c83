/*
 * Runs one exploration action through the view model and redraws the farm exploration screen from
 * the returned state. Each extra parameter is read from the options map, with missing entries sent
 * as empty strings, and each call gets a fresh request id. On success the stored exploration and
 * selection are replaced, a focus target is chosen, and then either the run rows or, with no run
 * left, the reloaded farm state and setup rows are drawn; audio follows later. On error focus
 * returns to the anchor view.
 */
package cn.syvinia.app.ui

import android.view.View

import cn.syvinia.app.repository.AppResult

import java.util.UUID

internal suspend fun NativeListActivity.executeFarmExplore(
    action: String,
    options: Map<String, String>,
    confirm: Boolean,
    focusAnchor: View?,
) {
    when (
        val result = viewModel.farmExploreAction(
            action,
            "android-explore-${UUID.randomUUID()}",
            options["run_id"].orEmpty(),
            options["step_no"]?.toIntOrNull() ?: 0,
            options["node_token"].orEmpty(),
            options["tendency_id"].orEmpty(),
            options["route_theme_id"].orEmpty(),
            options["main_aroma_id"].orEmpty(),
            options["support_aroma_ids"].orEmpty(),
            options["use_token"].orEmpty(),
            options["choice_id"].orEmpty(),
            options["skill_id"].orEmpty(),
            options["turn_token"].orEmpty(),
            options["reward_id"].orEmpty(),
            options["aroma_id"].orEmpty(),
            options["tool_id"].orEmpty(),
            options["loot_id"].orEmpty(),
            options["replace_loot_id"].orEmpty(),
            if (confirm) "1" else "",
        )
    ) {
        is AppResult.Success -> {
            currentFarmExplore = result.value
            // The previous selection is passed in so it can be adjusted to the new state.
            currentFarmExploreSelection = FarmRowsBuilder.normalizeFarmExploreSelection(
                result.value,
                currentFarmExploreSelection,
            )
            val run = result.value.exploration.currentRun
            if (run != null) {
                // Set before the rows are drawn. Combat and support actions such as battle_skill
                // focus the recent result; any other action focuses the node title.
                pendingFarmFocusId = when (action) {
                    "battle_skill",
                    "battle_defend",
                    "use_support_aroma",
                    "use_tool_ability",
                    "protect_loot",
                    -> "farm_explore_recent_result"
                    else -> "farm_explore_node_title"
                }
                showFarmExploreRunRows(run)
            } else {
                // With no current run, the farm state is loaded again (the run's loot is home), the
                // setup rows are shown and focus goes to the summary.
                (viewModel.farmState() as? AppResult.Success)?.let { currentFarmState = it.value }
                pendingFarmFocusId = "farm_explore_summary"
                showFarmExploreSetupRows(result.value)
            }
            showInlineStatus(
                result.value.statusText.ifBlank { "寻香操作已完成。" },
                false,
            )
            // The nested posts hold the audio back until two queued UI passes after the new rows
            // are shown.
            contentFrame.post {
                contentFrame.post {
                    applyFarmExploreAudio(result.value, true)
                }
            }
        }
        is AppResult.Error -> {
            // Focus goes back to the view that started the action, if one was given.
            focusAnchor?.let { restoreAccessibilityFocus(it) }
            showInlineStatus(result.message)
        }
    }
}
