// Stand-in: the game 听香物语 on the main backend's /api/v2/ (farm_*.asp) and its audio cue list
// (/api/v1/farm_audio_cues.asp). Not the game server and not its rules: each member keeps a small
// game state in memory and each action changes it plainly (no timers: what is planted grows when
// watered, a workshop job is done at once), kept by the member behind the token (memberOf), whose
// nickname the player takes. Diamonds are spent here but never granted, so every diamond charge
// answers insufficient; the points exchange answers that no points are left.
package cn.syvinia.standin

import java.util.UUID

private class Item(val id: String, val name: String, var count: Int)

private class Land(val index: Int, var level: Int = 1, var seed: Item? = null, var status: String = "empty", var infusion: String = "")

private class Battle(val id: String, val opponent: String, val difficulty: String = "") {
    var round = 1
    var playerHp = 100
    var playerShield = 0
    var opponentHp = 100
    var state = "active"
    var token = newId()
    var strongUsed = false
    var result = ""
    val logs = mutableListOf<String>()
}

private class Run(val id: String, val mainAroma: String, val support: List<String>, val tool: String, val theme: String) {
    var step = 1
    var token = newId()
    var state = "active"
    var hp = 100
    var shield = 0
    var actionPoints = 5
    var enemyHp = 0
    var recent = ""
    val loot = mutableListOf<String>()
    val protected = mutableListOf<String>()
    val effects = mutableListOf<String>()
}

private class Mail(val id: Int, val title: String, val body: String, val coins: Int) {
    var read = false
    var claimed = false
}

private class Post(val id: Int, val owner: String, val nickname: String) {
    var category = ""
    var body = ""
    var contact = ""
    val likes = mutableSetOf<String>()
}

private class Bottle(val id: String, val owner: String, val type: String, val item: Item, var helped: Boolean = false)

private fun aromaOption(item: Item) = mapOf<String, Any?>(
    "id" to item.id, "name" to item.name, "count" to item.count, "effect_text" to "生命加25",
    "enabled" to (item.count > 0), "disabled_reason" to "库存不足",
)

private fun newId() = UUID.randomUUID().toString().replace("-", "").take(12)

private val SEEDS = listOf(Triple("1", "听风草", 20), Triple("2", "凝露花", 30), Triple("3", "归香藤", 50))

private class Farm(val owner: String, val nickname: String) {
    var level = 1
    var exp = 0
    var coins = 500
    var gold = 0
    var energy = 20
    var status = ""
    var harvestMode = "stable"
    var harvests = 0
    var ordersDone = 0
    var workshopsDone = 0
    var dailyClaimed = false
    var slipDrawn = false
    var luckyAroma = 0
    var contract = false
    var companionClaimed = false
    var lastDrop: Pair<String, Int>? = null
    var explores = 0
    var freeExploreUsed = false
    var run: Run? = null
    var lastEvent = ""
    var battleEvent = ""
    var arenaBattle: Battle? = null
    var arenaTool = ""
    var arenaMedal = ""
    var arenaScore = 1000
    var arenaLeft = 5
    var wins = 0
    var badges = 0
    var medalLevel = 1
    var streak = 0
    var trialBattle: Battle? = null
    var trialsToday = 0
    var trialLast = ""
    var drift = mutableMapOf("pick" to 0, "treasure" to 0, "throw" to 0, "kindness" to 0)
    var picked: Bottle? = null
    val lands = (1..4).map { Land(it) }
    val seeds = mutableListOf(Item("1", "听风草", 3))
    val crops = mutableListOf<Item>()
    val processed = mutableListOf<Item>()
    val aromas = mutableListOf(Item("1", "清晨香方", 2))
    val effects = mutableListOf<Item>()
    val tools = mutableListOf(Item("wind_bell", "听风铃", 0), Item("dew_bottle", "凝露瓶", 0))
    val toolItems = mutableListOf(Item("3", "香石", 5), Item("4", "护香石", 1), Item("5", "灵香石", 0), Item("6", "回香石", 1))
    val workshop = mutableListOf<String>()
    val done = mutableSetOf<String>()
    val discovered = mutableSetOf<String>()
    val mails = mutableListOf(Mail(1, "欢迎来到听香物语", "这是一份入门礼物，领取后可在香境播种。", 200))
    val codes = mutableSetOf<String>()

    fun stock(type: String) = when (type) {
        "aroma" -> aromas
        "processed" -> processed
        else -> crops
    }

    fun item(list: MutableList<Item>, id: String, name: String) =
        list.firstOrNull { it.id == id } ?: Item(id, name, 0).also { list += it }
}

