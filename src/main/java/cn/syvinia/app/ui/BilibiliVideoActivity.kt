/*
 * Shows one Bilibili video: it reads a bvid from the launching intent, checks it, asks the view
 * model for details, then renders metadata and a list of parts. With more than one part, the list
 * is shown and the player stays hidden until a row is chosen; otherwise the first part is selected
 * and loaded at once. List mode and player mode are switched only by view visibility. The back,
 * refresh and open-original actions all read the shared `detail` and `selectedPart` state. The
 * WebView may navigate its main frame only to player URLs and is torn down in onDestroy.
 */
package cn.syvinia.app.ui

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.syvinia.app.model.BilibiliVideoDetail
import cn.syvinia.app.model.BilibiliVideoPart
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.BilibiliUrlPolicy
import com.syvinia.browser.R
import kotlinx.coroutines.launch

class BilibiliVideoActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_BVID = "bvid"
        const val EXTRA_TITLE = "title"
        /**
         * Row ids are built as this prefix plus the page number and parsed back in the row click
         * handler, so both sides must use this constant; for example "bilibili_part_3" maps back
         * to page 3.
         */
        private const val PART_PREFIX = "bilibili_part_"
    }

    private lateinit var viewModel: BilibiliVideoViewModel
    private lateinit var titleView: TextView
    private lateinit var statusView: TextView
    private lateinit var metadataView: TextView
    private lateinit var partsView: RecyclerView
    private lateinit var player: WebView
    private lateinit var refreshButton: Button
    private lateinit var originalButton: Button
    private lateinit var backButton: Button
    private lateinit var partsAdapter: AccessibleRowAdapter
    /**
     * Stays null until renderDetail runs, so activatePart, loadPlayer and the open-original button
     * do nothing before details arrive.
     */
    private var detail: BilibiliVideoDetail? = null
    private var selectedPart: BilibiliVideoPart? = null
    /**
     * Only restorePartAccessibilityFocus writes this; it records the page whose row last received
     * focus when returning from the player.
     */
    internal var lastAccessibilityFocusPage = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bilibili_video)
        viewModel = ViewModelProvider(this)[BilibiliVideoViewModel::class.java]
        bindViews()
        configurePlayer()

        // An id that does not parse as an integer after the prefix is stripped is ignored rather
        // than activating anything.
        partsAdapter = AccessibleRowAdapter({ row, _ ->
            row.id.removePrefix(PART_PREFIX).toIntOrNull()?.let(::activatePart)
        })
        partsView.layoutManager = LinearLayoutManager(this)
        partsView.adapter = partsAdapter

        // Reloads the player URL of the current part; in list mode no part is selected, so the tap
        // does nothing.
        refreshButton.setOnClickListener {
            selectedPart?.let(::loadPlayer)
        }
        originalButton.setOnClickListener {
            val part = selectedPart ?: return@setOnClickListener
            val loadedDetail = detail ?: return@setOnClickListener
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BilibiliUrlPolicy.originalUrl(loadedDetail.bvid, part.page))))
        }
        backButton.setOnClickListener { handleBack() }
        // The system back gesture and the on-screen back button share handleBack, so both step out
        // of the player before leaving the activity.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBack()
                }
            },
        )

        // A missing extra becomes an empty string, which the bvid check below rejects.
        val bvid = intent.getStringExtra(EXTRA_BVID).orEmpty().trim()
        titleView.text = intent.getStringExtra(EXTRA_TITLE).orEmpty().ifBlank { "哔哩哔哩视频" }
        titleView.contentDescription = titleView.text

        // An invalid bvid stops here, before any request is made, and the screen shows only the
        // status message.
        if (!BilibiliUrlPolicy.validBvid(bvid)) {
            statusView.text = "该视频暂时无法播放，请选择其他视频。"
            return
        }
        // The lifecycleScope coroutine is cancelled when the activity is destroyed, so
        // renderDetail cannot run against a destroyed WebView.
        lifecycleScope.launch {
            when (val result = viewModel.detail(bvid)) {
                is AppResult.Success -> renderDetail(result.value)
                is AppResult.Error -> statusView.text = result.message
            }
        }
    }

    private fun bindViews() {
        titleView = findViewById(R.id.bilibiliTitle)
        statusView = findViewById(R.id.bilibiliStatus)
        metadataView = findViewById(R.id.bilibiliMetadata)
        partsView = findViewById(R.id.bilibiliParts)
        player = findViewById(R.id.bilibiliPlayer)
        refreshButton = findViewById(R.id.bilibiliRefresh)
        originalButton = findViewById(R.id.bilibiliOriginal)
        backButton = findViewById(R.id.bilibiliBack)
    }

    private fun configurePlayer() {
        player.contentDescription = "哔哩哔哩播放器"
        player.settings.javaScriptEnabled = true
        player.settings.domStorageEnabled = true
        // File and content access are off, mixed content is refused, and playback needs a user
        // gesture, which matches the status text asking the user to start playback inside the
        // player.
        player.settings.allowFileAccess = false
        player.settings.allowContentAccess = false
        player.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        player.settings.mediaPlaybackRequiresUserGesture = true
        player.settings.safeBrowsingEnabled = true
        player.webChromeClient = object : WebChromeClient() {
            // Returning false refuses every request to open a new window.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean = false
        }
        player.webViewClient = object : WebViewClient() {
            // Main-frame navigations are only allowed to the embedded player.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning true cancels the navigation. Subframe requests are never cancelled
                // here, whatever their URL.
                return request.isForMainFrame && !BilibiliUrlPolicy.isPlayerUrl(request.url.toString())
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs for every finished page load and replaces whatever status text was shown.
                statusView.text = "哔哩哔哩播放器已加载，请进入播放器并明确选择播放。"
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // Cancelling aborts the load on any certificate error instead of proceeding.
                handler.cancel()
                statusView.text = "哔哩哔哩播放器加载失败，请刷新播放器或稍后重试。"
            }
        }
    }

    internal fun renderDetail(value: BilibiliVideoDetail) {
        detail = value
        titleView.text = value.title
        titleView.contentDescription = value.title
        metadataView.text = buildString {
            appendLine("作者：${value.author}")
            appendLine("时长：${durationText(value.duration)}")
            appendLine("发布时间：${value.publishedAt}")
            appendLine("播放量：${value.viewCount}")
            append("简介：${value.description.ifBlank { "暂无简介。" }}")
        }
        partsAdapter.submit(
            value.pages.map { part ->
                AccessibleRow(
                    id = "$PART_PREFIX${part.page}",
                    title = part.title,
                    description = "第${part.page}P，${durationText(part.duration)}",
                )
            },
        )
        // Several parts clear any selection and wait for the user to pick one; otherwise the first
        // page plays straight away.
        if (value.pages.size > 1) {
            selectedPart = null
            showParts()
        } else {
            value.pages.first().let { only ->
                selectedPart = only
                loadPlayer(only)
            }
        }
        // Posting defers focus until after layout, so accessibility focus lands on the new title.
        titleView.post {
            titleView.requestFocus()
            titleView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        }
    }

    internal fun activatePart(page: Int) {
        val loadedDetail = detail ?: return
        // Pages that are not in the loaded detail are ignored.
        val part = loadedDetail.pages.firstOrNull { it.page == page } ?: return
        selectedPart = part
        loadPlayer(part)
    }

    private fun loadPlayer(part: BilibiliVideoPart) {
        val loadedDetail = detail ?: return
        // Set here as well as by callers, so refresh and back always see the part that is actually
        // loading.
        selectedPart = part
        partsView.visibility = View.GONE
        player.visibility = View.VISIBLE
        refreshButton.visibility = View.VISIBLE
        originalButton.visibility = View.VISIBLE
        statusView.text = "哔哩哔哩播放器正在加载。"
        player.loadUrl(BilibiliUrlPolicy.playerUrl(loadedDetail.bvid, part.page))
    }

    private fun showParts() {
        player.stopLoading()
        // Blanking stops any playing media, but only once the WebView has loaded a page.
        if (player.url != null) {
            player.loadUrl("about:blank")
        }
        player.visibility = View.GONE
        refreshButton.visibility = View.GONE
        originalButton.visibility = View.GONE
        partsView.visibility = View.VISIBLE
        statusView.text = "视频详情加载完成，请选择分P。"
    }

    private fun handleBack() {
        val loadedDetail = detail
        val currentPart = selectedPart
        // Back returns to the part list only for multi-part videos while a part is playing. In
        // list mode, or for a single part, the activity finishes.
        if (loadedDetail != null && loadedDetail.pages.size > 1 && player.visibility == View.VISIBLE && currentPart != null) {
            showParts()
            restorePartAccessibilityFocus(currentPart.page)
        } else {
            finish()
        }
    }

    /**
     * Scrolls first and then posts, because the row's view holder exists only after the
     * RecyclerView has laid it out. If the holder is still missing, the focus request is skipped.
     */
    private fun restorePartAccessibilityFocus(page: Int) {
        lastAccessibilityFocusPage = page
        val index = detail?.pages?.indexOfFirst { it.page == page } ?: -1
        if (index < 0) return
        partsView.scrollToPosition(index)
        partsView.post {
            partsView.findViewHolderForAdapterPosition(index)?.itemView?.let { row ->
                row.requestFocus()
                row.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            }
        }
    }

    /**
     * For example, 3725 seconds gives 1小时2分5秒, and 59 gives 59秒. Zero hours and zero minutes are
     * omitted but seconds are always shown, so 3600 gives 1小时0秒.
     */
    private fun durationText(seconds: Int): String {
        val hours = seconds / 3_600
        val minutes = seconds % 3_600 / 60
        val remainingSeconds = seconds % 60
        return buildString {
            if (hours > 0) append("${hours}小时")
            if (minutes > 0) append("${minutes}分")
            append("${remainingSeconds}秒")
        }
    }

    override fun onDestroy() {
        player.stopLoading()
        player.webChromeClient = null
        // The plain client replaces the custom callbacks, so late page events can no longer write
        // to statusView. The WebView is destroyed before super.onDestroy.
        player.webViewClient = WebViewClient()
        player.destroy()
        super.onDestroy()
    }
}
