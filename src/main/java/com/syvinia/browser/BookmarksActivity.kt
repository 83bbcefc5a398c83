/*
 * Lists saved bookmarks: tapping one reopens it in MainActivity, and its delete button removes it.
 * Bookmarks live in one shared-preferences string set that is loaded into a list shared by the
 * activity and its adapter, and every delete rewrites the whole set.
 */
package com.syvinia.browser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class BookmarksActivity : AppCompatActivity() {

    companion object {
        private const val PREFS_NAME = "syvinia_prefs"
        private const val KEY_BOOKMARKS = "bookmarks"

        fun openBookmarks(context: Context) {
            context.startActivity(Intent(context, BookmarksActivity::class.java))
        }
    }

    private lateinit var adapter: BookmarkAdapter
    /**
     * The adapter gets this same list object, so edits made here show once notifyDataSetChanged
     * runs.
     */
    private val bookmarks = mutableListOf<Pair<String, String>>() // url, title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmarks)

        loadBookmarks()

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }

        val listView = findViewById<ListView>(R.id.list_bookmarks)
        adapter = BookmarkAdapter(bookmarks, object : BookmarkActionListener {
            override fun onOpen(position: Int) {
                val url = bookmarks[position].first
                val intent = Intent(this@BookmarksActivity, MainActivity::class.java)
                intent.putExtra("open_url", url)
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward with the URL
                // instead of stacking a new one, and closes whatever is above it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                finish()
            }

            override fun onDelete(position: Int) {
                // Remove, save, then notify, so the list and the stored set agree before the rows
                // redraw.
                bookmarks.removeAt(position)
                saveBookmarks()
                adapter.notifyDataSetChanged()
            }
        })
        listView.adapter = adapter
    }

    private fun loadBookmarks() {
        bookmarks.clear()
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Entries are stored as url|||title in a string set, so their order on load follows the
        // set, not insertion, and identical pairs are kept only once.
        val set = prefs.getStringSet(KEY_BOOKMARKS, emptySet()) ?: emptySet()
        for (item in set) {
            // limit = 2 splits only at the first separator, so a title that contains it stays
            // whole; entries without a separator are skipped.
            val parts = item.split("|||", limit = 2)
            if (parts.size == 2) {
                bookmarks.add(Pair(parts[0], parts[1]))
            }
        }
    }

    private fun saveBookmarks() {
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putStringSet(KEY_BOOKMARKS, bookmarks.map { "${it.first}|||${it.second}" }.toSet())
            .apply()
    }

    interface BookmarkActionListener {
        fun onOpen(position: Int)
        fun onDelete(position: Int)
    }

    /**
     * Adapter over the activity's list that passes taps to the listener by position.
     */
    class BookmarkAdapter(
        private val data: MutableList<Pair<String, String>>,
        private val listener: BookmarkActionListener
    ) : BaseAdapter() {

        override fun getCount(): Int = data.size
        override fun getItem(pos: Int): Any = data[pos]
        override fun getItemId(pos: Int): Long = pos.toLong()

        override fun getView(pos: Int, cv: View?, parent: ViewGroup?): View {
            // Reuses a recycled row when one is given; text, descriptions and listeners are set
            // again on every call so they match the current position.
            val view = cv ?: LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_bookmark, parent, false)
            val (url, title) = data[pos]

            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = title.ifBlank { url }
            view.findViewById<TextView>(R.id.tv_url).text = url
            // Screen readers hear the title, or the URL when the title is blank, followed by a
            // hint to double-tap to open.
            view.contentDescription = "${title.ifBlank { url }}，双击打开"

            val btnDelete = view.findViewById<ImageButton>(R.id.btn_delete)
            btnDelete.contentDescription = view.context.getString(R.string.native_delete) +
                "：" + (title.ifBlank { url })
            btnDelete.setOnClickListener { listener.onDelete(pos) }
            view.setOnClickListener { listener.onOpen(pos) }

            return view
        }
    }
}
