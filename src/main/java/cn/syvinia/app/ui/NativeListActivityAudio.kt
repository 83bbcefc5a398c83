/*
 * Builds the audio area's pages as extension functions on NativeListActivity. The home menu comes
 * from server categories plus fixed entries. Each entry leads through its own chain (category
 * articles, courses and lessons, program lists, song searches, sound searches) that ends in
 * showPlayerPage with a PlaybackRequest. Data comes from viewModel through loadPage or loadPaged,
 * rows are drawn with listPage or pagedList, and each step deeper goes through navigate. A paged
 * page passes itself, with the same arguments and another page number, as the turn callback, so
 * 上一页 and 下一页 rerun the same load.
 */
package cn.syvinia.app.ui

import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.ArticleSummary
import cn.syvinia.app.model.Category
import cn.syvinia.app.model.TagCategory
import cn.syvinia.app.model.VoiceBusProgramPage
import cn.syvinia.app.playback.PlaybackRequest
import cn.syvinia.app.playback.PlaybackSource
import cn.syvinia.app.repository.AppResult
import kotlinx.coroutines.launch

/** The root of the audio categories in categories.asp (the favorites call the group so too). */
private const val AUDIO_ROOT = "音频地带"

/** 音频: the audio categories of the server, then the fixed entries (DynamicCategoryMenuBuilder). */
internal fun NativeListActivity.showAudioHome() = loadPage("正在加载音频", { viewModel.categories() }) { categories ->
    showRows("音频", DynamicCategoryMenuBuilder.rowsFor(categories, AUDIO_ROOT, includeCourseEntry = true), onOpen = { row, _ ->
        when (row.id) {
            // Fixed entry ids are matched first; any other row id is treated as a server category
            // id.
            DynamicCategoryMenuBuilder.COURSE_ENTRY_ID -> navigate { showCourseCategories() }
            DynamicCategoryMenuBuilder.VOICE_BUS_ENTRY_ID -> navigate { showVoiceBusHome() }
            DynamicCategoryMenuBuilder.ITINGWA_ENTRY_ID -> navigate { showItingwaSearch() }
            DynamicCategoryMenuBuilder.FIVESING_ENTRY_ID -> navigate { showFiveSingSearch() }
            DynamicCategoryMenuBuilder.LOSSLESS_SOUND_ENTRY_ID -> navigate { showLosslessSoundSearch() }
            DynamicCategoryMenuBuilder.BROADCAST_ENTRY_ID -> navigate { showBroadcastHome() }
            DynamicCategoryMenuBuilder.SPORTS_RADIO_ENTRY_ID -> navigate { showSportsRadioChannels() }
            else -> navigate { showAudioCategory(categories, row.id, row.title) }
        }
    })
}

/**
 * An audio category: its subcategories when it has some, each a list of audio articles
 * (LoadArticleList with audio, opening showArticleDetail with audio), else its own list.
 */
private fun NativeListActivity.showAudioCategory(categories: List<Category>, id: String, title: String) {
    // Only children with both an id and a name are kept, which the !! in the row mapping relies
    // on.
    val children = categories.firstOrNull { it.id == id }?.children.orEmpty().filter { !it.id.isNullOrBlank() && !it.name.isNullOrBlank() }
    // When there are no usable children, or the id is not found among the categories, the
    // category's own list opens with an empty subcategory id.
    if (children.isEmpty()) return showAudioArticleList(title, id, "")
    // A child row opens the article list with the parent id as category and the child id as
    // subcategory.
    listPage(title, children.map { AccessibleRow(it.id!!, it.name!!) }) { row -> navigate { showAudioArticleList(row.title, id, row.id) } }
}

/**
 * Article lists in the audio area always start at page 1 with audio = true.
 */
private fun NativeListActivity.showAudioArticleList(title: String, categoryId: String, subcategoryId: String) {
    showArticleList(title, categoryId, subcategoryId, 1, audio = true)
}

/**
 * An audio article (showArticleDetail with audio): its details and text as rows, the player and
 * 下载音频 below them.
 */
