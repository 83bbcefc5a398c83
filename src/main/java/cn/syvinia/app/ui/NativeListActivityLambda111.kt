/*
 * Captures a list, a spinner, the activity, an edit text, an ObjectRef and a text view, and on
 * each invoke passes all six, in that order, to NativeListActivity.invokeLambda111.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda111(
    val list: List<*>,
    val spinner: Spinner,
    val activity: NativeListActivity,
    val input: EditText,
    val ref: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.invokeLambda111(list, spinner, activity, input, ref, view)
    }
}
