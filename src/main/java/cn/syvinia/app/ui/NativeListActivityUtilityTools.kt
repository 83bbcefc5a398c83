/*
 * Serves the quick-lookup tools that openUtilityToolRow dispatches to. Most tools build a
 * UtilityToolForm of labelled fields, choices and buttons and show it as the body of a page with
 * no rows. Their queries go through UtilityToolForm.run or through action classes that write to
 * the form's result line. The list tools (prompt library, dream, weather) keep paging state in
 * local variables captured by a render closure, which redraws in place after the first page was
 * pushed with navigate. The zodiac and name tools hide the fields other tools use, and the name
 * tools keep their last outcome in nameToolsState.
 */
package cn.syvinia.app.ui

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.ApiBrailleData
import cn.syvinia.app.model.ApiClothingData
import cn.syvinia.app.model.ClothingAiAdviceRequest
import cn.syvinia.app.model.DictionaryResult
import cn.syvinia.app.model.DreamArticle
import cn.syvinia.app.model.DreamCategory
import cn.syvinia.app.model.DreamListResult
import cn.syvinia.app.model.PromptLibraryData
import cn.syvinia.app.model.PromptLibraryItem
import cn.syvinia.app.model.WeatherCity
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.ExpressTextFormatter
import cn.syvinia.app.repository.NameToolsTextFormatter
import cn.syvinia.app.repository.NumberToolsTextFormatter
import cn.syvinia.app.repository.PromptLibraryTextFormatter
import cn.syvinia.app.repository.WeatherTextFormatter
import cn.syvinia.app.repository.ZodiacToolsTextFormatter
import cn.syvinia.app.storage.FavoriteGroups
import cn.syvinia.app.storage.WeatherSearchHistoryStore
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** The 快查 rows served here: prompts, braille, dictionary, weather, clothing, express, tools, dream. */
internal fun NativeListActivity.openUtilityToolRow(row: AccessibleRow) {
    // An id not listed here does nothing.
    when (row.id) {
        "prompt_library" -> loadPage("正在加载提示词库，请稍候。", { viewModel.promptLibraryData() }) { showPromptLibrary(it) }
        "braille" -> loadPage("正在加载盲文数据，请稍候。", { viewModel.brailleData() }) { showBraille(it) }
        "dictionary" -> showDictionary()
        "weather" -> navigate { showWeatherHome() }
        "clothing" -> loadPage("正在加载穿搭数据，请稍候。", { viewModel.clothingData() }) { showClothing(it) }
        "express" -> showExpress()
        "number_tools" -> showNumberTools()
        "zodiac_tools" -> showZodiacTools()
        "name_tools" -> {
            // The state is reset on each entry from this menu, so the previous tool and result are
            // dropped.
            nameToolsState = NameToolsState()
            navigate { showNameToolsHome() }
        }
        "dream" -> loadPage("正在加载解梦分类，请稍候。", { viewModel.dreamCategories() }) { showDreamHome(it) }
    }
}

/**
 * A page's own views in one scrolling column: labelled fields and choices, buttons, and the result
 * line at the end. The views live as long as the page, so back keeps what was typed.
 */
private class UtilityToolForm(val activity: NativeListActivity) {
    /**
     * Holds every label group, button and the result line; root wraps it so long forms scroll.
     */
    private val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Created up front but added to the column only in show, so it always comes after the fields
     * and buttons.
     */
    val result: TextView = activity.statusText("")
    val root: View = ScrollView(activity).apply { addView(column) }

    /**
     * A single-line input whose hint defaults to its label.
     */
    fun field(label: String, hint: String = label): EditText =
        labelled(label, EditText(activity).apply { this.hint = hint; isSingleLine = true })

