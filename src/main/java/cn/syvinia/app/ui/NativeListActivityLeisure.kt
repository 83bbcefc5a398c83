/*
 * Runs the 休闲娱乐 page and the game's screens: entry checks, the overview and menus, actions sent to
 * the game, 寻香 explore, 签运试炼 trial, leaderboards, mail and the fate wall, along with background
 * music and sound cues. The game's state lives on the activity: currentFarmState,
 * currentFarmExplore with its selection, currentFarmTrial, farmArenaResult, and the mail and fate
 * page numbers. Each successful call stores the new state, then redraws through currentRenderer or
 * a show function. showFarmRows puts focus on pendingFarmFocusId after drawing, and openFarmRow
 * sets that id before an action, so the pressed row keeps focus. Game calls run in lifecycleScope
 * and are kept in farmJob.
 */
package cn.syvinia.app.ui

import android.content.Context
import android.media.MediaPlayer
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.FarmEntry
import cn.syvinia.app.model.FarmExploreEnvelope
import cn.syvinia.app.model.FarmExploreRun
import cn.syvinia.app.model.FarmMailClaimResult
import cn.syvinia.app.model.FarmState
import cn.syvinia.app.repository.AppResult
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

// 游戏: the leisure page and the text game 听香物语 (farm). Its pages are drawn by FarmRowsBuilder
// from the last FarmState (or explore envelope, trial state, mail and fate pages); every row opens
// through openFarmRow, and an action's answer redraws the page on screen.

private const val FARM_PREFS = "farm_settings"
/**
 * Holds the last accepted announcement version, so the dialog appears again only when the version
 * changes.
 */
private const val KEY_ANNOUNCEMENT = "announcement_version"
/**
 * These actions go to runFarmExplore, but only when the row id also starts with farm_explore_.
 */
private val FARM_EXPLORE_ACTIONS = setOf(
    "start_run", "choose_node", "battle_skill", "battle_defend", "battle_retreat", "choose_battle_reward",
    "use_support_aroma", "use_tool_ability", "protect_loot", "return_home",
)
/**
 * These explore actions always ask first, with the row's title in the question.
 */
private val FARM_EXPLORE_CONFIRMED = setOf("battle_retreat", "use_support_aroma", "use_tool_ability", "protect_loot", "return_home")

/** The legacy rows' ids, "farm_<action>_<id>", and the field their id goes in. */
private val FARM_LEGACY_ACTIONS = listOf(
    Triple("farm_plant_all_", "plant_all", "crop_id"),
    Triple("farm_harvest_", "harvest", "land_index"),
    Triple("farm_speed_land_", "speed_land", "land_index"),
    Triple("farm_upgrade_land_", "upgrade_land", "land_index"),
    Triple("farm_buy_seed_", "buy_seed", "crop_id"),
    Triple("farm_complete_order_", "complete_order", "order_id"),
    Triple("farm_submit_visitor_order_", "submit_visitor_order", "visitor_order_id"),
    Triple("farm_start_workshop_", "start_workshop", "recipe_id"),
    Triple("farm_collect_workshop_", "collect_workshop", "job_id"),
    Triple("farm_claim_task_", "claim_task", "task_id"),
    Triple("farm_claim_collection_", "claim_collection", "collection_id"),
)

/**
 * The activity's content root view.
 */
internal val NativeListActivity.contentFrame: View get() = findViewById(android.R.id.content)

internal fun NativeListActivity.showLeisureHome() {
    // Going back to the leisure page stops any game music.
    stopFarmAudio()
    showRows("休闲娱乐", LeisureRowsBuilder.homeRows(), onOpen = { row, _ ->
        if (row.id == "farm") navigate { showFarmEntry() }
    })
}

/** The entry checks (login, maintenance, announcement), then 继续物语 or 开启物语. */
internal fun NativeListActivity.showFarmEntry() {
    // Music stops before entry, so the game's pages start their own track.
    stopFarmAudio()
    loadPage("正在进入听香物语，请稍候。", { viewModel.farmEntry() }) { entry ->
        if (!entry.gameEnabled && !entry.memberWhitelisted) {
            // Entry is refused only when the game is disabled and the member is not whitelisted. A
            // whitelisted member still gets in during maintenance.
            return@loadPage showFarmError(entry.maintenanceMessage.ifBlank { "听香物语正在维护，请稍后再来。" })
        }
        // The announcement wait suspends, so the rest runs in a coroutine after the dialog is
        // answered.
        lifecycleScope.launch {
            // Declining the announcement returns to the previous page.
            if (!confirmFarmAnnouncement(entry)) {
                goBack()
                return@launch
            }
            (viewModel.farmAudioCues() as? AppResult.Success)?.let { farmAudio.setCatalog(it.value) }
            // entryRows receives whether a saved game exists, which decides between the continue
            // and start rows. The audio catalog above is set only when the cue request succeeds.
            showFarmRows(entry.gameName.ifBlank { "听香物语" }, FarmRowsBuilder.entryRows(entry.exists))
        }
    }
}

