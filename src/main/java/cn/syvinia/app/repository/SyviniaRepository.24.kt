package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.storage.TokenStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyviniaRepository(
    private val chargeApi: SyviniaApiService,
    private val tokenStore: TokenStore
) {
    private val rememberMutex = Mutex()

    private fun requireToken(): String =
        getToken()?.takeIf { it.isNotBlank() } ?: throw IllegalStateException("请先登录会员。")

    private class RememberCredentialException(val code: String) : IllegalStateException(code) {
        // Only these two codes mean the stored credential is dead; any other code leaves it stored
        // so a later attempt can retry.
        val invalidatesCredential: Boolean get() = code == "remember_invalid" || code == "remember_account_unavailable"
    }

    /**
     * One mutex guards login upkeep and forgetting, so a refresh and a forget never act on the
     * same remembered credential at once.
     */
    suspend fun maintainLogin(explicitLogin: Boolean = false): AppResult<LoginResult?> = rememberMutex.withLock {
        try {
            val existingToken = tokenStore.getToken()
            // An explicit login with a live session reuses it without a network call.
            if (explicitLogin && !existingToken.isNullOrBlank()) {
                return@withLock AppResult.Success(LoginResult(existingToken, member = tokenStore.getMemberSnapshot()))
            }
            if (!explicitLogin && existingToken.isNullOrBlank()) return@withLock AppResult.Success(null)

            val identity = rememberIdentity(optional = false)!!
            val remembered = tokenStore.getRememberedLogin()
            if (remembered == null) {
                if (explicitLogin) error("没有可用的一键登录记录。")
                // Enrolment keeps the current session token; only the member data and remember token are stored.
                val currentToken = existingToken!!
                val response = chargeApi.rememberEnroll(
                    token = currentToken,
                    clientType = identity.clientType,
                    instanceId = identity.instanceId,
                    deviceDigest = identity.deviceDigest
                )
                val result = parseLoginResult(unwrapRememberDataOrThrow(response))
                val member = result.member
                tokenStore.saveLogin(
                    currentToken,
                    memberId = member?.id ?: tokenStore.getMemberId(),
                    username = member?.nickname ?: member?.username ?: tokenStore.getUsername(),
                    member = result.member,
                    rememberToken = result.rememberToken,
                    rememberSaved = result.rememberSaved
                )
                return@withLock AppResult.Success(result.copy(token = currentToken))
            }

            // Without an explicit login the remembered credential is refreshed at most once a day.
            val refreshDue = System.currentTimeMillis() - remembered.lastRefreshedAt >= 24 * 60 * 60 * 1000L
            if (!explicitLogin && !refreshDue) return@withLock AppResult.Success(null)
            val response = chargeApi.rememberRefresh(
                token = remembered.token,
                clientType = identity.clientType,
                instanceId = identity.instanceId,
                deviceDigest = identity.deviceDigest
            )
            val result = parseLoginResult(unwrapRememberDataOrThrow(response))

            // A refresh that returns no usable token counts as a temporary failure, so the
            // remembered credential is kept.
            val token = result.token?.takeIf { it.isNotBlank() } ?: throw RememberCredentialException("remember_temporarily_unavailable")
            tokenStore.markRememberedRefreshed(token, result.member)
            AppResult.Success(result)
        } catch (exc: RememberCredentialException) {
            if (exc.invalidatesCredential) {
                tokenStore.clearCurrent()
                tokenStore.clearRemembered()
            }
            AppResult.Error(ChineseErrorMapper.toChinese(exc.code))
        } catch (exc: Throwable) {
            // Cancellation is rethrown so the coroutine still stops, rather than becoming an
            // ordinary error result.
            if (exc is CancellationException) throw exc
            AppResult.Error(ChineseErrorMapper.fromThrowable(exc))
        }
    }

    suspend fun loginRememberedMember(): AppResult<LoginResult> = when (val result = maintainLogin(explicitLogin = true)) {
        is AppResult.Success -> result.value?.let { AppResult.Success(it) } ?: AppResult.Error("没有可用的一键登录记录。")
        is AppResult.Error -> result
    }

    suspend fun forgetRememberedLogin(): AppResult<Boolean> = rememberMutex.withLock {
        // With nothing remembered, there is nothing to forget, which counts as success.
        val remembered = tokenStore.getRememberedLogin() ?: return@withLock AppResult.Success(true)
        try {
            val identity = rememberIdentity(optional = false)!!
            val response = chargeApi.rememberForget(
                token = remembered.token,
                clientType = identity.clientType,
                instanceId = identity.instanceId,
                deviceDigest = identity.deviceDigest
            )
            unwrapRememberDataOrThrow(response)
            tokenStore.clearRemembered()
            AppResult.Success(true)
        } catch (exc: RememberCredentialException) {
            // If the server already treats the credential as invalid, the forget has reached its
            // goal, so it reports success.
            if (exc.invalidatesCredential) {
                tokenStore.clearRemembered()
                AppResult.Success(true)
            } else {
                AppResult.Error(ChineseErrorMapper.toChinese(exc.code))
            }
        } catch (exc: Throwable) {
            if (exc is CancellationException) throw exc
            AppResult.Error(ChineseErrorMapper.fromThrowable(exc))
        }
    }

}