    /**
     * A dialog-style spinner whose prompt is the label.
     */
    fun choice(label: String, options: List<String>): Spinner = labelled(
        label,
        Spinner(activity, Spinner.MODE_DIALOG).apply {
            prompt = label
            adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, options).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        },
    )

    /**
     * Buttons go straight into the column, without a label group.
     */
    fun button(label: String, onClick: () -> Unit): Button = activity.actionButton(label, onClick).also(column::addView)

    /** Shows the group of [view] (its label and itself) or hides it. */
    fun shown(view: View, shown: Boolean) {
        (view.parent as View).visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun show(title: String) {
        // The parent check stops the result line from being added twice when the same form is
        // shown again.
        if (result.parent == null) column.addView(result)
        // No rows: the form itself is the page body.
        activity.showRows(title, emptyList(), root, onOpen = { _, _ -> })
    }

    fun showResult(text: String) {
        result.text = text
        // Moves accessibility focus to the result so the new text is read.
        activity.restoreAccessibilityFocus(result)
    }

    /** Runs a query and puts its text, or its error, on the result line. */
    fun <T> run(call: suspend () -> AppResult<T>, format: (T) -> String) {
        // The waiting text is set without moving focus; only the final text takes focus through
        // showResult.
        result.text = "正在查询，请稍候。"
        activity.lifecycleScope.launch {
            showResult(
                when (val outcome = call()) {
                    is AppResult.Success -> format(outcome.value)
                    is AppResult.Error -> outcome.message
                },
            )
        }
    }

    /**
     * The generated id lets the label's labelFor point at its view; the label is not focusable, so
     * focus goes straight to the input.
     */
    private fun <V : View> labelled(label: String, view: V): V {
        view.id = View.generateViewId()
        val group = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        group.addView(activity.statusText(label).apply { labelFor = view.id; isFocusable = false })
        group.addView(view)
        column.addView(group)
        return view
    }
}

/**
 * Passes only the position to action; clearing the selection does nothing.
 */
private fun Spinner.onSelected(action: (Int) -> Unit) {
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = action(position)
        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
}

/**
 * An empty string when nothing is selected.
 */
private fun Spinner.text(): String = selectedItem?.toString().orEmpty()

private fun EditText.value(): String = text.toString()

// ---- 查AI提示词

private fun NativeListActivity.showPromptLibrary(library: PromptLibraryData) {
    navigate {
        // Search opens the keyword page, Mine opens the saved prompts, and any other row is a
        // category.
        showRows("查AI提示词", PromptLibraryRowsBuilder.homeRows(library), onOpen = { row, _ ->
            when (row.id) {
                PromptLibraryRowsBuilder.SearchRowId -> showPromptResults(library, "搜索提示词", "", searchable = true)
                PromptLibraryRowsBuilder.MineRowId -> navigate { showPromptMine() }
                else -> showPromptResults(library, row.title, PromptLibraryRowsBuilder.categoryIdFromRow(row.id), searchable = false)
            }
        })
    }
}

/** A category's prompts, or the search page (its results below a keyword field), 20 a page. */
private fun NativeListActivity.showPromptResults(library: PromptLibraryData, title: String, categoryId: String, searchable: Boolean) {
    // page and keyword live in this call, so each opening starts at page 1.
    var page = 1
    // null means nothing has been searched yet, which gives no rows and a plain title; a category
    // starts with "" so its list shows at once.
    var keyword: String? = if (searchable) null else ""
    // lateinit lets the search button and the paging rows refer to render before it is assigned.
    lateinit var render: () -> Unit
    val form = if (searchable) UtilityToolForm(this) else null
    form?.let { search ->
        val input = search.field("关键词", "输入关键词，如 写作、翻译")
        search.button("搜索") {
            // A new keyword always goes back to page 1.
            keyword = input.value()
            page = 1
            render()
        }
    }
    // Only the first draw goes through navigate; later calls redraw the same page.
    render = {
        val result = keyword?.let { PromptLibraryRowsBuilder.search(library, it, categoryId, page, 20) }
        val rows = result?.let {
            // The page's rows, then Previous and Next where the result allows them.
            PromptLibraryRowsBuilder.resultRows(it) +
                listOfNotNull(
                    AccessibleRow(PromptLibraryRowsBuilder.PreviousRowId, "上一页").takeIf { _ -> it.hasPrevious },
                    AccessibleRow(PromptLibraryRowsBuilder.NextRowId, "下一页").takeIf { _ -> it.hasNext },
                )
        }.orEmpty()
        val heading = if (result == null) title else "$title，第${result.page}页，共${result.total}条"
        showRows(heading, rows, form?.root, onOpen = { row, _ ->
            when (row.id) {
                // Paging changes page and redraws in place, so no history entry is added.
                PromptLibraryRowsBuilder.PreviousRowId -> { page--; render() }
                PromptLibraryRowsBuilder.NextRowId -> { page++; render() }
                else -> result?.items?.firstOrNull { PromptLibraryRowsBuilder.itemRowId(it) == row.id }
                    ?.let { navigate { showPromptDetail(it) } }
            }
        })
    }
    // The first draw is pushed as a new page.
    navigate(render)
}

