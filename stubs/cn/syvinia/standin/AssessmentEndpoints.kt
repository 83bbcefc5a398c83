// A plain stand-in for the 测评 endpoints of the main backend (/api/v1/): not the real backend and
// not its scoring rules. Scores are computed from the answers sent (sum, and sum x 1.25), records
// are kept in memory by the member behind the token (memberOf), and every charge (深度解读, 问爱,
// fun-test AI) answers insufficient balance.
package cn.syvinia.standin

import java.util.concurrent.atomic.AtomicInteger

private val standInScales = listOf(
    Triple("sds", "SDS抑郁自评量表", 20), Triple("sas", "SAS焦虑自评量表", 20), Triple("vmb", "VMB视障躯体与平衡抱怨问卷", 15),
    Triple("nei_vfq25", "NEI-VFQ-25视功能生活质量量表", 25), Triple("sleep_quality", "睡眠质量自评量表", 15),
    Triple("scsq", "应对方式自评量表（SCSQ）", 20), Triple("social_support", "视障社交参与与支持自评量表", 24),
    Triple("big5_ocean", "大五人格自评量表（OCEAN）", 50), Triple("scl90", "90项心理症状困扰自评", 90),
    Triple("relationship_attachment", "亲密关系依恋风格自评", 24), Triple("relationship_satisfaction", "恋爱婚姻满意度自评", 12),
    Triple("relationship_communication", "亲密关系沟通与冲突应对问卷", 20), Triple("relationship_boundary", "视障者亲密关系支持与边界问卷", 24),
    Triple("vision_marriage_adaptation", "视障者婚姻适应与家庭协作问卷", 24),
)

private val funTests = listOf("fun_001" to "压力应对小测", "fun_002" to "社交能量小测", "fun_003" to "专注力小测")
private val kyCategories = listOf("psychology" to "心理常识", "rehab" to "视障康复")

/** The billing of a quote: the member has no points here, so it can never be afforded. */
private fun quoteBilling(quoteId: String, coins: Int) = mapOf(
    "is_vip" to false, "charge_enabled" to true, "confirm_required" to true, "charged" to false, "can_afford" to false,
    "coins" to coins, "estimated_coins" to coins, "balance_before" to 0, "balance_after" to 0, "projected_balance_after" to 0,
    "quote_id" to quoteId, "quote_expires_at" to "2099-01-01 00:00:00", "failure_policy" to "生成失败不扣积分。",
)

