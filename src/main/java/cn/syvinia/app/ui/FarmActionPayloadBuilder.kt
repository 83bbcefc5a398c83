/*
 * Turns farm actions into colon-separated row ids and parses such ids back into FarmActionPayload
 * objects, each holding a payload action name and a map of string parameters. The builder methods
 * join a fixed action token with their arguments and trim each string argument. fromRowId matches
 * the token by exact name or by prefix, then splits the row on ':' and rejects it when the field
 * count is wrong or a needed field is blank. The object holds no mutable state, so its methods can
 * be called in any order.
 */
package cn.syvinia.app.ui

object FarmActionPayloadBuilder {
    /**
     * Both constants are whole row ids: fromRowId matches them exactly and passes them on
     * unchanged as the payload action, with no parameters.
     */
    const val GiftCode = "gift-code"
    const val DrawLuckySlip = "draw_lucky_slip"

    /**
     * Row ids that are payload actions by themselves. fromRowId matches them exactly and sends
     * them with no parameter map, so "check_drift_bottles:1" matches no branch and gives null.
     */
    private val simpleActions = setOf(
        "check_drift_bottles",
        "pick_order_bottle",
        "help_order_bottle",
        "release_order_bottle",
        "open_treasure_bottle",
        "refresh_visitors",
        "bind_spirit_contract",
        "claim_spirit_companion_reward",
        "list_arena_opponents",
        "claim_arena_streak_reward",
        "claim_arena_bounty",
        "arena_resume_battle",
        "trial_resume_battle"
    )

    /**
     * Every field is emitted, blanks included, so the row has the seven parts fromRowId requires
     * as long as no argument contains ':'. The joined support list is trimmed as a whole, so
     * spaces around inner commas stay. Example: themeId "t1" alone gives
     * "farm_explore_start_run::t1::::0", which parses to route_theme_id=t1 and use_token=0.
     */
    fun exploreStartRun(
        tendencyId: String = "",
        themeId: String = "",
        mainAromaId: String = "",
        supportAromaIds: List<String> = emptyList(),
        toolId: String = "",
        useToken: Boolean = false
    ): String {
        return listOf(
            "farm_explore_start_run",
            tendencyId,
            themeId,
            mainAromaId,
            supportAromaIds.joinToString(","),
            toolId,
            if (useToken) "1" else "0"
        ).joinToString(":") { it.trim() }
    }

    /**
     * Row shape shared by the step-scoped explore builders: token, run id, step number, node
     * token, then the action value. Trimming can leave a field empty, and then fromRowId rejects
     * the row. For example, exploreChoice("r1", 3, "n", " ") gives
     * "farm_explore_choose_node:r1:3:n:", which parses to null.
     */
    fun exploreChoice(runId: String, stepNo: Int, nodeToken: String, choiceId: String): String {
        return listOf("farm_explore_choose_node", runId, stepNo.toString(), nodeToken, choiceId)
            .joinToString(":") { it.trim() }
    }

    /**
     * The turn token comes before the skill id, giving six fields. exploreBattleParts checks that
     * exact count and reads the fields in this order, so the two must change together.
     */
    fun exploreBattleSkill(runId: String, stepNo: Int, nodeToken: String, turnToken: String, skillId: String): String {
        return listOf("farm_explore_battle_skill", runId, stepNo.toString(), nodeToken, turnToken, skillId)
            .joinToString(":") { it.trim() }
    }

    /**
     * Same as the skill row without the skill id: five fields, parsed to battle_defend with
     * run_id, step_no, node_token and turn_token.
     */
    fun exploreBattleDefend(runId: String, stepNo: Int, nodeToken: String, turnToken: String): String {
        return listOf("farm_explore_battle_defend", runId, stepNo.toString(), nodeToken, turnToken)
            .joinToString(":") { it.trim() }
    }

    /**
     * Has no value field, so fromRowId reads only run, step and node and builds battle_retreat.
     */
    fun exploreBattleRetreat(runId: String, stepNo: Int, nodeToken: String): String {
        return listOf("farm_explore_battle_retreat", runId, stepNo.toString(), nodeToken)
            .joinToString(":") { it.trim() }
    }

