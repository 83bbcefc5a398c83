/*
 * Shows saved favorites or browsing history in one list by mapping both into SavedContentRow with
 * the same field order. The favorite's savedAt and the history entry's visitedAt fill the same
 * position. Each submit call replaces the whole list, and binding shows the title and category and
 * routes clicks to onOpen.
 */
package com.syvinia.browser.nativecontent.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvinia.browser.R
import com.syvinia.browser.nativecontent.model.FavoriteItem
import com.syvinia.browser.nativecontent.model.HistoryItem

class FavoriteHistoryAdapter(
    private val onOpen: (SavedContentRow) -> Unit,
) : RecyclerView.Adapter<FavoriteHistoryAdapter.Holder>() {
    /**
     * Holds only the rows from the latest submit call, so favorites and history are never shown
     * together.
     */
    private val items = mutableListOf<SavedContentRow>()

    fun submitFavorites(favorites: List<FavoriteItem>) {
        items.clear()
        // savedAt goes into the constructor position that submitHistory fills with visitedAt.
        items.addAll(favorites.map { SavedContentRow(it.url, it.title, it.categoryTitle, it.savedAt, it.sourceType) })
        notifyDataSetChanged()
    }

    fun submitHistory(history: List<HistoryItem>) {
        items.clear()
        items.addAll(history.map { SavedContentRow(it.url, it.title, it.categoryTitle, it.visitedAt, it.sourceType) })
        // As with favorites, every row is redrawn without diffing.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_saved_content, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.summary.text = item.categoryTitle
        // Parts are not filtered, so a blank category gives "Title，，双击打开".
        holder.itemView.contentDescription = item.title + "，" + item.categoryTitle + "，双击打开"
        // The listener is reassigned on each bind, so a recycled holder opens the row it now
        // shows.
        holder.itemView.setOnClickListener { onOpen(item) }
    }

    override fun getItemCount(): Int = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val summary: TextView = view.findViewById(R.id.tv_summary)
    }
}
