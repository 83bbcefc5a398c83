package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.TextView
import cn.syvinia.app.model.Member
import kotlin.jvm.internal.Ref

class NativeListActivityLambda1253(
    val activity: NativeListActivity,
    val flag: Boolean,
    val input: EditText,
    val view: TextView,
    val member: Member,
    val ref: Ref.ObjectRef<*>
) : () -> Unit {
    /**
     * All captured values are forwarded in the order the static method declares.
     */
    override fun invoke() {
        NativeListActivity.invokeLambda1253(activity, flag, input, view, member, ref)
    }
}