internal fun NativeListActivity.showAudioArticle(id: String) = loadPage("正在打开音频", { viewModel.article(id) }) { article ->
    val title = article.title.orEmpty().ifBlank { "未命名音频" }
    // audioUrl wins; mp3 is used only when audioUrl is blank, and the result is trimmed.
    val url = article.audioUrl.orEmpty().ifBlank { article.mp3.orEmpty() }.trim()
    // A blank date or source becomes an empty string here. Only the no-URL branch filters blanks
    // out; the player page gets the list as built.
    val details = listOf(
        article.date.orEmpty().let { if (it.isBlank()) "" else "日期：$it" },
        article.source.orEmpty().let { if (it.isBlank()) "" else "来源：$it" },
    ) + article.contentText.orEmpty().lines().map { it.trim() }
    // When the policy requires login, this check comes first, so a logged-out member sees only
    // this message even when a URL exists.
    if (ArticleAudioPlaybackPolicy.requiresMemberLogin && !viewModel.isLoggedIn) {
        showMessage("请先登录会员再收听。")
    } else if (url.isBlank()) {
        // Read-only rows with a no-op onOpen show the details without any action.
        showRows(title, details.filter { it.isNotBlank() }.map { AccessibleRow("detail", it, readOnly = true) }, onOpen = { _, _ -> })
        showInlineStatus("该音频暂无播放地址。")
    } else {
        // The id is prefixed with its source, e.g. article 42 becomes "article:42", with one
        // source for the single URL.
        val request = PlaybackRequest("article:$id", title, "article_audio", listOf(PlaybackSource(url)), seekable = true)
        showPlayerPage(title, details, request, "该音频暂时无法播放，请稍后重试。", listOf(audioDownloadButton(url, audioFileName(title, url))))
    }
}

// -- 音频课程: course categories (tags.asp) -> courses -> lessons in 第N讲 order.

private fun NativeListActivity.showCourseCategories() = loadPage("正在加载音频课程", { viewModel.tagCategories() }) { categories ->
    val shown = categories.filter { !(it.name ?: it.title).isNullOrBlank() }
    // Row ids carry the index in shown, so "course_category_3" is split after the last underscore
    // to "3" and opens shown[3].
    listPage("音频课程", shown.mapIndexed { index, category ->
        AccessibleRow("course_category_$index", (category.name ?: category.title).orEmpty(), subtitle = "${category.courses.orEmpty().size}个课程")
    }) { row -> navigate { showCourses(shown[row.id.substringAfterLast('_').toInt()]) } }
}

private fun NativeListActivity.showCourses(category: TagCategory) {
    // Courses with blank names are dropped; the name serves as the row id and is what
    // showCourseLessons loads by.
    val courses = category.courses.orEmpty().filter { !it.name.isNullOrBlank() }
    listPage((category.name ?: category.title).orEmpty(), courses.map { AccessibleRow(it.name!!, it.name, subtitle = it.countText.orEmpty()) }) { row ->
        navigate { showCourseLessons(row.id, 1) }
    }
}

/**
 * Lessons are sorted by CourseArticleSorter before display; the next button depends only on how
 * many lessons the page returned.
 */
private fun NativeListActivity.showCourseLessons(course: String, page: Int): Unit =
    loadPaged(course, page, { viewModel.tagArticles(course, page) }, { showCourseLessons(course, it) }) { lessons ->
        pagedList(course, page, articleRows(CourseArticleSorter.sort(lessons)), PaginationRules.showPrevious(page), PaginationRules.showNext(lessons.size), { showCourseLessons(course, it) }) { row ->
            navigate { showAudioArticle(row.id) }
        }
    }

/**
 * Articles without an id are skipped; a blank title shows as 未命名音频.
 */
private fun articleRows(articles: List<ArticleSummary>) = articles.filter { !it.id.isNullOrBlank() }.map {
    AccessibleRow(it.id!!, it.title.orEmpty().ifBlank { "未命名音频" }, subtitle = it.excerpt.orEmpty())
}

// -- 声音巴士 (www.vbus.cc): program lists and search, paged by VoiceBusPaginationRules.

private fun NativeListActivity.showVoiceBusHome() = listPage(
    "声音巴士",
    listOf(AccessibleRow("new", "最新节目"), AccessibleRow("hot", "热门节目"), AccessibleRow("search", "搜索节目")),
) { row ->
    if (row.id == "search") {
        // The load lambda captures the query, so every page of the results repeats the same
        // search.
        navigate { showSearchForm("搜索声音巴士", "节目名称或作者") { query -> navigate { showVoiceBusList("搜索：$query", 1) { viewModel.voiceBusSearch(query, it) } } } }
    } else {
        // The row id, new or hot, is passed as the list kind.
        navigate { showVoiceBusList(row.title, 1) { viewModel.voiceBusProgramList(row.id, it) } }
    }
}

/**
 * load travels with the turn callback, so paging stays on the same list or search.
 */
private fun NativeListActivity.showVoiceBusList(title: String, page: Int, load: suspend (Int) -> AppResult<VoiceBusProgramPage>): Unit =
    loadPaged(title, page, { load(page) }, { showVoiceBusList(title, it, load) }) { result ->
        val rows = result.programs.map { AccessibleRow(it.id, it.title, subtitle = listOf(it.author, it.intro).filter(String::isNotBlank).joinToString("，")) }
        // VoiceBusPaginationRules decides whether 下一页 shows, from the server's hasNext, the row
        // count and the page size.
        val next = VoiceBusPaginationRules.showNext(result.hasNext, rows.size, result.pageSize)
        pagedList(title, page, rows, VoiceBusPaginationRules.showPrevious(page), next, { showVoiceBusList(title, it, load) }) { row ->
            navigate { showVoiceBusProgram(row.id) }
        }
    }

