/*
 * Requests a registration challenge from the view model, stores its id and its ready and expiry
 * times in the caller's Ref holders, waits until the challenge may be used, and then re-enables
 * the register button. Because the caller supplies these holders, the caller and its later steps
 * see the same id and deadlines.
 */
package cn.syvinia.app.ui

import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.syvinia.app.repository.AppResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal suspend fun NativeListActivity.awaitRegisterChallenge(
    registerChallengeId: Ref.ObjectRef<String?>,
    challengeReadyAt: Ref.LongRef,
    challengeExpiresAt: Ref.LongRef,
    dialog: AlertDialog,
    registerButton: Button,
    preserveStatus: Boolean,
    status: TextView,
    afterReady: (() -> Unit)?
) {
    when (val result = viewModel.registrationChallenge()) {
        is AppResult.Error -> {
            // On error the dialog is changed only while it is still showing, and preserveStatus
            // keeps any existing status text.
            if (dialog.isShowing) {
                registerButton.isEnabled = true
                if (!preserveStatus) status.text = result.message
            }
        }
        is AppResult.Success -> {
            val now = SystemClock.elapsedRealtime()
            registerChallengeId.element = result.value.challengeId
            // Times use elapsedRealtime, so wall-clock changes do not move them. A negative
            // notBeforeSeconds counts as 0; for example, 5 gives a ready time of now + 5000 ms.
            challengeReadyAt.element = now + result.value.notBeforeSeconds.coerceAtLeast(0) * 1000L
            // Expiry is at least one second away, so an expiresSeconds of 0 or less yields now +
            // 1000 ms.
            challengeExpiresAt.element = now + result.value.expiresSeconds.coerceAtLeast(1) * 1000L
            val waitMs = challengeReadyAt.element - SystemClock.elapsedRealtime()
            if (waitMs > 0) {
                delay(waitMs)
            }
            // The dialog may have closed during the delay, in which case nothing is touched.
            if (!dialog.isShowing) return
            registerButton.isEnabled = true
            if (!preserveStatus) status.text = "注册验证已准备，可以提交注册。"
            afterReady?.invoke()
        }
    }
}