    /**
     * The row token differs from the payload action: fromRowId builds choose_battle_reward with
     * reward_id.
     */
    fun exploreBattleReward(runId: String, stepNo: Int, nodeToken: String, rewardId: String): String {
        return listOf("farm_explore_choose_battle_reward", runId, stepNo.toString(), nodeToken, rewardId)
            .joinToString(":") { it.trim() }
    }

    fun exploreSupportAroma(runId: String, stepNo: Int, nodeToken: String, aromaId: String): String {
        return listOf("farm_explore_use_support_aroma", runId, stepNo.toString(), nodeToken, aromaId)
            .joinToString(":") { it.trim() }
    }

    fun exploreToolAbility(runId: String, stepNo: Int, nodeToken: String, toolId: String): String {
        return listOf("farm_explore_use_tool_ability", runId, stepNo.toString(), nodeToken, toolId)
            .joinToString(":") { it.trim() }
    }

    fun exploreProtectLoot(runId: String, stepNo: Int, nodeToken: String, lootId: String): String {
        return listOf("farm_explore_protect_loot", runId, stepNo.toString(), nodeToken, lootId)
            .joinToString(":") { it.trim() }
    }

    /**
     * Six fields, with lootId before replaceLootId. fromRowId needs exactly six fields and all of
     * them non-blank, so a colon inside any id makes the row unparseable.
     */
    fun exploreReplaceProtectedLoot(runId: String, stepNo: Int, nodeToken: String, lootId: String, replaceLootId: String): String {
        return listOf(
            "farm_explore_replace_protected_loot",
            runId,
            stepNo.toString(),
            nodeToken,
            lootId,
            replaceLootId
        ).joinToString(":") { it.trim() }
    }

    /**
     * Parsed to return_home with only the run, step and node fields.
     */
    fun exploreReturnHome(runId: String, stepNo: Int, nodeToken: String): String {
        return listOf("farm_explore_return_home", runId, stepNo.toString(), nodeToken)
            .joinToString(":") { it.trim() }
    }

    /**
     * The mode is trimmed here, and fromRowId trims it again when parsing, so a mode without
     * colons comes back unchanged.
     */
    fun harvestMode(mode: String): String = "set_harvest_mode:${mode.trim()}"

    /**
     * plotIndex is written as an Int, but fromRowId only checks that it is non-blank, not that it
     * is numeric, and keeps it as text.
     */
    fun plantSpiritPlot(plotIndex: Int, itemType: String, itemId: String): String {
        return "plant_spirit_plot:$plotIndex:${itemType.trim()}:${itemId.trim()}"
    }

    /**
     * fromRowId parses the two fields to tool_id and medal_id and rejects the row if either
     * trimmed id is empty.
     */
    fun arenaSetLoadout(toolId: String, medalId: String): String {
        return "arena_set_loadout:${toolId.trim()}:${medalId.trim()}"
    }

    fun arenaStartBattle(opponentId: String): String = "arena_start_battle:${opponentId.trim()}"

    /**
     * The field order battle, skill, turn token must match the key order fromRowId passes to
     * threeParts.
     */
    fun arenaUseSkill(battleId: String, skillId: String, turnToken: String): String {
        return "arena_use_skill:${battleId.trim()}:${skillId.trim()}:${turnToken.trim()}"
    }

    fun arenaForfeitBattle(battleId: String): String = "arena_forfeit_battle:${battleId.trim()}"

    /**
     * Both the set and start rows carry the id under the key difficulty when parsed.
     */
    fun trialSetDifficulty(difficultyId: String): String = "trial_set_difficulty:${difficultyId.trim()}"

    fun trialStartBattle(difficultyId: String): String = "trial_start_battle:${difficultyId.trim()}"

    /**
     * Same three-field shape as arenaUseSkill, parsed with matching key order.
     */
    fun trialUseSkill(battleId: String, skillId: String, turnToken: String): String {
        return "trial_use_skill:${battleId.trim()}:${skillId.trim()}:${turnToken.trim()}"
    }

    /**
     * No arguments, so the row is the bare action name, which fromRowId finds in simpleActions.
     */
    fun trialResumeBattle(): String = "trial_resume_battle"