/** The announcement dialog, shown once for each announcement version; false when declined. */
private suspend fun NativeListActivity.confirmFarmAnnouncement(entry: FarmEntry): Boolean {
    // The same prefs file holds the music switches and volumes.
    val prefs = getSharedPreferences(FARM_PREFS, Context.MODE_PRIVATE)
    // Without a version, title plus body serves as the version, so changed text shows the dialog
    // again.
    val version = entry.announcementVersion.ifBlank { entry.announcementTitle + entry.announcementBody }
    // No dialog appears when announcements are off or this version was already accepted.
    if (!entry.announcementEnabled || prefs.getString(KEY_ANNOUNCEMENT, null) == version) return true
    // The answer comes from the dialog's listeners through resolveFarmEntryAnnouncement.
    val accepted: Boolean = suspendCancellableCoroutine { continuation ->
        val resolved = Ref.BooleanRef()
        val dialog = Ref.ObjectRef<AlertDialog?>()
        dialog.element = AlertDialog.Builder(this)
            .setTitle(entry.announcementTitle.ifBlank { "听香物语公告" })
            .setMessage(entry.announcementBody)
            .setPositiveButton("已阅读，继续", FarmEntryPositiveClick(resolved, continuation))
            .setNegativeButton("返回休闲娱乐", FarmEntryNegativeClick(resolved, continuation))
            .setOnCancelListener(FarmEntryCancelListener(resolved, continuation))
            .create()
        dialog.element?.setOnShowListener(FarmEntryShowListener(dialog))
        // If the waiting coroutine is cancelled, FarmEntryDismissOnError is handed the dialog
        // holder.
        continuation.invokeOnCancellation(FarmEntryDismissOnError(dialog))
        dialog.element?.show()
    }
    // Only acceptance stores the version, so a declined announcement shows again on the next
    // entry.
    if (accepted) prefs.edit().putString(KEY_ANNOUNCEMENT, version).apply()
    return accepted
}

/** Resumes the announcement wait once, whichever of confirm, decline or cancel comes first. */
internal fun resolveFarmEntryAnnouncement(
    resolved: Ref.BooleanRef,
    continuation: CancellableContinuation<Boolean>,
    accepted: Boolean,
) {
    // Later calls return here, because resuming the same continuation twice throws.
    if (resolved.element) return
    resolved.element = true
    // isActive skips the resume when the wait has already been cancelled.
    if (continuation.isActive) continuation.resume(accepted)
}

/** The overview and the main menu. */
internal fun NativeListActivity.showFarmState() {
    // Nothing is drawn until a state has been loaded.
    val state = currentFarmState ?: return
    // Opening the overview clears any arena result that was waiting to be shown.
    farmArenaResult = null
    playFarmBackground(FarmBackgroundMode.FARM)
    showFarmRows(state.gameName.ifBlank { "听香物语" }, FarmRowsBuilder.stateRows(state, farmMailUnreadCount))
}

internal fun NativeListActivity.showFarmMenu(menu: FarmMenu) {
    val state = currentFarmState ?: return
    // A finished arena battle replaces the arena menu with its result rows until it is cleared.
    farmArenaResult?.takeIf { menu == FarmMenu.Arena }?.let { return showFarmRows(menu.title, FarmRowsBuilder.arenaBattleRows(it)) }
    // The music switches default to on, and the volumes default to 10, 20 and 15, the same
    // defaults playFarmBackground uses.
    val prefs = getSharedPreferences(FARM_PREFS, Context.MODE_PRIVATE)
    val rows = FarmRowsBuilder.menuRows(
        state, menu,
        prefs.getBoolean("farm_music_enabled", true), prefs.getInt("farm_music_volume", 10),
        prefs.getBoolean("farm_battle_music_enabled", true), prefs.getInt("farm_battle_music_volume", 20),
        prefs.getBoolean("farm_explore_music_enabled", true), prefs.getInt("farm_explore_music_volume", 15),
    )
    // Battle music plays only when the arena's active battle has state "active" in any case. A
    // null battle gives false, since a null string equals "active" never.
    val battle = menu == FarmMenu.Arena && state.arena.activeBattle?.state.equals("active", ignoreCase = true)
    playFarmBackground(if (battle) FarmBackgroundMode.BATTLE else FarmBackgroundMode.FARM)
    showFarmRows(menu.title, rows)
}

private fun NativeListActivity.showFarmRows(
    title: String,
    rows: List<AccessibleRow>,
    footer: View? = null,
    onOpen: (AccessibleRow, View) -> Unit = { row, view -> openFarmRow(row, view) },
) {
    // The default onOpen sends every row to openFarmRow.
    showRows(title, rows, footer, onOpen)
    // Focus is requested after the rows are drawn, then cleared, so it applies to one redraw only.
    pendingFarmFocusId?.let(::focusRow)
    pendingFarmFocusId = null
}

