/*
 * Forwards a registration form submission to NativeListActivity.registerFormSubmit. The three
 * ObjectRef holders and two LongRef boxes are shared with the other register callbacks, so
 * whatever the static method stores in them is seen by every holder of the same box.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * Several parameters share a type (four EditTexts, three ObjectRefs, two LongRefs), so the order
 * here must match the callee's exactly.
 */
class RegisterFormSubmit(
    val challengeId: Ref.ObjectRef<*>,
    val username: EditText,
    val password: EditText,
    val password2: EditText,
    val nickname: EditText,
    val status: TextView,
    val challengeJob: Ref.ObjectRef<*>,
    val readyAt: Ref.LongRef,
    val expiresAt: Ref.LongRef,
    val button: Button,
    val activity: NativeListActivity,
    val submitJob: Ref.ObjectRef<*>,
    val dialog: AlertDialog,
    val afterRegister: () -> Unit
) : () -> Unit {
    /**
     * A plain no-argument callback that forwards the captured dialog, button and boxes to
     * registerFormSubmit.
     */
    override fun invoke() {
        NativeListActivity.registerFormSubmit(challengeId, username, password, password2, nickname, status, challengeJob, readyAt, expiresAt, button, activity, submitJob, dialog, afterRegister)
    }
}