    fun trialForfeitBattle(battleId: String): String = "trial_forfeit_battle:${battleId.trim()}"

    /**
     * Parsed by twoParts into tool_id and stone_id.
     */
    fun strengthenAromaTool(toolId: String, stoneId: String): String {
        return "strengthen_aroma_tool:${toolId.trim()}:${stoneId.trim()}"
    }

    fun upgradeMedal(medalId: String): String = "upgrade_medal:${medalId.trim()}"

    // Maps a colon-separated row id back to its action payload; null when unknown or malformed.
    fun fromRowId(rowId: String): FarmActionPayload? {
        // Branches are tried top to bottom and the first match wins. Every prefix ends in ':', so
        // a bare action name with no arguments falls through to null unless it is matched exactly.
        return when {
            rowId == GiftCode -> FarmActionPayload("gift-code")
            rowId == DrawLuckySlip -> FarmActionPayload(DrawLuckySlip)
            rowId in simpleActions -> FarmActionPayload(rowId)
            // Unlike onePart, this keeps the whole remainder after the first colon and trims it.
            // "set_harvest_mode: auto " gives harvest_mode=auto, "set_harvest_mode:a:b" keeps
            // "a:b", and "set_harvest_mode:  " gives null.
            rowId.startsWith("set_harvest_mode:") ->
                rowId.substringAfter(':').trim().takeIf { it.isNotBlank() }?.let {
                    FarmActionPayload("set_harvest_mode", mapOf("harvest_mode" to it))
                }
            // Prefixes with no builder in this object are still parsed. Their values are kept as
            // untrimmed text.
            rowId.startsWith("start_fragrance_listen:") -> onePart(rowId, "start_fragrance_listen", "land_index")
            rowId.startsWith("harvest_spirit_plot:") -> onePart(rowId, "harvest_spirit_plot", "plot_index")
            rowId.startsWith("cultivate_spirit_field:") -> twoParts(rowId, "cultivate_spirit_field", "item_type", "item_id")
            rowId.startsWith("throw_order_bottle:") -> threeParts(rowId, "throw_order_bottle", "item_type", "item_id", "need_count")
            rowId.startsWith("set_arena_defense:") -> twoParts(
                rowId = rowId,
                action = "set_arena_defense",
                firstKey = "aroma_id",
                secondKey = "strategy"
            )
            rowId.startsWith("arena_set_loadout:") -> twoParts(rowId, "arena_set_loadout", "tool_id", "medal_id")
            rowId.startsWith("arena_start_battle:") -> onePart(rowId, "arena_start_battle", "opponent_id")
            rowId.startsWith("arena_use_skill:") -> threeParts(rowId, "arena_use_skill", "battle_id", "skill_id", "turn_token")
            rowId.startsWith("arena_forfeit_battle:") -> onePart(rowId, "arena_forfeit_battle", "battle_id")
            rowId.startsWith("trial_set_difficulty:") -> onePart(rowId, "trial_set_difficulty", "difficulty")
            rowId.startsWith("trial_start_battle:") -> onePart(rowId, "trial_start_battle", "difficulty")
            rowId.startsWith("trial_use_skill:") -> threeParts(rowId, "trial_use_skill", "battle_id", "skill_id", "turn_token")
            rowId.startsWith("trial_forfeit_battle:") -> onePart(rowId, "trial_forfeit_battle", "battle_id")
            rowId.startsWith("craft_aroma:") -> onePart(rowId, "craft_aroma", "recipe_id")
            rowId.startsWith("craft_lucky_aroma:") -> onePart(rowId, "craft_lucky_aroma", "recipe_id")
            rowId.startsWith("use_aroma:") -> onePart(rowId, "use_aroma", "aroma_id")
            rowId.startsWith("complete_story_order:") -> onePart(rowId, "complete_story_order", "story_order_id")
            rowId.startsWith("submit_visitor:") -> onePart(rowId, "submit_visitor", "visitor_slot")
            rowId.startsWith("claim_collection_bonus:") -> onePart(rowId, "claim_collection_bonus", "collection_category")
            rowId.startsWith("strengthen_aroma_tool:") -> twoParts(rowId, "strengthen_aroma_tool", "tool_id", "stone_id")
            rowId.startsWith("buy_tool_item:") -> onePart(rowId, "buy_tool_item", "item_id")
            rowId.startsWith("sell_tool_item:") -> onePart(rowId, "sell_tool_item", "item_id")
            rowId.startsWith("craft_tool_item:") -> onePart(rowId, "craft_tool_item", "recipe_id")
            rowId.startsWith("upgrade_medal:") -> onePart(rowId, "upgrade_medal", "medal_id")
            // Exact match only, so restore_aroma_tool followed by arguments gives null.
            rowId == "restore_aroma_tool" -> FarmActionPayload("restore_aroma_tool")
            rowId.startsWith("plant_spirit_plot:") -> {
                val parts = rowId.split(':')
                if (parts.size == 4 && parts[1].isNotBlank() && parts[2].isNotBlank() && parts[3].isNotBlank()) {
                    FarmActionPayload(
                        "plant_spirit_plot",
                        mapOf(
                            "plot_index" to parts[1],
                            "item_type" to parts[2],
                            "item_id" to parts[3]
                        )
                    )
                } else {
                    null
                }
            }
            // The farm_realm rows map to differently named payload actions. For example,
            // farm_realm_water:2 becomes water_land with land_index=2.
            rowId == "farm_realm_blend" -> FarmActionPayload("blend_four_seasons")
            rowId.startsWith("farm_realm_plant:") -> onePart(rowId, "plant", "land_index")
            rowId.startsWith("farm_realm_water:") -> onePart(rowId, "water_land", "land_index")
            rowId.startsWith("farm_realm_harvest:") -> onePart(rowId, "harvest", "land_index")
            rowId.startsWith("farm_realm_infusion:") -> twoParts(rowId, "start_infusion", "land_index", "infusion_mode")
            rowId.startsWith("farm_explore_start_run:") -> {
                val parts = rowId.split(':')
                // At least seven fields are needed, so the six fields after the token must all be
                // present even if blank. Fields past the seventh are ignored, and use_token is
                // never blank, so it is always sent.
                if (parts.size >= 7) {
                    // Blank fields are left out of the payload.
                    FarmActionPayload(
                        "start_run",
                        mapOf(
                            "tendency_id" to parts.getOrElse(1) { "" },
                            "route_theme_id" to parts.getOrElse(2) { "" },
                            "main_aroma_id" to parts.getOrElse(3) { "" },
                            "support_aroma_ids" to parts.getOrElse(4) { "" },
                            "tool_id" to parts.getOrElse(5) { "" },
                            "use_token" to parts.getOrElse(6) { "0" }
                        ).filterValues { it.isNotBlank() }
                    )
                } else {
                    null
                }
            }
            // Two row prefixes, the builder's choose_node form and the shorter farm_explore_choice
            // form, both parse to choose_node with choice_id.
            rowId.startsWith("farm_explore_choose_node:") ||
                rowId.startsWith("farm_explore_choice:") ->
                exploreParts(rowId, "choose_node", "choice_id")
            // Battle rows carry a turn token in field 4, so they use the exact-count parser
            // instead of exploreParts.
            rowId.startsWith("farm_explore_battle_skill:") ->
                exploreBattleParts(rowId, "battle_skill", "skill_id")
            rowId.startsWith("farm_explore_battle_defend:") ->
                exploreBattleParts(rowId, "battle_defend", null)
            rowId.startsWith("farm_explore_battle_retreat:") ->
                exploreParts(rowId, "battle_retreat", null)
            rowId.startsWith("farm_explore_choose_battle_reward:") ->
                exploreParts(rowId, "choose_battle_reward", "reward_id")
            rowId.startsWith("farm_explore_use_support_aroma:") ->
                exploreParts(rowId, "use_support_aroma", "aroma_id")
            rowId.startsWith("farm_explore_use_tool_ability:") ->
                exploreParts(rowId, "use_tool_ability", "tool_id")
            rowId.startsWith("farm_explore_protect_loot:") ->
                exploreParts(rowId, "protect_loot", "loot_id")
            rowId.startsWith("farm_explore_replace_protected_loot:") -> {
                // Replacing is sent as protect_loot with an extra replace_loot_id.
                val parts = rowId.split(':')
                // Needs exactly six fields, with the step parsing as Int and every other field
                // non-blank.
                if (parts.size == 6 && parts[1].isNotBlank() && parts[2].toIntOrNull() != null && parts[3].isNotBlank() && parts[4].isNotBlank() && parts[5].isNotBlank()) {
                    FarmActionPayload(
                        "protect_loot",
                        mapOf(
                            "run_id" to parts[1],
                            "step_no" to parts[2],
                            "node_token" to parts[3],
                            "loot_id" to parts[4],
                            "replace_loot_id" to parts[5]
                        )
                    )
                } else {
                    null
                }
            }
            rowId.startsWith("farm_explore_return_home:") ->
                exploreParts(rowId, "return_home", null)
            else -> null
        }
    }

