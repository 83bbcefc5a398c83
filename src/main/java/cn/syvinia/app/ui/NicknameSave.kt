/*
 * Captures the activity, a fromInfo flag, an input field, a status view, a Member and a dialog
 * ObjectRef, then on invoke passes them unchanged to NativeListActivity.nicknameSave.
 */
package cn.syvinia.app.ui

import android.widget.EditText
import android.widget.TextView
import cn.syvinia.app.model.Member
import kotlin.jvm.internal.Ref

class NicknameSave(
    val activity: NativeListActivity,
    val fromInfo: Boolean,
    val input: EditText,
    val status: TextView,
    val member: Member,
    val dialogRef: Ref.ObjectRef<*>
) : () -> Unit {
    override fun invoke() {
        NativeListActivity.nicknameSave(activity, fromInfo, input, status, member, dialogRef)
    }
}