/** A page the game does not open (maintenance): the message, and a row back. */
private fun NativeListActivity.showFarmError(message: String) {
    // The page's single row goes back.
    showRows("听香物语", listOf(AccessibleRow("farm_back", "返回")), onOpen = { _, _ -> goBack() })
    showMessage(message)
}

/** Every row of the game: a page to open, a local choice, or an action sent to the game. */
internal fun NativeListActivity.openFarmRow(row: AccessibleRow, view: View) {
    // Branch order matters. Each id takes the first match, so the specific back rows below are
    // tested before the generic farm_back_ prefix.
    val id = row.id
    val menu = FarmMenu.fromRowId(id)
    val state = currentFarmState
    val selection = currentFarmExploreSelection
    when {
        id == "farm_open" -> farmRun(view, openState = true) { viewModel.farmState() }
        id == "farm_new_game" -> farmRun(view, openState = true) { viewModel.farmNewGame() }
        // With an arena result shown, farm_back_main clears it and redraws the arena menu in
        // place, instead of going back.
        id == "farm_back_main" && farmArenaResult != null -> {
            farmArenaResult = null
            currentRenderer?.invoke()
        }
        id == "farm_back_trial" -> {
            // Dropping activeBattle keeps the trial but leaves the finished battle's page.
            currentFarmTrial = currentFarmTrial?.copy(activeBattle = null)
            currentRenderer?.invoke()
        }
        id.startsWith("farm_back_") || id == "farm_arena_leave" || id == "farm_trial_leave" -> goBack()
        menu == FarmMenu.Mail -> navigate { showFarmMailList() }
        menu == FarmMenu.Fate -> navigate { showFarmFateWallList() }
        menu == FarmMenu.Explore -> navigate { showFarmExplore() }
        menu == FarmMenu.Leaderboard -> navigate { showFarmRows(menu.title, FarmRowsBuilder.leaderboardMenuRows()) }
        // The cached trial is cleared here, because showFarmTrial reuses currentFarmTrial when one
        // is set.
        menu == FarmMenu.Trial -> {
            currentFarmTrial = null
            navigate { showFarmTrial() }
        }
        // Every other menu opens its own menu page.
        menu != null -> navigate { showFarmMenu(menu) }
        state != null && id == "farm_profile" -> navigate { showFarmRows("个人信息", FarmRowsBuilder.profileRows(state)) }
        // currentFarmState is read again inside navigate, so the newest state is drawn.
        state != null && id == "farm_arena_choose_tool" -> navigate { currentFarmState?.let { showFarmRows("出战香具", FarmRowsBuilder.arenaToolRows(it)) } }
        state != null && id == "farm_arena_choose_medal" -> navigate { currentFarmState?.let { showFarmRows("主勋章", FarmRowsBuilder.arenaMedalRows(it)) } }
        state != null && id.startsWith("farm_aroma_tool_detail:") -> navigate {
            currentFarmState?.let { showFarmRows("香具强化", FarmRowsBuilder.aromaToolRows(it, id.substringAfter(':'))) }
        }
        id.startsWith("farm_rank_") -> navigate { showFarmLeaderboard(id) }
        id == "farm_refresh" -> farmRun(view) { viewModel.farmState() }
        id == FarmActionPayloadBuilder.GiftCode -> askFarmText("礼包码", "请输入礼包码", "兑换") { code ->
            farmRun(view) { viewModel.farmGiftCode(code) }
        }
        // The answer is parsed with toIntOrNull, so an empty or non-numeric entry is sent as 0.
        // The 1 to 50 range appears only in the hint.
        id == "farm_exchange" -> askFarmText(
            "钻石兑换",
            "用会员${PointTerm.name}兑换钻石，请输入本次兑换的${PointTerm.name}（1到50）",
            "确认兑换",
            numeric = true,
        ) { points -> farmRun(view) { viewModel.farmExchangePoints(points.toIntOrNull() ?: 0) } }
        // Any id containing music_ is a local setting: it is changed, the row keeps focus, and the
        // page redraws. It is tested before the explore selection and payload branches.
        id.contains("music_") -> {
            changeFarmMusic(id)
            pendingFarmFocusId = id
            currentRenderer?.invoke()
        }
        // The choice is the token when the id ends with "token", and the free use otherwise.
        id == "farm_explore_use_free" || id == "farm_explore_use_token" ->
            updateFarmExploreSelection(selection.copy(useToken = id.endsWith("token")), id)
        id.startsWith("farm_explore_tendency:") -> updateFarmExploreSelection(selection.copy(tendencyId = id.substringAfter(':')), id)
        id.startsWith("farm_explore_theme:") -> updateFarmExploreSelection(selection.copy(routeThemeId = id.substringAfter(':')), id)
        id.startsWith("farm_explore_main_aroma:") -> updateFarmExploreSelection(selection.copy(mainAromaId = id.substringAfter(':')), id)
        id.startsWith("farm_explore_tool:") -> updateFarmExploreSelection(selection.copy(toolId = id.substringAfter(':')), id)
        // Support aromas toggle. With {a} chosen, pressing a gives {} and pressing b gives {a, b}.
        id.startsWith("farm_explore_support_aroma:") -> {
            val aroma = id.substringAfter(':')
            val chosen = selection.supportAromaIds
            updateFarmExploreSelection(selection.copy(supportAromaIds = if (aroma in chosen) chosen - aroma else chosen + aroma), id)
        }
        // A null mailId means claim all, so the list rather than a letter is redrawn afterwards.
        id == "farm_mail_claim_all" -> farmMailClaim(view, null) { viewModel.farmMailClaimAll() }
        // The id after the prefix is parsed by mailIdFromRowId. When it returns null, the row does
        // nothing.
        id.startsWith("farm_mail_open_") -> FarmRowsBuilder.mailIdFromRowId(id, "farm_mail_open_")?.let { mailId ->
            navigate { showFarmMailDetail(mailId) }
        }
        id.startsWith("farm_mail_claim_") -> FarmRowsBuilder.mailIdFromRowId(id, "farm_mail_claim_")?.let { mailId ->
            farmMailClaim(view, mailId) { viewModel.farmMailClaim(mailId) }
        }
        id.startsWith("farm_mail_delete_") -> FarmRowsBuilder.mailIdFromRowId(id, "farm_mail_delete_")?.let { mailId ->
            confirmFarm("删除这封邮件？", "删除后不能恢复，未领取的附件也会一起删除。") {
                farmJob = lifecycleScope.launch { deleteFarmMail(mailId, view) }
            }
        }
        id == "farm_mail_prev" || id == "farm_mail_next" -> {
            // The page never drops below 1, so 上一页 on page 1 stays on 1 and reloads it.
            farmMailPage = (farmMailPage + if (id.endsWith("next")) 1 else -1).coerceAtLeast(1)
            showFarmMailList()
        }
        // Fate posts use the same id parser with their own prefixes.
        id.startsWith("farm_fate_post_") -> FarmRowsBuilder.mailIdFromRowId(id, "farm_fate_post_")?.let { postId ->
            navigate { showFarmFateDetail(postId) }
        }
        id.startsWith("farm_fate_like_") -> FarmRowsBuilder.mailIdFromRowId(id, "farm_fate_like_")?.let { postId ->
            farmJob = lifecycleScope.launch {
                // A successful like opens its result on a page of its own.
                when (val result = viewModel.farmFateLike(postId)) {
                    is AppResult.Success -> navigate { showFarmRows("缘分墙点赞", FarmRowsBuilder.fateLikeResultRows(result.value)) }
                    is AppResult.Error -> showMessage(result.message)
                }
            }
        }
        id == "farm_fate_my" -> navigate { showFarmFateMy() }
        id == "farm_fate_publish" -> navigate { showFarmFatePublish() }
        id == "farm_fate_prev" || id == "farm_fate_next" -> {
            farmFatePage = (farmFatePage + if (id.endsWith("next")) 1 else -1).coerceAtLeast(1)
            showFarmFateWallList()
        }
        else -> {
            // Rows not matched above become a payload, from FarmActionPayloadBuilder first and the
            // legacy ids second. Without either, nothing happens.
            val payload = FarmActionPayloadBuilder.fromRowId(id) ?: farmLegacyPayload(id) ?: return
            // The pressed row is remembered so the redraw after the answer focuses it again.
            pendingFarmFocusId = id
            when {
                // An explore action needs both the farm_explore_ prefix and an action listed in
                // FARM_EXPLORE_ACTIONS. Actions starting with trial_ go to the trial, and
                // everything else goes to the general action.
                id.startsWith("farm_explore_") && payload.action in FARM_EXPLORE_ACTIONS -> runFarmExplore(payload, row, view)
                payload.action.startsWith("trial_") -> runFarmTrial(payload, view)
                else -> runFarmAction(payload, view)
            }
        }
    }
}

