/*
 * Fills a RecyclerView with ContentSummary rows. Each row shows a title, a summary and a spoken
 * description, and a click passes the item and its row view to onOpen. submitList replaces the
 * whole list at once.
 */
package com.syvinia.browser.nativecontent.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvinia.browser.R
import com.syvinia.browser.nativecontent.model.ContentSummary

class ContentSummaryAdapter(
    private val onOpen: (ContentSummary, View) -> Unit,
) : RecyclerView.Adapter<ContentSummaryAdapter.Holder>() {
    private val items = mutableListOf<ContentSummary>()

    fun submitList(next: List<ContentSummary>) {
        items.clear()
        items.addAll(next)
        // Every row is redrawn without diffing. The incoming list is copied into items, so later
        // changes to the caller's list do not show.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_summary, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // A blank summary falls back to the category title.
        holder.summary.text = item.summary.ifBlank { item.categoryTitle }
        // Example: title "A", category "News", blank publishedAt and readCount 12 give "A，News，阅读
        // 12，双击打开". When all middle parts are absent, the inner string is empty and gets filtered
        // out, so no doubled separator appears.
        holder.itemView.contentDescription = listOf(
            item.title,
            listOf(
                item.categoryTitle.takeIf { it.isNotBlank() },
                item.publishedAt.takeIf { it.isNotBlank() },
                item.readCount?.let { "阅读 $it" },
            ).filterNotNull().joinToString("，"),
            "双击打开",
        ).filter { it.isNotBlank() }.joinToString("，")
        // The listener is set again on every bind, so a recycled holder opens its current item.
        holder.itemView.setOnClickListener { onOpen(item, holder.itemView) }
    }

    override fun getItemCount(): Int = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val summary: TextView = view.findViewById(R.id.tv_summary)
    }
}