internal fun NativeListActivity.showVoiceBusProgram(id: String) = loadPage("正在打开节目", { viewModel.voiceBusProgramDetail(id) }) { program ->
    val details = listOf("作者：" to program.author, "标签：" to program.tags, "专辑：" to program.album, "播放状态：" to program.playStatus)
        .filter { it.second.isNotBlank() }.map { it.first + it.second } + program.content
    val url = program.audioUrl.orEmpty()
    // A blank URL or the play status 不可播放 shows the details without a player.
    if (url.isBlank() || program.playStatus == "不可播放") {
        showRows(program.title, details.map { AccessibleRow("detail", it, readOnly = true) }, onOpen = { _, _ -> })
        showInlineStatus("该节目暂不可播放。")
    } else {
        val request = PlaybackRequest("voicebus:$id", program.title, "voicebus", listOf(PlaybackSource(url)), seekable = true)
        showPlayerPage(program.title, details, request, "该节目暂时无法播放，请稍后重试。")
    }
}

// -- 听听音乐: search -> song -> play with its Referer (ItingwaPlaybackHeaders).

private fun NativeListActivity.showItingwaSearch() =
    showSearchForm("听听音乐", "歌曲名或歌手") { query -> navigate { showItingwaResults(query, 1) } }

private fun NativeListActivity.showItingwaResults(query: String, page: Int): Unit =
    loadPaged("听听音乐：$query", page, { viewModel.itingwaSearch(query, page) }, { showItingwaResults(query, it) }) { result ->
        pagedList("听听音乐：$query", page, result.items.map { AccessibleRow(it.id, it.accessibilityLabel) }, result.hasPrevious, result.hasNext, { showItingwaResults(query, it) }) { row ->
            navigate {
                // The song's detail, with its audio URL and referer, is fetched only after the row
                // is opened.
                loadPage("正在获取歌曲", { viewModel.itingwaDetail(row.id) }) { song ->
                    val source = PlaybackSource(song.audioUrl, ItingwaPlaybackHeaders.forReferer(song.refererUrl))
                    showPlayerPage(song.title, listOf("歌手：${song.artist}"), PlaybackRequest("itingwa:${row.id}", song.title, "itingwa", listOf(source), seekable = true), "歌曲暂时无法播放，请稍后重试。")
                }
            }
        }
    }

// -- 5sing: search by type (伴奏 bz, 原创 yc, 翻唱 fc) -> song -> play.

private fun NativeListActivity.showFiveSingSearch() {
    // Each button carries its type code in tag, which is read back when the search runs.
    val types = RadioGroup(this).apply {
        orientation = RadioGroup.HORIZONTAL
        listOf("bz" to "伴奏", "yc" to "原创", "fc" to "翻唱").forEach { (type, label) ->
            addView(RadioButton(this@showFiveSingSearch).apply { id = View.generateViewId(); text = label; tag = type })
        }
        // The first button, 伴奏, starts checked, so a type is selected from the start.
        check(getChildAt(0).id)
    }
    // The checked button is looked up at search time, falling back to bz when none is found.
    showSearchForm("5sing音乐", "歌曲名或歌手", types) { query ->
        val type = types.findViewById<View>(types.checkedRadioButtonId)?.tag?.toString() ?: "bz"
        navigate { showFiveSingResults(query, type, 1) }
    }
}

private fun NativeListActivity.showFiveSingResults(query: String, type: String, page: Int): Unit =
    loadPaged("5sing：$query", page, { viewModel.fiveSingSearch(query, type, page) }, { showFiveSingResults(query, type, it) }) { result ->
        val rows = result.items.map { AccessibleRow(it.id, it.accessibilityLabel, subtitle = if (it.playCount > 0) "播放${it.playCount}次" else "") }
        pagedList("5sing：$query", page, rows, result.hasPrevious, result.hasNext, { showFiveSingResults(query, type, it) }) { row ->
            val song = result.items.first { it.id == row.id }
            navigate {
                // The play URL is fetched on each tap; the request id holds the type and id, e.g.
                // "fivesing:yc:123".
                loadPage("正在获取播放地址", { viewModel.fiveSingPlay(song.id, song.songType) }) { play ->
                    val request = PlaybackRequest("fivesing:${song.songType}:${song.id}", song.title, "fivesing", listOf(PlaybackSource(play.playUrl)), seekable = true)
                    showPlayerPage(song.title, listOf("歌手：${song.artist}", song.typeName), request, "歌曲暂时无法播放，请稍后重试。")
                }
            }
        }
    }