/**
 * Four fixed ids send their action with no params; "farm_harvest_all" becomes "harvest_all". These
 * are matched before the prefixes, so "farm_harvest_all" never reaches "farm_harvest_". Otherwise
 * "farm_harvest_3" becomes harvest with land_index "3", and an empty suffix gives null.
 */
private fun farmLegacyPayload(id: String): FarmActionPayload? = when (id) {
    "farm_harvest_all", "farm_sell_all", "farm_claim_daily_three", "farm_refresh_orders" ->
        FarmActionPayload(id.removePrefix("farm_"))
    else -> FARM_LEGACY_ACTIONS.firstOrNull { id.startsWith(it.first) }?.let { (prefix, action, key) ->
        id.removePrefix(prefix).takeIf { it.isNotBlank() }?.let { FarmActionPayload(action, mapOf(key to it)) }
    }
}

private fun NativeListActivity.runFarmAction(payload: FarmActionPayload, view: View) {
    // withDefault makes getValue return "" for absent keys instead of throwing.
    val p = payload.params.withDefault { "" }
    // Every field is sent on every action, left empty when the row has no value for it.
    farmRun(view) {
        viewModel.farmAction(
            payload.action,
            cropId = p.getValue("crop_id"), landIndex = p.getValue("land_index"), orderId = p.getValue("order_id"),
            taskId = p.getValue("task_id"), recipeId = p.getValue("recipe_id"), jobId = p.getValue("job_id"),
            visitorOrderId = p.getValue("visitor_order_id"), collectionId = p.getValue("collection_id"),
            harvestMode = p.getValue("harvest_mode"), itemType = p.getValue("item_type"), itemId = p.getValue("item_id"),
            needCount = p.getValue("need_count"), plotIndex = p.getValue("plot_index"), visitorSlot = p.getValue("visitor_slot"),
            storyOrderId = p.getValue("story_order_id"), collectionCategory = p.getValue("collection_category"),
            aromaId = p.getValue("aroma_id"), toolId = p.getValue("tool_id"), stoneId = p.getValue("stone_id"),
            opponentId = p.getValue("opponent_id"), strategy = p.getValue("strategy"), medalId = p.getValue("medal_id"),
            battleId = p.getValue("battle_id"), skillId = p.getValue("skill_id"), turnToken = p.getValue("turn_token"),
            // The row names what it does ("按确认键…"), so pressing it is the confirmation.
            confirmAction = "1",
            infusionMode = p.getValue("infusion_mode"),
        )
    }
}

