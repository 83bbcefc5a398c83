/*
 * Holds an edit text, the activity, a text view, a spinner and two separate ObjectRef holders, and
 * on invoke passes them in constructor order to NativeListActivity.invokeLambda286.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda286(
    val input: EditText,
    val activity: NativeListActivity,
    val view: TextView,
    val ref: Ref.ObjectRef<*>,
    val spinner: Spinner,
    val ref1: Ref.ObjectRef<*>
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.invokeLambda286(input, activity, view, ref, spinner, ref1)
    }
}
