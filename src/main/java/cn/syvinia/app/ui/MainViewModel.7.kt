package cn.syvinia.app.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.MemberRankResult
import cn.syvinia.app.model.MemberSecuritySaveResult
import cn.syvinia.app.model.RegistrationChallenge
import cn.syvinia.app.repository.AppResult
import cn.syvinia.app.repository.SyviniaRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application), AssessmentReportGateway {
    /**
     * One flag guards maintain, one-click login and forget-login, so at most one of these runs at
     * a time. Each resets it in finally, so an exception or cancellation never leaves it stuck.
     */
    private var memberLoginBusy = false

    // 一次性事件只表示本次操作结果，不表示当前是否仍处于登录状态。
    private val emailAuthEventChannel = Channel<EmailAuthEvent>(kotlinx.coroutines.channels.Channel.CONFLATED)

    private var emailAuthRequestJob: Job? = null
    private var emailAuthSending = false
    private var emailAuthVerifying = false

    suspend fun saveMemberSecurity(question: String, answer: String, currentPassword: String): AppResult<MemberSecuritySaveResult> = repository.saveMemberSecurity(question, answer, currentPassword)

    suspend fun resetPassportPassword(username: String, question: String, answer: String, password: String, password2: String): AppResult<Boolean> = repository.resetPassportPassword(username, question, answer, password, password2)

    suspend fun maintainMemberLogin(): AppResult<LoginResult> {
        // While another login operation runs, this returns success with a null value instead of an
        // error, unlike the two methods below.
        if (memberLoginBusy) return AppResult.Success(null)
        memberLoginBusy = true
        return try {
            repository.maintainLogin(false)
        } finally {
            memberLoginBusy = false
        }
    }

    suspend fun oneClickLogin(): AppResult<LoginResult> {
        if (memberLoginBusy) return AppResult.Error("正在一键登录，请稍候")
        memberLoginBusy = true
        return try {
            repository.loginRememberedMember()
        } finally {
            memberLoginBusy = false
        }
    }

    suspend fun clearRememberedLogin(): AppResult<Boolean> {
        if (memberLoginBusy) return AppResult.Error("一键登录操作正在进行，请稍候。")
        memberLoginBusy = true
        return try {
            repository.forgetRememberedLogin()
        } finally {
            memberLoginBusy = false
        }
    }

    suspend fun registrationChallenge(): AppResult<RegistrationChallenge> = repository.registrationChallenge()

    fun emailSendCode(email: String) {
        if (emailAuthSending || emailAuthVerifying) return
        // Drops any unconsumed result from an earlier request, so the UI only receives the outcome
        // of this one.
        clearEmailAuthEvents()
        emailAuthSending = true
        emailAuthSession.email = email
        emailAuthSession.status = "正在发送验证码，请稍候。"
        emailAuthRequestJob = viewModelScope.launch {
            try {
                when (val result = repository.emailSendCode(email)) {
                    is AppResult.Success -> {
                        emailAuthSession.email = email
                        // The challenge time uses elapsedRealtime, so wall-clock changes don't
                        // shift expiry or resend timing. The same clock is read when the
                        // registration challenge is looked up during verify.
                        emailAuthSession.saveChallenge(result.value.challengeId, result.value.expiresSeconds, result.value.resendAfterSeconds, SystemClock.elapsedRealtime())
                        // Seconds are rounded up to whole minutes, with at least 1. For example,
                        // 61 s gives (61+59)/60 = 2, and 0 s gives 1.
                        val message = "验证码已发送，请检查邮箱。验证码${((result.value.expiresSeconds + 59) / 60).coerceAtLeast(1)}分钟内有效。"
                        emailAuthSession.status = message
                        emailAuthEventChannel.send(EmailAuthEvent.CodeSent(message))
                    }
                    is AppResult.Error -> {
                        emailAuthSession.status = result.message
                        emailAuthEventChannel.send(EmailAuthEvent.SendFailed(result.message))
                    }
                }
            } finally {
                emailAuthSending = false
            }
        }
    }

    fun emailVerify(email: String, challengeId: String, code: String) {
        if (emailAuthSending || emailAuthVerifying) return
        clearEmailAuthEvents()
        emailAuthVerifying = true
        emailAuthSession.status = "正在验证邮箱，请稍候。"
        emailAuthRequestJob = viewModelScope.launch {
            try {
                when (val result = repository.emailVerify(
                    email,
                    challengeId,
                    code,
                    emailAuthSession.registrationChallengeId(SystemClock.elapsedRealtime()),
                    emailAuthSession.nickname,
                )) {
                    is AppResult.Success -> {
                        val message = when {
                            // A failed save of the one-click record takes precedence over the
                            // new-registration message.
                            !result.value.rememberSaved -> "登录成功，一键登录记录暂未保存"
                            result.value.isNew -> "邮箱注册成功，已自动登录。"
                            else -> "邮箱登录成功。"
                        }
                        emailAuthSession.status = message
                        emailAuthEventChannel.send(EmailAuthEvent.Verified(message))
                    }
                    is AppResult.Error -> {
                        emailAuthSession.status = result.message
                        emailAuthEventChannel.send(EmailAuthEvent.VerifyFailed(result.message))
                    }
                }
            } finally {
                emailAuthVerifying = false
            }
        }
    }

    fun cancelEmailAuthRequests() {
        emailAuthRequestJob?.cancel()
        emailAuthRequestJob = null
        // The flags are reset here rather than waiting for the cancelled job's finally, so a new
        // request can start immediately.
        emailAuthSending = false
        emailAuthVerifying = false
        clearEmailAuthEvents()
    }

    // 丢弃通道中尚未被消费的旧事件。
    private fun clearEmailAuthEvents() {
        // tryReceive never suspends; the loop ends once the channel is empty.
        while (emailAuthEventChannel.tryReceive().isSuccess) Unit
    }

    suspend fun member(): AppResult<Member> = repository.member()

    suspend fun memberRank(type: String): AppResult<MemberRankResult> = repository.memberRank(type)

}