    /**
     * Needs exactly two fields and a non-blank value. "use_aroma:a7" gives aroma_id=a7, while
     * "use_aroma:" and "use_aroma:a:7" both give null. The value is not trimmed.
     */
    private fun onePart(rowId: String, action: String, key: String): FarmActionPayload? {
        val parts = rowId.split(':')
        return if (parts.size == 2 && parts[1].isNotBlank()) {
            FarmActionPayload(action, mapOf(key to parts[1]))
        } else {
            null
        }
    }

    /**
     * Same rule with three fields. The values go under firstKey and secondKey in row order.
     */
    private fun twoParts(rowId: String, action: String, firstKey: String, secondKey: String): FarmActionPayload? {
        val parts = rowId.split(':')
        return if (parts.size == 3 && parts[1].isNotBlank() && parts[2].isNotBlank()) {
            FarmActionPayload(action, mapOf(firstKey to parts[1], secondKey to parts[2]))
        } else {
            null
        }
    }

    /**
     * Same rule with four fields, with the values taken in row order.
     */
    private fun threeParts(
        rowId: String,
        action: String,
        firstKey: String,
        secondKey: String,
        thirdKey: String
    ): FarmActionPayload? {
        val parts = rowId.split(':')
        return if (parts.size == 4 && parts[1].isNotBlank() && parts[2].isNotBlank() && parts[3].isNotBlank()) {
            FarmActionPayload(action, mapOf(firstKey to parts[1], secondKey to parts[2], thirdKey to parts[3]))
        } else {
            null
        }
    }