private fun NativeListActivity.showPromptDetail(item: PromptLibraryItem) {
    showUtilityText(
        item.title.ifBlank { "提示词" },
        PromptLibraryTextFormatter.detail(item),
        actionButton("复制提示词") { copyText("提示词", PromptLibraryTextFormatter.copyText(item), "提示词已复制。") },
        actionButton("保存到我的提示词") { editPromptToMine(item) },
        paragraphs = true,
    )
}

/** The edit dialog: the title and prompt as the user wants them, saved to 我的提示词 (cloud favorites). */
private fun NativeListActivity.editPromptToMine(item: PromptLibraryItem) {
    // Both inputs start with the library item's title and prompt.
    val titleInput = EditText(this).apply { hint = "标题"; setText(item.title) }
    val promptInput = EditText(this).apply { hint = "提示词"; setText(item.prompt) }
    val fields = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(titleInput)
        addView(promptInput)
    }
    AlertDialog.Builder(this)
        .setTitle("保存到我的提示词")
        .setView(fields)
        .setPositiveButton("保存") { _, _ ->
            val userItem = PromptLibraryRowsBuilder.toUserItem(item, titleInput.value(), promptInput.value())
            // toUserItem is built when Save is clicked, from the edited text.
            lifecycleScope.launch {
                when (val result = viewModel.addFavorite(PromptLibraryRowsBuilder.favorite(userItem))) {
                    is AppResult.Success -> showMessage("已保存到我的提示词。")
                    is AppResult.Error -> showMessage(result.message)
                }
            }
        }
        .setNegativeButton("取消", null)
        .show()
}

/**
 * 我的提示词: the saved prompts; a row opens one, its secondary action deletes it. Drawn again in
 * place (after a delete), it keeps the message shown.
 */
internal fun NativeListActivity.showPromptMine() {
    // The saved prompts are loaded again each time this page is drawn.
    lifecycleScope.launch {
        val items = when (val result = viewModel.favorites(FavoriteGroups.PROMPT)) {
            is AppResult.Success -> result.value.mapNotNull(PromptLibraryRowsBuilder::toUserItem)
            is AppResult.Error -> {
                // On failure the page shows empty with the message.
                showRows("我的提示词", emptyList(), onOpen = { _, _ -> })
                showMessage(result.message)
                return@launch
            }
        }
        val byRow = items.associateBy(PromptLibraryRowsBuilder::userRowId)
        // The flag is true only when this page is already on screen, as in the redraw after a
        // delete, so the shown message is kept.
        keepingStatus(titleView.text == "我的提示词") {
            showRows(
                "我的提示词",
                PromptLibraryRowsBuilder.mineRows(items),
                onOpen = { row, _ ->
                    byRow[row.id]?.let { item ->
                        navigate {
                            showUtilityText(
                                item.title.ifBlank { "我的提示词" },
                                PromptLibraryTextFormatter.userDetail(item),
                                actionButton("复制提示词") { copyText("提示词", PromptLibraryTextFormatter.copyText(item), "提示词已复制。") },
                                paragraphs = true,
                            )
                        }
                    }
                },
                onFavorite = { row, view ->
                    byRow[row.id]?.let { item ->
                        lifecycleScope.launch { DeletePromptUserItemAction(this@showPromptMine, item, view).execute() }
                    } != null
                },
            )
        }
    }
}

// ---- 盲文查询

private fun NativeListActivity.showBraille(data: ApiBrailleData) {
    // The categories come from local data; the search below needs no network call.
    val categories = BrailleData.categories(data)
    val form = UtilityToolForm(this)
    val category = form.choice("分类", categories.map { it.name })
    val query = form.field("查询内容", "文字、拼音或点位，如 1 25")
    form.button("查询") {
        // Searches the typed text within the selected category's id.
        val found = BrailleData.search(data, query.value(), categories[category.selectedItemPosition].id)
        form.showResult(BrailleData.formatResults(data, found))
    }
    navigate { form.show("盲文查询") }
}

// ---- 查询词典

private fun NativeListActivity.showDictionary() {
    val form = UtilityToolForm(this)
    val word = form.field("单词或词语")
    // The word is read at click time.
    form.button("查询") { form.run({ viewModel.dictionaryQuery(word.value()) }, ::dictionaryText) }
    navigate { form.show("查询词典") }
}

/**
 * Builds blank-line-separated sections, and blank sections are dropped.
 */
