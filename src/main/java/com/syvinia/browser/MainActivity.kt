/*
 * Hosts the portal web view and its toolbar controls. onCreate binds the views, configures the
 * WebView clients and loads the first URL; page callbacks keep the toolbar title, progress bar and
 * bookmark icon in step with the current page. currentUrl is what toggleBookmark, copyCurrentUrl
 * and updateBookmarkButton act on, and every toggle rewrites the whole bookmark set in
 * preferences. Short messages go through notify, which both shows a toast and announces the text
 * to accessibility services.
 */
package com.syvinia.browser

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The portal in a WebView. It opens the url of the extra open_url (from bookmarks and the native
 * screens), else the portal's home page. Bookmarks go to prefs syvinia_prefs, key bookmarks, as
 * "url|||title", the format BookmarksActivity reads.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        private const val HOME_URL = "https://portal.example/wap"
        private const val EXTRA_OPEN_URL = "open_url"
        private const val PREFS_NAME = "syvinia_prefs"
        private const val KEY_BOOKMARKS = "bookmarks"

        /**
         * Other screens use this to open a URL here; a context that is not an Activity has no task
         * to start into, so NEW_TASK is added.
         */
        fun openFallback(context: Context, url: String) {
            val intent = Intent(context, MainActivity::class.java).putExtra(EXTRA_OPEN_URL, url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var bookmarkButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.toolbar)
        webView = findViewById(R.id.webview_main)
        progressBar = findViewById(R.id.progress_bar)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        bookmarkButton = findViewById(R.id.btn_bookmark)
        configureWebView()

        swipeRefresh.setOnRefreshListener { webView.reload() }
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { goBack() }
        findViewById<ImageButton>(R.id.btn_refresh).setOnClickListener { webView.reload() }
        bookmarkButton.setOnClickListener { toggleBookmark() }
        findViewById<ImageButton>(R.id.btn_font_small).setOnClickListener { changeFontSize(-10) }
        findViewById<ImageButton>(R.id.btn_font_large).setOnClickListener { changeFontSize(10) }
        findViewById<ImageButton>(R.id.btn_more).setOnClickListener { showMoreActions() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = goBack()
        })
        // The extra wins over the home page, so an activity started by openFallback goes straight
        // to its URL.
        load(intent.getStringExtra(EXTRA_OPEN_URL) ?: HOME_URL)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes currentUrl's fallback use the new extra; an intent without the extra
        // leaves the current page as it is.
        setIntent(intent)
        intent.getStringExtra(EXTRA_OPEN_URL)?.let(::load)
    }

    override fun onResume() {
        super.onResume()
        // Bookmarks may have been deleted in BookmarksActivity meanwhile.
        updateBookmarkButton()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    private fun configureWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // The URL stands in as the title until onPageFinished can show the page's own
                // title.
                toolbar.title = url
                updateBookmarkButton()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                swipeRefresh.isRefreshing = false
                // A blank or null page title falls back to the URL.
                toolbar.title = view.title?.takeIf { it.isNotBlank() } ?: url
                updateBookmarkButton()
                webView.announceForAccessibility(getString(R.string.page_loaded))
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar hides itself once progress reaches 100.
                progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
    }

    private fun load(url: String) {
        toolbar.title = url
        webView.loadUrl(url)
        updateBookmarkButton()
    }

    /**
     * Before any page has committed, webView.url is null, so the requested extra and then the home
     * page stand in for it.
     */
    private fun currentUrl(): String = webView.url ?: intent.getStringExtra(EXTRA_OPEN_URL) ?: HOME_URL

    private fun goBack() {
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }
        // With no history left, back asks before closing instead of finishing at once.
        AlertDialog.Builder(this)
            .setTitle(R.string.exit_app)
            .setMessage(R.string.exit_confirm)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun bookmarks(): Set<String> =
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getStringSet(KEY_BOOKMARKS, emptySet()) ?: emptySet()

    /**
     * The "|||" suffix keeps prefixes apart: a page at url "a" does not match a saved
     * "a/b|||title", only "a|||…".
     */
    private fun isBookmarked(url: String): Boolean = bookmarks().any { it.startsWith("$url|||") }

    private fun toggleBookmark() {
        val url = currentUrl()
        val saved = !isBookmarked(url)
        // Every entry for this URL is dropped and a new set is written, so toggling never leaves
        // two entries for one page.
        val next = bookmarks().filterNot { it.startsWith("$url|||") }.toMutableSet()
        // With no page title, the stored entry is the URL followed by "|||" and an empty title.
        if (saved) next.add("$url|||${webView.title.orEmpty()}")
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putStringSet(KEY_BOOKMARKS, next).apply()
        updateBookmarkButton()
        if (saved) {
            // The saved dialog offers a way to the bookmark list; removal only gets a short
            // notice.
            AlertDialog.Builder(this)
                .setMessage(R.string.bookmark_saved)
                .setPositiveButton(R.string.bookmark_saved_action) { _, _ -> BookmarksActivity.openBookmarks(this) }
                .setNegativeButton(R.string.ok, null)
                .show()
        } else {
            notify(getString(R.string.bookmark_removed))
        }
    }

    private fun updateBookmarkButton() {
        val saved = isBookmarked(currentUrl())
        bookmarkButton.setImageResource(if (saved) R.drawable.ic_bookmark_check else R.drawable.ic_bookmark)
        // The description changes with the icon so screen reader users hear the same state that
        // sighted users see.
        bookmarkButton.contentDescription = getString(if (saved) R.string.native_saved else R.string.bookmark_btn)
    }

    private fun changeFontSize(delta: Int) {
        // Steps of 10 are clamped to 50..300, so 295 + 10 gives 300 and 55 − 10 gives 50.
        val zoom = (webView.settings.textZoom + delta).coerceIn(50, 300)
        webView.settings.textZoom = zoom
        notify(getString(R.string.font_scale_changed, zoom))
    }

    private fun showMoreActions() {
        // The labels and actions sit in one list so the dialog's item index which picks the action
        // at the same position.
        val actions = listOf<Pair<Int, () -> Unit>>(
            R.string.bookmarks_title to { BookmarksActivity.openBookmarks(this) },
            R.string.go_home to { load(HOME_URL) },
            R.string.copy_current_url to ::copyCurrentUrl,
            R.string.about_app to ::showAbout,
        )
        AlertDialog.Builder(this)
            .setTitle(R.string.more_actions)
            .setItems(actions.map { getString(it.first) }.toTypedArray()) { _, which -> actions[which].second() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun copyCurrentUrl() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy label string doubles as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.copy_current_url), currentUrl()))
        notify(getString(R.string.url_copied))
    }

    private fun showAbout() {
        AlertDialog.Builder(this)
            .setTitle(R.string.about_app)
            .setMessage(R.string.about_message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * The announcement lets screen reader users hear a message a toast alone might not read out.
     */
    private fun notify(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        webView.announceForAccessibility(message)
    }
}