/** Sends a game call; its new state redraws the page on screen (or opens the overview). */
private fun NativeListActivity.farmRun(view: View?, openState: Boolean = false, call: suspend () -> AppResult<FarmState>) {
    // The job is kept in farmJob.
    farmJob = lifecycleScope.launch {
        when (val result = call()) {
            is AppResult.Success -> {
                val state = result.value
                currentFarmState = state
                val battle = state.arena.activeBattle
                // pendingFarmFocusId, set by openFarmRow, tells whether this call came from an
                // arena skill or forfeit row.
                val battleAction = pendingFarmFocusId.orEmpty().let { it.startsWith("arena_use_skill:") || it.startsWith("arena_forfeit_battle:") }
                // If such a call ends the battle, the result is kept and focus moves to the result
                // row, so the arena menu's redraw shows the result.
                if (battleAction && battle != null && !battle.state.equals("active", ignoreCase = true)) {
                    farmArenaResult = battle
                    pendingFarmFocusId = FarmRowsBuilder.ARENA_RESULT_ROW_ID
                }
                // When opening the overview, the unread mail count is refreshed first, so the
                // overview rows carry the new count.
                if (openState) {
                    refreshFarmMailUnreadCount()
                    navigate { showFarmState() }
                } else {
                    // Otherwise the page on screen is redrawn with the new state.
                    currentRenderer?.invoke()
                }
                // statusText is used when present, or exchangeMessage otherwise, and
                // PointTerm.replace is applied before it is shown.
                val status = state.statusText.ifBlank { state.exchangeMessage }
                if (status.isNotBlank()) showInlineStatus(PointTerm.replace(status))
            }
            is AppResult.Error -> {
                showMessage(result.message)
                // On error, focus goes back to the row that was pressed.
                view?.let(::restoreAccessibilityFocus)
            }
        }
    }
}

/**
 * The trimmed text goes to onText. 取消 does nothing.
 */
private fun NativeListActivity.askFarmText(title: String, hint: String, action: String, numeric: Boolean = false, onText: (String) -> Unit) {
    val field = EditText(this).apply {
        this.hint = hint
        // Numeric fields get the number keyboard.
        if (numeric) inputType = InputType.TYPE_CLASS_NUMBER
    }
    AlertDialog.Builder(this)
        .setTitle(title)
        .setView(field)
        .setPositiveButton(action) { _, _ -> onText(field.text.toString().trim()) }
        .setNegativeButton("取消", null)
        .show()
}

private fun NativeListActivity.confirmFarm(title: String, message: String, onConfirm: () -> Unit) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("确认") { _, _ -> onConfirm() }
        .setNegativeButton("取消", null)
        .show()
}

// ---- 寻香 explore

internal fun NativeListActivity.showFarmExplore() {
    loadPage("正在读取寻香，请稍候。", { viewModel.farmExploreEntry() }) { explore ->
        currentFarmExplore = explore
        // The earlier selection is passed through normalizeFarmExploreSelection with the new
        // envelope.
        currentFarmExploreSelection = FarmRowsBuilder.normalizeFarmExploreSelection(explore, currentFarmExploreSelection)
        // A run in progress shows the run's rows. Without a run, the setup rows are shown.
        explore.exploration.currentRun?.let { showFarmExploreRunRows(it) } ?: showFarmExploreSetupRows(explore)
        // false: the event's cues are planned without consuming the event.
        applyFarmExploreAudio(explore, false)
    }
}