private fun dictionaryText(result: DictionaryResult): String = buildList {
    add(result.word.ifBlank { result.query })
    // Only readings with text are kept; each is "label text" trimmed, joined with "；".
    result.phonetics.filter { it.text.isNotBlank() }
        .takeIf { it.isNotEmpty() }
        ?.let { list -> add("读音：" + list.joinToString("；") { "${it.label} ${it.text}".trim() }) }
    // Only sections with lines are added, each as its label and then one entry per line.
    listOf(
        "基本释义" to result.basic, "词形变化" to result.forms, "释义" to result.definitions,
        "双语释义" to result.bilingual, "例句" to result.examples, "短语" to result.phrases, "相关词" to result.related,
    ).filter { it.second.isNotEmpty() }.forEach { (label, lines) -> add("$label：\n" + lines.joinToString("\n")) }
    // The full text is used only when nothing but the headword was added, meaning no readings and
    // no sections.
    if (size == 1 && result.fullText.isNotBlank()) add(result.fullText.trim())
}.filter { it.isNotBlank() }.joinToString("\n\n")

// ---- 天气查询

private val weatherTypes = listOf("summary" to "综合天气", "current" to "当前天气", "forecast7" to "7天预报", "indices" to "生活指数")

/** The place field, and the places searched before as rows. */
private fun NativeListActivity.showWeatherHome() {
    // The recent-place store is created for each draw.
    val history = WeatherSearchHistoryStore(this)
    val form = UtilityToolForm(this)
    val place = form.field("地区名称", "如 北京、朝阳")
    // Searches the typed place.
    form.button("搜索地区") { searchWeatherCity(place.value(), history) }
    showRows(
        "天气查询",
        history.all().map { AccessibleRow("weather_history_$it", it, summary = "最近查询") },
        form.root,
        onOpen = { row, _ -> searchWeatherCity(row.title, history) },
    )
}

private fun NativeListActivity.searchWeatherCity(query: String, history: WeatherSearchHistoryStore) {
    // Loads the places matching query.
    loadPage("正在搜索地区，请稍候。", { viewModel.weatherCitySearch(query) }) { result ->
        if (result.items.isEmpty()) return@loadPage keepShownPage(result.message.ifBlank { "未找到相关地区。" })
        // Rows are keyed by city id; cities that share an id collapse into one.
        val byRow = result.items.associateBy { "weather_city_${it.cityId}" }
        navigate {
            // Picking a city records it in the history, under the typed query when its name is
            // blank, and opens its report types.
            showRows("选择地区", byRow.map { (id, city) -> AccessibleRow(id, city.displayName) }, onOpen = { row, _ ->
                byRow[row.id]?.let { city ->
                    history.remember(city.name.ifBlank { query })
                    navigate { showWeatherTypes(city) }
                }
            })
        }
    }
}

private fun NativeListActivity.showWeatherTypes(city: WeatherCity) {
    // The type is taken back out of the row id, and the row title becomes the page title.
    showRows(city.displayName, weatherTypes.map { (type, label) -> AccessibleRow("weather_type_$type", label) }, onOpen = { row, _ ->
        val type = row.id.removePrefix("weather_type_")
        loadPage("正在查询天气，请稍候。", { viewModel.weatherQueryByCityId(city.cityId, type) }) { weather ->
            navigate { showUtilityText(row.title, WeatherTextFormatter.summary(weather, type), paragraphs = true) }
        }
    })
}

// ---- 穿搭建议, AI穿搭建议

private fun NativeListActivity.showClothing(data: ApiClothingData) {
    // Every row opens showClothingForm with its id as the page kind.
    val pages = listOf("clothing_search" to "穿搭查询", "clothing_scenario" to "场景穿搭指南", "clothing_daily" to "今日穿搭建议")
    navigate {
        showRows("穿搭建议", pages.map { (id, label) -> AccessibleRow(id, label) }, onOpen = { row, _ ->
            showClothingForm(data, row.id, row.title)
        })
    }
}

