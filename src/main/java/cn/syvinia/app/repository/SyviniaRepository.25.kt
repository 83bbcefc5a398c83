package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.AssessmentParentAnswers
import cn.syvinia.app.model.AssessmentScalePolicy
import cn.syvinia.app.model.FavoriteItem
import cn.syvinia.app.model.TopSettings
import cn.syvinia.app.model.TutorialDraft
import java.util.UUID

// Validation helpers, request-id builders, whitelist normalizers and a cached top-settings loader.
class SyviniaRepository(
    internal val api: SyviniaApiService
) {
    private var topSettingsCache: TopSettings? = null
    private var topSettingsCacheAt: Long = 0L

    internal fun validateTutorialDraft(draft: TutorialDraft) {
        if (draft.categoryId !in 19..23) throw IllegalStateException("请选择教程分类。")
        if (draft.title.trim().isBlank()) throw IllegalStateException("请填写教程标题。")
        if (draft.title.trim().length > 120) throw IllegalStateException("教程标题不能超过120字。")
        if (draft.body.trim().isBlank()) throw IllegalStateException("请填写教程正文。")
        if (draft.body.length > 20000) throw IllegalStateException("教程正文不能超过20000字。")
    }

    /**
     * Each call returns a new id, even for the same action.
     */
    internal fun farmActionId(action: String): String =
        "farm_${action}_${UUID.randomUUID()}"

    private fun memberMailActionId(action: String): String =
        "member-mail-${action}-${UUID.randomUUID()}"

    /**
     * Trims and lowercases a known filter, so " Unread " becomes "unread". Anything else falls
     * back to "all" instead of throwing.
     */
    private fun memberMailFilter(filter: String): String =
        when (filter.trim().lowercase()) {
            "unread", "claimed", "expired" -> filter.trim().lowercase()
            else -> "all"
        }

    private suspend fun cachedTopSettings(): TopSettings {
        val now = System.currentTimeMillis()
        // Cached settings stay valid for ten minutes.
        topSettingsCache?.let { cached ->
            if (now - topSettingsCacheAt < 10 * 60_000L) return cached
        }
        // A failed fetch or parse returns the default without caching it, so the next call tries
        // the server again instead of serving the default for ten minutes.
        return runCatching { TopSettingsResponseParser.parse(api.topSettings()) }
            .onSuccess {
                topSettingsCache = it
                // The timestamp is taken before the request, so the ten minutes count from when
                // the fetch started.
                topSettingsCacheAt = now
            }
            .getOrElse { TopSettings.DEFAULT }
    }

    internal fun validateFavorite(favorite: FavoriteItem) {
        if (favorite.kind.isBlank() || favorite.source.isBlank() || favorite.id.isBlank()) {
            throw IllegalStateException("收藏记录无效，无法保存。")
        }
    }

    /**
     * Deleting allows a blank id only when kind, source and at least one non-blank cloud item key
     * are present. Otherwise the id check in validateFavorite rejects it.
     */
    private fun validateFavoriteForDelete(favorite: FavoriteItem) {
        if (favorite.id.isNotBlank()) {
            validateFavorite(favorite)
            return
        }
        if (favorite.kind.isBlank() || favorite.source.isBlank() || favorite.cloudItemKeys.none { it.isNotBlank() }) {
            validateFavorite(favorite)
        }
    }

    internal fun safeFiveSingType(type: String): String =
        when (type.trim().lowercase()) {
            "yc", "fc" -> type.trim().lowercase()
            else -> "bz"
        }

    internal fun safeWeatherType(type: String): String =
        when (type.trim().lowercase()) {
            "current", "forecast7", "indices" -> type.trim().lowercase()
            else -> "summary"
        }

    private fun safeNumberTool(tool: String): String =
        when (tool.trim().lowercase()) {
            "idcard", "qq", "phone" -> tool.trim().lowercase()
            else -> "lucky"
        }

    private fun safeZodiacTool(tool: String): String =
        when (tool.trim().lowercase()) {
            "constellation_match", "zodiac_match", "birthday_flower" -> tool.trim().lowercase()
            "zodiac_luck" -> "zodiac_luck"
            else -> "horoscope"
        }

    private fun safeNameTool(tool: String): String =
        when (tool.trim().lowercase()) {
            "name_score", "baby_name", "name_dict", "company_name" -> tool.trim().lowercase()
            else -> "baijiaxing"
        }

    private fun safeZodiacPeriod(period: String): String =
        when (period.trim().lowercase()) {
            "week", "year", "month" -> period.trim().lowercase()
            else -> "day"
        }

    /**
     * Exactly four ASCII digits. "123", "12345" and "12a4" are rejected.
     */
    internal fun isValidRequiredPhoneSuffix(value: String): Boolean = value.matches(Regex("^\\d{4}$"))

    private fun isStockFavorite(favorite: FavoriteItem): Boolean =
        favorite.kind == "stock" && (favorite.source == "eastmoney-stock" || favorite.source == "eastmoney")

    private fun validateAssessmentAnswers(scaleId: String, answers: List<Int>) {
        if (answers.size != AssessmentScalePolicy.questionCount(scaleId)) {
            throw IllegalStateException("请完成全部题目后再提交。")
        }
        // Questions are numbered from 1, so the first answer is checked as question 1.
        if (answers.withIndex().any { (index, answer) -> !AssessmentScalePolicy.isValidAnswer(scaleId, answer, index + 1) }) {
            throw IllegalStateException("请选择一个答案。")
        }
    }

    private fun validateParentAssessmentAnswers(scaleId: String, answers: AssessmentParentAnswers) {
        if (!scaleId.equals("pbi_parenting", ignoreCase = true)) throw IllegalStateException("父母双列答案只适用于PBI父母养育方式量表。")
        if (answers.father.size != 25 || answers.mother.size != 25) throw IllegalStateException("请完成全部25题后再提交。")
        val allAnswers = answers.father + answers.mother
        // Null entries are unanswered questions and pass. Only answered values must be valid for
        // the scale.
        if (allAnswers.any { it != null && !AssessmentScalePolicy.isValidAnswer(scaleId, it) }) {
            throw IllegalStateException("请选择一个有效的父母评价。")
        }
        val fatherComplete = answers.father.all { it != null }
        val motherComplete = answers.mother.all { it != null }
        // One fully answered column is enough. The other column may stay partly or wholly null.
        if (!fatherComplete && !motherComplete) throw IllegalStateException("至少需要完整填写父亲或母亲一列的25题。")
    }

    private fun validateJobDraft(
        type: Int,
        cll: Int,
        title: String,
        content: String,
        wechat: String,
        phone: String
    ) {
        // type and cll are each checked on their own, so any mix of 7 and 8 passes.
        if (type !in setOf(7, 8) || cll !in setOf(7, 8)) throw IllegalStateException("请选择招聘或求职。")
        if (title.trim().isBlank()) throw IllegalStateException("请填写标题。")
        if (title.trim().length > 80) throw IllegalStateException("标题最多80字。")
        if (content.trim().isBlank()) throw IllegalStateException("请填写内容。")
        if (content.trim().length > 2000) throw IllegalStateException("内容描述最多2000字。")
        if (wechat.trim().isBlank()) throw IllegalStateException("请填写微信。")
        if (wechat.trim().length > 80) throw IllegalStateException("微信最多80字。")
        if (phone.trim().isBlank()) throw IllegalStateException("请填写联系电话。")
        if (phone.trim().length > 30) throw IllegalStateException("联系电话最多30字。")
        // Counted on the untrimmed input. For example, "12-34" has exactly five diallable
        // characters and passes.
        if (phone.count { it.isDigit() || it == '+' || it == '-' } < 5) {
            throw IllegalStateException("联系电话至少填写5个可拨号字符。")
        }
    }

}
