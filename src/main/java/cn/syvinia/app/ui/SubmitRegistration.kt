/*
 * Submits a registration with the challenge id. On success it marks the member info item for
 * focus, closes the dialog, starts the mail reminder and runs the callback. On failure it puts the
 * error in the status line and opens the email-auth dialog; that dialog's callback restores focus
 * and fetches a fresh challenge into the same Ref holders.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.repository.AppResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal suspend fun NativeListActivity.submitRegistration(
    name: String,
    pwd: String,
    pwd2: String,
    displayName: String,
    submittedChallengeId: String,
    dialog: AlertDialog,
    afterRegister: () -> Unit,
    status: TextView,
    challengeJob: Ref.ObjectRef<Job?>,
    registerChallengeId: Ref.ObjectRef<String?>,
    challengeReadyAt: Ref.LongRef,
    challengeExpiresAt: Ref.LongRef,
    registerButton: Button
) {
    when (val result = viewModel.register(name, pwd, pwd2, displayName, submittedChallengeId)) {
        is AppResult.Success -> {
            pendingMemberFocusId = "info"
            dialog.dismiss()
            // The success text depends on whether the remembered-login record was saved.
            showMessage(if (result.value.rememberSaved) "注册成功，已自动登录。" else "登录成功，一键登录记录暂未保存")
            startMemberMailReminder()
            afterRegister()
        }
        is AppResult.Error -> {
            status.text = result.message
            val errorMessage = result.message
            showEmailAuthDialog(errorMessage, status) {
                // Posting defers the focus restore until the status view's queued UI work has run.
                status.post { restoreAccessibilityFocus(status) }
                // Fetch a fresh challenge while keeping the error text shown in the status line.
                showRegisterDialogPrepareChallenge(challengeJob, dialog, registerChallengeId, challengeReadyAt, challengeExpiresAt, registerButton, status, preserveStatus = true)
            }
        }
    }
}