    /**
     * Reads run_id, step_no and node_token from fields 1 to 3 and, when valueKey is given, the
     * action value from field 4. Only a minimum count is checked, so fields past the ones read are
     * ignored.
     */
    private fun exploreParts(rowId: String, action: String, valueKey: String?): FarmActionPayload? {
        val parts = rowId.split(':')
        // step_no must parse as Int, so negative numbers pass, but the original text is stored.
        // For example, "03" passes and is stored as "03".
        if (parts.size < 4 || parts[1].isBlank() || parts[2].toIntOrNull() == null || parts[3].isBlank()) {
            return null
        }
        val values = mutableMapOf(
            "run_id" to parts[1],
            "step_no" to parts[2],
            "node_token" to parts[3]
        )
        if (valueKey != null) {
            // A value key makes the fifth field mandatory and non-blank.
            if (parts.size < 5 || parts[4].isBlank()) return null
            values[valueKey] = parts[4]
        }
        return FarmActionPayload(action, values)
    }

    /**
     * Battle rows are checked for an exact count: five fields without a value key, six with one.
     * The turn token in field 4 must be non-blank too.
     */
    private fun exploreBattleParts(rowId: String, action: String, valueKey: String?): FarmActionPayload? {
        val parts = rowId.split(':')
        val expectedSize = if (valueKey == null) 5 else 6
        if (parts.size != expectedSize || parts[1].isBlank() || parts[2].toIntOrNull() == null || parts[3].isBlank() || parts[4].isBlank()) {
            return null
        }
        val values = mutableMapOf(
            "run_id" to parts[1],
            "step_no" to parts[2],
            "node_token" to parts[3],
            "turn_token" to parts[4]
        )
        // The value in field 5 is taken as given. The count check guarantees the index exists when
        // a value key is passed.
        if (valueKey != null) values[valueKey] = parts[5]
        return FarmActionPayload(action, values)
    }
}
