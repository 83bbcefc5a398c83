/*
 * Captures a list, a spinner, the activity, an autocomplete text view, an ObjectRef and a text
 * view, and on every invoke forwards all six, in order, to NativeListActivity.invokeLambda1395.
 */
package cn.syvinia.app.ui

import android.widget.AutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda1395(
    val list: List<*>,
    val spinner: Spinner,
    val activity: NativeListActivity,
    val input: AutoCompleteTextView,
    val ref: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.invokeLambda1395(list, spinner, activity, input, ref, view)
    }
}
