/*
 * Stores a string list, spinner, activity, edit text, shared holder and text view, and passes them
 * in that order to NativeListActivity.lambda96 each time it is invoked.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda96(
    private val list: List<String>,
    private val spinner: Spinner,
    private val activity: NativeListActivity,
    private val editText: EditText,
    private val ref: Ref.ObjectRef<String?>,
    private val textView: TextView
) : Function0<Unit> {

    override fun invoke(): Unit =
        NativeListActivity.lambda96(list, spinner, activity, editText, ref, textView)
}