internal fun NativeListActivity.showFarmExploreSetupRows(envelope: FarmExploreEnvelope) {
    showFarmRows("寻香", FarmRowsBuilder.buildFarmExploreSetupItems(envelope, currentFarmExploreSelection))
}

internal fun NativeListActivity.showFarmExploreRunRows(run: FarmExploreRun) {
    showFarmRows(run.routeThemeName.ifBlank { run.mapName }.ifBlank { "寻香" }, FarmRowsBuilder.buildFarmExploreRunItems(run))
}

/** A setup choice stays on the device until the run starts. */
private fun NativeListActivity.updateFarmExploreSelection(selection: FarmExploreSelection, rowId: String) {
    // Without a loaded envelope the choice is ignored.
    val envelope = currentFarmExplore ?: return
    // The new selection is normalized against the envelope before being redrawn.
    currentFarmExploreSelection = FarmRowsBuilder.normalizeFarmExploreSelection(envelope, selection)
    pendingFarmFocusId = rowId
    showFarmExploreSetupRows(envelope)
}

private fun NativeListActivity.runFarmExplore(payload: FarmActionPayload, row: AccessibleRow, view: View) {
    val params = payload.params
    // The choice is looked up by choice_id among the current node's choices. It is null when there
    // is no run or no match.
    val choice = currentFarmExplore?.exploration?.currentRun?.node?.choices?.firstOrNull { it.id == params["choice_id"] }
    // The first matching case sets the question. For example, start_run with use_token "1" asks
    // about the 寻香令, while start_run without a token sends straight away.
    val question = when {
        payload.action == "choose_node" && choice?.requiresConfirmation == true ->
            choice.confirmationText.ifBlank { "确认选择${choice.label}？" }
        payload.action == "start_run" && params["use_token"] == "1" -> "确认消耗1枚寻香令开始寻香？"
        payload.action in FARM_EXPLORE_CONFIRMED -> "确认${row.title}？"
        else -> null
    }
    // send launches executeFarmExplore. Its confirm flag is true only when the dialog was
    // accepted.
    val send = { confirm: Boolean -> farmJob = lifecycleScope.launch { executeFarmExplore(payload.action, params, confirm, view) } }
    // The row's summary is the dialog's message.
    if (question == null) send(false) else confirmFarm(question, row.summary) { send(true) }
}

/** Background music for the mode (each with its own switch and volume) and the event's one-shot cues. */
internal fun NativeListActivity.applyFarmExploreAudio(envelope: FarmExploreEnvelope, consumeEvent: Boolean) {
    // farmAudio builds the plan from the envelope.
    val plan = farmAudio.plan(envelope, consumeEvent)
    playFarmBackground(plan.backgroundMode, plan.sceneFile)
    plan.effectFiles.forEach { file ->
        farmRawId(file).takeIf { it != 0 }?.let { MediaPlayer.create(this, it) }?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }
}

private fun NativeListActivity.playFarmBackground(mode: FarmBackgroundMode, sceneFile: String = "") {
    // Each mode has a prefs key, a file and a default volume. Explore plays the scene file from
    // the plan.
    val (key, file, volume) = when (mode) {
        FarmBackgroundMode.FARM -> Triple("farm_music", "farm-pack-20260727-bg.mp3", 10)
        FarmBackgroundMode.EXPLORE -> Triple("farm_explore_music", sceneFile, 15)
        FarmBackgroundMode.BATTLE -> Triple("farm_battle_music", "arena-pack-20260727-bg.mp3", 20)
    }
    val prefs = getSharedPreferences(FARM_PREFS, Context.MODE_PRIVATE)
    // A switched-off mode, or a file with no raw resource, stops the music.
    if (!prefs.getBoolean("${key}_enabled", true) || farmRawId(file) == 0) return stopFarmAudio()
    // A new player is made only when the file changes. The same track keeps playing and only its
    // volume is updated.
    if (farmBackgroundFile != file) {
        stopFarmAudio()
        farmBackgroundPlayer = MediaPlayer.create(this, farmRawId(file))?.apply {
            isLooping = true
            start()
        }
        farmBackgroundFile = file
    }
    // Volume is stored as 0 to 100 and scaled to 0.0 to 1.0, so 15 becomes 0.15.
    val level = prefs.getInt("${key}_volume", volume) / 100f
    farmBackgroundPlayer?.setVolume(level, level)
}

private fun NativeListActivity.stopFarmAudio() {
    farmBackgroundPlayer?.release()
    farmBackgroundPlayer = null
    // Resetting the file means the next play always creates a new player.
    farmBackgroundFile = ""
}

/** A cue file "farm-pack-x.mp3" plays the raw resource farm_pack_x. */
private fun NativeListActivity.farmRawId(file: String): Int =
    if (file.isBlank()) 0 else resources.getIdentifier(file.substringBeforeLast('.').replace('-', '_'), "raw", packageName)

