package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.ApiBrailleData
import cn.syvinia.app.model.ApiClothingData
import cn.syvinia.app.model.NameToolResult
import cn.syvinia.app.model.PromptLibraryData
import cn.syvinia.app.model.PromptLibraryVersion
import cn.syvinia.app.model.ZodiacToolResult
import cn.syvinia.app.storage.PromptLibraryCacheStore

// Remote queries for the zodiac and name tools, the prompt library, braille data and clothing data.
// Each query validates its inputs, calls the API and unwraps the reply into a typed result.
class SyviniaRepository(
    private val promptLibraryCacheStore: PromptLibraryCacheStore? = null
) {

    internal val api: SyviniaApiService = SyviniaApiClient.service
    /**
     * The zodiac and name queries go through chargeApi. The prompt library, braille and clothing
     * queries use api.
     */
    internal val chargeApi: SyviniaApiService = SyviniaApiClient.chargeService

    suspend fun zodiacToolsQuery(
        tool: String,
        period: String,
        sign: String,
        sign1: String,
        sign2: String,
        zodiac: String,
        zodiac1: String,
        zodiac2: String,
        birthdate: String
    ): AppResult<ZodiacToolResult> = call {
        val safeTool = safeZodiacTool(tool)
        val safePeriod = safeZodiacPeriod(period)
        val safeSign = sign.trim()
        val safeSign1 = sign1.trim()
        val safeSign2 = sign2.trim()
        val safeZodiac = zodiac.trim()
        val safeZodiac1 = zodiac1.trim()
        val safeZodiac2 = zodiac2.trim()
        val safeBirthdate = birthdate.trim()
        // Only birthday_flower requires a birthdate. Blank fields are still sent as trimmed
        // strings.
        if (safeTool == "birthday_flower" && safeBirthdate.isBlank()) {
            throw IllegalStateException("请输入出生日期。")
        }
        val raw = chargeApi.zodiacToolsQuery(
            tool = safeTool,
            period = safePeriod,
            sign = safeSign,
            sign1 = safeSign1,
            sign2 = safeSign2,
            zodiac = safeZodiac,
            zodiac1 = safeZodiac1,
            zodiac2 = safeZodiac2,
            birthdate = safeBirthdate
        )
        // A reply that parses to null is turned into an error.
        parseObject(unwrapDataOrThrow(raw), ZodiacToolResult::class.java)
            ?: throw IllegalStateException("生肖星座暂时不可用，请稍后重试。")
    }

    suspend fun nameToolsQuery(
        tool: String,
        surname: String,
        givenname: String,
        gender: String,
        nameLen: String,
        birthdate: String,
        hour: String,
        minute: String,
        wuhang: String,
        firstChar: String,
        taboo: String,
        companyName: String,
        industry: String,
        hanzi: String,
        bushou: String,
        zbh: String
    ): AppResult<NameToolResult> = call {
        val safeTool = safeNameTool(tool)
        val safeSurname = surname.trim()
        val safeGivenname = givenname.trim()
        val safeGender = gender.trim()
        val safeNameLen = nameLen.trim()
        val safeBirthdate = birthdate.trim()
        val safeHour = hour.trim()
        val safeMinute = minute.trim()
        val safeWuhang = wuhang.trim()
        val safeFirstChar = firstChar.trim()
        val safeTaboo = taboo.trim()
        val safeCompanyName = companyName.trim()
        val safeIndustry = industry.trim()
        val safeHanzi = hanzi.trim()
        val safeBushou = bushou.trim()
        val safeZbh = zbh.trim()
        // Tools not listed here have no required-field check. Every field is still sent, trimmed,
        // even when blank.
        when (safeTool) {
            "name_score" -> if (safeSurname.isBlank() || safeGivenname.isBlank()) {
                throw IllegalStateException("请输入姓氏和名字。")
            }
            "baby_name" -> if (safeSurname.isBlank()) {
                throw IllegalStateException("请输入姓氏。")
            }
            "company_name" -> if (safeCompanyName.isBlank()) {
                throw IllegalStateException("请输入公司名称。")
            }
        }
        val raw = chargeApi.nameToolsQuery(
            tool = safeTool,
            surname = safeSurname,
            givenname = safeGivenname,
            gender = safeGender,
            nameLen = safeNameLen,
            birthdate = safeBirthdate,
            hour = safeHour,
            minute = safeMinute,
            wuhang = safeWuhang,
            firstChar = safeFirstChar,
            taboo = safeTaboo,
            companyName = safeCompanyName,
            industry = safeIndustry,
            hanzi = safeHanzi,
            bushou = safeBushou,
            zbh = safeZbh
        )
        parseObject(unwrapDataOrThrow(raw), NameToolResult::class.java)
            ?: throw IllegalStateException("起名查名暂时不可用，请稍后重试。")
    }

    suspend fun promptLibraryVersion(): AppResult<PromptLibraryVersion> = call {
        val raw = api.promptLibraryVersion()
        // Unlike the other queries, a missing or unparsable version becomes a default
        // PromptLibraryVersion, not an error.
        parseObject(unwrapDataOrThrow(raw), PromptLibraryVersion::class.java) ?: PromptLibraryVersion()
    }

    suspend fun promptLibraryData(): AppResult<PromptLibraryData> = call {
        // A usable cached copy is returned when the network request fails.
        val cached = promptLibraryCacheStore?.load() ?: PromptLibraryData()
        try {
            val raw = api.promptLibraryData()
            val networkData = parseObject(unwrapDataOrThrow(raw), PromptLibraryData::class.java) ?: PromptLibraryData()
            // A reply missing either categories or items counts as a failure. It is never saved,
            // so it cannot overwrite a good cached copy.
            if (networkData.categories.isEmpty() || networkData.items.isEmpty()) {
                throw IllegalStateException("查AI提示词暂时不可用，请稍后重试。")
            }
            // Data is saved only after it passes the emptiness check.
            promptLibraryCacheStore?.save(networkData)
            networkData
        } catch (error: Throwable) {
            if (cached.categories.isEmpty() || cached.items.isEmpty()) {
                throw error
            }
            cached
        }
    }

    suspend fun brailleData(): AppResult<ApiBrailleData> = call {
        val raw = api.brailleData()
        // A null parse becomes an empty object, so the items check below rejects it too.
        val data = parseObject(unwrapDataOrThrow(raw), ApiBrailleData::class.java) ?: ApiBrailleData()
        if (data.items.isEmpty()) {
            throw IllegalStateException("盲文查询接口返回异常，请稍后重试。")
        }
        data
    }

    suspend fun clothingData(): AppResult<ApiClothingData> = call {
        val raw = api.clothingData()
        val data = parseObject(unwrapDataOrThrow(raw), ApiClothingData::class.java) ?: ApiClothingData()
        if (data.items.isEmpty()) {
            throw IllegalStateException("穿搭建议接口返回异常，请稍后重试。")
        }
        data
    }

}
