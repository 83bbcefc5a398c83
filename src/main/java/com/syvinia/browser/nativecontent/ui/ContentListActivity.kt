/*
 * Shows a list of content summaries for either a category or a search query, picked from the
 * launching intent's extras. onCreate wires the adapter and recycler, then calls loadCategory or
 * loadSearch. Each of those hands a repository call to load, which runs it on the IO dispatcher
 * and then updates the progress and status views. The companion's openCategory and openSearch
 * build the intents whose extras are read back here. Tapping a row opens ContentDetailActivity
 * with the item's url, source type and category title.
 */
package com.syvinia.browser.nativecontent.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvinia.browser.R
import com.syvinia.browser.nativecontent.data.LegacyContentRepository
import com.syvinia.browser.nativecontent.model.ContentCategory
import com.syvinia.browser.nativecontent.model.ContentSummary
import com.syvinia.browser.nativecontent.model.SourceType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentListActivity : AppCompatActivity() {
    private val repository = LegacyContentRepository()
    private lateinit var adapter: ContentSummaryAdapter
    private lateinit var status: TextView
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_list)
        status = findViewById(R.id.tv_status)
        progress = findViewById(R.id.progress)
        // The row view passed by the adapter is ignored, and only the item's fields are forwarded.
        adapter = ContentSummaryAdapter { item, _ ->
            ContentDetailActivity.open(this, item.url, item.sourceType, item.categoryTitle)
        }
        findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@ContentListActivity)
            adapter = this@ContentListActivity.adapter
        }
        // Any other mode value, including a missing extra, loads a category.
        if (intent.getStringExtra("mode") == "search") {
            // A search launch without a query extra still searches, using an empty string.
            loadSearch(intent.getStringExtra("query") ?: "")
        } else {
            loadCategory()
        }
    }

    private fun loadCategory() {
        // valueOf throws for a name that matches no constant, so an unknown type such as "FOO"
        // falls back to GENERAL, and so does a missing one.
        val type = runCatching {
            SourceType.valueOf(intent.getStringExtra("type") ?: SourceType.GENERAL.name)
        }.getOrDefault(SourceType.GENERAL)
        // Missing id, title or url extras become empty strings through orEmpty rather than null.
        val category = ContentCategory(
            id = intent.getStringExtra("id").orEmpty(),
            title = intent.getStringExtra("title").orEmpty(),
            type = type,
            url = intent.getStringExtra("url").orEmpty(),
        )
        findViewById<TextView>(R.id.tv_title).text = category.title
        load { repository.getContentList(category) }
    }

    private fun loadSearch(query: String) {
        findViewById<TextView>(R.id.tv_title).text = "搜索：$query"
        load { repository.search(query) }
    }

    /**
     * block runs off the main thread, so it must not touch views. The loading state is shown
     * before the coroutine starts, so it appears at once.
     */
    private fun load(block: () -> Result<List<ContentSummary>>) {
        progress.visibility = View.VISIBLE
        status.visibility = View.VISIBLE
        status.text = getString(R.string.native_loading)
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { block() }
            // withContext resumes on lifecycleScope's main dispatcher, so the view updates below
            // run on the UI thread. The scope cancels the coroutine if the activity is destroyed
            // first.
            progress.visibility = View.GONE
            result.onSuccess { items ->
                adapter.submitList(items)
                // The empty text is assigned even when the list has items, but it is only visible
                // when the list is empty.
                status.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                status.text = getString(R.string.native_empty)
            }.onFailure {
                // On failure the adapter keeps whatever list it showed before, and only the status
                // text changes.
                status.visibility = View.VISIBLE
                status.text = getString(R.string.native_parse_failed)
            }
        }
    }

    companion object {
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_QUERY = "query"
        private const val EXTRA_ID = "id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_URL = "url"
        private const val MODE_CATEGORY = "category"
        private const val MODE_SEARCH = "search"

        /**
         * The type is passed by its enum name so that valueOf in loadCategory can rebuild it.
         */
        fun openCategory(context: Context, category: ContentCategory) {
            context.startActivity(
                Intent(context, ContentListActivity::class.java).apply {
                    putExtra(EXTRA_MODE, MODE_CATEGORY)
                    putExtra(EXTRA_ID, category.id)
                    putExtra(EXTRA_TITLE, category.title)
                    putExtra(EXTRA_TYPE, category.type.name)
                    putExtra(EXTRA_URL, category.url)
                },
            )
        }

        fun openSearch(context: Context, query: String) {
            context.startActivity(
                Intent(context, ContentListActivity::class.java).apply {
                    putExtra(EXTRA_MODE, MODE_SEARCH)
                    putExtra(EXTRA_QUERY, query)
                },
            )
        }
    }
}