/** farm_music_*, farm_battle_music_*, farm_explore_music_*: the switch, or the volume by ten. */
private fun NativeListActivity.changeFarmMusic(rowId: String) {
    // The key is the row id before _toggle or _volume, so "farm_battle_music_volume_up" gives
    // "farm_battle_music".
    val key = rowId.substringBefore("_toggle").substringBefore("_volume")
    // Unknown keys default to a volume of 10.
    val default = mapOf("farm_music" to 10, "farm_battle_music" to 20, "farm_explore_music" to 15)[key] ?: 10
    val prefs = getSharedPreferences(FARM_PREFS, Context.MODE_PRIVATE)
    val volume = prefs.getInt("${key}_volume", default)
    prefs.edit().apply {
        when {
            // A toggle flips the switch. Any other id moves the volume by ten, clamped to 0 to
            // 100, so 95 up becomes 100 and 5 down becomes 0.
            rowId.endsWith("toggle") -> putBoolean("${key}_enabled", !prefs.getBoolean("${key}_enabled", true))
            else -> putInt("${key}_volume", (volume + if (rowId.endsWith("up")) 10 else -10).coerceIn(0, 100))
        }
    }.apply()
    // Stopping the music makes the next playFarmBackground start afresh with the new switch and
    // volume.
    stopFarmAudio()
}

// ---- 签运试炼 trial

internal fun NativeListActivity.showFarmTrial() {
    // A cached trial is drawn without a request.
    currentFarmTrial?.let { return showFarmRows(FarmMenu.Trial.title, FarmRowsBuilder.trialRows(it)) }
    loadPage("正在读取签运试炼，请稍候。", { viewModel.farmTrialEntry() }) { entry ->
        currentFarmTrial = entry.trial
        showFarmRows(FarmMenu.Trial.title, FarmRowsBuilder.trialRows(entry.trial))
    }
}

private fun NativeListActivity.runFarmTrial(payload: FarmActionPayload, view: View) {
    val p = payload.params.withDefault { "" }
    farmJob = lifecycleScope.launch {
        // Params the row lacks are sent as "".
        when (val result = viewModel.farmTrialAction(payload.action, p.getValue("difficulty"), p.getValue("battle_id"), p.getValue("skill_id"), p.getValue("turn_token"))) {
            is AppResult.Success -> {
                currentFarmTrial = result.value.trial
                // A farm state comes back only with some trial actions. When it is absent, the old
                // one is kept.
                result.value.farmState?.let { currentFarmState = it }
                val battle = result.value.trial.activeBattle
                // A finished battle moves focus to the result row for the redraw.
                if (battle != null && !battle.state.equals("active", ignoreCase = true)) pendingFarmFocusId = FarmRowsBuilder.TRIAL_RESULT_ROW_ID
                currentRenderer?.invoke()
                if (result.value.statusText.isNotBlank()) showInlineStatus(PointTerm.replace(result.value.statusText))
            }
            is AppResult.Error -> {
                showMessage(result.message)
                // On error, focus goes back to the pressed row.
                restoreAccessibilityFocus(view)
            }
        }
    }
}

// ---- 排行

private fun NativeListActivity.showFarmLeaderboard(boardId: String) {
    // The page title is the leaderboard menu row with this id, or the menu title when none
    // matches.
    loadPage("正在读取排行榜，请稍候。", { viewModel.farmLeaderboard() }) { board ->
        showFarmRows(
            FarmRowsBuilder.leaderboardMenuRows().firstOrNull { it.id == boardId }?.title ?: FarmMenu.Leaderboard.title,
            FarmRowsBuilder.leaderboardRows(board, boardId),
        )
    }
}

// ---- 听香信箱 mail

internal fun NativeListActivity.showFarmMailList(message: String = "") {
    // farmMailPage, changed by the prev and next rows, picks the page.
    loadPage("正在读取听香信箱，请稍候。", { viewModel.farmMailList(farmMailPage) }) { mail ->
        showFarmRows("听香信箱", FarmRowsBuilder.mailRows(mail))
        // A message from a claim is shown after the list is drawn.
        if (message.isNotBlank()) showInlineStatus(message)
    }
}

private fun NativeListActivity.showFarmMailDetail(mailId: Int, message: String = "") {
    // The unread count is refreshed only after a successful open, so the overview follows the
    // letter's new state.
    loadPage("正在打开信件，请稍候。", { viewModel.farmMailOpen(mailId).also { if (it is AppResult.Success) refreshFarmMailUnreadCount() } }) { mail ->
        showFarmRows("信件", FarmRowsBuilder.mailDetailRows(mail))
        if (message.isNotBlank()) showInlineStatus(message)
    }
}

/**
 * On failure the old count is kept.
 */
internal suspend fun NativeListActivity.refreshFarmMailUnreadCount() {
    (viewModel.farmMailSummary() as? AppResult.Success)?.let { farmMailUnreadCount = it.value.unreadCount }
}

