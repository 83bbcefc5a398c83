/*
 * Forwards a dialog's show event to NativeListActivity.registerDialogShown, passing the thirteen
 * captured values in declaration order and the shown DialogInterface last.
 */
package cn.syvinia.app.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * challengeId, challengeJob and submitJob are ObjectRef boxes shared with the callee; the four
 * EditTexts must stay in this order, since a swap still compiles.
 */
class RegisterDialogShowListener(
    val dialog: AlertDialog,
    val status: TextView,
    val username: EditText,
    val challengeId: Ref.ObjectRef<*>,
    val password: EditText,
    val password2: EditText,
    val nickname: EditText,
    val challengeJob: Ref.ObjectRef<*>,
    val readyAt: Ref.LongRef,
    val expiresAt: Ref.LongRef,
    val activity: NativeListActivity,
    val submitJob: Ref.ObjectRef<*>,
    val afterRegister: () -> Unit
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        // readyAt and expiresAt are passed as LongRef boxes, so values the callee sets are seen by
        // every other holder.
        NativeListActivity.registerDialogShown(dialog, status, username, challengeId, password, password2, nickname, challengeJob, readyAt, expiresAt, activity, submitJob, afterRegister, dialogInterface)
    }
}