/** One of the three clothing pages; each can pass its result on to the paid AI advice. */
private fun NativeListActivity.showClothingForm(data: ApiClothingData, page: String, title: String) {
    val form = UtilityToolForm(this)
    // generated holds the last text produced and is sent with the AI request; it stays "" until
    // the first generate.
    var generated = ""
    // Each branch sets request and produce from its own fields.
    val request: () -> ClothingAiAdviceRequest
    val produce: () -> String
    when (page) {
        "clothing_search" -> {
            val categories = ClothingData.categories(data)
            val category = form.choice("分类", categories.map { it.name })
            val query = form.field("关键词", "如 通勤、配色")
            produce = {
                ClothingData.formatResults(data, ClothingData.search(data, query.value(), categories[category.selectedItemPosition].id))
            }
            // Category is sent as the selected label, not its id.
            request = { ClothingAiAdviceRequest(generated, query = query.value(), category = category.text()) }
        }
        "clothing_scenario" -> {
            val scene = form.choice("场景", ClothingData.sceneOptions(data))
            produce = { ClothingData.formatScenarioGuide(data, scene.text()) }
            request = { ClothingAiAdviceRequest(generated, scene = scene.text()) }
        }
        else -> {
            val scene = form.choice("场景", ClothingData.sceneOptions(data))
            val weather = form.choice("天气", ClothingData.weatherOptions(data))
            val temperature = form.field("温度", "如 18度")
            val style = form.choice("风格", ClothingData.styleOptions(data))
            val gender = form.choice("性别", ClothingData.genderOptions(data))
            produce = {
                ClothingData.dailySuggestion(data, scene.text(), weather.text(), temperature.value(), style.text(), gender.text())
            }
            // Positional: the query and category are empty for daily advice.
            request = {
                ClothingAiAdviceRequest(generated, "", "", scene.text(), weather.text(), temperature.value(), style.text(), gender.text())
            }
        }
    }
    // The search page says 查询 and the others say 生成.
    form.button(if (page == "clothing_search") "查询" else "生成") {
        generated = produce()
        form.showResult(generated)
    }
    // The request is built at click time, so it uses the current choices.
    form.button("AI深度建议") { askClothingAi(form, request()) }
    navigate { form.show(title) }
}