private fun NativeListActivity.farmMailClaim(
    view: View,
    mailId: Int?,
    claim: suspend () -> AppResult<FarmMailClaimResult>,
) {
    farmJob = lifecycleScope.launch {
        when (val result = claim()) {
            is AppResult.Success -> {
                // A claim may return a new state; otherwise the current state is kept.
                result.value.state?.let { currentFarmState = it }
                refreshFarmMailUnreadCount()
                // Without a message, the reward text is reported.
                val message = result.value.message.ifBlank { "已领取：${result.value.rewardText}" }
                // Claim all redraws the list, and a single claim redraws that letter, each with
                // the message.
                if (mailId == null) showFarmMailList(message) else showFarmMailDetail(mailId, message)
            }
            is AppResult.Error -> {
                showMessage(result.message)
                restoreAccessibilityFocus(view)
            }
        }
    }
}

// ---- 结缘 fate wall

internal fun NativeListActivity.showFarmFateWallList(message: String = "") {
    // farmFatePage picks the page, and the message is shown after drawing.
    loadPage("正在读取结缘，请稍候。", { viewModel.farmFateList(farmFatePage) }) { fate ->
        showFarmRows(FarmMenu.Fate.title, FarmRowsBuilder.fateRows(fate))
        if (message.isNotBlank()) showInlineStatus(message)
    }
}

private fun NativeListActivity.showFarmFateDetail(postId: Int) {
    // The two copy rows are handled here. Every other row goes through openFarmRow.
    loadPage("正在打开结缘信息，请稍候。", { viewModel.farmFateDetail(postId) }) { detail ->
        showFarmRows("结缘信息", FarmRowsBuilder.fateDetailRows(detail), onOpen = { row, view ->
            when (row.id) {
                "farm_fate_copy_body" -> copyText("听香物语", detail.body, "正文已复制。")
                "farm_fate_copy_contact" -> copyText("听香物语", detail.contact, "联系方式已复制。")
                else -> openFarmRow(row, view)
            }
        })
    }
}

/** My post's review state, and the pin (20 diamonds for 24 hours). */
private fun NativeListActivity.showFarmFateMy() {
    loadPage("正在读取我的结缘信息，请稍候。", { viewModel.farmFateMy() }) { post ->
        val rows = if (post.postId <= 0) {
            listOf(AccessibleRow("farm_fate_my_empty", "你还没有发布结缘信息。", readOnly = true))
        } else {
            listOf(
                "分类：${post.category}",
                "正文：${post.body}",
                "联系方式：${post.contact.ifBlank { "未填写" }}",
                "状态：${post.statusText.ifBlank { post.status }}",
                if (post.isPinned) "置顶到：${post.pinnedUntil}" else "未置顶",
            ).mapIndexed { index, text -> AccessibleRow("farm_fate_my_$index", text, readOnly = true) }
        } + AccessibleRow("farm_fate_publish", "发布或修改我的信息") + AccessibleRow("farm_back_fate_list", "返回缘分墙")
        // lateinit lets the click lambda reach its own button.
        lateinit var pin: View
        pin = actionButton("置顶24小时，消耗20钻石") {
            confirmFarm("置顶我的结缘信息？", "置顶24小时，消耗20钻石。") {
                // The button is disabled before the request, so a second tap cannot send another
                // pin while it runs.
                pin.isEnabled = false
                // The handler receives goBack as a callback and the button itself.
                farmJob = lifecycleScope.launch { handlePinFarmFateWallPost({ goBack() }, pin) }
            }
        }
        // Pinning is enabled only when a post exists.
        pin.isEnabled = post.postId > 0
        showFarmRows("我的结缘", rows, pin)
    }
}

private fun NativeListActivity.showFarmFatePublish() {
    // Each field is an EditText with a hint and a minimum number of lines.
    fun field(hint: String, lines: Int = 1) = EditText(this).apply {
        this.hint = hint
        minLines = lines
    }
    val category = field("分类，不填为交友")
    val body = field("正文，500字以内", 3)
    val contact = field("联系方式，可不填，50字以内")
    val form = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    listOf(category, body, contact).forEach(form::addView)
    form.addView(actionButton("提交审核") {
        farmJob = lifecycleScope.launch {
            // The fields are read when 提交审核 is pressed.
            when (val result = viewModel.farmFateSubmit(category.text.toString(), body.text.toString(), contact.text.toString())) {
                is AppResult.Success -> {
                    // On success the form is left, and the wall list is drawn with the server's
                    // message or a default naming the reward.
                    goBack()
                    showFarmFateWallList(result.value.message.ifBlank { "已提交，审核通过后奖励${result.value.rewardGold}钻石。" })
                }
                is AppResult.Error -> showMessage(result.message)
            }
        }
    })
    // The form is the footer under a single read-only rule row.
    showFarmRows("发布结缘信息", listOf(AccessibleRow("farm_fate_publish_rule", "审核通过后奖励10钻石。", readOnly = true)), form)
}
