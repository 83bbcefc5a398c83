/*
 * Shows the details of one Bing image search result that arrives through intent extras. From here
 * the user can preview the image, queue the original or a thumbnail with the system
 * DownloadManager, or open the source page. The companion intent() packs a GlobalSearchItem into
 * extras. onCreate binds the views and then calls readExtras, which copies those extras into
 * fields that every later button handler reads. Preview bytes come from the ViewModel inside a
 * coroutine, while downloads are built as URLs and handed to the system. Each user-visible outcome
 * goes through updateStatus, so screen readers announce it.
 */
package cn.syvinia.app.ui

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.GlobalSearchItem
import cn.syvinia.app.repository.AppResult
import com.syvinia.browser.R
import java.net.URLEncoder
import kotlinx.coroutines.launch

class BingImageDetailActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_SOURCE_NAME = "source_name"
        const val EXTRA_SNIPPET = "snippet"
        const val EXTRA_URL = "url"
        const val EXTRA_DOWNLOAD_ID = "download_id"
        const val EXTRA_WIDTH = "width"
        const val EXTRA_HEIGHT = "height"
        const val EXTRA_FORMAT = "format"
        const val EXTRA_ORIGINAL_AVAILABLE = "original_available"

        /**
         * The id extra prefers routeId and uses item.id only when routeId is blank. The download
         * id tries item.downloadId, then routeId, then item.id. For example, an item with a blank
         * downloadId and routeId "r1" sends "r1" for both.
         */
        fun intent(context: Context, item: GlobalSearchItem, routeId: String): Intent {
            return Intent(context, BingImageDetailActivity::class.java)
                .putExtra(EXTRA_ID, routeId.ifBlank { item.id })
                .putExtra(EXTRA_TITLE, item.title)
                .putExtra(EXTRA_SOURCE_NAME, item.sourceName)
                .putExtra(EXTRA_SNIPPET, item.snippet)
                .putExtra(EXTRA_URL, item.url)
                .putExtra(EXTRA_DOWNLOAD_ID, item.downloadId.ifBlank { routeId.ifBlank { item.id } })
                .putExtra(EXTRA_WIDTH, item.width)
                .putExtra(EXTRA_HEIGHT, item.height)
                .putExtra(EXTRA_FORMAT, item.format)
                .putExtra(EXTRA_ORIGINAL_AVAILABLE, item.originalAvailable)
        }
    }

    private lateinit var viewModel: BingImageDetailViewModel
    private lateinit var titleView: TextView
    private lateinit var statusView: TextView
    private lateinit var detailView: TextView
    private lateinit var previewView: ImageView
    private lateinit var previewButton: Button
    private lateinit var originalButton: Button
    private lateinit var thumbnailButton: Button
    private lateinit var sourceButton: Button
    private lateinit var backButton: Button

    /**
     * These fields are filled once by readExtras. An empty downloadId makes preview and both
     * downloads refuse to run.
     */
    private var downloadId = ""
    private var sourceUrl = ""
    private var pageTitle = ""
    /**
     * This default is used when the format extra is missing or blank. It also becomes the
     * extension of the saved file.
     */
    private var imageFormat = "jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bing_image_detail)
        viewModel = ViewModelProvider(this)[BingImageDetailViewModel::class.java]
        bindViews()
        readExtras()
        previewButton.setOnClickListener { previewImage() }
        originalButton.setOnClickListener { enqueueDownload("original") }
        thumbnailButton.setOnClickListener { enqueueDownload("thumbnail") }
        sourceButton.setOnClickListener { openSourcePage() }
        backButton.setOnClickListener { finish() }
        // System back finishes the activity, exactly like the on-screen back button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        // post defers this until the title view is attached and laid out, so both input focus and
        // accessibility focus land on the title when the screen opens.
        titleView.post {
            titleView.requestFocus()
            titleView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        }
    }

    private fun bindViews() {
        titleView = findViewById(R.id.bingImageTitle)
        statusView = findViewById(R.id.bingImageStatus)
        detailView = findViewById(R.id.bingImageDetailText)
        previewView = findViewById(R.id.bingImagePreview)
        previewButton = findViewById(R.id.bingImagePreviewButton)
        originalButton = findViewById(R.id.bingImageOriginalButton)
        thumbnailButton = findViewById(R.id.bingImageThumbnailButton)
        sourceButton = findViewById(R.id.bingImageSourceButton)
        backButton = findViewById(R.id.bingImageBackButton)
        // A polite live region lets screen readers read status changes without cutting off speech
        // already in progress.
        statusView.accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
    }

    private fun readExtras() {
        pageTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty().ifBlank { "Bing image" }
        // Falls back to the plain id extra, mirroring the fallback chain in intent().
        downloadId = intent.getStringExtra(EXTRA_DOWNLOAD_ID).orEmpty().ifBlank { intent.getStringExtra(EXTRA_ID).orEmpty() }
        sourceUrl = intent.getStringExtra(EXTRA_URL).orEmpty()
        // Lowercased, so "PNG" becomes "png" in the detail text and in file names.
        imageFormat = intent.getStringExtra(EXTRA_FORMAT).orEmpty().lowercase().ifBlank { "jpg" }
        val width = intent.getIntExtra(EXTRA_WIDTH, 0)
        val height = intent.getIntExtra(EXTRA_HEIGHT, 0)
        val source = intent.getStringExtra(EXTRA_SOURCE_NAME).orEmpty()
        val snippet = intent.getStringExtra(EXTRA_SNIPPET).orEmpty()
        val originalAvailable = intent.getBooleanExtra(EXTRA_ORIGINAL_AVAILABLE, false)

        titleView.text = pageTitle
        titleView.contentDescription = pageTitle
        previewView.contentDescription = "图片预览：$pageTitle"
        // Optional lines appear only when their value is present. The size line needs both numbers
        // above zero, so width 1920 with height 0 shows no size.
        val detail = buildString {
            appendLine("标题：$pageTitle")
            if (source.isNotBlank()) appendLine("来源：$source")
            if (width > 0 && height > 0) appendLine("尺寸：${width}x$height")
            if (imageFormat.isNotBlank()) appendLine("格式：$imageFormat")
            appendLine(if (originalAvailable) "原图：可下载" else "原图：暂不可用")
            if (snippet.isNotBlank()) append("描述：$snippet")
        }
        detailView.text = detail
        // Nothing is fetched when the screen opens; images load only after a button press.
        statusView.text = "图片详情已打开，按预览或下载按钮后才会加载图片。"
        // These are the initial enabled states. setButtonsEnabled applies the same two rules when
        // buttons are re-enabled.
        originalButton.isEnabled = originalAvailable
        sourceButton.isEnabled = ToolWebViewPolicy.isAllowedUrl(sourceUrl)
    }

    private fun previewImage() {
        if (downloadId.isBlank()) {
            updateStatus("图片地址已失效，请重新搜索。")
            return
        }
        setButtonsEnabled(false)
        updateStatus("正在加载图片预览，请稍候。")
        lifecycleScope.launch {
            when (val result = viewModel.downloadBingImage(downloadId, "preview")) {
                is AppResult.Success -> {
                    // decodeByteArray returns null when the bytes are not a decodable image, which
                    // is the next branch.
                    val bitmap = BitmapFactory.decodeByteArray(result.value, 0, result.value.size)
                    if (bitmap == null) {
                        updateStatus("图片预览解码失败，请尝试下载原图。")
                    } else {
                        previewView.setImageBitmap(bitmap)
                        previewView.visibility = View.VISIBLE
                        updateStatus("图片预览已加载。")
                    }
                }
                is AppResult.Error -> updateStatus(result.message)
            }
            // lifecycleScope cancels the coroutine when the activity is destroyed, and in that
            // case this line is not reached.
            setButtonsEnabled(true)
        }
    }

    private fun enqueueDownload(purpose: String) {
        if (downloadId.isBlank()) {
            updateStatus("图片地址已失效，请重新搜索。")
            return
        }
        // Any purpose other than "thumbnail" is labelled "original" in the download title and file
        // name.
        val normalizedPurpose = if (purpose == "thumbnail") "thumbnail" else "original"
        // downloadUrl receives the raw purpose. The only callers pass "original" or "thumbnail",
        // so it matches the normalized label.
        val request = DownloadManager.Request(Uri.parse(downloadUrl(purpose)))
            .setTitle("$pageTitle-$normalizedPurpose")
            .setDescription("Bing image $normalizedPurpose")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, safeFileName("$pageTitle-$normalizedPurpose.$imageFormat"))
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
        // An exception from the service lookup or from enqueue is caught and reported in the
        // status text, and the activity stays open.
        runCatching {
            val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            manager.enqueue(request)
        }.onSuccess {
            updateStatus("已加入系统下载队列，请在下载目录查看。")
        }.onFailure {
            updateStatus("无法启动系统下载，请稍后重试。")
        }
    }

    private fun openSourcePage() {
        // The URL is checked again even though the button is disabled for rejected URLs.
        if (!ToolWebViewPolicy.isAllowedUrl(sourceUrl)) {
            updateStatus("来源页地址无效，无法打开。")
            return
        }
        // finish_on_back is passed so the web view screen can close itself on back.
        startActivity(
            Intent(this, ToolWebViewActivity::class.java)
                .putExtra("url", sourceUrl)
                .putExtra("title", pageTitle)
                .putExtra("finish_on_back", true),
        )
    }

    /**
     * Every query value is URL-encoded, so an id containing "&" or spaces cannot break the query
     * string.
     */
    private fun downloadUrl(purpose: String): String {
        return "https://api.example/api/v1/bing_image_download.asp" +
            "?api_key=${encode("YOUR_API_KEY")}" +
            "&id=${encode(downloadId)}" +
            "&purpose=${encode(purpose)}"
    }

    /**
     * Uses form encoding, so a space becomes "+" rather than "%20".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    // Keeps only ASCII letters, digits, dots, underscores and dashes; falls back to a generic name.
    private fun safeFileName(value: String): String =
        value.replace(Regex("""[^A-Za-z0-9._-]+"""), "_").trim('_').ifBlank { "bing_image.$imageFormat" }

    /**
     * Availability of the original is re-read from the intent, so re-enabling never turns on the
     * original button for an item that lacks it.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        previewButton.isEnabled = enabled
        thumbnailButton.isEnabled = enabled
        originalButton.isEnabled = enabled && intent.getBooleanExtra(EXTRA_ORIGINAL_AVAILABLE, false)
        sourceButton.isEnabled = enabled && ToolWebViewPolicy.isAllowedUrl(sourceUrl)
        backButton.isEnabled = enabled
    }

    /**
     * Sets the text and also announces it explicitly, so the message is spoken even if it matches
     * the previous status text.
     */
    private fun updateStatus(message: String) {
        statusView.text = message
        statusView.announceForAccessibility(message)
    }
}
