package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.EmailChallenge
import cn.syvinia.app.model.EmailVerifyResult
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.MemberSecurityQuestion
import cn.syvinia.app.model.MemberSecurityQuestionResult
import cn.syvinia.app.model.MemberSecuritySaveResult
import cn.syvinia.app.model.RegistrationChallenge
import cn.syvinia.app.storage.ClientDeviceIdStore
import cn.syvinia.app.storage.TokenStore

// Suspend calls that load and change member security questions, passwords, email verification,
// registration challenges and nicknames.
class SyviniaRepository(
    private val tokenStore: TokenStore,
    // Null on builds without device identification; secure registration is then unavailable.
    private val clientDeviceIdStore: ClientDeviceIdStore?,
    internal val api: SyviniaApiService,
    internal val chargeApi: SyviniaApiService,
) {

    suspend fun memberSecurityQuestions(): AppResult<List<MemberSecurityQuestion>> = call {
        val result = parseObject(
            unwrapDataOrThrow(api.memberSecurityQuestions()),
            MemberSecurityQuestionResult::class.java,
        )
        // A missing result gives an empty list. Ids are strings, so the order is lexicographic
        // ("10" sorts before "2"), and entries with a blank id or text are dropped after sorting.
        result?.items.orEmpty()
            .sortedBy { it.id }
            .filter { it.id.isNotBlank() && it.text.isNotBlank() }
    }

    suspend fun saveMemberSecurity(
        question: String,
        answer: String,
        currentPassword: String,
    ): AppResult<MemberSecuritySaveResult> =
        call {
            val token = requireToken()
            val result = parseObject(
                unwrapDataOrThrow(
                    api.memberSecuritySave(
                        token = token,
                        question = question.trim(),
                        answer = answer.trim(),
                        currentPassword = currentPassword,
                    ),
                ),
                MemberSecuritySaveResult::class.java,
            ) ?: MemberSecuritySaveResult(true)
            // This runs only after unwrapDataOrThrow returns, so a rejected save leaves the local
            // flag unchanged.
            tokenStore.markSecurityQuestionSet()
            result
        }

    suspend fun resetPassportPassword(
        username: String,
        question: String,
        answer: String,
        password: String,
        password2: String,
    ): AppResult<Boolean> =
        call {
            unwrapDataOrThrow(
                api.resetPassword(
                    username = username.trim(),
                    question = question.trim(),
                    answer = answer.trim(),
                    password = password,
                    password2 = password2,
                ),
            )
            // Both the current and the remembered login are cleared, and only after the server
            // accepts the reset.
            tokenStore.clearCurrent()
            tokenStore.clearRemembered()
            true
        }

    suspend fun emailSendCode(email: String): AppResult<EmailChallenge> =
        emailAuthCall {
            EmailAuthResponseParser.challenge(chargeApi.emailSendCode(email = email.trim()))
        }

    suspend fun registrationChallenge(): AppResult<RegistrationChallenge> {
        // Without a device store, this returns an error before any request is made.
        val deviceStore = clientDeviceIdStore ?: return AppResult.Error(
            "当前版本不支持安全注册，请升级到最新版后重试。",
        )
        return call {
            RegistrationChallengeParser.parse(
                chargeApi.registrationChallenge(
                    loginPlatform = "android",
                    loginDeviceId = deviceStore.loadOrCreate(),
                    loginDeviceDigest = deviceStore.deviceDigest(),
                ),
            )
        }
    }

    suspend fun emailVerify(
        email: String,
        challengeId: String,
        code: String,
        registerChallengeId: String = "",
        nickname: String = "",
    ): AppResult<EmailVerifyResult> =
        emailAuthCall {
            // Without a device store, the platform, device id and digest are all sent as empty
            // strings.
            val deviceId = clientDeviceIdStore?.loadOrCreate().orEmpty()
            val loginPlatform = if (deviceId.isNotBlank()) "android" else ""
            val deviceDigest = clientDeviceIdStore?.deviceDigest().orEmpty()
            val result = EmailAuthResponseParser.verification(
                chargeApi.emailVerify(
                    email = email.trim(),
                    challengeId = challengeId,
                    code = code,
                    nickname = nickname.trim(),
                    registerChallengeId = registerChallengeId,
                    loginPlatform = loginPlatform,
                    loginDeviceId = deviceId,
                    loginDeviceDigest = deviceDigest,
                ),
            )
            // The stored display name uses the nickname first, then the username, then the trimmed
            // email.
            val username = result.member?.nickname ?: result.member?.username ?: email.trim()
            tokenStore.saveLogin(
                token = result.token,
                memberId = result.member?.id,
                username = username,
                member = result.member,
                rememberToken = result.rememberToken,
                rememberSaved = result.rememberSaved,
            )
            result
        }
    suspend fun updateMemberNickname(nickname: String): AppResult<Member> = call {
        val token = requireToken()
        // The same token is sent as both the client and the member token.
        val result = chargeApi.memberNickname(
            clientToken = token,
            memberToken = token,
            nickname = nickname.trim(),
        )
        val member = parseObject(unwrapDataOrThrow(result), Member::class.java)
            ?: error("nickname update failed")
        // The existing token is kept; any missing member fields fall back to the values already
        // known.
        tokenStore.saveLogin(
            token = token,
            memberId = member.id ?: memberId,
            username = member.nickname ?: member.username ?: tokenStore.username,
            member = member,
        )
        member
    }

}
