// Stand-in: the 快查 tools of the main backend (/api/v1/): prompt library, braille, dictionary,
// weather, clothing (its AI advice is a charge: it answers insufficient balance), express, number,
// zodiac and name tools, dream interpretation (我的提示词 are cloud favorites: FavoriteEndpoints). Plain
// answers computed from each request or generated in a loop, not the backend's data or rules.
package cn.syvinia.standin

import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.abs

internal fun StandInServer.utilityToolsEndpoints() {
    promptLibraryEndpoints()
    brailleAndDictionaryEndpoints()
    weatherEndpoints()
    clothingEndpoints()
    queryToolEndpoints()
    dreamEndpoints()
}

private fun seed(vararg parts: String) = abs(parts.joinToString("|").hashCode())

private fun StandInServer.promptLibraryEndpoints() {
    val categories = listOf(
        Triple("writing", "写作", listOf("周报", "通知", "演讲稿", "感谢信", "活动方案")),
        Triple("translate", "翻译", listOf("邮件", "说明书", "新闻", "合同条款", "菜单")),
        Triple("study", "学习", listOf("复习计划", "错题分析", "读书笔记", "面试准备", "单词记忆")),
    )
    val tones = listOf("简洁", "正式", "轻松", "详细", "口语化")
    val items = categories.flatMap { (id, name, topics) ->
        topics.flatMap { topic ->
            tones.map { tone ->
                mapOf(
                    "id" to "$id-$topic-$tone", "categoryId" to id, "categoryName" to name,
                    "title" to "$name：$topic（$tone）", "scene" to "需要${topic}时", "difficulty" to "入门",
                    "tags" to listOf(name, topic, tone),
                    "prompt" to "请以${tone}的风格帮我完成一份$topic。要求：条理清楚，先列要点再展开。",
                    "tips" to "把【】里的内容换成你的实际情况。", "notice" to "AI回答可能出错，重要内容请复核。",
                )
            }
        }
    }
    route("/api/v1/prompt_library_data.asp") {
        ok(
            mapOf(
                "version" to "1", "category_count" to categories.size, "count" to items.size,
                "categories" to categories.map { (id, name, _) -> mapOf("id" to id, "name" to name) },
                "items" to items,
            ),
        )
    }
}

private fun StandInServer.brailleAndDictionaryEndpoints() {
    // English letters: a-j take their dots from the first decade, k-t add dot 3, u-z add dots 3 and 6 (w is 2456).
    val decade = listOf("1", "12", "14", "145", "15", "124", "1245", "125", "24", "245")
    val letters = ('a'..'z').map { letter ->
        val index = letter - 'a'
        val dots = when {
            letter == 'w' -> "2456"
            index < 10 -> decade[index]
            index < 20 -> (decade[index - 10] + "3").toSortedSet().joinToString("")
            else -> (decade[if (index > 22) index - 21 else index - 20] + "36").toSortedSet().joinToString("")
        }
        mapOf(
            "id" to "en-$letter", "category" to "english", "name" to "字母$letter", "dots" to dots,
            "reading" to "$letter", "meaning" to "英文字母$letter", "aliases" to listOf("$letter"),
        )
    }
    route("/api/v1/braille_data.asp") { ok(mapOf("version" to "1", "items" to letters)) }
    route("/api/v1/dictionary_query.asp") { request ->
        val word = request.param("q").trim()
        if (word.isBlank()) return@route fail("请输入查询关键词。")
        ok(
            mapOf(
                "query" to word, "word" to word,
                "phonetics" to listOf(mapOf("label" to "英", "text" to "/${word.lowercase()}/")),
                "basic" to listOf("「$word」的基本释义（${word.length}个字符）"),
                "examples" to listOf("This is an example with $word."),
            ),
        )
    }
}

private fun StandInServer.weatherEndpoints() {
    val cities = listOf(
        listOf("101010100", "北京", "北京", "北京", "", "beijing"),
        listOf("101010300", "朝阳", "北京", "北京", "朝阳", "chaoyang"),
        listOf("101020100", "上海", "上海", "上海", "", "shanghai"),
        listOf("101280101", "广州", "广东", "广州", "", "guangzhou"),
        listOf("101280601", "深圳", "广东", "深圳", "", "shenzhen"),
        listOf("101200101", "武汉", "湖北", "武汉", "", "wuhan"),
    )
    fun city(row: List<String>) = mapOf(
        "city_id" to row[0], "name" to row[1], "province" to row[2], "city" to row[3], "district" to row[4], "pinyin" to row[5],
    )
    route("/api/v1/weather_city_search.asp") { request ->
        val q = request.param("q").trim().lowercase()
        val found = cities.filter { row -> row.any { it.isNotBlank() && it.contains(q) } }
        ok(mapOf("items" to found.map(::city), "message" to if (found.isEmpty()) "未找到“$q”相关地区。" else ""))
    }
    route("/api/v1/weather_query.asp") { request ->
        val row = cities.firstOrNull { it[0] == request.param("city_id") } ?: return@route fail("请选择地区。")
        val today = LocalDate.now()
        val texts = listOf("晴", "多云", "阴", "小雨")
        val base = seed(row[0], today.toString()) % 15 + 10
        ok(
            mapOf(
                "city_id" to row[0], "city_name" to row[1], "type" to request.param("type"), "updated_at" to "$today 08:00",
                "current" to mapOf(
                    "weather" to texts[base % 4], "temperature" to "$base", "wind" to "东风2级", "humidity" to "${40 + base}",
                ),
                "forecasts" to (0 until 7).map { day ->
                    val date = today.plusDays(day.toLong())
                    mapOf(
                        "date" to date.toString(), "week" to date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.CHINA),
                        "day_text" to texts[(base + day) % 4], "night_text" to texts[(base + day + 1) % 4],
                        "low" to "${base - 5 + day % 3}", "high" to "${base + 3 + day % 3}", "wind" to "微风",
                    )
                },
                "indices" to listOf("穿衣", "紫外线", "运动").mapIndexed { index, name ->
                    mapOf("name" to "${name}指数", "level" to listOf("适宜", "较弱", "较适宜")[(base + index) % 3])
                },
            ),
        )
    }
}

