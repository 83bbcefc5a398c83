/*
 * Captures the activity, name, phone and email inputs, two ObjectRef holders and a text view, and
 * on each invoke hands all seven, in constructor order, to NativeListActivity.invokeLambda574.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda574(
    val activity: NativeListActivity,
    val nameInput: EditText,
    val phoneInput: EditText,
    val emailInput: EditText,
    val ref: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.invokeLambda574(activity, nameInput, phoneInput, emailInput, ref, ref1, view)
    }
}
