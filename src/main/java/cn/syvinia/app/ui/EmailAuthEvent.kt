package cn.syvinia.app.ui

/**
 * One-off results of the email sign-in page: a code was sent or not, the code was verified or not.
 * Each carries the message shown to the user.
 */
sealed class EmailAuthEvent(val message: String) {
    class CodeSent(message: String) : EmailAuthEvent(message)
    class SendFailed(message: String) : EmailAuthEvent(message)
    class Verified(message: String) : EmailAuthEvent(message)
    class VerifyFailed(message: String) : EmailAuthEvent(message)
}
