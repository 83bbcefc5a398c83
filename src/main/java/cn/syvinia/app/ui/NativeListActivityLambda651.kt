/*
 * Captures the activity, one edit text, a spinner, an ObjectRef and a text view, and forwards them
 * in order to NativeListActivity.invokeLambda651 on every invoke.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda651(
    val activity: NativeListActivity,
    val input: EditText,
    val spinner: Spinner,
    val ref: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.invokeLambda651(activity, input, spinner, ref, view)
    }
}