internal fun StandInServer.assessmentEndpoints() {
    val records = mutableMapOf<String, MutableList<MutableMap<String, Any>>>()
    val funRecords = mutableMapOf<String, Map<String, Any>>()
    val ids = AtomicInteger()

    fun result(scaleId: String, answers: String): Map<String, Any>? {
        val (_, name, count) = standInScales.firstOrNull { it.first == scaleId } ?: return null
        val values = answers.split(',').mapNotNull { it.trim().toIntOrNull() }
        if (values.size != count) return null
        val raw = values.sum()
        val standard = raw * 1.25
        val level = when {
            standard < 50 -> "正常范围"
            standard < 60 -> "轻度"
            standard < 70 -> "中度"
            else -> "重度"
        }
        return mapOf(
            "scale_id" to scaleId, "scale_name" to name, "raw_score" to raw, "standard_score" to standard, "risk_level" to level,
            "basic_summary" to "共${count}题，原始分$raw，标准分$standard。", "basic_interpretation" to "本次结果处于$level。",
            "answers" to values.mapIndexed { i, v -> mapOf("index" to i + 1, "value" to v) },
        )
    }
    fun record(request: StandInRequest): MutableMap<String, Any>? =
        memberOf(request)?.let { records[it.username] }?.firstOrNull { it["record_id"] == request.param("record_id") }

    route("/api/v1/assessment_status.asp") { ok(mapOf("enabled" to true, "allowed" to true, "member_whitelisted" to false)) }
    route("/api/v1/assessment_scales.asp") {
        ok(mapOf("items" to standInScales.map { (id, name, count) ->
            mapOf("scale_id" to id, "name" to name, "total_questions" to count, "introduction" to "${name}共${count}题，请按最近一周的实际感受作答。")
        }))
    }
    route("/api/v1/assessment_questions.asp") { request ->
        val (id, name, count) = standInScales.firstOrNull { it.first == request.param("scale_id") } ?: return@route fail("scale not found")
        // No options: the app offers each scale's own.
        ok(mapOf("scale_id" to id, "name" to name, "items" to (1..count).map { mapOf("index" to it, "question_id" to "$it", "text" to "${name}第${it}题") }))
    }
    route("/api/v1/assessment_score.asp") { request ->
        ok(result(request.param("scale_id"), request.param("answers")) ?: return@route fail("assessment result required"))
    }
    route("/api/v1/assessment_save.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("login required")
        val result = result(request.param("scale_id"), request.param("answers")) ?: return@route fail("assessment result required")
        val item = mutableMapOf<String, Any>("record_id" to "r${ids.incrementAndGet()}", "created_at" to "2026-01-0${ids.get() % 9 + 1} 10:00:00", "result" to result)
        records.getOrPut(owner) { mutableListOf() }.add(0, item)
        json(mapOf("success" to true, "message" to "已保存到我的测评，保存本身不扣积分。", "data" to mapOf("record_id" to item["record_id"], "item" to item)))
    }
    route("/api/v1/assessment_history.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("login required")
        ok(mapOf("items" to records[owner].orEmpty()))
    }
    route("/api/v1/assessment_detail.asp") { request -> ok(mapOf("item" to (record(request) ?: return@route fail("record not found")))) }
    route("/api/v1/assessment_share.asp") { request ->
        val item = record(request) ?: return@route fail("record not found")
        @Suppress("UNCHECKED_CAST") val result = item["result"] as Map<String, Any>
        ok(mapOf("share_text" to "${result["scale_name"]}\n测评时间：${item["created_at"]}\n${result["basic_summary"]}\n结果：${result["risk_level"]}"))
    }
    route("/api/v1/assessment_delete.asp") { request ->
        val item = record(request) ?: return@route fail("record not found")
        records.getValue(memberOf(request)!!.username).remove(item)
        ok(mapOf("record_id" to item["record_id"], "removed" to true))
    }
    route("/api/v1/assessment_report.asp") { request ->
        val item = record(request) ?: return@route fail("record not found")
        if (request.param("confirm_charge") == "1") {
            return@route json(mapOf("success" to false, "error_code" to "insufficient_balance", "message" to "insufficient balance"))
        }
        ok(mapOf("record_id" to item["record_id"], "billing" to quoteBilling("q-${item["record_id"]}-${ids.incrementAndGet()}", 5)))
    }
    route("/api/v1/assessment_wen.asp") { request ->
        val item = record(request) ?: return@route fail("record not found")
        @Suppress("UNCHECKED_CAST") val result = item["result"] as Map<String, Any>
        if (request.form.containsKey("answer")) {
            item["wen_advice"] = request.param("answer")
            return@route ok(mapOf("record_id" to item["record_id"]))
        }
        ok(mapOf("q" to "请结合我的${result["scale_name"]}测评结果给我建议。", "context" to "${result["basic_summary"]}结果：${result["risk_level"]}"))
    }
    route("/api/v1/wen1.asp") { request ->
        if (memberOf(request) == null) return@route fail("login required")
        if (request.param("q").isBlank()) return@route fail("question required")
        if (request.param("confirm_charge") == "1") return@route fail("insufficient balance")
        ok(mapOf("answer" to "", "billing" to quoteBilling("w-${ids.incrementAndGet()}", 2)))
    }

    // 心理自测: three tests of ten questions, answered 1 to 4.
    route("/api/v1/fun_test_list.asp") {
        ok(mapOf("version" to 1, "knowledge_note" to "心理自测仅供自我了解，不作诊断。", "categories" to listOf("生活"),
            "items" to funTests.mapIndexed { i, (id, title) ->
                mapOf("id" to id, "category" to "生活", "title" to title, "question_count" to 10, "model" to "likert", "sort_order" to i, "enabled" to true)
            }))
    }
    val options = listOf("完全不符合", "比较不符合", "比较符合", "完全符合").mapIndexed { i, text -> mapOf("value" to i + 1, "text" to text) }
    route("/api/v1/fun_test_questions.asp") { request ->
        val title = funTests.firstOrNull { it.first == request.param("test_id") }?.second ?: return@route fail("心理自测不存在。")
        ok(mapOf("test_id" to request.param("test_id"), "title" to title, "question_count" to 10, "answer_scale" to mapOf("type" to "likert4", "options" to options),
            "items" to (1..10).map { mapOf("no" to it, "text" to "${title}第${it}题", "options" to options) }))
    }
    route("/api/v1/fun_test_score.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        val title = funTests.firstOrNull { it.first == request.param("test_id") }?.second ?: return@route fail("心理自测不存在。")
        val values = request.param("answers").split(',').mapNotNull { it.toIntOrNull() }
        // The request id makes a repeated submit return the same record.
        val recordId = "f-" + request.param("request_id")
        val normalized = (values.sum() - values.size) * 100.0 / (values.size * 3)
        val level = if (normalized >= 50) "较高" else "较低"
        val result = mapOf(
            "version" to 1, "test_id" to request.param("test_id"), "title" to title, "category" to "生活", "raw_score" to values.sum(),
            "normalized_score" to normalized, "result_code" to if (normalized >= 50) "high" else "low", "result_title" to "$title：$level",
            "analysis" to "你的得分为${values.sum()}，处于${level}水平。", "strengths" to "能觉察自己的状态。", "watchouts" to "留意休息。",
            "dimensions" to listOf(mapOf("key" to "main", "title" to title, "raw_score" to values.sum(), "normalized_score" to normalized)),
            "knowledge_card" to mapOf("title" to "自我觉察", "concept" to "了解自己的感受是调整的第一步。"),
            "ai_prompts" to listOf("我的结果说明了什么？", "我可以怎样改善？", "给我一个七天练习计划"),
        )
        funRecords.getOrPut(recordId) { mapOf("record_id" to recordId, "owner" to owner, "created_at" to "2026-01-05 10:00:00", "result" to result) }
        ok(mapOf("record_id" to recordId, "result" to funRecords.getValue(recordId)["result"]))
    }
    route("/api/v1/fun_test_detail.asp") { request -> ok(funRecords[request.param("record_id")] ?: return@route fail("心理自测记录不存在。")) }
    route("/api/v1/fun_test_ai.asp") { request ->
        val record = funRecords[request.param("record_id")] ?: return@route fail("心理自测记录不存在。")
        val key = request.param("prompt_key")
        when {
            request.param("action") == "prepare" ->
                ok(mapOf("prompt_key" to key, "q" to "请解读我的心理自测结果（$key）。", "context" to "${record["result"]}"))
            request.param("action") == "save_answer" ->
                ok(mapOf("record_id" to record["record_id"], "prompt_key" to key, "ai_answer" to request.param("answer")))
            request.param("confirm_charge") == "1" -> fail("积分余额不足，本次未扣除积分。")
            else -> ok(mapOf("context" to "${record["result"]}", "quote" to mapOf("billing" to quoteBilling("fq-${ids.incrementAndGet()}", 3))))
        }
    }

    // 延伸学习: two categories of 25 articles.
    route("/api/v1/ky_learning_categories.asp") { ok(mapOf("items" to kyCategories.map { mapOf("id" to it.first, "name" to it.second) })) }
    route("/api/v1/ky_learning_list.asp") { request ->
        val name = kyCategories.firstOrNull { it.first == request.param("category") }?.second ?: return@route fail("延伸学习分类不存在。")
        val page = request.pageNumber()
        val size = request.pageSize()
        val items = (1..25).drop((page - 1) * size).take(size)
        ok(mapOf("category" to request.param("category"), "page" to page, "size" to size, "has_next" to (page * size < 25),
            "items" to items.map { mapOf("id" to "${request.param("category")}-$it", "title" to "${name}第${it}篇", "summary" to "${name}第${it}篇的摘要。", "pub_time" to "2026-01-01") }))
    }
    route("/api/v1/ky_learning_detail.asp") { request ->
        val (category, n) = request.param("id").split('-').let { (it.getOrNull(0) ?: "") to (it.getOrNull(1)?.toIntOrNull() ?: 0) }
        val name = kyCategories.firstOrNull { it.first == category }?.second
        if (name == null || n !in 1..25) return@route fail("延伸学习文章不存在。")
        ok(mapOf("id" to request.param("id"), "title" to "${name}第${n}篇", "pub_time" to "2026-01-01", "content_text" to "${name}第${n}篇的正文。"))
    }
}
