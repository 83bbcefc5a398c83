/*
 * Captures a list, a spinner, the activity, an edit text, an ObjectRef and a text view, and on
 * each invoke forwards them unchanged to NativeListActivity.invokeLambda397.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda397(
    val list: List<*>,
    val spinner: Spinner,
    val activity: NativeListActivity,
    val input: EditText,
    val ref: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.invokeLambda397(list, spinner, activity, input, ref, view)
    }
}