/** A dry run first: when it names a charge, the user confirms before the paid call. */
private fun NativeListActivity.askClothingAi(form: UtilityToolForm, request: ClothingAiAdviceRequest) {
    // The paid call, always made with dryRun false.
    fun advise(confirm: Boolean) = form.run({ viewModel.clothingAiAdvice(request, dryRun = false, confirmCharge = confirm) }) {
        it.advice.ifBlank { "暂无AI深度建议。" }
    }
    lifecycleScope.launch {
        // A dry run first; an error ends here, and no confirmation means the paid call runs at
        // once.
        when (val quote = viewModel.clothingAiAdvice(request, dryRun = true, confirmCharge = false)) {
            is AppResult.Error -> form.showResult(quote.message)
            is AppResult.Success -> if (!quote.value.requiresConfirm) {
                advise(false)
            } else {
                // The charge is shown with at most two decimals and trailing zeros cut, so 1.50
                // shows as 1.5 and 2.00 as 2.
                val coins = quote.value.billing.displayCoins
                AlertDialog.Builder(this@askClothingAi)
                    .setTitle("AI深度建议")
                    .setMessage("本次将消耗${"%.2f".format(coins).trimEnd('0').trimEnd('.')}${PointTerm.name}，是否继续？")
                    .setPositiveButton("确认") { _, _ -> advise(true) }
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }
}

// ---- 快递查询

private val expressCompanies = listOf(
    "" to "请选择快递公司", "shunfeng" to "顺丰速运", "zhongtong" to "中通快递", "yuantong" to "圆通速递",
    "yunda" to "韵达快递", "shentong" to "申通快递", "jtexpress" to "极兔速递", "jd" to "京东物流",
    "ems" to "EMS", "youzhengguonei" to "邮政快递包裹", "debangwuliu" to "德邦快递",
)

private fun NativeListActivity.showExpress() {
    val form = UtilityToolForm(this)
    val company = form.choice("快递公司", expressCompanies.map { it.second })
    val number = form.field("快递单号")
    val phone = form.field("收件人手机号后四位")
    form.button("查询") {
        // The first entry has an empty code, which is sent as it is when no company is picked.
        val code = expressCompanies[company.selectedItemPosition].first
        form.run({ viewModel.expressQuery(code, number.value(), phone.value()) }, ExpressTextFormatter::format)
    }
    navigate { form.show("快递查询") }
}

// ---- 数字号码

private val numberTools = listOf("lucky" to "幸运数字", "phone" to "手机号码", "qq" to "QQ号码", "idcard" to "身份证号码")

private fun NativeListActivity.showNumberTools() {
    val form = UtilityToolForm(this)
    val tool = form.choice("工具", numberTools.map { it.second })
    val name = form.field("姓名")
    val birthdate = form.field("出生日期", "如 1990-01-01")
    val gender = form.choice("性别", listOf("男", "女"))
    val phone = form.field("手机号")
    val qq = form.field("QQ号")
    val idcard = form.field("身份证号码")
    // The fields each tool uses, keyed like numberTools.
    val fields = mapOf("lucky" to listOf(name, birthdate, gender), "phone" to listOf(phone), "qq" to listOf(qq), "idcard" to listOf(idcard))
    // Shows the groups of the tool at position and hides all others.
    val showFields = { position: Int ->
        fields.forEach { (key, views) -> views.forEach { form.shown(it, key == numberTools[position].first) } }
    }
    // Starts with the first tool's fields.
    showFields(0)
    tool.onSelected(showFields)
    form.button("查询") {
        val type = numberTools[tool.selectedItemPosition].first
        // Every field's value is sent, hidden ones included.
        form.run({
            viewModel.numberToolsQuery(type, name.value(), birthdate.value(), phone.value(), gender.text(), qq.value(), idcard.value())
        }, NumberToolsTextFormatter::format)
    }
    navigate { form.show("数字号码") }
}

// ---- 生肖星座

private val zodiacTools = listOf(
    "horoscope" to "星座运势", "zodiac_luck" to "生肖运势", "constellation_match" to "星座配对",
    "zodiac_match" to "生肖配对", "birthday_flower" to "生日花语",
)
private val zodiacPeriods = listOf("day" to "今日", "week" to "本周", "month" to "本月", "year" to "今年")
private val signs = listOf(
    "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座",
)
private val zodiacs = listOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")

/** The zodiac form; 查询 runs ZodiacToolsQueryAction with its lists, choices and result line. */
private fun NativeListActivity.showZodiacTools() {
    val form = UtilityToolForm(this)
    val tool = form.choice("工具", zodiacTools.map { it.second })
    val period = form.choice("周期", zodiacPeriods.map { it.second })
    val sign = form.choice("星座", signs)
    val sign1 = form.choice("第一个星座", signs)
    val sign2 = form.choice("第二个星座", signs)
    val zodiac = form.choice("生肖", zodiacs)
    val zodiac1 = form.choice("第一个生肖", zodiacs)
    val zodiac2 = form.choice("第二个生肖", zodiacs)
    val birthdate = form.field("出生日期", "如 1990-01-01")
    // fields[i] lines up with zodiacTools[i]; period belongs to the first two tools.
    val fields = listOf(
        listOf(period, sign), listOf(period, zodiac), listOf(sign1, sign2), listOf(zodiac1, zodiac2), listOf(birthdate),
    )
    // toSet visits period once even though it is in two groups; it stays shown for either tool.
    val showFields = { position: Int -> fields.flatten().toSet().forEach { form.shown(it, it in fields[position]) } }
    showFields(0)
    tool.onSelected(showFields)
    // The action gets the server keys, the spinners, a new text holder and the result line.
    val onQuery = ZodiacToolsQueryAction(
        zodiacTools.map { it.first }, tool, zodiacPeriods.map { it.first }, period, this,
        sign, sign1, sign2, zodiac, zodiac1, zodiac2, birthdate, Ref.ObjectRef<String?>(), form.result,
    )
    form.button("查询") { onQuery() }
    navigate { form.show("生肖星座") }
}

/** The zodiac query: the choices as the server names them; the text shown is kept in [shown]. */
internal fun NativeListActivity.queryZodiacTools(
    tools: List<String>, tool: Spinner, periods: List<String>, period: Spinner,
    sign: Spinner, sign1: Spinner, sign2: Spinner, zodiac: Spinner, zodiac1: Spinner, zodiac2: Spinner,
    birthdate: EditText, shown: Ref.ObjectRef<String?>, result: TextView,
) {
    // The waiting text is set without moving focus.
    result.text = "正在查询，请稍候。"
    lifecycleScope.launch {
        // The tool and period are sent by server key and the signs as their labels.
        val outcome = viewModel.zodiacToolsQuery(
            tools[tool.selectedItemPosition], periods[period.selectedItemPosition], sign.text(), sign1.text(), sign2.text(),
            zodiac.text(), zodiac1.text(), zodiac2.text(), birthdate.value(),
        )
        // The shown text is kept in the holder and on the result line.
        shown.element = when (outcome) {
            is AppResult.Success -> ZodiacToolsTextFormatter.format(outcome.value)
            is AppResult.Error -> outcome.message
        }
        result.text = shown.element
        restoreAccessibilityFocus(result)
    }
}

// ---- 起名查名

/** The name tools page: the tool chosen and the last result or error, kept across redraws. */
internal data class NameToolsState(val tool: String = "baijiaxing", val result: String = "", val error: String? = null)

private val nameTools = listOf(
    "baijiaxing" to "百家姓", "name_score" to "姓名打分", "baby_name" to "宝宝起名",
    "name_dict" to "起名字典", "company_name" to "公司起名",
)

/**
 * Draws the name tools page for nameToolsState.tool: NameToolsSpinnerListener redraws it when the
 * tool changes; 查询 runs NameToolsQueryAction with every field, those of other tools hidden.
 */
internal fun NativeListActivity.showNameToolsHome() {
    val state = nameToolsState
    val form = UtilityToolForm(this)
    val tool = form.choice("工具", nameTools.map { it.second })
    /**
     * Restores the stored tool; an unknown one falls back to the first.
     */
    tool.setSelection(nameTools.indexOfFirst { it.first == state.tool }.coerceAtLeast(0))
    /**
     * Attached after setSelection.
     */
    tool.onItemSelectedListener = NameToolsSpinnerListener(nameTools, this)
    val surname = form.field("姓氏")
    val givenname = form.field("名字")
    val gender = form.choice("性别", listOf("男", "女"))
    val nameLen = form.choice("名字字数", listOf("2", "1"))
    val birthdate = form.field("出生日期", "如 2024-05-01")
    val hour = form.field("出生时（0到23）")
    val minute = form.field("出生分（0到59）")
    val wuhang = form.choice("五行", listOf("不限", "金", "木", "水", "火", "土"))
    val firstChar = form.field("指定首字")
    val taboo = form.field("避讳字")
    val companyName = form.field("公司名称或字号")
    val industry = form.field("所属行业")
    val hanzi = form.field("汉字")
    val bushou = form.field("部首")
    /**
     * The first choice is 不限, then 1 to 30.
     */
    val zbh = form.choice("总笔画", listOf("不限") + (1..30).map(Int::toString))
    /**
     * Keyed like nameTools; wuhang belongs to two tools.
     */
    val fields = mapOf(
        "baijiaxing" to listOf(surname),
        "name_score" to listOf(surname, givenname, gender, birthdate, hour, minute),
        "baby_name" to listOf(surname, gender, nameLen, birthdate, hour, minute, wuhang, firstChar, taboo),
        "name_dict" to listOf(hanzi, bushou, zbh, wuhang),
        "company_name" to listOf(companyName, industry),
    )
    /**
     * Visibility follows state.tool, which must be a key of fields or getValue throws.
     */
    fields.values.flatten().toSet().forEach { form.shown(it, it in fields.getValue(state.tool)) }
    val onQuery = NameToolsQueryAction(
        nameTools.map { it.first }, tool, this, surname, givenname, gender, nameLen, birthdate, hour, minute, wuhang,
        firstChar, taboo, companyName, industry, hanzi, bushou, zbh, Ref.ObjectRef<String?>(), form.result,
    )
    form.button("查询") { onQuery() }
    /**
     * An error is shown over an older result.
     */
    form.result.text = state.error ?: state.result
    /**
     * Drawn in place, without navigate; the menu entry navigates before calling this.
     */
    form.show("起名查名")
}

/** The name query with all sixteen values in the repository's order; the outcome goes to nameToolsState. */
internal fun NativeListActivity.queryNameTools(tools: List<*>, tool: Spinner, inputs: List<View>, shown: Ref.ObjectRef<*>, result: TextView) {
    // EditText gives its text; a Spinner gives its label, with 不限 turned into "", so 总笔画 不限 gives
    // "" and 12 gives "12".
    val values = inputs.map { (it as? EditText)?.value() ?: (it as Spinner).text().takeUnless { v -> v == "不限" }.orEmpty() }
    val type = tools[tool.selectedItemPosition].toString()
    result.text = "正在查询，请稍候。"
    lifecycleScope.launch {
        // Passed by position, so inputs must arrive in the order this call lists them.
        val outcome = viewModel.nameToolsQuery(
            type, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7],
            values[8], values[9], values[10], values[11], values[12], values[13], values[14],
        )
        // Success clears the error; an error keeps the older result, but the error is what shows.
        nameToolsState = when (outcome) {
            is AppResult.Success -> nameToolsState.copy(tool = type, result = NameToolsTextFormatter.format(outcome.value), error = null)
            is AppResult.Error -> nameToolsState.copy(tool = type, error = outcome.message)
        }
        // The cast matches the holder the caller passes in.
        @Suppress("UNCHECKED_CAST")
        (shown as Ref.ObjectRef<String?>).element = nameToolsState.error ?: nameToolsState.result
        result.text = shown.element
        restoreAccessibilityFocus(result)
    }
}

// ---- 周公解梦

private fun NativeListActivity.showDreamHome(categories: List<DreamCategory>) {
    val rows = listOf(AccessibleRow("dream_search", "搜索解梦")) +
        categories.map { AccessibleRow("dream_category_${it.id}", it.name, summary = "${it.count}篇") }
    navigate {
        showRows("周公解梦", rows, onOpen = { row, _ ->
            if (row.id == "dream_search") {
                // A null fetcher marks the search page.
                showDreamList("搜索解梦", null)
            } else {
                val id = row.id.removePrefix("dream_category_")
                // Each category row fetches its pages by category id.
                showDreamList(row.title, { page -> viewModel.dreamList(id, page) })
            }
        })
    }
}

/** A paged list of interpretations: a category's, or the search page's results below its keyword field. */
private fun NativeListActivity.showDreamList(title: String, category: (suspend (Int) -> AppResult<DreamListResult>)?) {
    // Each search replaces fetch, so paging stays on the last keyword.
    var fetch = category
    var current: DreamListResult? = null
    val form = if (category == null) UtilityToolForm(this) else null
    lateinit var render: () -> Unit
    // Does nothing until there is a fetcher; the first load is pushed with navigate, and later
    // loads redraw in place.
    fun open(page: Int, first: Boolean = false) {
        val call = fetch ?: return
        loadPage("正在加载解梦文章，请稍候。", { call(page) }) { result ->
            current = result
            if (first) navigate(render) else render()
        }
    }
    form?.let { search ->
        val keyword = search.field("梦境关键词", "如 蛇、掉牙")
        search.button("搜索") {
            val query = keyword.value()
            // The query is read at click time and captured, so later typing does not change
            // paging.
            fetch = { page -> viewModel.dreamSearch(query, page) }
            open(1)
        }
    }
    render = {
        val result = current
        val rows = result?.let {
            // An empty page shows one read-only row in place of articles.
            it.items.map { item -> AccessibleRow("dream_item_${item.id}", item.title, summary = item.summary) }
                .ifEmpty { listOf(AccessibleRow("dream_empty", "暂无解梦文章。", readOnly = true)) } +
                listOfNotNull(
                    AccessibleRow("dream_previous", "上一页").takeIf { _ -> it.hasPrevious },
                    AccessibleRow("dream_next", "下一页").takeIf { _ -> it.hasNext },
                )
        }.orEmpty()
        val heading = if (result == null) title else "$title，第${result.page}页，共${result.total}篇"
        showRows(heading, rows, form?.root, onOpen = { row, _ ->
            when (row.id) {
                "dream_previous" -> open(result!!.page - 1)
                "dream_next" -> open(result!!.page + 1)
                else -> loadPage("正在加载解梦正文，请稍候。", { viewModel.dreamDetail(row.id.removePrefix("dream_item_")) }) { article ->
                    navigate { showUtilityText(article.title.ifBlank { "周公解梦" }, dreamText(article), paragraphs = true) }
                }
            }
        })
    }
    // A category loads page 1 before showing; search shows the form with no rows.
    if (form == null) open(1, first = true) else navigate(render)
}

/**
 * Joins the title, a meta block, the text and the disclaimer with blank lines; views show only
 * when positive, and an empty body falls back to the summary.
 */
private fun dreamText(article: DreamArticle): String = listOf(
    article.title,
    listOfNotNull(
        article.categoryName.takeIf { it.isNotBlank() }?.let { "分类：$it" },
        article.date.takeIf { it.isNotBlank() }?.let { "日期：$it" },
        article.views.takeIf { it > 0 }?.let { "阅读：$it" },
    ).joinToString("\n"),
    article.contentText.trim().ifBlank { article.summary },
    article.disclaimer,
).filter { it.isNotBlank() }.joinToString("\n\n")
