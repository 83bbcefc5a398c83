/*
 * Captures the activity, name and phone inputs, two ObjectRef holders and a text view, and on each
 * invoke forwards them unchanged to NativeListActivity.invokeLambda573.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeListActivityLambda573(
    val activity: NativeListActivity,
    val nameInput: EditText,
    val phoneInput: EditText,
    val ref: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val view: TextView
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.invokeLambda573(activity, nameInput, phoneInput, ref, ref1, view)
    }
}
