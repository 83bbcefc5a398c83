/*
 * Moves keyboard and screen-reader focus onto a view. announceTitle sets a title's visible text
 * and its spoken description to the same string, then focuses it through focus.
 */
package cn.syvinia.app.accessibility

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

object AccessibilityFocus {
    fun focus(view: View) {
        view.isFocusable = true
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // Deferred with post, so both focus requests run on the UI thread after pending work; if
        // the view is not attached yet, they wait until it is.
        view.post {
            view.requestFocus()
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        }
    }

    fun announceTitle(titleView: TextView, title: String) {
        titleView.text = title
        titleView.contentDescription = title
        focus(titleView)
    }
}
