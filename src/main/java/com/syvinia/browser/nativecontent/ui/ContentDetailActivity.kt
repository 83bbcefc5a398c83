/*
 * Shows one piece of native content. It reads the URL, source type and category from the launching
 * intent and fetches the detail on the IO dispatcher. On success it binds the detail to the
 * screen; on failure it hands the URL to MainActivity's fallback. Binding records a history visit
 * and wires the favorite, share and open-in-web buttons. The detail field is set before the
 * favorite button is refreshed, because the refresh reads it. Callers start the screen through
 * open, which sets the exact extras that load expects.
 */
package com.syvinia.browser.nativecontent.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.syvinia.browser.MainActivity
import com.syvinia.browser.R
import com.syvinia.browser.nativecontent.data.LegacyContentRepository
import com.syvinia.browser.nativecontent.model.ContentDetail
import com.syvinia.browser.nativecontent.model.SourceType
import com.syvinia.browser.nativecontent.storage.NativeContentStorage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentDetailActivity : AppCompatActivity() {
    private val repository = LegacyContentRepository()
    /**
     * Created in onCreate because it needs a Context; no method touches it before that.
     */
    private lateinit var storage: NativeContentStorage
    private var detail: ContentDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_detail)
        storage = NativeContentStorage(this)
        load()
    }

    private fun load() {
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        // A missing extra resolves to GENERAL by name, and an unrecognised name such as "FOO"
        // makes valueOf throw, so the default GENERAL applies.
        val sourceType = runCatching {
            SourceType.valueOf(intent.getStringExtra(EXTRA_TYPE) ?: "GENERAL")
        }.getOrDefault(SourceType.GENERAL)
        val categoryTitle = intent.getStringExtra(EXTRA_CATEGORY).orEmpty()
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.getContentDetail(url, sourceType, categoryTitle)
            }
            // lifecycleScope resumes on the main thread after withContext returns, so both
            // branches may touch views.
            result.fold(
                onSuccess = { bindDetail(it) },
                onFailure = { openFallback(url) }
            )
        }
    }

    private fun bindDetail(next: ContentDetail) {
        detail = next
        storage.recordHistory(next)
        findViewById<TextView>(R.id.tv_title).text = next.title
        // Joins only the parts that are present with a full-width comma; for example, a blank
        // category, a date and a read count of 12 give the date followed by 阅读 12.
        findViewById<TextView>(R.id.tv_meta).text = listOfNotNull(
            next.categoryTitle.takeIf { it.isNotBlank() },
            next.publishedAt.takeIf { it.isNotBlank() },
            next.readCount?.let { "阅读 $it" }
        ).joinToString("，")
        findViewById<TextView>(R.id.tv_body).text = next.bodyText
        updateFavoriteButton()

        // The toggle's return value picks the spoken confirmation, while the label is reread from
        // storage by updateFavoriteButton.
        findViewById<Button>(R.id.btn_favorite).setOnClickListener {
            val favorited = storage.toggleFavorite(next)
            updateFavoriteButton()
            it.announceForAccessibility(if (favorited) "已收藏" else "已取消收藏")
        }
        findViewById<Button>(R.id.btn_share).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "${next.title}\n${next.url}")
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.native_share)))
        }
        findViewById<Button>(R.id.btn_open_web).setOnClickListener { openFallback(next.url) }
        findViewById<TextView>(R.id.tv_title).sendAccessibilityEvent(8)
    }

    private fun updateFavoriteButton() {
        // Returns before any detail is bound, so the button keeps its layout text while loading.
        val item = detail ?: return
        val button = findViewById<Button>(R.id.btn_favorite)
        val favorited = storage.isFavorite(item.url)
        button.text = getString(if (favorited) R.string.native_saved else R.string.bookmark_btn)
        button.contentDescription = if (favorited) "已收藏，双击取消收藏" else getString(R.string.bookmark_btn)
    }

    private fun openFallback(url: String) {
        MainActivity.openFallback(this, url)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_CATEGORY = "category"

        /**
         * Passes the source type by its enum name so load can turn it back with valueOf.
         */
        fun open(context: Context, url: String, sourceType: SourceType, categoryTitle: String) {
            context.startActivity(
                Intent(context, ContentDetailActivity::class.java).apply {
                    putExtra(EXTRA_URL, url)
                    putExtra(EXTRA_TYPE, sourceType.name)
                    putExtra(EXTRA_CATEGORY, categoryTitle)
                }
            )
        }
    }
}
