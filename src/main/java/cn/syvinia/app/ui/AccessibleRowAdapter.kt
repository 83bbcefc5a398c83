/*
 * Shows AccessibleRow items in a RecyclerView, building each item in code as a vertical
 * LinearLayout holding a title and a summary. Binding moves each row's enabled, read-only, heading
 * and secondary-action state onto click, long-click, accessibility-action and key listeners. Key
 * presses are turned into actions by AccessibleRowKeyPolicy. submit replaces the whole list.
 */
package cn.syvinia.app.ui

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * One focusable item a row: the title, and below it the summary or description. Enter, Space and
 * D-pad centre activate a row (AccessibleRowKeyPolicy); Ctrl+Enter and a long press run its
 * secondary action where the row names one (longActionLabel). Read-only rows are only read.
 */
class AccessibleRowAdapter(
    private val onActivate: (AccessibleRow, View) -> Unit,
    private val onSecondary: ((AccessibleRow, View) -> Boolean)? = null,
) : RecyclerView.Adapter<AccessibleRowAdapter.Holder>() {
    /**
     * Public read, but only submit replaces it, so the adapter always redraws after a change.
     */
    var rows: List<AccessibleRow> = emptyList()
        private set

    fun submit(newRows: List<AccessibleRow>) {
        rows = newRows
        // There is no diffing, so every bound row is rebound, even when the same list is submitted
        // again.
        notifyDataSetChanged()
    }

    class Holder(val root: LinearLayout, val title: TextView, val summary: TextView) :
        RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // The container, not the TextViews, takes focus, so D-pad, keyboard and screen-reader
            // focus land on the whole row.
            isFocusable = true
            isClickable = true
            setPadding(dp(16), dp(12), dp(16), dp(12))
        }
        val title = TextView(context).apply { textSize = 18f }
        val summary = TextView(context).apply { textSize = 15f }
        root.addView(title)
        root.addView(summary)
        return Holder(root, title, summary)
    }

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        // The summary wins, and the description shows only when the summary is blank.
        val detail = row.summary.ifBlank { row.description }
        holder.title.text = row.title
        holder.summary.text = detail
        holder.summary.visibility = if (detail.isBlank()) View.GONE else View.VISIBLE
        // Both a callback and a label are needed, and this one flag controls long-click, the
        // labelled accessibility action and Ctrl+Enter.
        val hasSecondary = onSecondary != null && row.longActionLabel.isNotBlank()
        holder.root.isEnabled = row.enabled
        holder.root.isAccessibilityHeading = row.isHeader
        // Blank parts are dropped, so a title "T" with detail "D" reads "T，D", and a lone title
        // reads "T".
        holder.root.contentDescription = listOf(row.title, detail).filter { it.isNotBlank() }.joinToString("，")
        holder.root.setOnClickListener { view -> if (row.enabled && !row.readOnly) onActivate(row, view) }
        holder.root.isClickable = !row.readOnly
        // Returning false leaves the event unconsumed. The !! is reached only when hasSecondary is
        // true, which needs a non-null onSecondary.
        holder.root.setOnLongClickListener { view -> hasSecondary && row.enabled && onSecondary!!(row, view) }
        holder.root.isLongClickable = hasSecondary
        if (hasSecondary) {
            // Passing the row's label lets screen readers name the long-press action. The null
            // command leaves the listener to carry it out.
            ViewCompat.replaceAccessibilityAction(
                holder.root,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK,
                row.longActionLabel,
                null,
            )
        } else {
            // Holders are reused, so without this a row lacking a secondary action would keep the
            // previous row's label.
            ViewCompat.removeAccessibilityAction(holder.root, AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)
        }
        // Only key-up is handled, so key-down passes through, and read-only rows leave every key
        // to the view.
        holder.root.setOnKeyListener { view, keyCode, event ->
            if (event.action != KeyEvent.ACTION_UP || row.readOnly) return@setOnKeyListener false
            when (AccessibleRowKeyPolicy.resolve(keyCode, event.isCtrlPressed, row.enabled, hasSecondary)) {
                // onActivate returns Unit, so let supplies true to consume the key.
                RowKeyAction.PRIMARY -> onActivate(row, view).let { true }
                RowKeyAction.SECONDARY -> onSecondary!!(row, view)
                RowKeyAction.NONE -> false
            }
        }
    }
}

/**
 * Truncates, so 16 at density 2.0 gives 32 px and 12 at 1.5 gives 18.
 */
private fun View.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
