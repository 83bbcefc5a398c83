package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.DictionaryResult
import cn.syvinia.app.model.DreamArticle
import cn.syvinia.app.model.DreamCategory
import cn.syvinia.app.model.DreamListResult
import cn.syvinia.app.model.ExpressResult
import cn.syvinia.app.model.FarmFateDetail
import cn.syvinia.app.model.FarmFateLikeResult
import cn.syvinia.app.model.FarmFateMyPost
import cn.syvinia.app.model.FarmFatePinResult
import cn.syvinia.app.model.FarmFateSubmitResult
import cn.syvinia.app.model.NumberToolResult
import cn.syvinia.app.model.WeatherCitySearchResult
import cn.syvinia.app.model.WeatherResult

class SyviniaRepository {
    private val api: SyviniaApiService
    private val chargeApi: SyviniaApiService
    private val gameApi: SyviniaApiService
    private val gameChargeApi: SyviniaApiService

    private val FARM_API_ERROR: String

    // ===== 农场扩展 =====
    suspend fun farmFateDetail(postId: Int): AppResult<FarmFateDetail> = call {
        val token = requireToken()
        // Negative ids are clamped to 0 before sending, so -5 goes out as "0".
        val data = gameApi.farmFateDetail(token = token, postId = postId.coerceAtLeast(0).toString())
        parseObject(unwrapDataOrThrow(data), FarmFateDetail::class.java) ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmFateMy(): AppResult<FarmFateMyPost> = call {
        val token = requireToken()
        val data = gameApi.farmFateMy(token = token)
        // An unparseable payload yields an empty FarmFateMyPost rather than an error, unlike
        // detail, which throws FARM_API_ERROR.
        parseObject(unwrapDataOrThrow(data), FarmFateMyPost::class.java) ?: FarmFateMyPost()
    }

    suspend fun farmFateSubmit(category: String, body: String, contact: String = ""): AppResult<FarmFateSubmitResult> = call {
        // Category and body are only trimmed; blank values are not rejected here and reach the
        // request.
        val cleanCategory = category.trim()
        val cleanBody = body.trim()
        val token = requireToken()
        val actionId = farmActionId("fate_submit")
        // Submit, like and pin go through gameChargeApi with a fresh actionId from farmActionId;
        // the read calls use gameApi and send none.
        val data = gameChargeApi.farmFateSubmit(
            token = token,
            category = cleanCategory,
            body = cleanBody,
            contact = contact.trim(),
            actionId = actionId
        )
        parseObject(unwrapDataOrThrow(data), FarmFateSubmitResult::class.java)
            ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmFateLike(postId: Int): AppResult<FarmFateLikeResult> = call {
        val token = requireToken()
        val actionId = farmActionId("fate_like")
        val data = gameChargeApi.farmFateLike(token = token, postId = postId.coerceAtLeast(0).toString(), actionId = actionId)
        parseObject(unwrapDataOrThrow(data), FarmFateLikeResult::class.java)
            ?: throw IllegalStateException(FARM_API_ERROR)
    }

    suspend fun farmFatePin(): AppResult<FarmFatePinResult> = call {
        val token = requireToken()
        val actionId = farmActionId("fate_pin")
        val data = gameChargeApi.farmFatePin(token = token, actionId = actionId)
        parseObject(unwrapDataOrThrow(data), FarmFatePinResult::class.java)
            ?: throw IllegalStateException(FARM_API_ERROR)
    }

    // ===== 工具箱 =====
    suspend fun weatherCitySearch(query: String, size: Int = 20): AppResult<WeatherCitySearchResult> = call {
        val data = api.weatherCitySearch(query = query.trim(), size = size)
        // checkNotNull throws IllegalStateException when parseObject returns null, so a missing
        // payload becomes an error, not a null result.
        checkNotNull(parseObject(unwrapDataOrThrow(data), WeatherCitySearchResult::class.java))
    }
    suspend fun weatherQueryByCityId(cityId: String, type: String = "summary"): AppResult<WeatherResult> = call {
        val data = api.weatherQueryByCityId(cityId = cityId.trim(), type = type)
        checkNotNull(parseObject(unwrapDataOrThrow(data), WeatherResult::class.java))
    }
    suspend fun dictionaryQuery(query: String): AppResult<DictionaryResult> = call {
        val data = api.dictionaryQuery(query = query.trim())
        checkNotNull(parseObject(unwrapDataOrThrow(data), DictionaryResult::class.java))
    }
    suspend fun dreamCategories(): AppResult<List<DreamCategory>> = call {
        val data = api.dreamCategories()
        // The parsed list is returned without a null check.
        parseList(unwrapDataOrThrow(data), DreamCategory::class.java)
    }
    suspend fun dreamSearch(query: String, page: Int, size: Int = 20): AppResult<DreamListResult> = call {
        val data = api.dreamSearch(query = query.trim(), page = page, size = size)
        checkNotNull(parseObject(unwrapDataOrThrow(data), DreamListResult::class.java))
    }
    suspend fun dreamList(categoryId: String, page: Int, size: Int = 20): AppResult<DreamListResult> = call {
        val data = api.dreamList(categoryId = categoryId.trim(), page = page, size = size)
        checkNotNull(parseObject(unwrapDataOrThrow(data), DreamListResult::class.java))
    }
    suspend fun dreamDetail(id: String): AppResult<DreamArticle> = call {
        val data = api.dreamDetail(id = id.trim())
        checkNotNull(parseObject(unwrapDataOrThrow(data), DreamArticle::class.java))
    }
    suspend fun expressQuery(company: String, number: String, receiverPhone: String): AppResult<ExpressResult> = call {
        val data = api.expressQuery(company = company.trim(), number = number.trim(), receiverPhone = receiverPhone.trim())
        checkNotNull(parseObject(unwrapDataOrThrow(data), ExpressResult::class.java))
    }
    suspend fun numberToolsQuery(
        tool: String,
        name: String,
        birthdate: String,
        phone: String,
        gender: String,
        qq: String,
        idcard: String
    ): AppResult<NumberToolResult> = call {
        val cleanTool = safeNumberTool(tool)
        val cleanName = name.trim()
        val cleanBirthdate = birthdate.trim()
        val cleanPhone = phone.trim()
        val cleanGender = gender.trim()
        val cleanQq = qq.trim()
        val cleanIdcard = idcard.trim()
        // Each tool requires only its own field, matched against the value returned by
        // safeNumberTool; name and gender are never required, and tools not listed send everything
        // unchecked.
        when (cleanTool) {
            "lucky" -> if (cleanBirthdate.isBlank()) throw IllegalStateException("请输入出生日期。")
            "phone" -> if (cleanPhone.isBlank()) throw IllegalStateException("请输入手机号。")
            "qq" -> if (cleanQq.isBlank()) throw IllegalStateException("请输入QQ号。")
            "idcard" -> if (cleanIdcard.isBlank()) throw IllegalStateException("请输入身份证号码。")
        }
        // Required fields are validated before this call, so a blank required field never reaches
        // chargeApi.
        val data = chargeApi.numberToolsQuery(
            tool = cleanTool,
            name = cleanName,
            birthdate = cleanBirthdate,
            phone = cleanPhone,
            gender = cleanGender,
            qq = cleanQq,
            idcard = cleanIdcard
        )
        // A null parse turns into this user-facing message rather than the farm error text.
        parseObject(unwrapDataOrThrow(data), NumberToolResult::class.java)
            ?: throw IllegalStateException("数字号码暂时不可用，请稍后重试。")
    }

}
