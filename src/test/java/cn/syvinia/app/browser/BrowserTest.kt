/*
 * Exercises the browser screens under Robolectric against StandInServer. It covers the WebView
 * browser, the bookmark list, the native home with its favourites and history, and
 * ToolWebViewActivity, plus two direct checks of UrlNormalizer and ToolWebViewPolicy. Bookmarks
 * are read straight from the syvinia_prefs preferences, where entries have the form url|||title.
 * Favourites and history are seeded through NativeContentStorage before a walk starts. loaded()
 * finds the first WebView in the activity's view tree and returns the last URL that Robolectric's
 * shadow recorded for it.
 */
package cn.syvinia.app.browser

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import cn.syvinia.app.ui.ToolWebViewActivity
import cn.syvinia.app.ui.ToolWebViewPolicy
import cn.syvinia.standin.StandInServer
import cn.syvinia.standin.Walker
import com.syvinia.browser.BookmarksActivity
import com.syvinia.browser.MainActivity
import com.syvinia.browser.nativecontent.data.UrlNormalizer
import com.syvinia.browser.nativecontent.model.ContentDetail
import com.syvinia.browser.nativecontent.model.SourceType
import com.syvinia.browser.nativecontent.storage.NativeContentStorage
import com.syvinia.browser.nativecontent.ui.NativeHomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val server = StandInServer()
    /**
     * A getter, so each use returns the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Opened directly in w1, and, with an id appended, used as the base URL of the favourites
     * seeded in w6.
     */
    private val article = "https://portal.example/wap/news/show.asp?id=3"

    @Before
    fun pointAtStandIn() {
        System.setProperty("syvinia.standIn", server.start())
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun loaded(walker: Walker): String? {
        // Depth-first: a WebView is returned as soon as it is found; otherwise each child of a
        // ViewGroup is searched in order and the first hit wins.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return shadowOf(find(walker.activity.window.decorView)).lastLoadedUrl
    }

    /**
     * Null rather than an empty set when nothing was ever stored, which is why callers use !!.
     */
    private fun bookmarks() = app.getSharedPreferences("syvinia_prefs", Context.MODE_PRIVATE).getStringSet("bookmarks", null)

    @Test
    fun w1_browser_loads_url_bookmarks_zooms_copies_and_asks_before_exit() {
        // The open_url extra makes the browser load the article as soon as it starts.
        val walker = Walker(server).start(Intent(app, MainActivity::class.java).putExtra("open_url", article))
        assertEquals(article, loaded(walker))
        walker.steps("收藏", "确定")
        // Stored as url|||title; only the URL part of the single entry is checked.
        assertTrue(bookmarks()!!.single().startsWith("$article|||"))
        assertTrue(walker.screen().contains("[已收藏]"))
        walker.steps("放大字体", "更多操作", "复制当前网址")
        // One 放大字体 raises textZoom from the default 100 to 110.
        assertEquals(110, walker.activity.findViewById<WebView>(com.syvinia.browser.R.id.webview_main).settings.textZoom)
        assertEquals(article, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        walker.step("back")
        // back on the main page asks for confirmation; only 确定 finishes the activity.
        assertTrue(walker.screen().contains("确定退出吗？"))
        walker.step("确定")
        assertTrue(walker.closed)
    }

    @Test
    fun w2_bookmark_deletes_and_opens_in_browser() {
        // commit() writes synchronously, so the set is stored before the activity reads it.
        app.getSharedPreferences("syvinia_prefs", Context.MODE_PRIVATE).edit()
            .putStringSet("bookmarks", setOf("https://a.example/x|||甲", "https://b.example/y|||乙")).commit()
        val walker = Walker(server).start(BookmarksActivity::class.java)
        // Delete buttons are labelled 删除： followed by the title.
        walker.step("删除：乙")
        assertFalse(walker.screen().contains("乙"))
        assertEquals(setOf("https://a.example/x|||甲"), bookmarks())
        walker.step("甲")
        // Tapping a bookmark opens MainActivity (the screen dump starts with its name) at that
        // bookmark's URL.
        assertTrue(walker.screen().startsWith("== MainActivity"))
        assertEquals("https://a.example/x", loaded(walker))
    }

    @Test
    fun w3_native_home_opens_saved_lists_and_web_version() {
        val walker = Walker(server).start(NativeHomeActivity::class.java)
        walker.step("我的收藏")
        assertTrue(walker.screen(), walker.screen().contains("title: 我的收藏\nstatus: 暂无内容"))
        walker.steps("back", "浏览历史")
        assertTrue(walker.screen().contains("title: 浏览历史\nstatus: 暂无内容"))
        walker.steps("back", "新闻")
        // A page the native list cannot read is reported with the parse-failure status instead of
        // a list.
        assertTrue(walker.screen(), walker.screen().contains("status: 内容解析失败，请稍后重试"))
        walker.steps("back", "打开网页版")
        // 打开网页版 hands the portal's wap root to the WebView.
        assertEquals("https://portal.example/wap", loaded(walker))
    }

    @Test
    fun w4_search_reads_the_portal_results_page() {
        // A query with no match reaches the portal search and comes back as an empty result page.
        val walker = Walker(server).start(NativeHomeActivity::class.java).steps("=无此词", "搜索")
        assertTrue(walker.screen(), walker.screen().contains("title: 搜索：无此词\nstatus: 暂无内容"))
    }

    @Test
    fun w3_a_query_only_link_keeps_the_page_it_is_on() {
        // A link made only of a query string keeps the base's path and replaces its query: ?page=2
        // on list.asp?id=1 gives list.asp?page=2.
        assertEquals("https://portal.example/wap/list.asp?page=2", UrlNormalizer.normalize("?page=2", "https://portal.example/wap/list.asp?id=1"))
    }

    @Test
    fun w5_article_that_fails_to_load_opens_in_browser() {
        val missing = "https://portal.example/wap/news/gone.asp"
        // Seeds a favourite whose URL is not served, so opening the native article fails.
        NativeContentStorage(app).toggleFavorite(ContentDetail("1", "旧文", "新闻", missing, "", "", sourceType = SourceType.NEWS))
        val walker = Walker(server).start(NativeHomeActivity::class.java).steps("我的收藏", "旧文")
        // When the native article fails, the app falls back to MainActivity loading the same URL.
        assertTrue(walker.screen(), walker.screen().startsWith("== MainActivity"))
        assertEquals(missing, loaded(walker))
    }

    @Test
    fun w6_favorites_and_history_list_saved_articles_newest_first() {
        val storage = NativeContentStorage(app)
        fun detail(id: Int) = ContentDetail("$id", "文章$id", "新闻", "$article$id", "", "", sourceType = SourceType.NEWS)
        storage.toggleFavorite(detail(1))
        storage.toggleFavorite(detail(2))
        // Favourites are added 1, then 2, and the list must show 2 above 1; only article 1 goes
        // into history.
        storage.recordHistory(detail(1))
        val walker = Walker(server).start(NativeHomeActivity::class.java).step("我的收藏")
        assertTrue(walker.screen(), walker.screen().contains("  - 文章2 | 新闻\n  - 文章1 | 新闻\n"))
        walker.steps("back", "浏览历史")
        assertTrue(walker.screen().contains("  - 文章1 | 新闻\n") && !walker.screen().contains("文章2"))
    }

    @Test
    fun w7_tool_web_view_loads_allowed_page_and_back_closes() {
        // With finish_on_back set, back closes the activity, as checked after the first load.
        fun open(url: String) = Intent(app, ToolWebViewActivity::class.java)
            .putExtra("url", url).putExtra("title", "来源页").putExtra("finish_on_back", true)
        val walker = Walker(server).start(open("https://img.example/page"))
        assertTrue(walker.screen().contains("title: 来源页"))
        assertEquals("https://img.example/page", loaded(walker))
        walker.step("back")
        assertTrue(walker.closed)
        // A javascript: URL is refused: the activity closes at once.
        assertTrue(Walker(server).start(open("javascript:alert(1)")).closed)
    }

    @Test
    fun tool_web_view_policy_allows_only_http_urls_with_a_host() {
        listOf("https://a.example/x", "HTTP://a.example").forEach { assertTrue(it, ToolWebViewPolicy.isAllowedUrl(it)) }
        // Allowed are http or https, in any case, with a host; refused are empty text, other
        // schemes, https with an empty host, and a host with no scheme.
        listOf("", "javascript:alert(1)", "file:///sdcard/a", "intent://x#Intent;end", "https:///x", "a.example/x")
            .forEach { assertFalse(it, ToolWebViewPolicy.isAllowedUrl(it)) }
    }
}
