/*
 * Turns failures from the email login, registration and recovery calls into Chinese messages to
 * show the user. fromThrowable checks the whole cause chain: a cut-off or malformed JSON body
 * counts as a response error, and any other I/O failure counts as a network error. Otherwise it
 * hands the first non-blank message to fromMessage. fromMessage matches lowercased server error
 * phrases by substring and falls back to a generic unavailable message, so unmatched English or
 * HTML text never reaches the screen.
 */
package cn.syvinia.app.repository

import com.google.gson.stream.MalformedJsonException
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException

internal object EmailAuthErrorMapper {
    fun fromThrowable(error: Throwable): String {
        // The list starts with the error itself and follows cause links outward until one is null.
        val causes = generateSequence(error) { it.cause }.toList()
        // These must stay ahead of the IOException check: EOFException and MalformedJsonException
        // are IOExceptions, and a cut-off or non-JSON body should read as a bad response, not a
        // network failure.
        if (causes.any { it is EOFException || it is MalformedJsonException }) return RESPONSE_ERROR

        // Any I/O failure anywhere in the chain, timeouts included, is reported as a network
        // problem, even if a deeper cause carries a message.
        if (causes.any { it is SocketTimeoutException || it is IOException }) {
            return "网络连接失败，请稍后重试。"
        }

        // The outermost throwable with a non-blank message wins, and the result is an empty string
        // when none has one.
        val raw = causes
            .mapNotNull { it.message?.trim() }
            .firstOrNull { it.isNotBlank() }
            .orEmpty()

        // An HTML page (leading "<"), a parser message that mentions JSON, or no message at all
        // means the body could not be read.
        if (
            raw.startsWith("<") ||
            raw.contains("json", ignoreCase = true) ||
            raw.isBlank()
        ) {
            return RESPONSE_ERROR
        }

        return fromMessage(raw)
    }

    fun fromMessage(message: String?): String {
        val raw = message?.trim().orEmpty()
        if (raw.startsWith("<") || raw.isBlank()) return RESPONSE_ERROR

        // Messages that already contain CJK text are shown unchanged.
        if (raw.any { it.code in 0x4E00..0x9FFF }) return raw

        val normalized = raw.lowercase()
        // Branches are tried top to bottom and the first substring hit wins. For example,
        // "Verification Code Expired" lowercases to a match on the expired branch, and any message
        // containing "not bound" maps to the unbound-recovery-email text.
        return when {
            "register_client_upgrade_required" in normalized -> "当前版本不支持安全注册，请升级到最新版后重试。"
            "register_challenge_invalid" in normalized -> "注册验证已失效，请重新提交。"
            "register_daily_quota_used" in normalized -> "今天已不能继续注册新账号，请于明日再试。"
            "register_global_pause" in normalized -> "新账号注册暂时繁忙，请20分钟后再试。"
            "register_rate_limited" in normalized -> "操作过于频繁，请稍后再试。"
            "invalid email" in normalized -> "请输入正确的邮箱地址。"
            "send too frequently" in normalized -> "验证码发送过于频繁，请稍后再试。"
            "email send failed" in normalized -> "邮箱验证码发送失败，请稍后重试。"
            "verification challenge invalid" in normalized -> "邮箱验证请求无效，请重新获取验证码。"
            "verification code invalid" in normalized -> "邮箱验证码错误。"
            "verification code expired" in normalized -> "邮箱验证码已过期，请重新获取。"
            "verification code used" in normalized -> "邮箱验证码已经使用，请重新获取。"
            "too many attempts" in normalized -> "验证码错误次数过多，请重新获取。"
            "email verification storage unavailable" in normalized -> SAFE_EMAIL_ERROR
            "email register failed" in normalized -> "邮箱注册失败，请稍后重试。"
            "account recovery email not bound" in normalized || "not bound" in normalized -> "该账号尚未绑定找回邮箱。"
            "account required" in normalized -> "请输入账号或绑定邮箱。"
            "password reset failed" in normalized -> "密码重置失败，请稍后重试。"
            "email already bound" in normalized -> "该邮箱已被其他会员绑定。"
            "email bind failed" in normalized -> "绑定找回邮箱失败，请稍后重试。"
            else -> SAFE_EMAIL_ERROR
        }
    }

    private const val SAFE_EMAIL_ERROR = "邮箱登录暂时不可用，请稍后重试。"
    private const val RESPONSE_ERROR = "邮箱登录接口返回异常，请稍后重试。"
}