private fun StandInServer.clothingEndpoints() {
    val topics = mapOf(
        "color" to listOf("黑白灰配色", "同色系配色"), "item" to listOf("白衬衫搭配", "牛仔裤搭配"),
        "season" to listOf("雨天穿搭", "冬季保暖"), "body" to listOf("显高搭配", "显瘦搭配"),
        "scenario" to listOf("面试穿搭", "通勤穿搭"), "blind" to listOf("衣物触感标记", "按套收纳"),
        "trend" to listOf("简约风", "运动休闲风"),
    )
    val items = topics.flatMap { (category, titles) ->
        titles.map { title ->
            mapOf(
                "id" to "$category-$title", "category" to category, "title" to title, "summary" to "$title 的要点。",
                "advice" to "$title：先定主色，再配一件亮点单品。", "avoid" to "$title 时避免全身超过三种颜色。",
                "keywords" to listOf(title.take(2)),
            )
        }
    }
    val scenes = listOf("通勤", "面试", "正式会议", "朋友聚会", "约会", "旅行", "运动健身", "白杖出行")
    route("/api/v1/clothing_data.asp") {
        ok(
            mapOf(
                "version" to "1", "items" to items,
                "scenarios" to scenes.map { scene ->
                    mapOf(
                        "id" to scene, "name" to scene, "formula" to "${scene}：舒适单品加一件得体外套",
                        "tips" to listOf("${scene}前一晚按套备好衣物", "鞋子选防滑的"), "avoid" to listOf("${scene}时避免过长的衣摆"),
                    )
                },
                "daily_templates" to listOf("28度以上" to "短袖", "16-27度" to "长袖衬衫", "10度以下" to "厚毛衣").flatMap { (range, top) ->
                    scenes.map { scene ->
                        mapOf(
                            "id" to "$scene-$range", "scene" to scene, "weather" to "不限", "temperature" to range, "gender" to "通用",
                            "top" to top, "bottom" to "直筒长裤", "outer" to if (range == "10度以下") "羽绒服" else "薄外套",
                            "shoes" to "防滑平底鞋", "accessories" to "斜挎包", "blind_tips" to "按上下装分袋挂放，袋上贴触感标签",
                        )
                    }
                },
            ),
        )
    }
    route("/api/v1/clothing_ai_advice.asp") { request ->
        when {
            memberOf(request) == null -> fail("请先登录会员。")
            request.param("result_text").isBlank() -> fail("请先生成穿搭结果。")
            request.param("dry_run") == "1" -> ok(
                mapOf("requires_confirm" to true, "billing" to mapOf("charge_enabled" to true, "estimated_coins" to 2)),
            )
            else -> fail("insufficient balance")
        }
    }
}

