package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.CheckInResult
import cn.syvinia.app.model.LoginResult
import cn.syvinia.app.model.Member
import cn.syvinia.app.model.RechargeOrder
import cn.syvinia.app.model.RechargePackage
import cn.syvinia.app.model.RechargePackageList
import cn.syvinia.app.model.RechargeStatus
import cn.syvinia.app.model.WenResult
import cn.syvinia.app.storage.ClientDeviceIdStore
import cn.syvinia.app.storage.TokenStore
import cn.syvinia.app.ui.PointTerm

class SyviniaRepository(
    private val tokenStore: TokenStore,
    private val clientDeviceIdStore: ClientDeviceIdStore?,
    private val api: SyviniaApiService,
    private val chargeApi: SyviniaApiService,
) {

    suspend fun member(): AppResult<Member> = call {
        val token = requireToken()
        val member = parseObject(
            element = unwrapDataOrThrow(api.member(token = token)),
            clazz = Member::class.java,
        ) ?: throw IllegalStateException("会员信息暂时无法读取。")
        // The points label follows whatever name the server reports.
        PointTerm.update(member.pointsName)
        // The display name falls back from nickname to username to the already stored name, so it
        // is never cleared by a sparse response.
        tokenStore.saveLogin(token, member.id ?: memberId, member.nickname ?: member.username ?: tokenStore.username)
        member
    }

    suspend fun checkIn(): AppResult<CheckInResult> = call {
        val token = requireToken()
        val result = parseObject(
            element = unwrapDataOrThrow(api.checkIn(token = token)),
            clazz = CheckInResult::class.java,
        ) ?: throw IllegalStateException("签到失败，请稍后重试。")
        PointTerm.update(result.pointsName)
        result
    }

    suspend fun payPackages(): AppResult<List<RechargePackage>> = call {
        RechargeResponseParser.packages(chargeApi.payPackages())
    }

    suspend fun payPackageList(): AppResult<RechargePackageList> = call {
        RechargeResponseParser.packageList(chargeApi.payPackages())
    }

    suspend fun payCreate(packageId: String, payType: String): AppResult<RechargeOrder> = call {
        RechargeResponseParser.order(chargeApi.payCreate(packageId))
    }

    suspend fun payStatus(orderNo: String): AppResult<RechargeStatus> = call {
        RechargeResponseParser.status(chargeApi.payStatus(orderNo))
    }

    suspend fun payOrders(): AppResult<List<RechargeOrder>> = call {
        // Of the recharge calls, only the order history requires a login token.
        RechargeResponseParser.orders(chargeApi.payOrders(token = requireToken()))
    }

    suspend fun register(
        username: String,
        password: String,
        password2: String,
        nickname: String,
        registerChallengeId: String,
    ): AppResult<LoginResult> {
        // Without a device-id store, registration fails before any request is sent.
        val clientStore = clientDeviceIdStore
            ?: return AppResult.Error("当前版本不支持安全注册，请升级到最新版后重试。")
        val result = call {
            val loginResult = parseLoginResult(
                unwrapDataOrThrow(
                    api.register(
                        username = username.trim().lowercase(),
                        password = password,
                        password2 = password2,
                        nickname = nickname.trim(),
                        registerChallengeId = registerChallengeId,
                        clientFingerprint = "android",
                        clientDeviceId = clientStore.loadOrCreate(),
                        deviceDigest = clientStore.deviceDigest(),
                    ),
                ),
            )
            val accessToken = loginResult.token
            // A token is stored only when it is non-blank; otherwise the result is still returned,
            // with nothing saved.
            if (!accessToken.isNullOrBlank()) {
                tokenStore.saveLogin(
                    accessToken,
                    loginResult.member?.id,
                    loginResult.member?.nickname ?: loginResult.member?.username ?: nickname.trim(),
                    loginResult.member,
                    loginResult.rememberToken,
                    loginResult.rememberSaved,
                )
            }
            loginResult
        }
        // Every registration error message passes through memberIdentityError.
        return when (result) {
            is AppResult.Error -> AppResult.Error(memberIdentityError(result.message))
            else -> result
        }
    }

    suspend fun wen(question: String, context: String): AppResult<WenResult> {
        // A blank question is rejected without any request.
        if (question.isBlank()) return AppResult.Error("请输入问题。")
        // Runs outside call so that failures are mapped by WenErrorMapper rather than by the
        // shared handler.
        return runCatching {
            val token = requireToken()
            val result = WenResponseParser.parse(
                unwrapDataOrThrow(
                    api.wenPost(
                        authToken = token,
                        token = token,
                        questionText = question,
                        sessionId = context,
                        bePrivate = 0,
                        useApi = 1,
                    ),
                ),
            )
            // A reply with no answer text counts as a failure even when the request itself
            // succeeded.
            if (result.answer.isNullOrBlank()) {
                AppResult.Error("快速问爱暂时不可用，请稍后重试。")
            } else {
                AppResult.Success(result)
            }
        }.getOrElse { error -> AppResult.Error(WenErrorMapper.fromThrowable(error)) }
    }
}
