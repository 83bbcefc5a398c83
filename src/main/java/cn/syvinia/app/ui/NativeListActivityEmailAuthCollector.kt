/*
 * Applies email verification events to the email auth page's widgets, dropping any event once the
 * session says the page is closed. Every event updates the status text and shows a dialog. Sends
 * and failures restart the send button's countdown and re-enable the verify button. The email
 * field is locked while a challenge id exists. Success runs the member reminder and closes the
 * page from the dialog's callback. Registration security errors use that callback to rebuild the
 * registration challenge.
 */
package cn.syvinia.app.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import kotlinx.coroutines.flow.FlowCollector

internal class NativeListActivityEmailAuthCollector(
    private val activity: NativeListActivity,
    private val emailInput: EditText,
    private val localStatus: TextView,
    private val sendButton: Button,
    private val verifyButton: Button,
    private val codeInput: EditText,
) : FlowCollector<EmailAuthEvent> {
    override suspend fun emit(value: EmailAuthEvent) {
                    // Events can still arrive after the page closes, and touching its views then
                    // would act on a page no longer shown.
                    if (!activity.viewModel.emailAuthSession.isPageOpen) return
                    when (value) {
                        is EmailAuthEvent.CodeSent -> {
                            emailInput.setText(activity.viewModel.emailAuthSession.email)
                            // Moves the cursor to the end of the email text restored from the
                            // session.
                            emailInput.setSelection(emailInput.text.length)
                            emailInput.isEnabled = false
                            activity.updateEmailAuthStatus(localStatus, value.message)
                            activity.startEmailCountdown(sendButton)
                            verifyButton.isEnabled = true
                            activity.showEmailAuthDialog(value.message, codeInput)
                        }
                        is EmailAuthEvent.SendFailed -> {
                            // The field stays editable only when no challenge was issued, so an
                            // address cannot change under a pending code.
                            emailInput.isEnabled = activity.viewModel.emailAuthSession.challengeId.isBlank()
                            activity.updateEmailAuthStatus(localStatus, value.message)
                            activity.startEmailCountdown(sendButton)
                            verifyButton.isEnabled = true
                            // Focus is chosen by exact string match. The invalid-address message
                            // sends focus to the input, and any other message sends it to the send
                            // button. Changing the emitted wording silently changes the focus
                            // target.
                            val focus = if (value.message == "请输入正确的邮箱地址。") emailInput else sendButton
                            activity.showEmailAuthDialog(value.message, focus)
                        }
                        is EmailAuthEvent.Verified -> {
                            activity.updateEmailAuthStatus(localStatus, value.message)
                            activity.showEmailAuthDialog(value.message, null) {
                                activity.startMemberMailReminder()
                                activity.closeEmailAuthPage("info")
                            }
                        }
                        is EmailAuthEvent.VerifyFailed -> {
                            activity.updateEmailAuthStatus(localStatus, value.message)
                            verifyButton.isEnabled = true
                            // Errors in the reset list discard the current challenge and unlock
                            // the email field so a new code must be requested.
                            if (value.message in NativeListActivity.EMAIL_CHALLENGE_RESET_ERRORS) {
                                activity.viewModel.emailAuthSession.clearChallenge()
                                emailInput.isEnabled = true
                            }
                            activity.startEmailCountdown(sendButton)
                            val registrationError = activity.isRegistrationSecurityError(value.message)
                            // A registration error takes precedence over the challenge check.
                            // Otherwise focus goes to the send button if no challenge id remains,
                            // and to the code input if one does.
                            val focus = when {
                                registrationError -> localStatus
                                activity.viewModel.emailAuthSession.challengeId.isBlank() -> sendButton
                                else -> codeInput
                            }
                            if (registrationError) {
                                activity.showEmailAuthDialog(value.message, focus) {
                                    activity.viewModel.emailAuthSession.clearRegistrationChallenge()
                                    // post defers restoring accessibility focus until the dialog
                                    // dismissal has been handled on the UI thread.
                                    localStatus.post { activity.restoreAccessibilityFocus(localStatus) }
                                    activity.prepareEmailRegistrationChallenge(localStatus)
                                }
                            } else {
                                activity.showEmailAuthDialog(value.message, focus)
                            }
                        }
                    }
    }
}