// -- 无损音效: search -> sound -> preview (each playback URL a line) and download.

private fun NativeListActivity.showLosslessSoundSearch() =
    showSearchForm("无损音效", "音效名称") { query -> navigate { showLosslessSoundResults(query, 1) } }

private fun NativeListActivity.showLosslessSoundResults(query: String, page: Int): Unit =
    loadPaged("无损音效：$query", page, { viewModel.losslessSoundSearch(query, page) }, { showLosslessSoundResults(query, it) }) { result ->
        pagedList("无损音效：$query", page, result.items.map { AccessibleRow(it.id, it.accessibilityLabel, subtitle = it.source) }, result.hasPrevious, result.hasNext, { showLosslessSoundResults(query, it) }) { row ->
            val item = result.items.first { it.id == row.id }
            navigate {
                // Both the item id and its detail URL are passed to load the sound.
                loadPage("正在打开音效", { viewModel.losslessSoundDetail(item.id, item.detailUrl) }) { sound ->
                    val request = PlaybackRequest("lossless:${item.id}", sound.title, "lossless_sound", sound.playbackUrls.map { PlaybackSource(it) }, seekable = true)
                    val details = listOf("时长：" to sound.duration, "标签：" to sound.tags.joinToString("，"), "来源：" to sound.source)
                        .filter { it.second.isNotBlank() }.map { it.first + it.second }
                    // The saved file comes from downloadUrlForSave, apart from playbackUrls. Each
                    // playback URL is its own source, so PlaybackService falls back from one to
                    // the next after an error.
                    val save = sound.downloadUrlForSave
                    showPlayerPage(sound.title, details, request, "音效暂时无法播放，请稍后重试。", listOf(audioDownloadButton(save, audioFileName(sound.title, save))))
                }
            }
        }
    }

// -- Page helpers of the audio area.

internal fun NativeListActivity.listPage(title: String, rows: List<AccessibleRow>, footer: View? = null, open: (AccessibleRow) -> Unit) =
    showRows(title, rows.ifEmpty { listOf(AccessibleRow("empty", "暂无内容", readOnly = true)) }, footer, onOpen = { row, _ ->
        if (!row.readOnly) open(row)
    })

/** A list page titled "标题，第N 页" with 上一页/下一页 below it, under the page's own [top] views. */
internal fun NativeListActivity.pagedList(
    title: String,
    page: Int,
    rows: List<AccessibleRow>,
    hasPrevious: Boolean,
    hasNext: Boolean,
    turn: (Int) -> Unit,
    top: View? = null,
    open: (AccessibleRow) -> Unit,
) {
    // Footer layout: the page's own top views, then a centered row holding only the buttons that
    // apply.
    val footer = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        top?.let(::addView)
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            // On page 3 the buttons call turn(2) and turn(4).
            if (hasPrevious) addView(actionButton("上一页") { turn(page - 1) })
            if (hasNext) addView(actionButton("下一页") { turn(page + 1) })
        })
    }
    // The page number joins the title, e.g. "声音巴士，第2 页", and an empty rows list shows 暂无内容.
    listPage("$title，第$page 页", rows, footer, open)
}

/** A search page: the query field, [extra] options and 搜索. */
internal fun NativeListActivity.showSearchForm(title: String, hint: String, extra: View? = null, search: (String) -> Unit) =
    showRows(title, emptyList(), searchForm(hint, extra, search), onOpen = { _, _ -> })

/** The query field, [extra] options and 搜索, which runs [search] with the trimmed query. */
internal fun NativeListActivity.searchForm(hint: String, extra: View? = null, search: (String) -> Unit): View {
    val input = EditText(this).apply {
        this.hint = hint
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
    return LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(input)
        extra?.let(::addView)
        addView(actionButton("搜索") {
            // The query is trimmed before both the blank check and the search.
            val query = input.text.toString().trim()
            if (query.isBlank()) showMessage("请输入搜索关键词。") else search(query)
        })
    }
}

/** The title as a file name, with the extension of the URL's path (.mp3 by default). */
private fun audioFileName(title: String, url: String): String {
    // Query and fragment are cut off before the last path segment's extension is read:
    // "/dl/Song.M4A?t=1" gives "m4a", while flac or no extension gives mp3.
    val extension = url.substringBefore('?').substringBefore('#').substringAfterLast('/').substringAfterLast('.', "")
        .lowercase().takeIf { it == "mp3" || it == "wav" || it == "m4a" } ?: "mp3"
    // Each run of slashes, colons, quotes, other characters reserved in file names, or whitespace
    // becomes one underscore, and the title is cut to 60 characters before the extension: "A/B  C"
    // becomes "A_B_C.mp3".
    return title.replace(Regex("[\\\\/:*?\"<>|\\s]+"), "_").take(60) + "." + extension
}