internal fun StandInServer.gameEndpoints() {
    val farms = mutableMapOf<String, Farm>()
    val posts = mutableListOf<Post>()
    val sea = mutableListOf<Bottle>()

    fun game(path: String, handler: (StandInRequest, Farm) -> StandInResponse) = route("/api/v2/$path") { request ->
        val member = memberOf(request) ?: return@route fail("请先登录会员。")
        val farm = farms[member.username] ?: return@route fail("还没有开启物语，请先开启物语。")
        synchronized(farm) { handler(request, farm) }
    }

    fun items(list: List<Item>) = list.filter { it.count > 0 }.map { mapOf("id" to it.id, "name" to it.name, "count" to it.count) }

    fun battleJson(b: Battle, trial: Boolean) = mapOf(
        "battle_id" to b.id, "state" to b.state, "round_no" to b.round, "max_rounds" to 10,
        "player_hp" to b.playerHp, "player_max_hp" to 100, "player_shield" to b.playerShield,
        "opponent_name" to b.opponent, "opponent_hp" to b.opponentHp.coerceAtLeast(0), "opponent_max_hp" to 100,
        "difficulty" to b.difficulty, "difficulty_name" to b.difficulty, "signature_name" to "平签",
        "result_text" to b.result, "reward_text" to if (trial && b.state == "win") "金币500、香石5个" else "",
        "turn_token" to if (b.state == "active") b.token else "", "strong_used" to b.strongUsed, "logs" to b.logs,
        "skills" to listOf(
            mapOf("id" to "skill_one", "name" to "听风击", "description" to "造成20点伤害", "enabled" to true),
            mapOf("id" to "skill_two", "name" to "凝露守", "description" to "获得15点护盾并造成8点伤害", "enabled" to true),
            mapOf(
                "id" to "strong_skill", "name" to "归香破", "description" to "造成40点伤害，每场一次",
                "enabled" to (b.round >= 3 && !b.strongUsed), "unavailable_reason" to if (b.strongUsed) "本场已使用" else "第3回合起可用",
            ),
        ),
    )

    /** One turn: the skill, then the opponent's blow; ten rounds at most. */
    fun battleTurn(b: Battle, skill: String, token: String): String? {
        if (b.state != "active") return "战斗已经结束。"
        if (token != b.token) return "回合已变化，请刷新后重试。"
        val damage = when (skill) {
            "skill_one" -> 20
            "skill_two" -> 8.also { b.playerShield += 15 }
            "strong_skill" -> if (b.round < 3 || b.strongUsed) return "强技暂不可用。" else 40.also { b.strongUsed = true }
            else -> return "没有这个技能。"
        }
        b.opponentHp -= damage
        val blow = (12 - b.playerShield).coerceAtLeast(0)
        b.playerShield = (b.playerShield - 12).coerceAtLeast(0)
        if (b.opponentHp > 0) b.playerHp -= blow
        b.logs += "第${b.round}回合：你造成${damage}点伤害" + if (b.opponentHp > 0) "，${b.opponent}造成${blow}点伤害" else ""
        b.round++
        b.token = newId()
        b.state = when {
            b.opponentHp <= 0 -> "win"
            b.playerHp <= 0 -> "loss"
            b.round > 10 -> "draw"
            else -> "active"
        }
        b.result = mapOf("win" to "你赢得了这场战斗。", "loss" to "你输掉了这场战斗。", "draw" to "十回合结束，双方平局。")[b.state]
            ?: "你造成${damage}点伤害。"
        return null
    }

    fun landJson(land: Land, farm: Farm): Map<String, Any?> {
        val text = when (land.status) {
            "empty" -> "空地，可播种"
            "growing" -> "${land.seed?.name}生长中" + if (land.infusion.isNotBlank()) "，蕴灵中" else "，浇水后成熟"
            else -> "${land.seed?.name}已成熟，可采收"
        }
        val modes = listOf(Triple("gentle", "温和蕴灵", 2), Triple("bold", "强力蕴灵", 5)).map { (id, name, cost) ->
            mapOf(
                "id" to id, "name" to name, "cost_text" to "精力$cost", "success_rate" to 100 - cost * 10,
                "failure_text" to "香气稍减", "duration_seconds" to 600, "reward_text" to "作物品质提升",
                "enabled" to (farm.energy >= cost), "disabled_reason" to "精力不足",
            )
        }
        return mapOf(
            "index" to land.index, "level" to land.level, "crop_name" to land.seed?.name, "status" to land.status,
            "status_text" to text, "condition_text" to "土壤湿润度适中", "can_plant" to (land.status == "empty"),
            "can_harvest" to (land.status == "ready"), "can_infusion" to (land.status == "growing" && land.infusion.isBlank()),
            "infusion_mode" to land.infusion, "available_infusion_modes" to modes,
        )
    }

    fun stateJson(farm: Farm): Map<String, Any?> = with(farm) {
        val crop1 = crops.firstOrNull { it.id == "1" }?.count ?: 0
        val goals = listOf(Triple("收获3次", harvests, 3), Triple("完成委托1次", ordersDone, 1), Triple("完成加工1次", workshopsDone, 1))
        mapOf(
            "game_code" to "tingxiang", "game_name" to "听香物语", "player_game_id" to owner,
            "member" to mapOf("username" to nickname, "nickname" to nickname), "status_text" to status,
            "level" to level, "exp" to exp, "exp_max" to level * 100, "coins" to coins, "gold" to gold,
            "score" to level * 100 + harvests * 10 + wins * 20, "land_count" to lands.size,
            "field_energy" to energy, "field_energy_max" to 20, "harvest_mode" to harvestMode,
            "weather" to mapOf("name" to "晴", "description" to "香气清朗，适合播种"),
            "realm" to mapOf(
                "time_slot" to mapOf("id" to "dawn", "name" to "清晨", "map_name" to "露林", "remaining_seconds" to 3600, "bonus_text" to "采收香气加成", "risk_text" to "晨雾易迷路"),
                "weather" to mapOf("name" to "晴", "bonus_text" to "生长加快", "risk_text" to "无"),
                "energy" to mapOf("current" to energy, "max" to 20, "status_text" to "每小时恢复2点"),
                "weekly" to mapOf("marks" to mapOf("dawn" to (harvests > 0)), "blend_available" to false),
                "lands" to lands.map { landJson(it, this) },
            ),
            "seeds" to items(seeds), "crops" to items(crops), "processed" to items(processed), "aromas" to items(aromas),
            "aroma_effects" to items(effects),
            "aroma_tools" to tools.map {
                mapOf("id" to it.id, "name" to it.name, "level" to it.count, "max_level" to 20, "target_level" to it.count + 1, "safe_line" to 0, "effect_text" to "香气加成${it.count * 2}%")
            },
            "tool_items" to toolItems.map { mapOf("id" to it.id, "name" to it.name, "count" to it.count) },
            "medals" to listOf(mapOf("id" to "arena", "name" to "擂台勋章", "level" to medalLevel, "max_level" to 5, "fragment_name" to "擂台徽记", "fragment_count" to badges, "need_count" to 3, "effect_text" to "擂台积分加${medalLevel * 5}%", "can_upgrade" to (badges >= 3))),
            "spirit_contract" to mapOf("active" to contract, "name" to "小香灵", "title" to if (contract) "初契" else "未结契", "level" to 1, "personality_name" to "温和", "can_claim_reward" to (contract && !companionClaimed)),
            "arena" to mapOf(
                "title" to "初入擂台", "score" to arenaScore, "remaining_challenges" to arenaLeft, "win_count" to wins, "win_streak" to streak,
                "tool_id" to arenaTool, "medal_id" to arenaMedal, "active_battle" to arenaBattle?.let { battleJson(it, false) },
                "opponents" to listOf("听雨客" to "普通", "鸣泉子" to "困难").mapIndexed { i, (name, difficulty) ->
                    mapOf("id" to "opp${i + 1}", "name" to name, "opponent_type_name" to "香客", "difficulty" to difficulty, "defense_aroma_name" to "清晨香方", "defense_power" to 100 + i * 50)
                },
            ),
            "workshop" to workshop.map { mapOf("id" to it, "name" to "香露", "ready" to true, "status_text" to "已完成，可收取") },
            "orders" to listOf(mapOf("id" to "1", "title" to "交付听风草2株", "done" to ("order1" in done), "ready" to (crop1 >= 2))),
            "visitor_orders" to listOf(mapOf("id" to "1", "title" to "来客求听风草1株", "ready" to (crop1 >= 1), "done" to ("visitor_order1" in done))),
            "visitors" to listOf(mapOf("id" to "v1", "slot_index" to 1, "title" to "茶客想闻听风草", "need_count" to 1, "owned_count" to crop1, "ready" to (crop1 >= 1), "done" to ("visitor1" in done))),
            "story_orders" to listOf(mapOf("id" to "1", "title" to "晨雾", "aroma_name" to "清晨香方", "need_count" to 1, "ready" to ((aromas[0].count) >= 1), "done" to ("story1" in done))),
            "drift" to mapOf(
                "pick_count" to drift["pick"], "pick_limit" to 3, "treasure_count" to drift["treasure"], "treasure_limit" to 1,
                "throw_count" to drift["throw"], "throw_limit" to 3, "kindness" to drift["kindness"],
                "current_order" to picked?.let { mapOf("id" to it.id, "item_name" to it.item.name, "need_count" to it.item.count, "message" to "${it.item.name}求助") },
            ),
            "tasks" to listOf(mapOf("id" to "1", "title" to "收获5次", "current" to harvests, "target" to 5, "ready" to (harvests >= 5), "claimed" to ("task1" in done))),
            "daily_three" to mapOf("goals" to goals.mapIndexed { i, (title, current, target) -> mapOf("id" to i + 1, "title" to title, "current" to current, "target" to target, "done" to (current >= target)) }, "ready" to goals.all { it.second >= it.third }, "claimed" to dailyClaimed),
            "lucky_slip" to mapOf("title" to if (slipDrawn) "今日已抽签" else "今日福签，可抽一次", "can_draw" to !slipDrawn),
            "collection" to SEEDS.filter { it.first in discovered }.map { mapOf("id" to it.first, "name" to it.second, "type" to "草木", "discovered" to true, "reward_claimed" to ("collection${it.first}" in done)) },
            "collection_categories" to listOf(mapOf("id" to "plants", "name" to "草木", "discovered_count" to discovered.size, "total_count" to SEEDS.size, "percent" to discovered.size * 100 / SEEDS.size, "bonus_text" to "收获加成5%", "bonus_ready" to (discovered.size == SEEDS.size), "bonus_active" to ("bonus_plants" in done))),
            "rules" to mapOf(
                "seeds" to SEEDS.map { (id, name, buy) -> mapOf("id" to id, "name" to name, "buy" to buy, "price" to buy + 15) },
                "recipes" to listOf(mapOf("id" to "1", "name" to "香露", "input_crop_name" to "听风草", "input_count" to 2, "seconds_text" to "1分钟")),
                "aroma_recipes" to listOf(mapOf("id" to "1", "name" to "清晨香方", "input_recipe_name" to "香露", "input_count" to 1)),
                "tool_shop" to listOf(mapOf("item_id" to 3, "name" to "香石", "currency" to "coin", "price" to 100, "daily_limit" to 5), mapOf("item_id" to 5, "name" to "灵香石", "currency" to "gold", "price" to 10, "daily_limit" to 1)),
                "tool_sell" to listOf(mapOf("item_id" to 3, "name" to "香石", "price" to 40, "sell" to true)),
                "tool_recipes" to listOf(mapOf("id" to "1", "name" to "灵香石（香石3个）")),
            ),
        )
    }

    fun harvest(farm: Farm, land: Land) {
        val seed = land.seed ?: return
        farm.item(farm.crops, seed.id, seed.name).count += if (land.infusion.isBlank()) 2 else 3
        farm.discovered += seed.id
        farm.harvests++
        farm.exp += 10
        land.seed = null
        land.status = "empty"
        land.infusion = ""
    }

    /** farm_action.asp: each action changes the state; null means done, else the refusal. */
    fun act(farm: Farm, r: StandInRequest): String? = with(farm) {
        val action = r.param("action")
        fun land() = lands.firstOrNull { it.index == r.param("land_index").toIntOrNull() }
        fun spend(coin: Int = 0, diamond: Int = 0): String? = when {
            gold < diamond -> "钻石不足，需要${diamond}钻石。"
            coins < coin -> "金币不足，需要${coin}金币。"
            else -> null.also { coins -= coin; gold -= diamond }
        }
        fun take(list: MutableList<Item>, id: String, count: Int, what: String): String? {
            val item = list.firstOrNull { it.id == id }
            return if (item == null || item.count < count) "${what}不足。" else null.also { item.count -= count }
        }
        status = when (action) {
            "plant", "plant_all" -> {
                val targets = if (action == "plant") listOfNotNull(land()?.takeIf { it.status == "empty" }) else lands.filter { it.status == "empty" }
                if (targets.isEmpty()) return "没有可播种的香田。"
                targets.forEach { target ->
                    val seed = seeds.firstOrNull { it.count > 0 && (r.param("crop_id").isBlank() || it.id == r.param("crop_id")) } ?: return "没有可播种的种子。"
                    if (energy < 1) return "精力不足。"
                    seed.count--
                    energy--
                    target.seed = Item(seed.id, seed.name, 1)
                    target.status = "growing"
                }
                "已在${targets.size}块香田播种。"
            }
            "water_land" -> land()?.takeIf { it.status == "growing" }?.let { it.status = "ready"; "浇水完成，第${it.index}块香田的作物成熟了。" } ?: return "这块香田不需要浇水。"
            "harvest" -> land()?.takeIf { it.status == "ready" }?.let { harvest(this, it); "采收完成，获得${crops.last().name}。" } ?: return "这块香田还不能采收。"
            "harvest_all" -> lands.filter { it.status == "ready" }.ifEmpty { return "没有成熟的作物。" }.onEach { harvest(this, it) }.let { "一键收获${it.size}块香田。" }
            "start_infusion" -> {
                val target = land()?.takeIf { it.status == "growing" && it.infusion.isBlank() } ?: return "这块香田现在不能蕴灵。"
                val cost = mapOf("gentle" to 2, "bold" to 5)[r.param("infusion_mode")] ?: return "请选择蕴灵方式。"
                if (energy < cost) return "精力不足。"
                energy -= cost
                target.infusion = r.param("infusion_mode")
                "蕴灵开始，消耗精力$cost。"
            }
            "blend_four_seasons" -> return "尚未集齐四时印记。"
            "set_harvest_mode" -> { harvestMode = r.param("harvest_mode"); "收获方式已切换。" }
            "speed_land" -> spend(diamond = 2)?.let { return it } ?: "加速完成。"
            "upgrade_land" -> {
                val target = land() ?: return "没有这块香田。"
                spend(coin = 200)?.let { return it }
                target.level++
                "第${target.index}块香田升到${target.level}级，花费200金币。"
            }
            "buy_seed" -> {
                val (id, name, price) = SEEDS.firstOrNull { it.first == r.param("crop_id") } ?: return "没有这种种子。"
                spend(coin = price)?.let { return it }
                item(seeds, id, name).count++
                "购买${name}种子1个，花费${price}金币。"
            }
            "sell_all" -> {
                val earned = crops.sumOf { crop -> crop.count * (SEEDS.firstOrNull { it.first == crop.id }?.third ?: 20) }
                if (earned == 0) return "没有可出售的作物。"
                crops.clear()
                coins += earned
                "出售全部作物，获得${earned}金币。"
            }
            "start_workshop" -> take(crops, "1", 2, "听风草")?.let { return it } ?: "加工开始。".also { workshop += newId() }
            "collect_workshop" -> {
                if (!workshop.remove(r.param("job_id"))) return "没有这个加工任务。"
                item(processed, "1", "香露").count++
                workshopsDone++
                "收取香露1份。"
            }
            "craft_aroma", "craft_lucky_aroma" -> {
                if (action == "craft_lucky_aroma" && luckyAroma < 10) return "幸运香气值不足。"
                take(processed, "1", 1, "香露")?.let { return it }
                if (action == "craft_lucky_aroma") luckyAroma -= 10
                item(aromas, "1", "清晨香方").count++
                "合成清晨香方1份。"
            }
            "use_aroma" -> take(aromas, r.param("aroma_id"), 1, "香方")?.let { return it } ?: "香方生效。".also { item(effects, "morning", "晨香").count++ }
            "complete_order", "submit_visitor_order", "submit_visitor" -> {
                val key = mapOf("complete_order" to "order", "submit_visitor_order" to "visitor_order", "submit_visitor" to "visitor")[action] +
                    r.param("order_id").ifBlank { r.param("visitor_order_id") }.ifBlank { r.param("visitor_slot") }
                if (key in done) return "已经完成。"
                take(crops, "1", if (action == "complete_order") 2 else 1, "听风草")?.let { return it }
                done += key
                ordersDone++
                coins += 100
                exp += 20
                "交付完成，获得金币100、经验20。"
            }
            "complete_story_order" -> if ("story1" in done) return "已经完成。" else take(aromas, "1", 1, "清晨香方")?.let { return it } ?: "故事香帖完成，获得金币150。".also { done += "story1"; coins += 150 }
            "refresh_orders" -> spend(diamond = 5)?.let { return it } ?: "委托已刷新。"
            "refresh_visitors" -> { done.removeAll { it.startsWith("visitor") }; "来客已刷新。" }
            "claim_task" -> if (harvests < 5 || "task1" in done) return "任务还不能领取。" else "领取任务奖励，金币100。".also { done += "task1"; coins += 100 }
            "claim_daily_three" -> if (dailyClaimed || harvests < 3 || ordersDone < 1 || workshopsDone < 1) return "每日听香尚未完成。" else "领取每日听香奖励，金币180。".also { dailyClaimed = true; coins += 180 }
            "draw_lucky_slip" -> if (slipDrawn) return "今日福签已抽。" else "抽到上签，金币50，幸运香气值10。".also { slipDrawn = true; coins += 50; luckyAroma += 10 }
            "claim_collection" -> if (r.param("collection_id") !in discovered || "collection${r.param("collection_id")}" in done) return "不能领取。" else "领取图鉴奖励，金币20。".also { done += "collection${r.param("collection_id")}"; coins += 20 }
            "claim_collection_bonus" -> if (discovered.size < SEEDS.size) return "分类尚未集齐。" else "加成已生效。".also { done += "bonus_plants" }
            "bind_spirit_contract" -> "已与小香灵结契。".also { contract = true }
            "claim_spirit_companion_reward" -> if (!contract || companionClaimed) return "暂无陪伴奖励。" else "领取陪伴奖励，金币30。".also { companionClaimed = true; coins += 30 }
            "strengthen_aroma_tool" -> {
                val tool = tools.firstOrNull { it.id == r.param("tool_id") } ?: return "没有这个香具。"
                take(toolItems, r.param("stone_id"), 1, "强化石")?.let { return it }
                if (kotlin.random.Random.nextDouble() < (if (r.param("stone_id") == "5") 0.5 else 0.2) / (1 + tool.count / 5)) {
                    tool.count++
                    "强化成功，${tool.name}升到${tool.count}级。"
                } else {
                    val drop = if (r.param("stone_id") == "4") 0 else minOf(1, tool.count)
                    tool.count -= drop
                    lastDrop = (tool.id to drop).takeIf { drop > 0 }
                    "强化失败" + if (drop > 0) "，${tool.name}掉到${tool.count}级。" else "，等级不变。"
                }
            }
            "restore_aroma_tool" -> {
                val (id, drop) = lastDrop ?: return "没有可恢复的掉级。"
                take(toolItems, "6", 1, "回香石")?.let { return it }
                tools.first { it.id == id }.count += drop
                lastDrop = null
                "已恢复最近一次强化掉级。"
            }
            "buy_tool_item" -> {
                val item = toolItems.firstOrNull { it.id == r.param("item_id") } ?: return "没有这个道具。"
                (if (item.id == "5") spend(diamond = 10) else spend(coin = 100))?.let { return it }
                item.count++
                "购买${item.name}1个。"
            }
            "sell_tool_item" -> take(toolItems, r.param("item_id"), 1, "道具")?.let { return it } ?: "出售1个，获得40金币。".also { coins += 40 }
            "craft_tool_item" -> take(toolItems, "3", 3, "香石")?.let { return it } ?: "合成灵香石1个。".also { toolItems.first { it.id == "5" }.count++ }
            "upgrade_medal" -> if (badges < 3 || medalLevel >= 5) return "擂台徽记不足。" else "擂台勋章升到${++medalLevel}级。".also { badges -= 3 }
            "set_arena_defense" -> "守擂配置已保存。"
            "arena_set_loadout" -> { arenaTool = r.param("tool_id"); arenaMedal = r.param("medal_id").takeIf { it != "none" }.orEmpty(); "出战配置已保存。" }
            "list_arena_opponents", "arena_resume_battle" -> "擂台对手已刷新。"
            "arena_start_battle" -> {
                if (arenaBattle?.state == "active") return "还有未结束的战斗。"
                if (arenaLeft < 1) return "今日挑战次数已用完。"
                arenaLeft--
                arenaBattle = Battle(newId(), mapOf("opp1" to "听雨客", "opp2" to "鸣泉子")[r.param("opponent_id")] ?: return "没有这个对手。")
                "战斗开始。"
            }
            "arena_use_skill", "arena_forfeit_battle" -> {
                val battle = arenaBattle?.takeIf { it.id == r.param("battle_id") } ?: return "没有这场战斗。"
                if (action == "arena_forfeit_battle") battle.state = "forfeit".also { battle.result = "你认输了。" }
                else battleTurn(battle, r.param("skill_id"), r.param("turn_token"))?.let { return it }
                if (battle.state == "win") { wins++; badges++; streak++; arenaScore += 20 } else if (battle.state != "active") streak = 0
                battle.result
            }
            "claim_arena_streak_reward" -> if (streak < 1) return "暂无连胜奖励。" else "领取连胜奖励，金币${streak * 50}。".also { coins += streak * 50; streak = 0 }
            "claim_arena_bounty" -> if (wins < 1 || "bounty" in done) return "悬赏尚未完成。" else "领取悬赏奖励，金币200。".also { done += "bounty"; coins += 200 }
            "check_drift_bottles" -> {
                val mine = sea.filter { it.owner == owner && it.helped }
                sea.removeAll(mine)
                coins += mine.size * 30
                if (mine.isEmpty()) "暂无已完成的漂流订单。" else "收取${mine.size}个已完成的漂流订单，金币${mine.size * 30}。"
            }
            "pick_order_bottle" -> {
                if (picked != null) return "请先处理手中的漂流瓶。"
                if (drift.getValue("pick") >= 3) return "今日打捞次数已用完。"
                val bottle = sea.firstOrNull { it.owner != owner && !it.helped } ?: return "海面上暂时没有别人的漂流瓶。"
                sea.remove(bottle)
                picked = bottle
                drift["pick"] = drift.getValue("pick") + 1
                "捞到一个漂流瓶：${bottle.item.name}求助。"
            }
            "help_order_bottle" -> {
                val bottle = picked ?: return "手中没有漂流瓶。"
                take(stock(bottle.type), bottle.item.id, bottle.item.count, bottle.item.name)?.let { return it }
                bottle.helped = true
                sea += bottle
                picked = null
                drift["kindness"] = drift.getValue("kindness") + 1
                "帮助完成，善缘加1。"
            }
            "release_order_bottle" -> picked?.let { sea += it; picked = null; "漂流瓶已放回海中。" } ?: return "手中没有漂流瓶。"
            "open_treasure_bottle" -> if (drift.getValue("treasure") >= 1) return "今日藏宝瓶已打开。" else "打开藏宝瓶，金币30。".also { drift["treasure"] = 1; coins += 30 }
            "throw_order_bottle" -> {
                if (drift.getValue("throw") >= 3) return "今日放漂次数已用完。"
                val name = stock(r.param("item_type")).firstOrNull { it.id == r.param("item_id") }?.name ?: return "没有这种物品。"
                sea += Bottle(newId(), owner, r.param("item_type"), Item(r.param("item_id"), name, r.param("need_count").toIntOrNull() ?: 1))
                drift["throw"] = drift.getValue("throw") + 1
                "投放了求${name}的漂流瓶。"
            }
            "start_fragrance_listen", "cultivate_spirit_field", "plant_spirit_plot", "harvest_spirit_plot" -> "灵田经验加10。"
            else -> return "未知操作：$action"
        }
        null
    }

    fun runJson(farm: Farm, it: Run): Map<String, Any?> {
        val battle = it.state == "battle" || it.state == "reward"
        return mapOf<String, Any?>(
            "run_id" to it.id, "state" to it.state, "map_name" to "露林", "route_theme_name" to "晨雾小径", "step_no" to it.step,
            "node_token" to it.token, "hp" to it.hp, "hp_max" to 100, "player_shield" to it.shield,
            "action_points" to it.actionPoints, "action_points_max" to 5, "protected_slots" to 1, "protected_loot" to it.protected,
            "loot" to it.loot, "temporary_effects" to it.effects, "recent_result" to it.recent,
            "loadout" to mapOf<String, Any?>("main_aroma_id" to it.mainAroma, "support_aroma_ids" to it.support, "tool_id" to it.tool, "tool_name" to farm.tools.firstOrNull { t -> t.id == it.tool }?.name),
            "node" to mapOf<String, Any?>(
                "title" to "第${it.step}处：" + if (battle) "雾中香妖拦路" else "林间岔路",
                "scene_summary" to if (battle) "香妖挡住了去路。" else "前方有三条小路，香气各不相同。",
                "scene_detail" to "晨雾里露水很重，脚下的苔藓散发着淡淡清香。",
                "clues" to listOf("左侧有草木香", "右侧雾更浓"),
                "choices" to if (battle || it.actionPoints < 1) emptyList() else listOf(
                    mapOf<String, Any?>("id" to "gather", "label" to "采集香材", "description" to "消耗1点行力", "risk_level" to "safe", "enabled" to true),
                    mapOf<String, Any?>("id" to "trace", "label" to "追寻香迹", "description" to "可能找到稀有香材", "risk_level" to "normal", "enabled" to true),
                    mapOf<String, Any?>("id" to "danger", "label" to "深入雾林", "description" to "会遇到香妖", "risk_level" to "dangerous", "enabled" to true, "requires_confirmation" to true, "confirmation_text" to "深入雾林会遇到香妖，确认前往？"),
                ),
            ),
            "battle" to if (!battle) null else mapOf<String, Any?>(
                "state" to if (it.state == "battle") "active" else "won", "round_no" to 1, "enemy_name" to "雾中香妖",
                "enemy_hp" to it.enemyHp.coerceAtLeast(0), "enemy_hp_max" to 60, "enemy_intent" to "扑击", "turn_token" to if (it.state == "battle") it.token else "",
                "skills" to listOf(mapOf<String, Any?>("id" to "skill_one", "name" to "听风击", "description" to "造成30点伤害", "enabled" to true)),
                "reward_options" to if (it.state == "reward") listOf(mapOf<String, Any?>("id" to "rare_battle_reward", "name" to "稀有战斗香材", "description" to "稀有"), mapOf<String, Any?>("id" to "common_battle_1", "name" to "普通战斗香材", "description" to "普通")) else emptyList(),
                "result_text" to it.recent,
            ),
        )
    }

    fun exploreJson(farm: Farm): Map<String, Any?> {
        val run = farm.run
        return mapOf<String, Any?>(
            "status_text" to farm.status, "server_now" to System.currentTimeMillis() / 1000,
            "exploration" to mapOf<String, Any?>(
                "summary" to mapOf<String, Any?>(
                    "map_name" to "露林", "free_available" to !farm.freeExploreUsed, "token_count" to 0, "token_extra_available" to false,
                    "atlas_discovered" to farm.discovered.size, "atlas_total" to 10, "history_count" to farm.explores,
                    "active_run" to run?.let { mapOf<String, Any?>("run_id" to it.id, "state" to it.state, "route_theme_name" to "晨雾小径", "remaining_seconds" to 1800) },
                ),
                "tendency_options" to listOf(mapOf<String, Any?>("id" to "steady", "name" to "稳妥", "description" to "少遇险，收获平稳"), mapOf<String, Any?>("id" to "bold", "name" to "冒险", "description" to "多遇险，稀有收获更多")),
                "selectable_themes" to listOf(mapOf<String, Any?>("id" to "mist", "name" to "晨雾小径", "map_id" to "dew_forest", "discovered" to true, "selectable" to true)),
                "loadout_options" to mapOf<String, Any?>(
                    "main_aromas" to farm.aromas.map(::aromaOption), "support_aromas" to farm.aromas.map(::aromaOption),
                    "tools" to farm.tools.map { mapOf<String, Any?>("id" to it.id, "name" to it.name, "ability_text" to "获得20点护盾", "enabled" to true) },
                    "contracted_spirit" to if (farm.contract) mapOf<String, Any?>("id" to "spirit", "name" to "小香灵", "effect_text" to "归返时多带回1件战利品") else null,
                ),
                "current_run" to run?.let { runJson(farm, it) },
            ),
            "audio" to mapOf<String, Any?>("scene_id" to if (run != null) "scene.dew_forest" else "", "event_id" to farm.lastEvent, "battle_event_id" to farm.battleEvent, "event_key" to newId().takeIf { farm.lastEvent.isNotBlank() || farm.battleEvent.isNotBlank() }),
        )
    }

    fun explore(farm: Farm, r: StandInRequest): String? = with(farm) {
        val action = r.param("action")
        lastEvent = ""
        battleEvent = ""
        if (action == "start_run") {
            if (run != null) return "当前已有进行中的寻香。"
            if (r.param("use_token") == "1") return "寻香令不足。"
            if (freeExploreUsed) return "当前时辰免费次数已使用。"
            val aroma = aromas.firstOrNull { it.id == r.param("main_aroma_id") && it.count > 0 } ?: return "请先选择库存中存在的一种主香方。"
            aroma.count--
            freeExploreUsed = true
            run = Run(newId(), aroma.id, r.param("support_aroma_ids").split(',').filter { it.isNotBlank() }, r.param("tool_id"), r.param("route_theme_id"))
            lastEvent = "event.open"
            status = "寻香开始。"
            return null
        }
        val current = run ?: return "当前没有进行中的寻香。"
        if (r.param("run_id") != current.id || r.param("step_no") != current.step.toString() || r.param("node_token") != current.token) {
            return "寻香节点已变化，请刷新后重试。"
        }
        fun next(text: String) {
            current.step++
            current.token = newId()
            current.recent = text
            status = text
        }
        when (action) {
            "choose_node" -> when (r.param("choice_id")) {
                "gather" -> next("采到普通香材。").also { current.loot += "common_material_${current.step}"; current.actionPoints--; lastEvent = "event.gather" }
                "trace" -> next("找到稀有香材。").also { current.loot += "rare_material_${current.step}"; current.actionPoints--; lastEvent = "event.trace" }
                "danger" -> {
                    if (r.param("confirm_action") != "1") return "深入雾林需要确认。"
                    current.state = "battle"
                    current.enemyHp = 60
                    next("遇到雾中香妖。")
                    lastEvent = "event.hazard"
                }
                else -> return "没有这个选项。"
            }
            "battle_skill", "battle_defend" -> {
                if (current.state != "battle" || r.param("turn_token") != current.token) return "当前不在可行动的战斗回合。"
                if (action == "battle_skill") current.enemyHp -= 30 else current.shield += 10
                val blow = (8 - current.shield).coerceAtLeast(0).also { current.shield = (current.shield - 8).coerceAtLeast(0) }
                current.hp -= blow
                battleEvent = if (action == "battle_skill") "battle.player.skill_1" else "battle.enemy.attack_1"
                if (current.enemyHp <= 0) {
                    current.state = "reward"
                    battleEvent = "battle.result.win"
                    next("击退了雾中香妖，请选择战斗奖励。")
                } else {
                    next("香妖受创，你受到${blow}点伤害。")
                }
            }
            "battle_retreat" -> next("撤离了战斗，损失10点生命。").also { current.state = "active"; current.hp -= 10; lastEvent = "event.cancel" }
            "choose_battle_reward" -> {
                if (current.state != "reward") return "战斗结束后才能选择奖励。"
                current.loot += r.param("reward_id")
                current.state = "active"
                next("获得战斗奖励。")
                lastEvent = "event.reward"
            }
            "use_support_aroma" -> {
                val id = r.param("aroma_id")
                if ("support_used_$id" in current.effects) return "本次寻香已经使用。"
                aromas.firstOrNull { it.id == id && it.count > 0 }?.let { it.count-- } ?: return "香方库存不足。"
                current.effects += "support_used_$id"
                current.hp = (current.hp + 25).coerceAtMost(100)
                next("使用随行香方，生命恢复25点。")
                lastEvent = "event.support_aroma"
            }
            "use_tool_ability" -> {
                if ("tool_ability_used" in current.effects) return "本次寻香已经使用。"
                current.effects += "tool_ability_used"
                current.shield += 20
                next("香具能力生效，获得20点护盾。")
                lastEvent = "tool.${current.tool}"
            }
            "protect_loot" -> {
                val loot = r.param("loot_id")
                if (loot !in current.loot) return "没有这件战利品。"
                current.protected.remove(r.param("replace_loot_id"))
                if (current.protected.size >= 1) return "护匣已满。"
                current.protected += loot
                next("已放入护匣。")
                lastEvent = "event.protect"
            }
            "return_home" -> {
                if (r.param("confirm_action") != "1") return "归返需要确认。"
                coins += current.loot.size * 10
                explores++
                run = null
                status = "寻香归返，带回${current.loot.size}件战利品，金币${current.loot.size * 10}。"
                lastEvent = "event.return"
            }
            else -> return "未知寻香动作：$action"
        }
        if (current.hp <= 0 && run != null) {
            run = null
            explores++
            status = "生命耗尽，寻香失败，只带回护匣里的物品。"
            lastEvent = "event.failure"
        }
        null
    }

    route("/api/v1/farm_audio_cues.asp") { ok(mapOf("version" to 1, "cues" to emptyMap<String, Any>())) }
    route("/api/v2/farm_entry.asp") { request ->
        val member = memberOf(request) ?: return@route fail("请先登录会员。")
        ok(
            mapOf(
                "game_code" to "tingxiang", "game_name" to "听香物语", "game_enabled" to true,
                "announcement_enabled" to true, "announcement_version" to "1", "announcement_title" to "听香物语公告",
                "announcement_body" to "欢迎来到听香物语。每日登录可领取信箱礼物，寻香与擂台请量力而行。",
                "exists" to (member.username in farms),
            ),
        )
    }
    route("/api/v2/farm_new_game.asp") { request ->
        val member = memberOf(request)
        when {
            member == null -> fail("请先登录会员。")
            member.username in farms && request.param("confirm_reset") != "1" -> fail("已有物语存档，确认后才能重新开始。")
            else -> ok(stateJson(Farm(member.username, member.nickname).also { farms[it.owner] = it; it.status = "物语开启，欢迎来到听香物语。" }))
        }
    }
    game("farm_state.asp") { _, farm -> ok(stateJson(farm)) }
    game("farm_action.asp") { request, farm -> act(farm, request)?.let(::fail) ?: ok(stateJson(farm)) }
    game("farm_gift_code.asp") { request, farm ->
        val code = request.param("code")
        when {
            !code.matches(Regex("[A-Z0-9]{4,32}")) -> fail("礼包码无效。")
            !farm.codes.add(code) -> fail("这个礼包码已经兑换过了。")
            else -> ok(stateJson(farm.apply { coins += 100; status = "礼包码${code}兑换成功，获得金币100。" }))
        }
    }
    game("farm_exchange_points.asp") { _, _ -> fail("积分不足，无法兑换钻石。") }
    game("farm_explore_entry.asp") { _, farm -> ok(exploreJson(farm.apply { lastEvent = ""; battleEvent = "" })) }
    game("farm_explore_state.asp") { _, farm -> ok(exploreJson(farm)) }
    game("farm_explore_action.asp") { request, farm -> explore(farm, request)?.let(::fail) ?: ok(exploreJson(farm)) }

    fun trialJson(farm: Farm): Map<String, Any?> = mapOf(
        "status_text" to farm.status,
        "trial" to mapOf(
            "title" to "签运试炼", "today_count" to farm.trialsToday, "today_limit" to 3, "remaining_count" to 3 - farm.trialsToday,
            "last_result_text" to farm.trialLast, "active_battle" to farm.trialBattle?.let { battleJson(it, true) },
        ),
        "farm_state" to stateJson(farm),
    )
    game("farm_trial_entry.asp") { _, farm ->
        farm.trialBattle = farm.trialBattle?.takeIf { it.state == "active" }
        ok(trialJson(farm))
    }
    game("farm_trial_state.asp") { _, farm -> ok(trialJson(farm)) }
    game("farm_trial_action.asp") { request, farm ->
        val battle = farm.trialBattle
        val refusal = when (request.param("action")) {
            "trial_start_battle" -> when {
                battle?.state == "active" -> "还有未结束的试炼。"
                farm.trialsToday >= 3 -> "今日签运试炼次数已用完，明天再来。"
                else -> null.also {
                    farm.trialsToday++
                    farm.trialBattle = Battle(newId(), "试炼对手", request.param("difficulty"))
                    farm.status = "试炼开始。"
                }
            }
            "trial_use_skill", "trial_forfeit_battle" -> when {
                battle == null || battle.id != request.param("battle_id") -> "没有这场试炼。"
                request.param("action") == "trial_forfeit_battle" -> null.also { battle.state = "forfeit"; battle.result = "你认输了。" }
                else -> battleTurn(battle, request.param("skill_id"), request.param("turn_token"))
            }
            else -> "未知试炼操作。"
        }
        if (refusal != null) return@game fail(refusal)
        farm.trialBattle?.takeIf { request.param("action") != "trial_start_battle" }?.let {
            farm.status = it.result
            if (it.state == "win") farm.apply { coins += 500; toolItems[0].count += 5 }
            if (it.state != "active") farm.trialLast = it.result
        }
        ok(trialJson(farm))
    }

    game("farm_leaderboard.asp") { _, _ ->
        val all = farms.values.map { it to stateJson(it) }
        fun board(key: String) = all.sortedByDescending { it.second[key] as Int }.mapIndexed { i, (farm, state) ->
            mapOf("rank" to i + 1, "nickname" to farm.nickname, "score" to state["score"], "coins" to farm.coins, "gold" to farm.gold, "level" to farm.level)
        }
        ok(
            mapOf(
                "items" to board("score"), "coins" to board("coins"), "gold" to board("gold"),
                "fate_popularity" to posts.sortedByDescending { it.likes.size }.mapIndexed { i, post ->
                    mapOf("rank" to i + 1, "nickname" to post.nickname, "category" to post.category, "like_count" to post.likes.size)
                },
            ),
        )
    }

    fun mailJson(mail: Mail) = mapOf(
        "mail_id" to mail.id, "title" to mail.title, "body" to mail.body, "send_at" to "今天", "is_read" to mail.read,
        "has_attachment" to (mail.coins > 0), "is_claimed" to mail.claimed, "is_claimable" to (mail.coins > 0 && !mail.claimed),
        "attachments" to listOf(mapOf("reward_type" to "coins", "name" to "金币", "amount" to mail.coins, "display_order" to 1)),
    )
    game("farm_mail_list.asp") { request, farm ->
        val page = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pages = (farm.mails.size + 9) / 10
        ok(mapOf("page" to page, "total_pages" to pages.coerceAtLeast(1), "total" to farm.mails.size, "items" to farm.mails.drop((page - 1) * 10).take(10).map(::mailJson)))
    }
    game("farm_mail_summary.asp") { _, farm ->
        ok(mapOf("unread_count" to farm.mails.count { !it.read }, "claimable_count" to farm.mails.count { it.coins > 0 && !it.claimed }))
    }
    game("farm_mail_open.asp") { request, farm ->
        farm.mails.firstOrNull { it.id == request.param("mail_id").toIntOrNull() }?.let { ok(mailJson(it.apply { read = true })) } ?: fail("信件不存在。")
    }
    fun claim(farm: Farm, mails: List<Mail>): StandInResponse {
        val claimable = mails.filter { it.coins > 0 && !it.claimed }
        if (claimable.isEmpty()) return fail("没有可领取的附件。")
        claimable.forEach { it.claimed = true; it.read = true; farm.coins += it.coins }
        val total = claimable.sumOf { it.coins }
        return ok(mapOf("mail_count" to claimable.size, "message" to "领取成功，获得金币$total。", "reward_text" to "金币$total", "state" to stateJson(farm)))
    }
    game("farm_mail_claim.asp") { request, farm -> claim(farm, farm.mails.filter { it.id == request.param("mail_id").toIntOrNull() }) }
    game("farm_mail_claim_all.asp") { _, farm -> claim(farm, farm.mails) }
    game("farm_mail_delete.asp") { request, farm ->
        when {
            request.param("confirm_delete") != "1" -> fail("请确认删除。")
            farm.mails.removeAll { it.id == request.param("mail_id").toIntOrNull() } -> ok(mapOf("mail_id" to request.param("mail_id").toInt(), "message" to "听香信件已删除。"))
            else -> fail("信件不存在。")
        }
    }

    fun postJson(post: Post, viewer: String) = mapOf(
        "post_id" to post.id, "category" to post.category, "nickname" to post.nickname, "body" to post.body, "body_preview" to post.body.take(40),
        "contact" to post.contact, "like_count" to post.likes.size, "updated_at" to "今天", "can_like" to (post.owner != viewer),
        "liked" to (viewer in post.likes), "status" to "pending", "status_text" to "审核中，通过后奖励10钻石",
    )
    game("farm_fate_list.asp") { request, farm ->
        val page = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val shown = posts.filter { request.param("category").isBlank() || it.category == request.param("category") }
        ok(mapOf("page" to page, "total_pages" to ((shown.size + 9) / 10).coerceAtLeast(1), "total" to shown.size, "items" to shown.drop((page - 1) * 10).take(10).map { postJson(it, farm.owner) }))
    }
    game("farm_fate_detail.asp") { request, farm ->
        posts.firstOrNull { it.id == request.param("post_id").toIntOrNull() }?.let { ok(postJson(it, farm.owner)) } ?: fail("结缘信息不存在。")
    }
    game("farm_fate_my.asp") { _, farm -> ok(posts.firstOrNull { it.owner == farm.owner }?.let { postJson(it, farm.owner) } ?: emptyMap<String, Any>()) }
    game("farm_fate_submit.asp") { request, farm ->
        val post = posts.firstOrNull { it.owner == farm.owner } ?: Post(posts.size + 1, farm.owner, farm.nickname).also { posts += it }
        post.category = request.param("category")
        post.body = request.param("body")
        post.contact = request.param("contact")
        ok(mapOf("post_id" to post.id, "message" to "已提交审核，通过后奖励10钻石。", "post" to postJson(post, farm.owner)))
    }
    game("farm_fate_like.asp") { request, farm ->
        val post = posts.firstOrNull { it.id == request.param("post_id").toIntOrNull() } ?: return@game fail("结缘信息不存在。")
        when {
            post.owner == farm.owner -> fail("不能给自己的信息点赞。")
            !post.likes.add(farm.owner) -> fail("已经点过赞了。")
            else -> ok(mapOf("post_id" to post.id, "like_count" to post.likes.size, "message" to "点赞成功，当前点赞${post.likes.size}。"))
        }
    }
    game("farm_fate_pin.asp") { _, farm ->
        when {
            posts.none { it.owner == farm.owner } -> fail("请先发布结缘信息。")
            farm.gold < 20 -> fail("钻石不足，置顶需要20钻石，当前${farm.gold}钻石。")
            else -> ok(mapOf("message" to "置顶成功，已扣除20钻石。", "charged" to true).also { farm.gold -= 20 })
        }
    }
}
