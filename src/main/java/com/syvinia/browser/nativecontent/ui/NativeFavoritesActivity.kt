/*
 * Shows either the saved favorites or the browsing history in one list screen, chosen by a string
 * extra that the companion's two launch helpers set. onCreate reads that extra, loads the matching
 * list from NativeContentStorage once, and hands it to a FavoriteHistoryAdapter. Tapping a row
 * opens ContentDetailActivity. The list is loaded only in onCreate, so changes made elsewhere
 * appear only when the screen is created again.
 */
package com.syvinia.browser.nativecontent.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvinia.browser.R
import com.syvinia.browser.nativecontent.storage.NativeContentStorage

class NativeFavoritesActivity : AppCompatActivity() {

    private lateinit var storage: NativeContentStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_saved_items)
        storage = NativeContentStorage(this)
        // A missing extra becomes an empty string, so it and any value other than "history" fall
        // through to the favorites branch below.
        val mode = intent.getStringExtra(EXTRA_MODE).orEmpty()
        // Each tapped row passes its url, source type and category title on to the detail screen.
        val adapter = FavoriteHistoryAdapter { row ->
            ContentDetailActivity.open(this, row.url, row.sourceType, row.categoryTitle)
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        val status = findViewById<TextView>(R.id.tv_status)
        if (mode == MODE_HISTORY) {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.native_history)
            val items = storage.history()
            adapter.submitHistory(items)
            // The empty-state text is visible only when the loaded list has no items; with one or
            // more items it is hidden.
            status.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.native_favorites)
            val items = storage.favorites()
            adapter.submitFavorites(items)
            status.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
        status.text = getString(R.string.native_empty)
    }

    companion object {
        private const val EXTRA_MODE = "mode"
        private const val MODE_FAVORITES = "favorites"
        private const val MODE_HISTORY = "history"

        /**
         * Both helpers build the same intent and differ only in the mode value, which onCreate
         * compares against MODE_HISTORY.
         */
        fun openFavorites(context: Context) {
            context.startActivity(
                Intent(context, NativeFavoritesActivity::class.java)
                    .putExtra(EXTRA_MODE, MODE_FAVORITES),
            )
        }

        fun openHistory(context: Context) {
            context.startActivity(
                Intent(context, NativeFavoritesActivity::class.java)
                    .putExtra(EXTRA_MODE, MODE_HISTORY),
            )
        }
    }
}