private fun StandInServer.queryToolEndpoints() {
    route("/api/v1/express_query.asp") { request ->
        val number = request.param("number").trim()
        if (number.isBlank() || request.param("company").isBlank()) return@route fail("请输入快递单号。")
        val day = LocalDate.now().minusDays((seed(number) % 3 + 1).toLong())
        ok(
            mapOf(
                "company_code" to request.param("company"), "number" to number, "state_text" to "运输中",
                "traces" to listOf(
                    mapOf("time" to "${day.plusDays(1)} 09:20", "context" to "快件已到达转运中心"),
                    mapOf("time" to "$day 18:05", "context" to "已揽收，收件人尾号${request.param("receiver_phone")}"),
                ),
            ),
        )
    }
    route("/api/v1/number_tools.asp") { request ->
        val value = when (val tool = request.param("tool")) {
            "lucky" -> request.param("birthdate")
            else -> request.param(tool)
        }
        val digits = value.filter(Char::isDigit)
        val sum = digits.sumOf { it - '0' }
        val text = when (request.param("tool")) {
            "lucky" -> "${request.param("name").ifBlank { "你" }}的幸运数字：${sum % 9 + 1}\n出生日期：$value"
            "idcard" -> "身份证号码：$value\n出生日期：${digits.drop(6).take(8)}\n性别：" +
                if ((digits.getOrNull(16)?.minus('0') ?: 0) % 2 == 1) "男" else "女"
            else -> "号码：$value\n数字之和：$sum\n尾数：${digits.takeLast(4)}"
        }
        ok(mapOf("tool" to request.param("tool"), "full_text" to text + "\n\n结果仅供娱乐。"))
    }
    route("/api/v1/zodiac_tools.asp") { request ->
        fun stars(vararg key: String) = "★".repeat(seed(*key) % 5 + 1)
        val p = request::param
        val text = when (p("tool")) {
            "zodiac_luck" -> "生肖${p("zodiac")}（${p("period")}）运势：${stars(p("zodiac"), p("period"))}"
            "constellation_match" -> "${p("sign1")}与${p("sign2")}配对指数：${stars(p("sign1"), p("sign2"))}"
            "zodiac_match" -> "生肖${p("zodiac1")}与${p("zodiac2")}配对指数：${stars(p("zodiac1"), p("zodiac2"))}"
            "birthday_flower" -> "${p("birthdate")}的生日花：" + listOf("玫瑰", "百合", "雏菊", "向日葵")[seed(p("birthdate")) % 4]
            else -> "${p("sign")}（${p("period")}）综合运势：${stars(p("sign"), p("period"))}"
        }
        ok(mapOf("tool" to p("tool"), "full_text" to text))
    }
    route("/api/v1/name_tools.asp") { request ->
        val p = request::param
        val chars = "嘉怡子轩浩然思雨欣宇辰睿涵博文"
        fun pick(vararg key: String) = chars[seed(*key) % chars.length]
        val text = when (p("tool")) {
            "name_score" -> "${p("surname")}${p("givenname")}的姓名评分：${seed(p("surname"), p("givenname")) % 41 + 60}分"
            "baby_name" -> "为${p("surname")}姓宝宝推荐：" + (1..3).joinToString("、") { n ->
                p("surname") + pick(p("surname"), "$n") + if (p("name_len") == "1") "" else pick(p("surname"), "$n", "b")
            }
            "name_dict" -> "汉字：${p("hanzi")}\n部首：${p("bushou")}\n总笔画：${p("zbh")}\n五行：${p("wuhang")}"
            "company_name" -> "${p("industry")}公司名推荐：" + listOf("科技", "信息", "发展").joinToString("、") { p("companyName") + it }
            else -> "姓氏“${p("surname")}”在百家姓中位列第${seed(p("surname")) % 500 + 1}位。"
        }
        ok(mapOf("tool" to p("tool"), "full_text" to text))
    }
}

private fun StandInServer.dreamEndpoints() {
    val categories = mapOf(
        "people" to ("人物" to listOf("老师", "朋友", "孩子", "老人")),
        "animal" to ("动物" to listOf("蛇", "猫", "狗", "鱼", "鸟", "马", "老虎", "兔子", "猴子", "龙", "牛", "羊", "鸡", "猪", "老鼠", "狼", "熊", "蝴蝶", "蜜蜂", "乌龟", "青蛙", "鹿")),
        "object" to ("物品" to listOf("钥匙", "镜子", "手机", "雨伞")),
        "nature" to ("自然" to listOf("下雨", "下雪", "大海", "掉牙")),
    )
    val articles = categories.flatMap { (id, entry) ->
        entry.second.mapIndexed { index, topic ->
            mapOf(
                "id" to "$id-$index", "title" to "梦见$topic", "summary" to "梦见${topic}是什么意思", "category_id" to id,
                "category_name" to entry.first, "date" to "2026-01-01", "views" to seed(topic) % 1000,
                "content_text" to "梦见$topic，常与近来的心情有关。\n\n梦见${topic}在身边，表示生活平稳。",
                "disclaimer" to "解梦内容仅供娱乐参考。",
            )
        }
    }
    fun page(request: StandInRequest, found: List<Map<String, Any>>): StandInResponse {
        val page = request.param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = request.param("size").toIntOrNull()?.coerceIn(1, 50) ?: 20
        val items = found.drop((page - 1) * size).take(size)
        return ok(mapOf("page" to page, "size" to size, "total" to found.size, "has_next" to (page * size < found.size), "items" to items))
    }
    route("/api/v1/dream_categories.asp") {
        ok(categories.map { (id, entry) -> mapOf("id" to id, "name" to entry.first, "count" to entry.second.size) })
    }
    route("/api/v1/dream_list.asp") { request -> page(request, articles.filter { it["category_id"] == request.param("category_id") }) }
    route("/api/v1/dream_search.asp") { request ->
        page(request, articles.filter { "${it["title"]}${it["content_text"]}".contains(request.param("q").trim()) })
    }
    route("/api/v1/dream_detail.asp") { request ->
        articles.firstOrNull { it["id"] == request.param("id") }?.let(::ok) ?: fail("解梦文章不存在或已下线。")
    }
}

